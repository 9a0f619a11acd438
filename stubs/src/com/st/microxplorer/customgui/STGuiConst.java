/* Stand-in for the host application: its GUI constants and size scaling. */
package com.st.microxplorer.customgui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.Icon;

public final class STGuiConst {

	/** Scale of the screen against a 96 dpi screen, never below 1. */
	private static final double SCALE = GraphicsEnvironment.isHeadless() ? 1.0
			: Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);

	/** Preferred size of a menu in the menu bar. */
	public static final Dimension DIMENSION_MENUBAR = new Dimension(resizeInt(70), resizeInt(22));

	/** A 15 pixels empty square (outline only). */
	public static final Icon EMPTYSQUAREICON15 = IconsList.emptySquare(15, true);

	/** A 16 pixels blank icon (nothing drawn). */
	public static final Icon EMPTYSQUAREICON16_EMPTY = IconsList.emptySquare(16, false);

	private STGuiConst() {
	}

	/** The size scaled to the screen resolution. */
	public static int resizeInt(double size) {
		return (int) Math.round(size * SCALE);
	}
}
