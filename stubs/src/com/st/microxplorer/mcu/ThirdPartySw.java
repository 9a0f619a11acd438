/* Stand-in for the host application: an IP that is a third-party software pack. */
package com.st.microxplorer.mcu;

public class ThirdPartySw extends IP {
	public ThirdPartySw(Mcu mcu, String instanceName, String group, String powerDomain) {
		super(mcu, instanceName, group, powerDomain);
	}
}
