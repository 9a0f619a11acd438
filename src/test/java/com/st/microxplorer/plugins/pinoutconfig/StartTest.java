/*
 * Checks the main window of the started program. It must show a visible Pinout menu holding a set
 * of named items and a keep-placement check box in its tool bars. It must also have exactly three
 * tool bar buttons whose tooltips match the undo, redo and CSV texts, and one each of the
 * peripherals selection panel and the pinout panel. TestHost.frame starts the program first if
 * needed.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.junit.Test;

import com.st.microxplorer.plugins.pinoutconfig.guiV5.PeripheralsSelectionPanel;

/** Job 1: the started program shows the Pinout menu, the plug-in's tool bars and its panels. */
public class StartTest {

	@Test
	public void mainWindowHoldsPinoutMenuToolBarsAndPanels() {
		JFrame frame = (JFrame) TestHost.frame();
		JMenuBar bar = frame.getJMenuBar();
		JMenu pinout = null;
		// If several menus are named "Pinout", the last one wins.
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if ("Pinout".equals(bar.getMenu(i).getText())) {
				pinout = bar.getMenu(i);
			}
		}
		assertNotNull("Pinout menu", pinout);
		assertTrue(pinout.isVisible());
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < pinout.getItemCount(); i++) {
			// JMenu.getItem returns null for entries that are not menu items, such as separators,
			// so those are skipped.
			if (pinout.getItem(i) != null) {
				items.add(pinout.getItem(i).getText());
			}
		}
		// containsAll allows other items and ignores order.
		assertTrue(items.toString(), items.containsAll(java.util.Arrays.asList("Clear Pinouts", "Clear Single Mapped Signals",
				"Set unused GPIOs", "Reset used GPIOs", "List Pinout Compatible MCUs", "Pins/Signals Options...", "Zooming in")));

		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		List<JButton> buttons = new ArrayList<JButton>();
		for (JToolBar tb : TestHost.find(frame.getContentPane(), JToolBar.class)) {
			boxes.addAll(TestHost.find(tb, JCheckBox.class));
			for (JButton b : TestHost.find(tb, JButton.class)) {
				// matches must cover the whole tooltip. "undoes the last action" matches through
				// "un" plus "does", and "redoes ..." through "re".
				if (b.getToolTipText() != null && b.getToolTipText().matches("(un|re)does.*|Generate a CSV.*")) {
					buttons.add(b);
				}
			}
		}
		boolean keepPlacement = false;
		for (JCheckBox b : boxes) {
			keepPlacement |= "Keep Current Signals Placement".equals(b.getText());
		}
		assertTrue("keep placement check box", keepPlacement);
		// Exactly three, so a duplicated or missing button fails.
		assertEquals("undo, redo and CSV buttons", 3, buttons.size());
		assertEquals(1, TestHost.find(frame.getContentPane(), PeripheralsSelectionPanel.class).size());
		assertEquals(1, TestHost.find(frame.getContentPane(), com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel.class).size());
	}
}
