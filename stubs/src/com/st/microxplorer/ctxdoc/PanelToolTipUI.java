/* Stand-in for the host application: tooltips of its panels. */
package com.st.microxplorer.ctxdoc;

import com.st.components.swing.Popup;
import com.st.microxplorer.peripheralpanel.IPContextTable;

/**
 * Tooltip handling of the host application's panels.
 */
public final class PanelToolTipUI {

	private PanelToolTipUI() {
	}

	/**
	 * Hides the tooltip (diagnostic popup) that the table may be showing.
	 */
	public static void clearToolTip(IPContextTable table) {
		if (table != null && table.getPopup() instanceof Popup) {
			((Popup) table.getPopup()).hidePopup();
		}
	}
}
