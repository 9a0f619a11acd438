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

	/**
	 * Shared by every test in the JVM; the program is never restarted.
	 */
	private static PinoutConfigView view;

	private TestHost() {
	}

	/** The plug-in, started through PinoutConfigView.main on the first call. */
	public static synchronized PinoutConfigView start() {
		// synchronized, so concurrent first calls start the program only once.
		if (view == null) {
			PinoutConfigView.main(new String[0]);
			// The plug-in instance registered under the name "Pinout".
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
			// invokeAndWait throws an Error when called on the Swing thread, so r runs directly
			// there.
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception e) {
			// Failures thrown by r arrive wrapped, in an InvocationTargetException, and are
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
		// Events r posted with invokeLater run before the caller continues.
		flush();
	}

	public static <T> T edt(final Callable<T> c) {
		// Carries the result from the Swing thread back to the caller.
		final AtomicReference<T> ref = new AtomicReference<T>();
		edt(new Runnable() {
			public void run() {
				try {
					ref.set(c.call());
				} catch (Exception e) {
					// Checked exceptions of the callable become unchecked so they can leave run().
					throw new RuntimeException(e);
				}
			}
		});
		return ref.get();
	}

	/** Waits until the events queued so far (invokeLater included) have run. */
	public static void flush() {
		// Each invokeAndWait waits for every event posted before it. Three rounds also cover
		// events posted by those events, up to two levels deep.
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
		// A match comes before its own descendants in the list.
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

	/** The item at that path of the main window's menu bar (texts trimmed), e.g. menu("Pinout", "Zooming in"). */
	public static javax.swing.JMenuItem menu(String... path) {
		// The first name is searched among the menu bar's menus, and each later name among the
		// previous menu's items. String.valueOf turns a null text into "null" instead of failing.
		Component[] items = ((javax.swing.JFrame) frame()).getJMenuBar().getComponents();
		javax.swing.JMenuItem found = null;
		for (String name : path) {
			found = null;
			for (Component c : items) {
				if (c instanceof javax.swing.JMenuItem && name.equals(String.valueOf(((javax.swing.JMenuItem) c).getText()).trim())) {
					found = (javax.swing.JMenuItem) c;
				}
			}
			if (found == null) {
				throw new AssertionError("no menu item " + name);
			}
			// A plain item partway through the path leaves nothing to search, so the next name
			// fails.
			items = found instanceof javax.swing.JMenu ? ((javax.swing.JMenu) found).getMenuComponents() : new Component[0];
		}
		return found;
	}

	/** Runs the steps on another thread, e.g. to answer the modal dialogs the next edt(...) opens; get() rethrows. */
	public static java.util.concurrent.FutureTask<Void> later(Runnable steps) {
		// A daemon thread, so a driver left waiting for a dialog never keeps the JVM alive. get()
		// rethrows its failure inside an ExecutionException.
		java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<Void>(steps, null);
		Thread t = new Thread(task, "dialog driver");
		t.setDaemon(true);
		t.start();
		return task;
	}

	/** Waits (10 s at most) for a showing dialog holding a component of that type and returns it. */
	public static <T> T showing(Class<T> type) {
		// 200 tries × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs are searched, not frames.
				if (w instanceof java.awt.Dialog && w.isShowing() && !find(w, type).isEmpty()) {
					return find(w, type).get(0);
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no dialog showing a " + type.getSimpleName());
	}

	/** Clicks the button of that text (trimmed) in a showing dialog, waiting for it. */
	public static void press(final String text) {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				for (final javax.swing.JButton b : w instanceof java.awt.Dialog && w.isShowing() ? find(w, javax.swing.JButton.class)
						: new ArrayList<javax.swing.JButton>()) {
					if (text.equals(String.valueOf(b.getText()).trim())) {
						// Posted with invokeLater so this thread never blocks when the click opens
						// another modal dialog. Only the first matching button is clicked.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								b.doClick();
							}
						});
						return;
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Chooses the file in the showing file chooser, as a user typing its name and approving. */
	public static void choose(final java.io.File file) {
		final javax.swing.JFileChooser fc = showing(javax.swing.JFileChooser.class);
		// Selecting and approving run on the Swing thread, after the chooser has shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fc.setSelectedFile(file);
				fc.approveSelection();
			}
		});
	}

	/** What the pinout panel shows in its viewport now, painted into an image. */
	public static java.awt.image.BufferedImage viewImage() {
		return edt(new Callable<java.awt.image.BufferedImage>() {
			public java.awt.image.BufferedImage call() {
				PinOutPanel p = pinOut();
				java.awt.Rectangle r = p.getParentViewport().getViewRect();
				// Sized to the visible part only. The translation maps the view rectangle's origin
				// to (0, 0), e.g. a view at (100, 50) is painted from the image corner.
				java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(r.width, r.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = img.createGraphics();
				g.translate(-r.x, -r.y);
				g.setClip(r);
				p.paint(g);
				g.dispose();
				return img;
			}
		});
	}

	/** Sends one mouse event to a component on the Swing thread. */
	public static void mouse(final Component c, final int id, final int x, final int y, final int modifiers, final int button) {
		edt(new Runnable() {
			public void run() {
				// One click, not a popup trigger, stamped with the current time.
				c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
			}
		});
	}

	/** Where a pin is drawn on the pinout panel now (a physical pin name for a compound pin). */
	public static java.awt.Point pinAt(final String pin) {
		return edt(new Callable<java.awt.Point>() {
			public java.awt.Point call() {
				// Sets the package to the panel's current zoom first, so the centre matches the
				// pin as drawn.
				pinOut().getPackage().setScaleFactor(pinOut().getDrawZoom());
				return pinOut().getPackage().getPinCenter(pin);
			}
		});
	}

	/** Presses and releases a mouse button on a pin of the pinout panel. */
	public static void clickPin(String pin, int modifiers, int button) {
		java.awt.Point p = pinAt(pin);
		// Press and release only; no MOUSE_CLICKED event is sent.
		mouse(pinOut(), java.awt.event.MouseEvent.MOUSE_PRESSED, p.x, p.y, modifiers, button);
		mouse(pinOut(), java.awt.event.MouseEvent.MOUSE_RELEASED, p.x, p.y, modifiers, button);
	}

	/** The signal lists the pinout panel shows now (one per physical pin of the clicked pin). */
	public static List<javax.swing.JList> signalLists() {
		List<javax.swing.JList> l = new ArrayList<javax.swing.JList>();
		for (javax.swing.JList j : find(pinOut(), javax.swing.JList.class)) {
			// Hidden lists stay in the component tree, so only showing ones count.
			if (j.isShowing()) {
				l.add(j);
			}
		}
		return l;
	}

	/** Left-clicks the pin and chooses the signal in its n-th signal list, as a user does. */
	public static void mapSignal(String pin, int n, String signal) {
		clickPin(pin, 0, java.awt.event.MouseEvent.BUTTON1);
		javax.swing.JList list = signalLists().get(n);
		int i = 0;
		// The signal must be in the list; there is no bound check.
		while (!signal.equals(list.getModel().getElementAt(i))) {
			i++;
		}
		java.awt.Rectangle r = list.getCellBounds(i, i);
		// Only a release is sent, 5 px into the cell at half its height, e.g. y = 40 + 16 / 2 = 48
		// for a 16 px cell at y 40.
		mouse(list, java.awt.event.MouseEvent.MOUSE_RELEASED, r.x + 5, r.y + r.height / 2, 0, java.awt.event.MouseEvent.BUTTON1);
	}
}
