/* Stand-in for the host application: its scroll pane. */
package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The host application's scroll pane. Besides the viewport and the bars it may hold a popup
 * laid over them (see IPContextTable.getPopup), so its children are painted as overlapping.
 */
public class STScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public STScrollPane() {
		super();
	}

	public STScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}

	public STScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	/**
	 * Children may overlap (a popup over the viewport), so Swing must paint them all together.
	 */
	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
