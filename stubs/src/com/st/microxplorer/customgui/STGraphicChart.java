/* Stand-in for the host application: its chart of named GUI colours. */
package com.st.microxplorer.customgui;

import java.awt.Color;

public enum STGraphicChart {
	WhiteBG(new Color(255, 255, 255)),
	White(new Color(255, 255, 255)),
	Black(new Color(0, 0, 0)),
	DarkGray(new Color(64, 64, 64)),
	LightGray(new Color(192, 192, 192)),
	VeryLightGray(new Color(235, 235, 235)),
	LightGreen(new Color(170, 230, 170)),
	Yellow(new Color(255, 240, 100)),
	Fuchsia(new Color(255, 0, 255)),
	DarkGreen(new Color(0, 100, 0)),
	/** DarkGreen at 40 percent over white. */
	DarkGreen40percent(new Color(153, 193, 153));

	private final Color color;

	STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public static Color getWhiteBackgroundColor() {
		return WhiteBG.getColor();
	}

	public static Color getDarkGreyBackgroundColor() {
		return new Color(60, 60, 60);
	}

	public static Color getWhiteFontColor() {
		return White.getColor();
	}

	public static Color getBlackFontColor() {
		return Black.getColor();
	}
}
