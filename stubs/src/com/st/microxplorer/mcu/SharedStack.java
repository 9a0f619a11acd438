/* Stand-in for the host application: the signals stacked together on one pin. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class SharedStack extends Signal {
	private final List<Signal> stacked;

	SharedStack(Mcu mcu, List<Signal> stacked) {
		super(mcu, "SharedStack");
		this.stacked = new ArrayList<Signal>(stacked);
	}

	/** True when the signal is one of the stack and is in use (by a mode, or as an I/O). */
	public boolean isActivated(Signal sig) {
		return stacked.contains(sig) && (!sig.getMappedModes().isEmpty() || sig.isIOSignal());
	}
}
