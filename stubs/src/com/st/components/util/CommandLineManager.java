/* Stand-in for the host application: registry of the console commands. */
package com.st.components.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Console commands: plug-ins register them with addCommand; the main window's console hands each
 * typed line to execute.
 */
public final class CommandLineManager {

	private static final Logger log = Logger.getLogger(CommandLineManager.class.getName());

	private static final class Command {
		final String[] words;
		final String help;
		final int nbArgs;
		final CommandLineListener listener;

		Command(String[] words, String help, int nbArgs, CommandLineListener listener) {
			this.words = words;
			this.help = help;
			this.nbArgs = nbArgs;
			this.listener = listener;
		}
	}

	private static final Map<String, Command> commands = new LinkedHashMap<String, Command>();

	private CommandLineManager() {
	}

	/**
	 * Registers a command (replacing one with the same words).
	 * @param command the command words, e.g. "pinout check keep user placement"
	 * @param help one line of help
	 * @param nbArgs how many words must follow the command
	 * @param listener called when the command is typed
	 */
	public static synchronized void addCommand(String command, String help, int nbArgs, CommandLineListener listener) {
		String[] words = split(command);
		commands.put(key(words), new Command(words, help, nbArgs, listener));
	}

	/**
	 * Runs a typed line: finds the registered command whose words start the line (the longest
	 * one if several do) and calls its listener with the remaining words.
	 * @return the listener's answer; false if no command matches or the number of arguments is wrong
	 */
	public static boolean execute(String line) {
		String[] typed = split(line);
		if (typed.length == 0) {
			return false;
		}
		Command found = null;
		synchronized (CommandLineManager.class) {
			for (Command c : commands.values()) {
				if (startsWith(typed, c.words) && (found == null || c.words.length > found.words.length)) {
					found = c;
				}
			}
		}
		if (found == null) {
			log.warn("Unknown command: " + line.trim());
			return false;
		}
		String[] args = Arrays.copyOfRange(typed, found.words.length, typed.length);
		if (args.length != found.nbArgs) {
			log.warn("Usage: " + key(found.words) + " (" + found.help + "), " + found.nbArgs + " argument(s)");
			return false;
		}
		return found.listener.onCommandEntered(args);
	}

	private static boolean startsWith(String[] typed, String[] words) {
		if (words.length == 0 || typed.length < words.length) {
			return false;
		}
		for (int i = 0; i < words.length; i++) {
			if (!typed[i].equalsIgnoreCase(words[i])) {
				return false;
			}
		}
		return true;
	}

	private static String[] split(String line) {
		List<String> words = new ArrayList<String>();
		if (line != null) {
			for (String w : line.trim().split("\\s+")) {
				if (!w.isEmpty()) {
					words.add(w);
				}
			}
		}
		return words.toArray(new String[words.size()]);
	}

	private static String key(String[] words) {
		StringBuilder sb = new StringBuilder();
		for (String w : words) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(w.toLowerCase());
		}
		return sb.toString();
	}
}
