/* Stand-in for the host application: a node of the peripherals tree. */
package com.st.microxplorer.peripheralpanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import com.st.microxplorer.mcu.Mode;

/** A node of a PeripheralTree: an IP (which knows its modes), a Mode or a plain title. */
public class Treenode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final List<Mode> listOfModes;

	public Treenode(Object userObject, List<Mode> modes) {
		super(userObject);
		listOfModes = modes == null ? new ArrayList<Mode>() : modes;
	}

	/** The modes of this node's IP (empty for a mode or a title node) */
	public List<Mode> getListOfModes() {
		return Collections.unmodifiableList(listOfModes);
	}
}
