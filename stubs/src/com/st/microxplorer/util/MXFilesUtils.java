/* Stand-in for the host application: file helpers. */
package com.st.microxplorer.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public final class MXFilesUtils {

	private static final Logger log = Logger.getLogger(MXFilesUtils.class.getName());

	private MXFilesUtils() {
	}

	/** A new empty temporary file with the given suffix (removed at exit), or null if it cannot be created. */
	public static File getTempFile(String suffix) {
		try {
			File f = File.createTempFile("pinout", suffix);
			f.deleteOnExit();
			return f;
		} catch (IOException e) {
			log.error("Can not create a temporary file: " + e.getMessage());
			return null;
		}
	}
}
