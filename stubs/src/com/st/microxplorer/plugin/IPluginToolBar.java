/* Stand-in for the host application: the tool bar area as a plug-in sees it. */
package com.st.microxplorer.plugin;

import javax.swing.JToolBar;

public interface IPluginToolBar {
	/** Inserts the tool bar at the given position of the tool bar area (clamped to its count). */
	void addCustomToolBar(JToolBar toolBar, int pos);
}
