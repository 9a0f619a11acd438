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
	 * Builds the main window (shown when a plug-in is added); an optional first argument, or else the system property
	 * "project", names a project file to open then. The property is taken from MxSystem, which would open it before
	 * any plug-in is there, as the host application never does.
	 */
	public static void main(String[] args) {
		String property = System.clearProperty("project");
		pendingProject = args.length > 0 ? args[0] : property;
		getIMainFrame();
	}

	/** The main window, built on the event thread at the first call. */
	public static MainFrame getIMainFrame() {
		if (mainFrame == null) {
			runOnEdt(() -> mainFrame = mainFrame != null ? mainFrame : new MainFrame());
		}
		return mainFrame;
	}

	/** The data folder: "stubs/data/" under the working directory. */
	public static String getDataBaseInstallationPath() {
		return new File("stubs/data").getAbsolutePath() + File.separator;
	}

	/** Runs the task on the event thread and waits for it (directly if already there). */
	public static void runOnEdt(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException | InvocationTargetException ex) {
			throw new RuntimeException(ex.getCause());
		}
	}

	/** Opens the command-line project (if any, once) after the pending events. */
	public static void openPendingProjectLater() {
		final String path = pendingProject;
		pendingProject = null;
		if (path != null) {
			SwingUtilities.invokeLater(() -> {
				try {
					MxSystem.getMxSystem().openProject(path);
				} catch (IOException | RuntimeException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(mainFrame.getRootFrame(), "Cannot open " + path + ":\n" + ex.getMessage(),
							"Open Project", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}
}
