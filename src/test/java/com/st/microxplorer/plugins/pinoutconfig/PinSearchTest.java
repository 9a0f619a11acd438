/*
 * Drives the find panel and the peripheral search panel of a new project through their editable
 * combo boxes, and checks the result both on screen and in the model. The pin test captures the
 * pinout viewport with pixels() before a search and compares later captures with it. This shows
 * the highlight appearing, blinking off, and staying off once the panel's second button is
 * clicked. It then calls the panel's search directly. The peripheral test reads what the plug-in's
 * task 8 holds before any search, after a known name and after an unknown one.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.gui.FindPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralSearchPanel;

/** Job 10: find pins (matching pins blink, clearing stops); job 14: peripheral search opens the IP's mode panel. */
public class PinSearchTest {

	/** Types the text into the editable combo of the panel and presses Enter. */
	static void enter(final java.awt.Container panel, final String text) {
		// TestHost.edt flushes the queued events after the run, so the caller sees the effect of
		// Enter. Only the first JComboBox found under the panel is used, and postActionEvent fires
		// its editor's action listeners as Enter would.
		TestHost.edt(new Runnable() {
			public void run() {
				JTextField field = (JTextField) TestHost.find(panel, JComboBox.class).get(0).getEditor().getEditorComponent();
				field.setText(text);
				field.postActionEvent();
			}
		});
	}

	/**
	 * The getRGB call, with scan size equal to the width, packs the image row by row into one int
	 * array. Two captures are then equal under Arrays.equals only when they have the same size and
	 * every pixel matches.
	 */
	static int[] pixels() {
		java.awt.image.BufferedImage img = TestHost.viewImage();
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	public void foundPinsBlinkUntilCleared() throws Exception {
		// USART1 in Asynchronous mode supplies a USART1_TX pin to find, and the LED label on PA5
		// gives a label to search for.
		TestHost.newProject("KP32C20Q");
		TestHost.edt(new Runnable() {
			public void run() {
				Mcu mcu = MxSystem.getMxMcu();
				mcu.setMode(mcu.getIP("USART1").getMode("Asynchronous"), true);
				mcu.getPin("PA5").setPinLabel("LED");
			}
		});
		final FindPanel find = TestHost.find(TestHost.frame(), FindPanel.class).get(0);
		int[] plain = pixels();
		enter(find, "usart1_tx");
		assertFalse("found pin drawn highlighted", Arrays.equals(plain, pixels()));
		boolean off = false;
		// This polls at most 40 times 50 ms, about 2 s, for a capture equal to the plain view.
		// flush lets repaints posted by the blink run first.
		for (int i = 0; i < 40 && !off; i++) {
			Thread.sleep(50);
			TestHost.flush();
			off = Arrays.equals(plain, pixels());
		}
		assertTrue("highlight blinks off", off);
		TestHost.edt(new Runnable() {
			public void run() {
				// Index 1 is the panel's second JButton in depth-first order, and the test relies
				// on it clearing the search.
				TestHost.find(find, javax.swing.JButton.class).get(1).doClick();
			}
		});
		// All 12 captures, 100 ms apart, must equal the plain view, so a single blink-on frame
		// within about 1.2 s fails the test.
		for (int i = 0; i < 12; i++) {
			Thread.sleep(100);
			TestHost.flush();
			assertArrayEquals("clear stops blinking", plain, pixels());
		}
		// The search ignores case and matches signals ("USART1_TX" finds PA9), labels ("led" finds
		// PA5) and pin names ("pa5"). An unknown text gives an empty list. clear() leaves no
		// highlight for later tests on the same started program.
		assertEquals("[[PA9], [PA5], [PA5], []]", TestHost.edt(new Callable<String>() {
			public String call() {
				String found = Arrays.asList(find.search("USART1_TX"), find.search("led"), find.search("pa5"), find.search("NOPE")).toString();
				find.clear();
				return found;
			}
		}));
	}

	@Test
	public void peripheralSearchOpensKnownIPOnly() {
		TestHost.newProject("KP32C20Q");
		PeripheralSearchPanel search = TestHost.find(TestHost.frame(), PeripheralSearchPanel.class).get(0);
		// Task 8 is null before any search and holds the opened IP afterwards, so the search input
		// "spi1" is matched regardless of case.
		assertNull(TestHost.start().getSpecificTask(8, true));
		enter(search, "spi1");
		assertEquals("SPI1", ((IP) TestHost.start().getSpecificTask(8, true)).getInstanceName());
		enter(search, "NOPE");
		assertEquals("unknown name opens nothing", "SPI1", ((IP) TestHost.start().getSpecificTask(8, true)).getInstanceName());
	}
}
