package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

import com.st.microxplorer.mxsystem.MxSystem;

/** Job 5: a left click on a pin opens its signal list; choosing a signal maps it, Reset_State frees the pin. */
public class PinClickTest {

	/**
	 * An empty string means the pin holds no signal.
	 */
	private static String mapped(String pin) {
		return MxSystem.getMxMcu().getPin(pin).getMappedSignal();
	}

	/**
	 * Matches by equals on each model element, so only String entries can match the signal name.
	 */
	private static boolean offers(JList list, String signal) {
		ListModel m = list.getModel();
		for (int i = 0; i < m.getSize(); i++) {
			if (signal.equals(m.getElementAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void clickOpensSignalListToMapAndReset() {
		TestHost.newProject("KP32A48L");
		TestHost.clickPin("PA9", 0, MouseEvent.BUTTON1);
		List<JList> lists = TestHost.signalLists();
		assertEquals(1, lists.size());
		// Reset_State is always the first entry of a pin's list.
		assertEquals("Reset_State", lists.get(0).getModel().getElementAt(0));
		assertTrue(offers(lists.get(0), "USART1_TX"));

		TestHost.mapSignal("PA9", 0, "USART1_TX");
		assertEquals("USART1_TX", mapped("PA9"));
		assertTrue("the list closes", TestHost.signalLists().isEmpty());
		// Mapping a signal already held elsewhere moves it to the new pin.
		TestHost.mapSignal("PB6", 0, "USART1_TX");
		assertEquals("the signal leaves its former pin", "", mapped("PA9"));
		TestHost.mapSignal("PB6", 0, "Reset_State");
		assertEquals("", mapped("PB6"));

		// A compound pin shows one list per physical pin; in standard mode one pad at a time is used.
		TestHost.newProject("KP32B32Q");
		// A click on the physical pin PB0 of the compound pin opens two lists: index 0 for PB0 and
		// index 1 for PB1.
		TestHost.clickPin("PB0", 0, MouseEvent.BUTTON1);
		lists = TestHost.signalLists();
		assertEquals(2, lists.size());
		assertTrue(offers(lists.get(0), "ADC1_IN8") && offers(lists.get(1), "ADC1_IN9"));
		TestHost.mapSignal("PB0", 1, "TIM1_CH3");
		assertEquals("TIM1_CH3", mapped("PB1"));
		// Mapping pad 0 while pad 1 holds a signal frees pad 1.
		TestHost.mapSignal("PB0", 0, "TIM1_CH2");
		assertEquals("TIM1_CH2", mapped("PB0"));
		assertEquals("", mapped("PB1"));
		TestHost.mapSignal("PB0", 0, "Reset_State");
		assertEquals("", mapped("PB0"));
	}
}
