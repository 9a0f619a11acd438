/* Stand-in for the host application: its entry point, the main window access and the database path. */
package com.st.microxplorer.maingui;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.st.microxplorer.mxsystem.MxSystem;

public class MicroXplorer {

	private static volatile MainFrame mainFrame;
	/** The project named on the command line, opened once a plug-in is registered. */
	private static volatile String pendingProject;

	private MicroXplorer() {
	}

	/**
	 * Builds the main window (shown when a plug-in is added). An optional first argument names a
	 * project file to open once the plug-in is registered.
	 */
	public static void main(String[] args) {
		if (args != null && args.length > 0 && !args[0].trim().isEmpty()) {
			pendingProject = new File(args[0].trim()).getAbsolutePath();
		}
		getIMainFrame();
	}

	/** The main window, built on the event thread at the first call. */
	public static MainFrame getIMainFrame() {
		if (mainFrame == null) {
			runOnEdt(new Runnable() {
				@Override
				public void run() {
					if (mainFrame == null) {
						mainFrame = new MainFrame();
					}
				}
			});
		}
		return mainFrame;
	}

	/**
	 * The data folder, absolute and ending with a separator: system property "mx.data" if set,
	 * else "stubs/data/" under the working directory.
	 */
	public static String getDataBaseInstallationPath() {
		String dir = System.getProperty("mx.data");
		if (dir == null || dir.trim().isEmpty()) {
			dir = "stubs" + File.separator + "data";
		}
		String path = new File(dir.trim()).getAbsolutePath();
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		return path;
	}

	/** Runs the task on the event thread and waits for it (directly if already there). */
	public static void runOnEdt(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	/** Opens the command-line project (if any, once) after the pending events. */
	public static void openPendingProjectLater() {
		final String path = pendingProject;
		pendingProject = null;
		if (path == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					MxSystem.getMxSystem().openProject(path);
				} catch (IOException | RuntimeException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(mainFrame == null ? null : mainFrame.getRootFrame(),
							"Cannot open " + path + ":\n" + ex.getMessage(), "Open Project", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
