/*
 * Runs Pinout menu items through TestHost.menu and reads the current MCU's mapped pins as a
 * string. It also switches the keep-placement option by four routes and checks that the model, the
 * tool bar check box, the menu item and the stored preference all agree. Clear Pinouts asks for
 * confirmation, so a background driver answers the dialog while the click waits on the Swing
 * thread.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

/** Job 11: Clear Pinouts (asks first), Clear Single Mapped Signals, Keep user placement (menu, tool bar, preference, console). */
public class PinoutMenuTest {

	static void click(final String... path) {
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.menu(path).doClick();
			}
		});
	}

	/**
	 * The order is the list's own, not sorted: for example "[PB7, PA4, PA5, PA9]".
	 */
	static String mapped() {
		return MxSystem.getMxMcu().getMappedPins().toString();
	}

	@Test
	public void clearPinoutsAfterYesAndClearSingleMappedSignals() throws Exception {
		TestHost.newProject("KP32C20Q");
		TestHost.edt(new Runnable() {
			public void run() {
				Mcu mcu = MxSystem.getMxMcu();
				mcu.setMode(mcu.getIP("USART1").getMode("Asynchronous"), true);
				mcu.getPin("PA4").setSignal("SPI1_NSS");
				mcu.getPin("PA5").setSignal("GPIO_Output");
			}
		});
		// The Asynchronous mode accounts for PB7 and PA9. PA4 and PA5 come from the two signals
		// set by hand.
		assertEquals("[PB7, PA4, PA5, PA9]", mapped());
		click("Pinout", "Clear Single Mapped Signals");
		// Only PA4, holding SPI1_NSS, is dropped. The GPIO_Output pin and the pins of the set mode
		// stay.
		assertEquals("[PB7, PA5, PA9]", mapped());
		// "No" comes first so the pins survive and the same state can then be cleared by "Yes".
		for (String answer : new String[] { "No", "Yes" }) {
			// The driver must start before the click, because doClick on the Swing thread does not
			// return while the modal question is shown. press waits up to 10 s for the button.
			FutureTask<Void> driver = TestHost.later(() -> TestHost.press(answer));
			click("Pinout", "Clear Pinouts");
			// get() rethrows any failure of the driver, such as no button with that text.
			driver.get();
			assertEquals(answer, "No".equals(answer) ? "[PB7, PA5, PA9]" : "[]", mapped());
		}
	}

	@Test
	public void keepUserPlacementFromConsoleMenuAndToolBar() {
		// The stored preference is read first and written back in the finally block, so the test
		// leaves it as found.
		String saved = ToolPreferences.getPreferencesAccessor().readString("Pinout.KeepUserPlacement", null);
		TestHost.newProject("KP32C20Q");
		final JTextField console = MicroXplorer.getIMainFrame().getMainPanel().getConsoleField();
		JCheckBox box = null;
		// The last check box whose text starts with "Keep" wins. box stays null if there is none.
		for (JCheckBox b : TestHost.find(TestHost.frame(), JCheckBox.class)) {
			box = b.getText().startsWith("Keep") ? b : box;
		}
		final JCheckBox toolBox = box;
		final javax.swing.JMenuItem item = TestHost.menu("Pinout view", "Keep Current Signals Placement");
		try {
			// The step texts double as console commands and assertion messages. Expected states
			// run on, off, on, off. So the menu item switches the option off from on, and the
			// check box switches it back on.
			for (final String step : new String[] { "pinout check keep user placement", "menu", "box", "pinout uncheck keep user placement" }) {
				TestHost.edt(new Runnable() {
					public void run() {
						if (step.equals("menu")) {
							item.doClick();
						} else if (step.equals("box")) {
							toolBox.doClick();
						} else {
							console.setText(step);
							console.postActionEvent();
						}
					}
				});
				boolean on = MxSystem.getMxMcu().isKeepUserPlacementEnabled();
				assertEquals(step, !step.contains("menu") && !step.contains("uncheck"), on);
				// Compares three views as one string such as "true true true", with the preference
				// stored as the text "true" or "false".
				assertEquals(step, on + " " + on + " " + on,
						toolBox.isSelected() + " " + item.isSelected() + " " + ToolPreferences.getPreferencesAccessor().readString("Pinout.KeepUserPlacement", null));
			}
		} finally {
			// This runs even when an assertion fails, so the option is off and the preference
			// restored for later tests.
			MxSystem.getMxMcu().enableKeepUserPlacement(false);
			ToolPreferences.getPreferencesAccessor().writeString("Pinout.KeepUserPlacement", saved);
		}
	}
}
