/* Stand-in for the host application: tooltips of its panels. */
package com.st.microxplorer.ctxdoc;

import com.st.components.swing.Popup;
import com.st.microxplorer.peripheralpanel.IPContextTable;

public final class PanelToolTipUI {

	private PanelToolTipUI() {
	}

	/** Hides the diagnostic popup that the table may be showing. */
	public static void clearToolTip(IPContextTable table) {
		((Popup) table.getPopup()).hidePopup();
	}
}
