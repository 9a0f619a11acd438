/*
 * Checks the compatible-MCU list against modes set on a new project. The event thread puts a
 * peripheral mode on the current MCU. A background driver then waits for the list window, copies
 * its entries and presses Close, while the event thread clicks the menu item. The driver is queued
 * before the click so that it is already waiting when the list opens. The test then finds the
 * newest temp directory holding the list files and checks that exiting the host deletes it.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JList;

import org.junit.Test;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

/** Job 11: List Pinout Compatible MCUs (from the MCU database, files in the plug-in's temp dir); job 15: exit removes that dir. */
public class CompatibleMcusTest {

	/**
	 * The mode string is the IP instance and its mode, split at spaces: "USART1 Asynchronous"
	 * gives IP "USART1" and mode "Asynchronous". Only the second token is kept as the mode.
	 */
	static List<String> listed(final String mode) throws Exception {
		TestHost.edt(() -> {
			Mcu mcu = MxSystem.getMxMcu();
			mcu.setMode(mcu.getIP(mode.split(" ")[0]).getMode(mode.split(" ")[1]), true);
		});
		final List<String> names = new ArrayList<String>();
		FutureTask<Void> driver = TestHost.later(() -> {
			try {
				JList<?> list = TestHost.showing(JList.class);
				for (int i = 0; i < list.getModel().getSize(); i++) {
					names.add(String.valueOf(list.getModel().getElementAt(i)));
				}
			} finally {
				// Close is pressed in finally, so a failed read still dismisses the window and the
				// failure reaches driver.get().
				TestHost.press("Close");
			}
		});
		TestHost.edt(() -> TestHost.menu("Pinout", "List Pinout Compatible MCUs").doClick());
		driver.get();
		return names;
	}

	@Test
	public void listsMcusTakingThePinoutThenExitRemovesTempDir() throws Exception {
		TestHost.newProject("KP32C20Q");
		assertEquals("same package and signals", "[KP32H20Q]", listed("USART1 Asynchronous").toString());
		// The USART1 mode set by the first call stays set, so this pinout needs both USART1 and
		// SPI1.
		assertTrue("KP32H20Q has no SPI", listed("SPI1 Full-Duplex_Master").isEmpty());
		File dir = null;
		for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
			File list = new File(f, "compatible_mcus.txt");
			// Of the CubeMX_ directories holding a list file, the one whose list was written last
			// wins, so leftovers from earlier runs are passed over.
			if (f.getName().startsWith("CubeMX_") && list.isFile() && (dir == null || list.lastModified() > new File(dir, "compatible_mcus.txt").lastModified())) {
				dir = f;
			}
		}
		assertTrue("temp dir with the files", dir != null && new File(dir, "current_pinout.txt").isFile());
		TestHost.start().exit();
		assertFalse(dir.exists());
	}
}
