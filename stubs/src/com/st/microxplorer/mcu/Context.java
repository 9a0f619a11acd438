/* Stand-in for the host application: an execution context (core or security world) of an MCU. */
package com.st.microxplorer.mcu;

public class Context {
	private final String name;
	private final String longName;
	private final boolean secure;
	private final boolean tzAvailable;

	public Context(String name, String longName, boolean secure, boolean tzAvailable) {
		this.name = name;
		this.longName = longName;
		this.secure = secure;
		this.tzAvailable = tzAvailable;
	}

	public String getName() {
		return name;
	}

	public String getLongName() {
		return longName;
	}

	/** Every context of the database is a run-time context. */
	public String getGroupShortName() {
		return ContextKeyEnum.GroupShortNameRT.key();
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isTZAvailable() {
		return tzAvailable;
	}

	@Override
	public String toString() {
		return longName;
	}
}
