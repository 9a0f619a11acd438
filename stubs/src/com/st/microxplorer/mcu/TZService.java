/* Stand-in for the host application: the TrustZone service recording which pins are secure. */
package com.st.microxplorer.mcu;

import java.util.Map;
import java.util.TreeMap;

public class TZService {
	private final Map<String, Boolean> secure = new TreeMap<String, Boolean>();

	/** Records the pin as a secure (true) or non-secure (false) resource. */
	public void addSecureResource(String pin, boolean isSecure) {
		secure.put(pin, isSecure);
	}

	/** Null when nothing was recorded for the pin. */
	public Boolean isSecureResource(String pin) {
		return secure.get(pin);
	}

	public Map<String, Boolean> getSecureResources() {
		return new TreeMap<String, Boolean>(secure);
	}

	void clear() {
		secure.clear();
	}
}
