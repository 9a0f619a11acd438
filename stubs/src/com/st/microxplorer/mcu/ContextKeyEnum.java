/* Stand-in for the host application: keys of the context descriptions. */
package com.st.microxplorer.mcu;

public enum ContextKeyEnum {
	/** Group of the run-time contexts (the cores or security worlds a pin can be reserved for). */
	GroupShortNameRT("RT");

	private final String key;

	ContextKeyEnum(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
