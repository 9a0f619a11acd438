/*
 * Runs the Pins/Signals options dialog twice: first standalone through SetLabelOnPin.main with the
 * sample project open, then from the Pinout menu. edit finds the table of the showing dialog and
 * types a label on the pin's row. It picks a pinning popup item, sizes the dialog to 612 by 345
 * and presses a button. The test checks labels, lock state, the size kept in the preferences, and
 * that an Apply changing only a label repaints the pinout panel.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.gui.SetLabelOnPin;

/** Job 16: the Pins/Signals options dialog on its own (SetLabelOnPin.main) and from the Pinout menu. */
public class SetLabelOnPinTest {

	/** In the showing dialog: types the label on the pin's row, pins or unpins it, sizes the dialog and presses the button. */
	static Window edit(final String pinName, final String label, final String pinning, String button) {
		// showing waits up to 10 s for a dialog holding a table.
		final JTable table = TestHost.showing(JTable.class);
		final Window dialog = SwingUtilities.getWindowAncestor(table);
		TestHost.edt(new Runnable() {
			public void run() {
				for (int r = 0; r < table.getRowCount(); r++) {
					// Column 1 holds the pin name and column 3 the label. editCellAt creates the
					// editor whose text field is then filled.
					if (pinName.equals(table.getValueAt(r, 1))) {
						table.setRowSelectionInterval(r, r);
						table.editCellAt(r, 3);
						((JTextField) table.getEditorComponent()).setText(label);
					}
				}
				// Popup items are matched by text, and callers pass "" when no pinning change is
				// wanted.
				for (Component c : table.getComponentPopupMenu().getComponents()) {
					if (pinning.equals(((JMenuItem) c).getText())) {
						((JMenuItem) c).doClick(0);
					}
				}
				// These sizes come back from the preferences later: 612 as the width and 345 as
				// the height.
				dialog.setSize(612, 345);
			}
		});
		// press runs on the calling thread and queues the click with invokeLater, so it also works
		// while the Swing thread is blocked in a modal dialog.
		TestHost.press(button);
		return dialog;
	}

	static Pin pin(String name) {
		return MxSystem.getMxMcu().getPin(name);
	}

	@Test
	public void optionsDialogChangesLabelsAndPinningAndKeepsItsSize() throws Exception {
		TestHost.start();
		TestHost.edt(new Callable<Void>() {
			public Void call() throws Exception {
				MxSystem.getMxSystem().openProject("stubs/data/sample.prj");
				return null;
			}
		});
		// The look and feel is restored after the standalone run, leaving the rest of the test
		// with the one in use before.
		LookAndFeel laf = UIManager.getLookAndFeel();
		// the standalone program ends when its dialog closes: the exit is recorded and stopped here
		final java.util.List<Integer> exits = new java.util.ArrayList<Integer>();
		// The empty checkPermission lets every other check pass. checkExit records the status and
		// throws, so the exit the standalone program attempts does not end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		SetLabelOnPin.main(new String[0]);
		JTable table = TestHost.showing(JTable.class);
		// The table has one row per mapped pin.
		assertEquals("one row per mapped pin", MxSystem.getMxMcu().getMappedPins().size(), table.getRowCount());
		Window dialog = edit("PA5", "SPI_CLK", "Signal(s) Pinning", "OK");
		// flush lets the queued OK click and the closing it triggers run before the recorded exits
		// are read.
		TestHost.flush();
		System.setSecurityManager(null);
		// This expects exactly one exit attempt, with status 0.
		assertEquals("[0]", exits.toString());
		UIManager.setLookAndFeel(laf);
		// Disposing a window also disposes the windows it owns, so the dialog is no longer
		// displayable.
		dialog.getOwner().dispose();
		assertFalse(dialog.isDisplayable());
		assertEquals("SPI_CLK", pin("PA5").getPinLabel());
		assertTrue(pin("PA5").isLocked());
		// The standalone run stores its width under a key without the "Pinout" prefix. The menu
		// run's height is read under "Pinout." below.
		assertEquals("612", ToolPreferences.getPreferencesAccessor().readString(".pinconfiguration.width", null));

		// The dialog steps run on their own thread, because the menu click on the Swing thread
		// blocks while the modal dialog is shown.
		FutureTask<Window> driver = new FutureTask<Window>(new Callable<Window>() {
			public Window call() {
				// a label given by one Apply is cleared by the next
				edit("PA10", "RX", "", "Apply");
				edit("PA10", "", "", "Apply");
				// Apply of a label alone redraws the pinout at once
				final boolean[] redrawn = { false };
				// The current manager is saved and restored after the label-only Apply. The
				// subclass sets the flag whenever a dirty region is added for the pinout panel.
				RepaintManager manager = RepaintManager.currentManager(TestHost.pinOut());
				RepaintManager.setCurrentManager(new RepaintManager() {
					public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
						// With |= the flag stays true once any repaint request targets the panel.
						redrawn[0] |= c == TestHost.pinOut();
						super.addDirtyRegion(c, x, y, w, h);
					}
				});
				edit("PA9", "", "", "Apply");
				TestHost.flush();
				RepaintManager.setCurrentManager(manager);
				Window dialog = edit("PA9", "", "Signal(s) Unpinning", "OK");
				assertTrue(redrawn[0]);
				return dialog;
			}
		});
		// The thread starts before the click, so it is waiting for the dialog the click opens.
		new Thread(driver).start();
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.menu("Pinout", "Pins/Signals Options...").doClick();
			}
		});
		// get() returns the dialog the driver handled and rethrows its failures, including the
		// redraw assertion.
		assertEquals("Pins/Signals Options...", ((java.awt.Dialog) driver.get()).getTitle());
		assertEquals("", pin("PA9").getPinLabel());
		assertEquals("", pin("PA10").getPinLabel());
		assertFalse(pin("PA9").isLocked());
		assertEquals("SPI_CLK", pin("PA5").getPinLabel());
		assertEquals("345", ToolPreferences.getPreferencesAccessor().readString("Pinout.pinconfiguration.height", null));
	}
}
