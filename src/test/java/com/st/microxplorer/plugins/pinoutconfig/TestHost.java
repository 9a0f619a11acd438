package com.st.microxplorer.plugins.pinoutconfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

/** Starts the program once per test JVM, as a user does, and runs test steps on the Swing thread. */
public final class TestHost {

	private static PinoutConfigView view;

	private TestHost() {
	}

	/** The plug-in, started through PinoutConfigView.main on the first call. */
	public static synchronized PinoutConfigView start() {
		if (view == null) {
			PinoutConfigView.main(new String[0]);
			view = (PinoutConfigView) PluginManage.getPlugin("Pinout");
			flush();
		}
		return view;
	}

	public static PinOutPanel pinOut() {
		start();
		return PinOutPanel.getPinOutPanel();
	}

	/** Starts the program if needed and creates a new project on the named MCU. */
	public static void newProject(final String mcuName) {
		start();
		edt(new Runnable() {
			public void run() {
				MxSystem.getMxSystem().newProject(mcuName);
			}
		});
	}

	public static void edt(Runnable r) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		flush();
	}

	public static <T> T edt(final Callable<T> c) {
		final AtomicReference<T> ref = new AtomicReference<T>();
		edt(new Runnable() {
			public void run() {
				try {
					ref.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return ref.get();
	}

	/** Waits until the events queued so far (invokeLater included) have run. */
	public static void flush() {
		for (int i = 0; i < 3; i++) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** All components of the given type under a container, depth first. */
	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** The main window of the host application. */
	public static Window frame() {
		start();
		return MicroXplorer.getIMainFrame().getRootFrame();
	}
}
