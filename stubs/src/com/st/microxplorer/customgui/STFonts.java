/* Stand-in for the host application: its GUI fonts. */
package com.st.microxplorer.customgui;

import java.awt.Font;

public final class STFonts {

	private static final Font FONT_XSMALL_REGULAR = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private static final Font FONT_SUBMENU = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	private STFonts() {
	}

	public static Font getFONT_XSMALL_REGULAR() {
		return FONT_XSMALL_REGULAR;
	}

	public static Font getFONT_SUBMENU() {
		return FONT_SUBMENU;
	}
}
