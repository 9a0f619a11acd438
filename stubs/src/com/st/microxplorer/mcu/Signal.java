/* Stand-in for the host application: a signal (function) that pins can take. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class Signal {
	/** The GPIO signals every I/O pin offers. */
	public static final String GPIO_INPUT = "GPIO_Input";
	public static final String GPIO_OUTPUT = "GPIO_Output";
	public static final String GPIO_ANALOG = "GPIO_Analog";

	private final Mcu mcu;
	private final String name;

	Signal(Mcu mcu, String name) {
		this.mcu = mcu;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The first pin the signal is mapped on, or null. */
	public Pin getMappedPin() {
		for (Pin p : mcu.getPhysicalPins()) {
			if (p.holds(this)) {
				return p;
			}
		}
		return null;
	}

	/** The modes that are set and use this signal. */
	public List<Mode> getMappedModes() {
		List<Mode> l = new ArrayList<Mode>();
		for (Mode m : getModes()) {
			if (m.isSet()) {
				l.add(m);
			}
		}
		return l;
	}

	/** Every mode (set or not) that uses this signal. */
	public List<Mode> getModes() {
		List<Mode> l = new ArrayList<Mode>();
		for (IP ip : mcu.getListOfIP()) {
			for (Mode m : ip.getModes()) {
				if (m.usesSignal(name)) {
					l.add(m);
				}
			}
		}
		return l;
	}

	public boolean isEXTISignal() {
		return name.startsWith("GPIO_EXTI");
	}

	/** GPIO signals (GPIO_Input, GPIO_Output, GPIO_Analog, GPIO_EXTIn). */
	public boolean isIOSignal() {
		return name.startsWith("GPIO_");
	}

	public boolean isGPIOSignal() {
		return isGPIOName(name);
	}

	static boolean isGPIOName(String n) {
		return GPIO_INPUT.equals(n) || GPIO_OUTPUT.equals(n) || GPIO_ANALOG.equals(n);
	}

	/** The IP instance the signal belongs to: the part of the name before the first '_'. */
	public String getIpName() {
		int i = name.indexOf('_');
		return i < 0 ? name : name.substring(0, i);
	}

	/** Analog signals get an "analog compatible" mark in the signal list. */
	boolean isAnalog() {
		return GPIO_ANALOG.equals(name) || name.startsWith("ADC") || name.startsWith("DAC")
				|| name.startsWith("COMP") || name.startsWith("OPAMP");
	}

	@Override
	public String toString() {
		return name;
	}
}
