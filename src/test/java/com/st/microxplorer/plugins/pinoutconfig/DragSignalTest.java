/*
 * Simulates a Ctrl+drag on the pinout view between two pin centres and checks where USART1_TX ends
 * up. A drop on a pin that does not offer the signal leaves the mapping unchanged. A drop on an
 * alternate pin moves the signal and frees the source pin.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.junit.Test;

import com.st.microxplorer.mxsystem.MxSystem;

/** Job 7: Ctrl+drag of a mapped signal from its pin onto an alternate pin moves it there. */
public class DragSignalTest {

	private static void ctrlDrag(String from, String to) {
		Point a = TestHost.pinAt(from);
		Point b = TestHost.pinAt(to);
		int ctrl = MouseEvent.CTRL_DOWN_MASK;
		// Press at the source, drag through the midpoint and onto the target, then release there.
		// For example, pins at (100,40) and (20,80) drag through (60,60). Ctrl is held throughout,
		// and the button-down mask is dropped only on release.
		TestHost.mouse(TestHost.pinOut(), MouseEvent.MOUSE_PRESSED, a.x, a.y, ctrl | MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		TestHost.mouse(TestHost.pinOut(), MouseEvent.MOUSE_DRAGGED, (a.x + b.x) / 2, (a.y + b.y) / 2, ctrl | MouseEvent.BUTTON1_DOWN_MASK, 0);
		TestHost.mouse(TestHost.pinOut(), MouseEvent.MOUSE_DRAGGED, b.x, b.y, ctrl | MouseEvent.BUTTON1_DOWN_MASK, 0);
		TestHost.mouse(TestHost.pinOut(), MouseEvent.MOUSE_RELEASED, b.x, b.y, ctrl, MouseEvent.BUTTON1);
	}

	private static String mapped(String pin) {
		return MxSystem.getMxMcu().getPin(pin).getMappedSignal();
	}

	@Test
	public void ctrlDragMovesSignalOnlyOntoAnAlternatePin() {
		TestHost.newProject("KP32A48L");
		TestHost.mapSignal("PA9", 0, "USART1_TX");
		ctrlDrag("PA9", "PA0");
		// The refused drop leaves the signal on PA9.
		assertEquals("PA0 does not offer USART1_TX", "USART1_TX", mapped("PA9"));
		ctrlDrag("PA9", "PB6");
		assertEquals("", mapped("PA9"));
		assertEquals("USART1_TX", mapped("PB6"));
	}
}
