/* Stand-in for the host application: a pin of the MCU, with the signals it offers and its current configuration. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Pin {
	final Mcu mcu;
	private final String name;
	String position;
	private final String type;
	/** Signals the pin can take, in database order. */
	final List<String> offered = new ArrayList<String>();
	/** Signals mapped now (several only when stacked). */
	final List<Signal> mapped = new ArrayList<Signal>();
	String label = "";
	boolean locked;
	boolean stacked;
	boolean reserved;
	Context assignedContext;
	/** The compound pin this pad belongs to, or null. */
	CompoundPin owner;
	private String diagnostic = "";

	Pin(Mcu mcu, String position, String name, String type) {
		this.mcu = mcu;
		this.position = position;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getPosition() {
		return owner != null ? owner.getPosition() : position;
	}

	/** I/O, Power, Pad, Reset or Boot. */
	public String getType() {
		return type;
	}

	public String getPinLabel() {
		return label;
	}

	/** No tags in the stand-in. */
	public String getPinTag() {
		return "";
	}

	/** Refuses (false) a label that another pin already has. */
	public boolean setPinLabel(String newLabel) {
		String l = newLabel == null ? "" : newLabel.trim();
		if (!l.isEmpty()) {
			for (Pin p : mcu.getAllPins()) {
				if (p != this && l.equals(p.label)) {
					return false;
				}
			}
		}
		String old = label;
		label = l;
		mcu.fire("EventMcuSetPinLabel", old, l);
		return true;
	}

	// ---- state ----

	public boolean isFree() {
		return mapped.isEmpty();
	}

	/** Holds a signal set by hand, which no set mode uses (GPIO signals excepted). */
	public boolean isSingleMapped() {
		for (Signal s : mapped) {
			if (!s.isIOSignal() && s.getMappedModes().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean isLocked() {
		return owner != null ? owner.isLocked() : locked;
	}

	public boolean isStacked() {
		return stacked;
	}

	public boolean isPowerPin() {
		return "Power".equals(type) || "Pad".equals(type);
	}

	public boolean isReservedPin() {
		return reserved;
	}

	/** Reset and boot pins: one fixed function. */
	public boolean isMonoIOPin() {
		return "Reset".equals(type) || "Boot".equals(type);
	}

	public boolean isMappedWithGPIO() {
		return getGPIOMode() != null;
	}

	public boolean isMappedWithIO() {
		for (Signal s : getMappedSignals()) {
			if (s.isIOSignal()) {
				return true;
			}
		}
		return false;
	}

	/** A mapped pin can go back to its reset state. */
	public boolean isResettable() {
		return !isFree();
	}

	/** The GPIO signal mapped (GPIO_Input, GPIO_Output or GPIO_Analog), or null. */
	public String getGPIOMode() {
		for (Signal s : getMappedSignals()) {
			if (s.isGPIOSignal()) {
				return s.getName();
			}
		}
		return null;
	}

	public void setLocked(boolean lock) {
		if (locked == lock) {
			return;
		}
		locked = lock;
		mcu.fire("EventMcuLockPin", null, eventValue());
	}

	/** Unstacking keeps only the first signal. */
	public void setStacked(boolean stack) {
		if (stacked == stack) {
			return;
		}
		stacked = stack;
		if (!stack) {
			for (Pin p : physical()) {
				while (p.mapped.size() > 1) {
					p.mapped.remove(p.mapped.size() - 1);
				}
			}
		}
		mcu.fire("EventMcuStackPin", null, eventValue());
	}

	/** New value of the pin events: the current signal, else the pin name. */
	Object eventValue() {
		List<Signal> l = getMappedSignals();
		return l.isEmpty() ? (Object) name : l.get(0);
	}

	// ---- signals ----

	public String getMappedSignal() {
		return mapped.isEmpty() ? "" : mapped.get(0).getName();
	}

	public List<Signal> getMappedSignals() {
		return new ArrayList<Signal>(mapped);
	}

	/** The signals mapped on the physical pin of that name (this pin, or a pad of a compound pin). */
	public List<Signal> getMappedSignals(String singlePin) {
		Pin p = physical(singlePin);
		return p == null ? new ArrayList<Signal>() : new ArrayList<Signal>(p.mapped);
	}

	/** Physical pin name -> signals it can take. */
	public HashMap<String, List<String>> getSignalsMap() {
		HashMap<String, List<String>> m = new HashMap<String, List<String>>();
		for (Pin p : physical()) {
			m.put(p.getName(), new ArrayList<String>(p.offered));
		}
		return m;
	}

	public List<String> getSignalsAnalogCompatible() {
		List<String> l = new ArrayList<String>();
		for (Pin p : physical()) {
			for (String s : p.offered) {
				if (mcu.getSignal(s).isAnalog()) {
					l.add(s);
				}
			}
		}
		return l;
	}

	/** Whether the signal can be chosen on this pin now; getDiagnostic() tells why not. */
	public boolean okToUsePin(Signal s) {
		diagnostic = "";
		if (s == null) {
			return true;
		}
		Pin p = physicalOffering(s.getName());
		if (p == null) {
			diagnostic = "<html>" + name + " cannot take " + s.getName() + "</html>";
			return false;
		}
		if (isReservedPin()) {
			diagnostic = "<html>" + name + " is reserved</html>";
			return false;
		}
		if (p.mapped.contains(s)) {
			return true;
		}
		if (isLocked()) {
			diagnostic = "<html>" + name + " is pinned to " + getMappedSignal() + ": unpin it first</html>";
			return false;
		}
		if (!s.isIOSignal()) {
			Pin other = s.getMappedPin();
			if (other != null && other.isLocked()) {
				diagnostic = "<html>" + s.getName() + " is pinned on " + other.getName() + "</html>";
				return false;
			}
		}
		return true;
	}

	/** The reason of the last refusal of okToUsePin, "" if none. */
	public String getDiagnostic() {
		return diagnostic;
	}

	/** The signal in charge of the pin: a SharedStack when several are stacked, else the first; null when free. */
	public Signal GetCurrentSignal() {
		List<Signal> l = getMappedSignals();
		if (l.isEmpty()) {
			return null;
		}
		if (stacked && l.size() > 1) {
			return new SharedStack(mcu, l);
		}
		return l.get(0);
	}

	public void setSignal(String sig) {
		mcu.userSetSignal(this, sig);
	}

	public void setSignal(String singlePin, String sig) {
		Pin p = physical(singlePin);
		if (p != null) {
			mcu.userSetSignal(p, sig);
		}
	}

	/** Back to the reset state. */
	public void unsetSignalApiGPin(String singlePin) {
		Pin p = physical(singlePin);
		if (p != null) {
			mcu.userUnsetSignal(p, null);
		}
	}

	public void unsetSignalApiGPin(String singlePin, String sig) {
		Pin p = physical(singlePin);
		if (p != null) {
			mcu.userUnsetSignal(p, sig);
		}
	}

	/** The pins that move with the signal when it is dragged: the pin itself. */
	public List<String> getPinBlock(String sig) {
		List<String> l = new ArrayList<String>();
		if (holds(sig)) {
			l.add(getName());
		}
		return l;
	}

	/** The blocks the signal can move to so that it lands on destPin: [[destPin]] if destPin is an alternate. */
	public List<ArrayList<String>> getAlternateBlocks(String destPin, String sig) {
		List<ArrayList<String>> l = new ArrayList<ArrayList<String>>();
		if (getListOfAlternatePins(sig).contains(destPin)) {
			ArrayList<String> block = new ArrayList<String>();
			block.add(destPin);
			l.add(block);
		}
		return l;
	}

	/** The other (graphic) pins that offer the signal and can take it: not reserved, not pinned. */
	public List<String> getListOfAlternatePins(String sig) {
		List<String> l = new ArrayList<String>();
		for (Pin p : mcu.getOuterPins()) {
			if (p == this || p.isReservedPin() || p.isLocked() || p.physicalOffering(sig) == null) {
				continue;
			}
			l.add(p.getName());
		}
		return l;
	}

	public void moveSignal(String sig, ArrayList<String> block) {
		mcu.moveSignal(this, sig, block);
	}

	// ---- contexts ----

	public Context getAssignedContext() {
		return assignedContext;
	}

	/** Reserves the pin for a context (null frees it). */
	public void setAssignedContext(Context ctx) {
		Context old = assignedContext;
		assignedContext = ctx;
		mcu.fire("EventMcuChangePinContext", old, ctx);
	}

	/** The context owning the pin: the assigned one if it can take TrustZone resources, else the first such context. */
	public Context getContextOwner() {
		if (assignedContext != null && assignedContext.isTZAvailable()) {
			return assignedContext;
		}
		for (Context c : mcu.getContexts()) {
			if (c.isTZAvailable()) {
				return c;
			}
		}
		return assignedContext;
	}

	/** The security of the pin can be chosen: the MCU has a TrustZone service and the pin is not a power pin. */
	public boolean isPinContextAssignable() {
		if (mcu.getTZService() == null || isPowerPin()) {
			return false;
		}
		for (Context c : mcu.getContexts()) {
			if (c.isTZAvailable()) {
				return true;
			}
		}
		return false;
	}

	/** The IP of a set mode using a signal of the pin, or null. */
	public IP getIPOwner() {
		for (Signal s : getMappedSignals()) {
			for (Mode m : s.getMappedModes()) {
				return mcu.getIP(m.getIPInstance());
			}
		}
		return null;
	}

	// ---- helpers ----

	/** The physical pins behind this pin: itself, or the pads of a compound pin. */
	List<Pin> physical() {
		List<Pin> l = new ArrayList<Pin>();
		l.add(this);
		return l;
	}

	Pin physical(String singlePin) {
		for (Pin p : physical()) {
			if (p.getName().equals(singlePin)) {
				return p;
			}
		}
		return null;
	}

	Pin physicalOffering(String sig) {
		for (Pin p : physical()) {
			if (p.offered.contains(sig)) {
				return p;
			}
		}
		return null;
	}

	boolean holds(Signal s) {
		for (Pin p : physical()) {
			if (p.mapped.contains(s)) {
				return true;
			}
		}
		return false;
	}

	boolean holds(String sig) {
		return holds(mcu.getSignal(sig));
	}

	/** An I/O pin offering the GPIO signals. */
	boolean isGPIOPin() {
		return offered.contains(Signal.GPIO_OUTPUT);
	}

	@Override
	public String toString() {
		return name;
	}
}
