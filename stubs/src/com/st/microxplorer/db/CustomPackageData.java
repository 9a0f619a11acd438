/* Stand-in for the host application: package data kept outside the MCU model (the LGA pad placement). */
package com.st.microxplorer.db;

import java.util.HashMap;

import com.st.microxplorer.mcu.Mcu;

public class CustomPackageData {

	/** Pad position (Pin.getPosition()) -> grid position such as "C4", from the "lga" lines of the MCU's database file. */
	public HashMap<String, String> getLGAMappingData(String pkg, String mcu) {
		return new HashMap<String, String>(Mcu.load(mcu).getLGAMapping());
	}
}
