/* Stand-in for the host application: its rules engine, here one plain rule on a pin's signals. */
package com.st.microxplorer.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;

/**
 * Checks the set of signals held by a pin of the current MCU. The rule: every signal must be one
 * that the pin offers (else an error), and a pin holding more than one signal (stacked) gets a
 * warning. Signal entries may carry a "[label] " prefix and a " (mode)" suffix; both are ignored.
 */
public final class RulesEngine {

	/** Outcome of the rule for one pin. */
	public static final class Result {
		public enum Level { OK, WARNING, ERROR }

		private final Level level;
		private final String message;

		Result(Level level, String message) {
			this.level = level;
			this.message = message;
		}

		public Level getLevel() {
			return level;
		}

		/** @return the explanation, or "" when OK */
		public String getMessage() {
			return message;
		}
	}

	private RulesEngine() {
	}

	public static Result getResult(String pinName, Set<String> signals) {
		Pin pin = MxSystem.getMxMcu().getPin(pinName);
		if (pin == null) {
			return new Result(Result.Level.OK, "");
		}
		Set<String> offered = new TreeSet<String>();
		for (List<String> list : pin.getSignalsMap().values()) {
			offered.addAll(list);
		}
		Set<String> names = new TreeSet<String>();
		for (String s : signals) {
			String name = signalName(s);
			if (!name.isEmpty()) {
				names.add(name);
			}
		}
		List<String> refused = new ArrayList<String>();
		for (String name : names) {
			if (!offered.contains(name)) {
				refused.add(name);
			}
		}
		if (!refused.isEmpty()) {
			return new Result(Result.Level.ERROR, String.join(", ", refused) + (refused.size() > 1 ? " are" : " is")
					+ " not available on " + pinName);
		}
		if (names.size() > 1) {
			return new Result(Result.Level.WARNING, names.size() + " signals share " + pinName + ": " + String.join(", ", names));
		}
		return new Result(Result.Level.OK, "");
	}

	/** An HTML line explaining what the rule found on the pin, or null when all is fine */
	public static String getDiagnostic(String pinName, Set<String> signals) {
		Result r = getResult(pinName, signals);
		switch (r.getLevel()) {
		case ERROR:
			return "<font color=\"#cc0000\">Error: " + r.getMessage() + "</font>";
		case WARNING:
			return "<font color=\"#c07000\">Warning: " + r.getMessage() + "</font>";
		default:
			return null;
		}
	}

	/** "[label] USART1_TX (Asynchronous)" gives "USART1_TX". */
	private static String signalName(String entry) {
		String s = entry.trim();
		if (s.startsWith("[")) {
			int end = s.indexOf(']');
			s = end < 0 ? "" : s.substring(end + 1).trim();
		}
		int paren = s.indexOf(" (");
		if (paren >= 0) {
			s = s.substring(0, paren);
		}
		return s.trim();
	}
}
