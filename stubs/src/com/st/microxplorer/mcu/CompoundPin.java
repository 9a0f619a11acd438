/* Stand-in for the host application: one package pin bonded to several pads (each a Pin of its own). */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * In standard usage mode only one pad at a time carries a signal (choosing a signal on one pad
 * frees the others); in extended mode every pad can be used.
 */
public class CompoundPin extends Pin {
	private static final Logger log = Logger.getLogger(CompoundPin.class.getName());

	final List<Pin> pads = new ArrayList<Pin>();
	boolean standard = true;

	CompoundPin(Mcu mcu, String position, String name) {
		super(mcu, position, name, "I/O");
	}

	public List<Pin> getListofPins() {
		return new ArrayList<Pin>(pads);
	}

	/** True = standard mode. */
	public boolean getUsageMode() {
		return standard;
	}

	/** Going back to standard mode keeps the signals of the first used pad only. */
	public void setUsageMode(boolean standardMode) {
		if (standard == standardMode) {
			return;
		}
		standard = standardMode;
		if (standardMode) {
			boolean kept = false;
			for (Pin p : pads) {
				if (!p.mapped.isEmpty()) {
					if (kept) {
						p.mapped.clear();
					}
					kept = true;
				}
			}
		}
		mcu.fire("EventMcuChangeCompoundUsage", Boolean.valueOf(!standardMode), Boolean.valueOf(standardMode));
	}

	public void displayWarning() {
		log.warn("Changing the usage mode of " + getName() + " resets its label"
				+ (standard ? "" : " and keeps the signals of one pad only"));
	}

	public void resetLabel() {
		setPinLabel("");
	}

	public boolean hasSeveralPinsActive() {
		int n = 0;
		for (Pin p : pads) {
			if (!p.mapped.isEmpty()) {
				n++;
			}
		}
		return n > 1;
	}

	@Override
	List<Pin> physical() {
		return new ArrayList<Pin>(pads);
	}

	@Override
	public boolean isFree() {
		for (Pin p : pads) {
			if (!p.isFree()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isSingleMapped() {
		for (Pin p : pads) {
			if (p.isSingleMapped()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getMappedSignal() {
		for (Pin p : pads) {
			if (!p.mapped.isEmpty()) {
				return p.getMappedSignal();
			}
		}
		return "";
	}

	@Override
	public List<Signal> getMappedSignals() {
		List<Signal> l = new ArrayList<Signal>();
		for (Pin p : pads) {
			l.addAll(p.mapped);
		}
		return l;
	}

	/** A signal given for the whole pin goes to the first free pad offering it (else the first offering it). */
	@Override
	public void setSignal(String sig) {
		Pin target = null;
		for (Pin p : pads) {
			if (p.offered.contains(sig) && (target == null || (!target.isFree() && p.isFree()))) {
				target = p;
			}
		}
		if (target != null) {
			mcu.userSetSignal(target, sig);
		}
	}

	/** The whole pin when singlePin is the compound's own name. */
	@Override
	public void unsetSignalApiGPin(String singlePin) {
		if (getName().equals(singlePin)) {
			for (Pin p : pads) {
				if (!p.isFree()) {
					mcu.userUnsetSignal(p, null);
				}
			}
		} else {
			super.unsetSignalApiGPin(singlePin);
		}
	}

	@Override
	public Signal GetCurrentSignal() {
		for (Pin p : pads) {
			if (!p.mapped.isEmpty()) {
				return p.GetCurrentSignal();
			}
		}
		return null;
	}
}
