/* Stand-in for the host application: the ribbon bar a plug-in may add to (no member is used). */
package com.st.microxplorer.plugin;

public interface IPluginRibbonBar {
}
