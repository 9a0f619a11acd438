/* Stand-in for the host application: a peripheral as the text report walks it (its top mode). */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class Peripheral {
	private final IP ip;

	public Peripheral(IP ip) {
		this.ip = ip;
	}

	public String getInstanceName() {
		return ip.getInstanceName();
	}

	/** The IP's top mode, whose getModesSet() gives the modes currently set. */
	public List<Mode> getModes() {
		List<Mode> l = new ArrayList<Mode>();
		l.add(ip.getRootMode());
		return l;
	}
}
