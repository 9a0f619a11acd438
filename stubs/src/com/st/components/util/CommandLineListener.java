/* Stand-in for the host application: listener of a console command. */
package com.st.components.util;

/**
 * Called when a registered console command is typed.
 */
public interface CommandLineListener {

	/**
	 * @param args the words typed after the command
	 * @return true if the command was carried out
	 */
	boolean onCommandEntered(String[] args);
}
