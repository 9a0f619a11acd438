/*
 * Exports the pinout of a sample project as CSV from both menu items and from the tool bar button.
 * It checks the header, chosen rows, the row count and the overwrite prompt. Each export queues a
 * driver that answers the file chooser and then each dialog in turn. Only then is the source
 * clicked on the event thread, and the test waits for the driver before reading the file.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pinout menu > Generate CSV pinout text file (with / without alternate functions) and the CSV tool bar button. */
public class CsvExportTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so no export outlives the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Clicks the button or menu item, picks the file in the chooser, then presses the answers of the dialogs that follow. */
	static void export(final AbstractButton source, final File file, final String... answers) throws Exception {
		// The answers are pressed in the order given, one per dialog that opens after the chooser.
		FutureTask<Void> driver = TestHost.later(new Runnable() {
			public void run() {
				TestHost.choose(file);
				for (String answer : answers) {
					TestHost.press(answer);
				}
			}
		});
		TestHost.edt(new Runnable() {
			public void run() {
				source.doClick();
			}
		});
		// This waits until every answer is given and rethrows any failure of the driver.
		driver.get();
	}

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void csvWithAndWithoutAlternateFunctionsFromMenuAndToolBar() throws Exception {
		LabelAndSwapTest.open("stubs/data/sample.prj");
		File csv = new File(tmp.getRoot(), "pins.csv");
		// The name is chosen without an extension, and the file is read back as pins.csv, so the
		// export adds ".csv".
		export(TestHost.menu("Pinout", "Generate CSV pinout text file", "Export pinout with Alt. Functions"), new File(tmp.getRoot(), "pins"),
				"Close");
		assertEquals("Position,Name,Type,Signal,Label,Alternate Functions", lines(csv).get(0));
		assertTrue(lines(csv).contains("30,PA9,I/O,USART1_TX,DEBUG_TX,TIM1_CH2"));
		// Several alternate functions share one field, separated by spaces; an empty label leaves
		// two adjacent commas.
		assertTrue(lines(csv).contains("10,PA0,I/O,ADC1_IN0,,USART2_CTS TIM2_CH1"));

		// pins.csv now exists, so "Yes" answers the overwrite question before the closing dialog.
		export(TestHost.menu("Pinout", "Generate CSV pinout text file", "Export pinout without Alt. Functions"), csv, "Yes", "Close");
		assertEquals("Position,Name,Type,Signal,Label", lines(csv).get(0));
		assertTrue(lines(csv).contains("30,PA9,I/O,USART1_TX,DEBUG_TX"));
		// One header line plus 48 pin rows.
		assertEquals(1 + 48, lines(csv).size());

		JButton button = null;
		for (JButton b : TestHost.find(TestHost.frame(), JButton.class)) {
			// String.valueOf turns a missing tooltip into "null", so startsWith never meets null.
			// The last matching button is kept.
			button = String.valueOf(b.getToolTipText()).startsWith("Generate a CSV") ? b : button;
		}
		// refusing to overwrite writes nothing
		Files.write(csv.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		// Only "No" is answered, because refusing leaves no closing dialog.
		export(button, csv, "No");
		assertEquals("kept", lines(csv).get(0));
		File fromButton = new File(tmp.getRoot(), "button.csv");
		export(button, fromButton, "Close");
		assertEquals(lines(fromButton).get(0), "Position,Name,Type,Signal,Label");
	}
}
