package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.st.microxplorer.mxsystem.MxSystem;

/** Job 13: the text and PDF reports of the File menu. */
public class ReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Chooses File > item, saves to the file in its chooser and closes the message that follows. */
	static String report(final String item, final File file) throws Exception {
		// The driver picks the file, then closes the message that follows. It is started before
		// the menu click, which blocks while each modal dialog is open.
		java.util.concurrent.FutureTask<Void> driver = TestHost.later(new Runnable() {
			public void run() {
				TestHost.choose(file);
				TestHost.press("OK");
			}
		});
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.menu("File", item).doClick();
			}
		});
		driver.get();
		// ISO-8859-1 maps every byte to one char, so the binary PDF reads without decoding errors
		// and its markers can be searched.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	@Test
	public void textReportListsModesAndPinsAndPdfHoldsThePinoutImage() throws Exception {
		TestHost.start();
		TestHost.edt(new Callable<Void>() {
			public Void call() throws Exception {
				MxSystem.getMxSystem().openProject("stubs/data/sample.prj");
				// USART1 stays in Asynchronous mode while its RX signal is taken off PA10 by hand
				MxSystem.getMxMcu().getPin("PA10").setSignal("GPIO_Output");
				return null;
			}
		});
		String text = report("Generate Text Report...", new File(tmp.getRoot(), "pinout.txt"));
		// Report rows are tab-separated and end with "\n".
		assertTrue(text, text.contains("SPI1\tFull-Duplex_Master\tSPI1_MOSI\tPA7\n"));
		assertTrue(text, text.contains("USART1\tAsynchronous\tUSART1_TX\tPA9\n"));
		// The RX row keeps its mode but has an empty pin cell, since PA10 now holds a GPIO.
		assertTrue(text, text.contains("USART1\tAsynchronous\tUSART1_RX\t\n"));
		assertTrue(text, text.contains("Pin Nb\tPINs\tFUNCTIONs\tLABELs\n"));
		// Pin rows give the package pin number first, then pin, function and label.
		assertTrue(text, text.contains("18\tPB0\tGPIO_Output\tLED_GREEN\n"));
		assertTrue(text, text.contains("11\tPA1*\tTIM2_CH2\t\n"));

		String pdf = report("Generate PDF Report...", new File(tmp.getRoot(), "pinout.pdf"));
		// Every PDF file starts with the "%PDF" header; an image object carries "/Subtype/Image".
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue("pinout image in the PDF", pdf.contains("/Subtype/Image"));
	}
}
