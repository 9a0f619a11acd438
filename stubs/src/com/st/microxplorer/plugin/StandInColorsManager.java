/* Stand-in for the host application: a fixed colour scheme (key -> plain colour, unknown key -> gray). */
package com.st.microxplorer.plugin;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class StandInColorsManager implements IPluginColorsManager {

	private final Map<String, Color> colors = new HashMap<>();

	public StandInColorsManager() {
		// pins drawn on the package
		colors.put("PinAlimBkgColor", new Color(255, 255, 170));
		colors.put("PinAlimTextColor", Color.BLACK);
		colors.put("ReservedPinBkgColor", new Color(255, 200, 120));
		colors.put("ReservedPinTxtColor", Color.BLACK);
		colors.put("BlockPinBkgColor", new Color(170, 200, 255));
		colors.put("BlockPinTxtColor", Color.BLACK);
		colors.put("PinMovedBkgColor", new Color(200, 160, 255));
		colors.put("PinMovedTxtColor", Color.BLACK);
		colors.put("PinSingleMappedColor", new Color(255, 170, 0));
		colors.put("InUseColor", new Color(60, 180, 75));
		colors.put("PinInUseTxtColor", Color.WHITE);
		colors.put("MonoIOPinBkgColor", new Color(190, 225, 190));
		colors.put("NotInUseColor", new Color(205, 205, 205));
		colors.put("PinNotInUseTxtColor", Color.BLACK);
		colors.put("PinDetailTxtColor", new Color(40, 40, 40));
		// the chip body
		colors.put("ChipBorderColor", Color.BLACK);
		colors.put("ChipTextColor", Color.WHITE);
		colors.put("ZeroPinCircleBkgColor", new Color(110, 110, 110));
		colors.put("ZeroPinCircleFgdColor", new Color(200, 200, 200));
		colors.put("ChipGradient1Color", new Color(95, 95, 95));
		colors.put("ChipGradient2Color", new Color(45, 45, 45));
		colors.put("Chip3DBorder1Color", new Color(140, 140, 140));
		colors.put("Chip3DBorder2Color", new Color(20, 20, 20));
		// pop-ups and the peripheral tree
		colors.put("PopupInUseColor", new Color(200, 240, 200));
		colors.put("PopupNotInUseColor", new Color(240, 240, 240));
		colors.put("InUseColorTree", new Color(0, 140, 0));
	}

	@Override
	public Color getColor(String key) {
		Color c = colors.get(key);
		return c != null ? c : Color.GRAY;
	}
}
