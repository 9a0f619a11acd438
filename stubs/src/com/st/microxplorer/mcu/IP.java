/* Stand-in for the host application: an IP (peripheral instance) of an MCU with its modes. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class IP {
	private final Mcu mcu;
	private final String instanceName;
	private final String group;
	private final String powerDomain;
	private final Mode root;

	public IP(Mcu mcu, String instanceName, String group, String powerDomain) {
		this.mcu = mcu;
		this.instanceName = instanceName;
		this.group = group;
		this.powerDomain = powerDomain;
		this.root = new Mode(mcu, instanceName, instanceName, null, false, false);
	}

	public String getInstanceName() {
		return instanceName;
	}

	/** The name shown to the user; the database uses the instance name. */
	public String getUserName() {
		return instanceName;
	}

	public String getIPGroup() {
		return group;
	}

	public String getPowerDomainName() {
		return powerDomain;
	}

	/** Used when one of its modes is set. */
	public boolean isUsed() {
		return root.isSet();
	}

	public boolean isVisible() {
		return true;
	}

	/** The modes that can be set (the values of the IP's parameters), in database order. */
	public List<Mode> getModes() {
		List<Mode> l = new ArrayList<Mode>();
		for (Mode param : root.getChildren()) {
			l.addAll(param.getChildren());
		}
		return l;
	}

	/** The mode with that name, or null. */
	public Mode getMode(String name) {
		for (Mode m : getModes()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	Mode getRootMode() {
		return root;
	}

	/** The parameter of that name, created on first use. */
	Mode getParameter(String name, boolean isBoolean) {
		for (Mode p : root.getChildren()) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return new Mode(mcu, name, instanceName, root, isBoolean, false);
	}

	@Override
	public String toString() {
		return instanceName;
	}
}
