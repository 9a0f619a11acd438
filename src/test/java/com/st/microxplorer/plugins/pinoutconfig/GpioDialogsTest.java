package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.st.microxplorer.mxsystem.MxSystem;

/** Job 11: Set unused GPIOs and Reset used GPIOs from the Pinout menu. */
public class GpioDialogsTest {

	/**
	 * Opens the menu item's dialog and types each count into its field as a user does: a count
	 * above the available pins first, which OK must refuse with the dialog open and no pin
	 * changed, then the count that the last button takes.
	 */
	static void dialog(String item, final String tooMany, final int count, final String button) throws Exception {
		FutureTask<Void> driver = TestHost.later(() -> {
			final JSpinner spinner = TestHost.showing(JSpinner.class);
			final JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
			try {
				String before = gpios();
				// Only the text is set, not committed; typedCount's commitEdit must pick it up, as
				// when a user types and presses OK.
				TestHost.edt(() -> field.setText(tooMany));
				TestHost.press("OK");
				TestHost.flush();
				// A refused count leaves the dialog showing and the pins unchanged.
				assertTrue(spinner.isShowing());
				assertEquals(before, gpios());
				String message = "";
				// The message label has no name, so the texts of all the dialog's labels are
				// joined and searched.
				for (JLabel label : TestHost.find(SwingUtilities.getWindowAncestor(spinner), JLabel.class)) {
					message += label.getText();
				}
				assertTrue(message, message.contains("Choose between 0 and"));
				TestHost.edt(() -> field.setText(String.valueOf(count)));
			} finally {
				// The button is pressed in the finally so the dialog closes even when an assertion
				// fails, and driver.get() rethrows it.
				TestHost.press(button);
			}
		});
		TestHost.edt(() -> TestHost.menu("Pinout", item).doClick());
		driver.get();
	}

	static String gpios() {
		return MxSystem.getMxMcu().getFreeGPIO() + " free " + MxSystem.getMxMcu().getUsedGPIO() + " used";
	}

	@Test
	public void setThenResetGpios() throws Exception {
		TestHost.newProject("KP32C20Q");
		// Worked counts: 17 free. 99 is refused, then 3 set gives 14 free, 3 used. 18 is refused
		// and Cancel changes nothing. Reset refuses 4 (only 3 used), then resets 2, which gives 16
		// free, 1 used.
		assertEquals("17 free 0 used", gpios());
		dialog("Set unused GPIOs", "99", 3, "OK");
		assertEquals("14 free 3 used", gpios());
		dialog("Set unused GPIOs", "18", 2, "Cancel");
		assertEquals("14 free 3 used", gpios());
		dialog("Reset used GPIOs", "4", 2, "OK");
		assertEquals("16 free 1 used", gpios());
	}
}
