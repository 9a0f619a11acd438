/*
 * Drives the right-click popup of pins and checks the model state each choice leaves. A
 * right-click leaves the popup's path in the menu selection manager. item() searches that path and
 * clears it, and choose() clicks the item or one entry of its submenu and then flushes pending
 * events. label() fills the label editor and sends Enter and a focus loss. The editor staying
 * visible means the label was refused. On a compound pin the tests switch to extended mode to use
 * both pads, and they need no more than one mapped signal to switch back.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

/** Job 6: the right-click menu of a pin: label, pinning, stacking, reservation, security, compound mode. */
public class PinPopupTest {

	/** Right-clicks the pin and returns the shown item with that text (null if absent or hidden). */
	private static JMenuItem item(String pin, String text) {
		// The right-click opens the popup, and the selection manager then holds its menus as the
		// selected path.
		TestHost.clickPin(pin, 0, MouseEvent.BUTTON3);
		JMenuItem found = null;
		for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
			for (Component c : ((JPopupMenu) e).getComponents()) {
				// Hidden items are skipped; if several visible items share the text, the last one
				// wins.
				if (c.isVisible() && text.equals(((JMenuItem) c).getText())) {
					found = (JMenuItem) c;
				}
			}
		}
		// Clearing the path closes the popup; the returned item can still be clicked directly.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		return found;
	}

	private static void choose(String pin, String text, String sub) {
		JMenuItem it = item(pin, text);
		assertNotNull(text, it);
		// With sub given, the matching entry of the item's submenu is clicked instead of the item
		// itself.
		if (sub != null) {
			for (Component c : ((JMenu) it).getPopupMenu().getComponents()) {
				if (sub.equals(((JMenuItem) c).getText())) {
					it = (JMenuItem) c;
				}
			}
		}
		it.doClick();
		// Lets the events raised by the click run before the caller checks the model.
		TestHost.flush();
	}

	/** Enters a label in the editor of the pin; returns whether the editor stays open. */
	private static boolean label(String pin, String text) {
		choose(pin, "Enter User Label", null);
		PinOutPanel.InputLabel editor = TestHost.find(TestHost.pinOut(), PinOutPanel.InputLabel.class).get(0);
		final JTextField field = TestHost.find(editor, JTextField.class).get(0);
		field.setText(text);
		TestHost.edt(new Runnable() {
			public void run() {
				field.requestFocusInWindow();
			}
		});
		TestHost.edt(new Runnable() {
			public void run() {
				// Enter commits the text; the focus loss then goes straight to every listener,
				// because real focus may never move.
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				// the focus loss that follows, also when the window had no focus to give (a repeat does nothing)
				for (FocusListener l : field.getFocusListeners()) {
					l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
				}
			}
		});
		return editor.isVisible();
	}

	@Test
	public void popupLabelsPinsStacksReservesAndSecuresPin() {
		TestHost.newProject("KP32E25B");
		Mcu mcu = MxSystem.getMxMcu();
		TestHost.mapSignal("PA9", 0, "GPIO_Output");
		Pin pa9 = mcu.getPin("PA9");
		// False means the editor closed and the label was accepted.
		assertFalse(label("PA9", "LED"));
		assertEquals("LED", pa9.getPinLabel());
		TestHost.mapSignal("PB6", 0, "GPIO_Output");
		// PB6 is refused the label PA9 already holds, so it keeps an empty label.
		assertTrue("a refused label reopens the editor", label("PB6", "LED"));
		assertEquals("", mcu.getPin("PB6").getPinLabel());

		choose("PA9", "Signal Pinning", null);
		assertTrue(pa9.isLocked());
		// A mapping attempt on the pinned pin, which must not take.
		TestHost.mapSignal("PA9", 0, "GPIO_Input");
		assertEquals("a pinned pin keeps its signal", "GPIO_Output", pa9.getMappedSignal());
		choose("PA9", "Signal Unpinning", null);
		assertFalse(pa9.isLocked());
		choose("PA9", "Pin Stacking", null);
		assertTrue(pa9.isStacked());

		// Reserving for the NonSecure context renames the item to "Pin Reserved", used below to
		// free it.
		choose("PA9", "Pin Reservation", "Cortex-M33 NonSecure");
		assertEquals("CM33NS", pa9.getAssignedContext().getName());
		// A NonSecure reservation is reported as Boolean.FALSE, not as null.
		assertEquals(Boolean.FALSE, mcu.getTZService().isSecureResource("PA9"));
		choose("PA9", "Pin Reserved", "Free");
		assertEquals(null, pa9.getAssignedContext());

		// A pin holding a peripheral signal offers its security assignment instead of a reservation.
		TestHost.mapSignal("PA10", 0, "USART1_RX");
		// item() gives null here, since the reservation entry is absent or hidden for a pin
		// holding a peripheral signal.
		assertEquals(null, item("PA10", "Pin Reservation"));
		choose("PA10", "Pin Security assignment", "Cortex-M33 NonSecure");
		assertEquals("CM33NS", mcu.getPin("PA10").getAssignedContext().getName());
	}

	@Test
	public void compoundPinSwitchesBetweenStandardAndExtendedMode() {
		TestHost.newProject("KP32B32Q");
		// The compound pin is fetched under its joint name, while clicks and mappings use the name
		// of its first pad.
		CompoundPin pin = (CompoundPin) MxSystem.getMxMcu().getPin("PB0/PB1");
		TestHost.mapSignal("PB0", 0, "TIM1_CH2");
		assertEquals(null, item("PB0", "Pin Stacking"));
		choose("PB0", "Go to Extended Mode", null);
		// getUsageMode is false in extended mode and true in standard mode.
		assertFalse(pin.getUsageMode());
		TestHost.mapSignal("PB0", 1, "TIM1_CH3");
		assertEquals("both pads are used", 2, pin.getMappedSignals().size());
		// With a signal on each pad, switching back is disabled, as is label entry in extended
		// mode.
		assertFalse("one signal at most to go back", item("PB0", "Back to Standard Mode").isEnabled());
		assertFalse(item("PB0", "Enter User Label").isEnabled());
		// Freeing the second pad leaves one signal, which enables the switch back.
		TestHost.mapSignal("PB0", 1, "Reset_State");
		choose("PB0", "Back to Standard Mode", null);
		assertTrue(pin.getUsageMode());
	}
}
