/*
 * Maps PA9 by mouse, then sets modes through the peripherals panel and the mode tree. It presses
 * the undo and redo tool bar buttons, found by their tooltips. After each press it checks the
 * pin's signal, which IPs have a set mode, the enabled state of both buttons and what the
 * plug-in's task 8 shows.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.PeripheralsSelectionPanel;

/** Job 12: the undo and redo tool bar buttons step through the pin and mode changes. */
public class UndoRedoTest {

	/**
	 * Returns the first JButton under the main window whose tooltip equals the text exactly, and
	 * fails with that text when there is none.
	 */
	private static JButton button(String tip) {
		for (JButton b : TestHost.find(TestHost.frame(), JButton.class)) {
			if (tip.equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new AssertionError(tip);
	}

	private static JButton undo() {
		return button("undoes the last action");
	}

	private static JButton redo() {
		return button("redoes the previous undone action");
	}

	/**
	 * Asserting enabled first makes a press on a disabled button fail instead of doing nothing.
	 * flush lets the queued effects run.
	 */
	private static void press(JButton b) {
		assertTrue(b.isEnabled());
		b.doClick();
		TestHost.flush();
	}

	/** Selects the IP in the peripherals panel and clicks the mode in the mode panel's tree. */
	private static void setMode(final String ip, String mode) {
		// Selecting the IP runs on the Swing thread before the tree is read. The tree comes from
		// the JPanel that task 3 of the plug-in returns.
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.find(TestHost.frame(), PeripheralsSelectionPanel.class).get(0).selectIP(ip);
			}
		});
		PeripheralTree tree = TestHost.find((JPanel) TestHost.start().getSpecificTask(3, true), PeripheralTree.class).get(0);
		for (int i = 0; i < tree.getRowCount(); i++) {
			Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
			// Only tree rows whose user object is a Mode with the exact name are clicked, 5 px in
			// from the left and halfway down the row.
			if (o instanceof Mode && ((Mode) o).getName().equals(mode)) {
				Rectangle r = tree.getRowBounds(i);
				TestHost.mouse(tree, MouseEvent.MOUSE_CLICKED, r.x + 5, r.y + r.height / 2, 0, MouseEvent.BUTTON1);
			}
		}
	}

	/**
	 * Gives one entry per set mode, named by the IP instance, so an IP with two set modes would
	 * appear twice.
	 */
	private static List<String> modes() {
		List<String> l = new ArrayList<String>();
		for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
			for (Mode m : ip.getModes()) {
				if (m.isSet()) {
					l.add(ip.getInstanceName());
				}
			}
		}
		return l;
	}

	private static String shownIP() {
		return TestHost.start().getSpecificTask(8, true).toString();
	}

	@Test
	public void undoAndRedoRestorePinsAndFollowTheButtons() {
		TestHost.newProject("KP32A48L");
		// A new project starts with nothing to undo or redo.
		assertFalse(undo().isEnabled());
		assertFalse(redo().isEnabled());
		TestHost.mapSignal("PA9", 0, "GPIO_Output");
		// A new action leaves redo disabled.
		assertFalse(redo().isEnabled());
		press(undo());
		assertEquals("", MxSystem.getMxMcu().getPin("PA9").getMappedSignal());
		assertFalse(undo().isEnabled());
		press(redo());
		assertEquals("GPIO_Output", MxSystem.getMxMcu().getPin("PA9").getMappedSignal());
		assertFalse(redo().isEnabled());

		setMode("USART1", "Asynchronous");
		setMode("SPI1", "Full-Duplex_Master");
		// Undoing the SPI1 step leaves only USART1 set.
		press(undo());
		assertEquals("[USART1]", modes().toString());
		// A change after an undo drops the undone step together with its IP.
		setMode("I2C1", "I2C");
		// After the change, undo removes I2C1 again and the panel shows the IP of the step undone.
		press(undo());
		assertEquals("[USART1]", modes().toString());
		assertEquals("I2C1", shownIP());
		press(undo());
		assertEquals("this undo only shows the IP of the step undone next", "USART1", shownIP());
		// Undoing USART1 leaves no mode set. The earlier pin step has not been undone, so PA9
		// keeps GPIO_Output.
		press(undo());
		assertEquals("[]", modes().toString());
		assertEquals("GPIO_Output", MxSystem.getMxMcu().getPin("PA9").getMappedSignal());
	}
}
