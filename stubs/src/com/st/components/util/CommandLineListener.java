/* Stand-in for the host application: listener of a console command. */
package com.st.components.util;

public interface CommandLineListener {
	/** Called with the words typed after the registered command; true if it was carried out. */
	boolean onCommandEntered(String[] args);
}
