/* Stand-in for the host application: the main menu bar as a plug-in sees it. */
package com.st.microxplorer.plugin;

import javax.swing.JMenu;

public interface IPluginMenuBar {
	/** Inserts the menu at the given menu-bar position (clamped to the number of menus). */
	void addCustomMenu(JMenu menu, int pos);
}
