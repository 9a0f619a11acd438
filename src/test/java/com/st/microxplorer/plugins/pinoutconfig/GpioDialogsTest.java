package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.FutureTask;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.gui.SetGpioDialog;

/** Job 11: Set unused GPIOs and Reset used GPIOs from the Pinout menu. */
public class GpioDialogsTest {

	/** Opens the menu item's dialog, sets its count as a user would, then presses the button. */
	static void dialog(String item, final int count, final String button) throws Exception {
		FutureTask<Void> driver = TestHost.later(() -> {
			final JSpinner spinner = TestHost.showing(JSpinner.class);
			try {
				TestHost.edt(() -> spinner.setValue(count));
				if (button.equals("Cancel")) {
					Mcu mcu = MxSystem.getMxMcu();
					assertFalse("more than the unused GPIOs refused", TestHost.edt(
							() -> ((SetGpioDialog) SwingUtilities.getWindowAncestor(spinner)).apply(mcu.getFreeGPIO() + 1, "GPIO_Output")));
				}
			} finally {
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
		assertEquals("17 free 0 used", gpios());
		dialog("Set unused GPIOs", 3, "OK");
		assertEquals("14 free 3 used", gpios());
		dialog("Set unused GPIOs", 2, "Cancel");
		assertEquals("14 free 3 used", gpios());
		dialog("Reset used GPIOs", 2, "OK");
		assertEquals("16 free 1 used", gpios());
	}
}
