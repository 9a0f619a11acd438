package com.st.microxplorer.plugins.pinoutconfig.gui;

/**
 * Something that can open a peripheral (IP) found by a search.
 */
public interface PeripheralFindDoer {

	/**
	 * Opens the node of the IP with this name.
	 * @param ipName instance name of an IP, or the name of a third-party IP
	 * @return true if the IP was found and opened
	 */
	boolean openIPNode(String ipName);
}
