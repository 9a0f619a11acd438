/* Stand-in for the host application: the main window as a plug-in sees it. */
package com.st.microxplorer.plugin;

import javax.swing.JFrame;

public interface IPluginMainPanel {
	JFrame getFrame();

	IPluginColorsManager getColorsManager();

	IPluginColorsManager getMcuColorsManager();
}
