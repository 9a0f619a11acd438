/* Stand-in for the host application: a mode of an IP (a node of the IP's mode tree), or a pin-swap variant. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * An IP's modes form a tree of three levels: the IP's top mode, its parameters (e.g. "Mode", or
 * an on/off parameter such as "IN0") and the values that can be set (e.g. "Asynchronous", or
 * the parameter's single on/off value). Values of the same non-boolean parameter exclude each
 * other. A variant (pin swap) is a Mode with no parent that holds pairs of pins to swap.
 */
public class Mode {
	private final String name;
	private final String ipInstance;
	private final Mode parent;
	private final boolean booleanMode;
	private final List<Mode> children = new ArrayList<Mode>();
	private final List<String> signals = new ArrayList<String>();
	private final Mcu mcu;
	/** Pairs of pin names to swap, for a variant. */
	final List<String[]> swaps = new ArrayList<String[]>();
	private final boolean variant;
	private boolean set;

	Mode(Mcu mcu, String name, String ipInstance, Mode parent, boolean booleanMode, boolean variant) {
		this.mcu = mcu;
		this.name = name;
		this.ipInstance = ipInstance;
		this.parent = parent;
		this.booleanMode = booleanMode;
		this.variant = variant;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public String getName() {
		return name;
	}

	/** The name of a variant shown in the menu is its display name; this one is handed back to Mcu.synchroVariant. */
	public String getInternalName() {
		return variant ? internalName : name;
	}

	private String internalName;

	void setInternalName(String n) {
		internalName = n;
	}

	/** A value is set when chosen; a parameter or top mode when one of its values is set. */
	public boolean isSet() {
		if (children.isEmpty()) {
			return set;
		}
		for (Mode c : children) {
			if (c.isSet()) {
				return true;
			}
		}
		return false;
	}

	void setSet(boolean b) {
		set = b;
	}

	/** No sub-peripheral level in this database. */
	public boolean isForeFatherMode() {
		return false;
	}

	/** The set values at or below this mode. */
	public List<Mode> getModesSet() {
		List<Mode> l = new ArrayList<Mode>();
		if (children.isEmpty()) {
			if (set) {
				l.add(this);
			}
		} else {
			for (Mode c : children) {
				l.addAll(c.getModesSet());
			}
		}
		return l;
	}

	/** A value's signals; for a parameter or top mode, the signals of its set values. */
	public List<Signal> getSignals() {
		List<Signal> l = new ArrayList<Signal>();
		if (children.isEmpty()) {
			for (String s : signals) {
				l.add(mcu.getSignal(s));
			}
		} else {
			for (Mode m : getModesSet()) {
				for (Signal s : m.getSignals()) {
					if (!l.contains(s)) {
						l.add(s);
					}
				}
			}
		}
		return l;
	}

	List<String> getSignalNames() {
		return signals;
	}

	void addSignal(String s) {
		signals.add(s);
	}

	boolean usesSignal(String s) {
		return signals.contains(s);
	}

	public Mode getParentMode() {
		return parent;
	}

	List<Mode> getChildren() {
		return children;
	}

	public boolean isBoolean() {
		return booleanMode;
	}

	public boolean isShrunk() {
		return false;
	}

	public String getShrunkName() {
		return name;
	}

	public String getIPInstance() {
		return ipInstance;
	}

	boolean isVariant() {
		return variant;
	}

	@Override
	public String toString() {
		return name;
	}
}
