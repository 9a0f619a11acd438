/* Stand-in for the host application: registry of the console commands. */
package com.st.components.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** Console commands: plug-ins register them with addCommand; the main window's console hands each typed line to execute. */
public final class CommandLineManager {

	private static final Logger log = Logger.getLogger(CommandLineManager.class.getName());

	/** Command words (lower case, single blanks) -> number of arguments and listener. */
	private static final Map<String, Object[]> commands = new LinkedHashMap<String, Object[]>();

	private CommandLineManager() {
	}

	/** Registers a command, e.g. "pinout check keep user placement", that takes nbArgs words after it. */
	public static void addCommand(String command, String help, int nbArgs, CommandLineListener listener) {
		commands.put(words(command), new Object[] { nbArgs, listener });
	}

	/**
	 * Runs a typed line: the registered command whose words start it (the longest one if several
	 * do) gets the remaining words. False if no command matches or the number of arguments is wrong.
	 */
	public static boolean execute(String line) {
		String typed = words(line);
		String found = null;
		for (String c : commands.keySet()) {
			if ((typed + " ").startsWith(c + " ") && (found == null || c.length() > found.length())) {
				found = c;
			}
		}
		if (found == null) {
			log.warn("Unknown command: " + line);
			return false;
		}
		String rest = typed.substring(found.length()).trim();
		String[] args = rest.isEmpty() ? new String[0] : rest.split(" ");
		Object[] cmd = commands.get(found);
		return args.length == (Integer) cmd[0] && ((CommandLineListener) cmd[1]).onCommandEntered(args);
	}

	private static String words(String line) {
		return line.trim().replaceAll("\\s+", " ").toLowerCase();
	}
}
