/* Stand-in for the host application: an IP that is a software service (middleware). */
package com.st.microxplorer.mcu;

public class Service extends IP {
	public Service(Mcu mcu, String instanceName, String group, String powerDomain) {
		super(mcu, instanceName, group, powerDomain);
	}
}
