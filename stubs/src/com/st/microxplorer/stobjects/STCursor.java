/* Stand-in for the host application: wait cursor helper. */
package com.st.microxplorer.stobjects;

import java.awt.Component;
import java.awt.Cursor;

public final class STCursor {

	private STCursor() {
	}

	public static void startWaitCursor(Component window) {
		if (window != null) {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public static void stopWaitCursor(Component window) {
		if (window != null) {
			window.setCursor(Cursor.getDefaultCursor());
		}
	}
}
