/* Stand-in for the host application: package data kept outside the MCU model (the LGA pad placement). */
package com.st.microxplorer.db;

import java.util.HashMap;

import com.st.microxplorer.mcu.Mcu;

public class CustomPackageData {

	public CustomPackageData() {
	}

	/**
	 * Pad position (Pin.getPosition()) -> grid position such as "C4", from the "lga" lines of the
	 * MCU's database file. Empty when the MCU is unknown or its package is not the one asked for.
	 */
	public HashMap<String, String> getLGAMappingData(String pkg, String mcu) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			Mcu m = Mcu.load(mcu);
			if (pkg == null || pkg.startsWith(m.getPackage())) {
				map.putAll(m.getLGAMapping());
			}
		} catch (IllegalArgumentException ex) {
			// unknown MCU: no mapping
		}
		return map;
	}
}
