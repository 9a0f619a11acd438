/* Stand-in for the host application: the colour scheme a plug-in draws with. */
package com.st.microxplorer.plugin;

import java.awt.Color;

public interface IPluginColorsManager {
	/** The colour of the given key; an unknown key gives a neutral colour. */
	Color getColor(String key);
}
