/* Stand-in for the host application: its scroll pane. */
package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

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

	/** Children may overlap (IPContextTable's popup over the viewport). */
	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
