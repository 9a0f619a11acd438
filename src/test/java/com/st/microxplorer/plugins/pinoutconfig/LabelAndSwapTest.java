/*
 * Covers the user-label toggle and the Swap pins menu by comparing whole renderings of the pinout
 * view pixel for pixel. The label test sets the stored preference, opens a sample project and
 * flips the option from the tool bar check box and from the menu. Both controls must stay in step
 * with the preference. It then reapplies the preference key and reopens the project to check that
 * the stored value is read back. The preference is restored in finally. The swap test compares pin
 * centres, positions and images before and after a swap variant, and checks that a package without
 * variants hides the menu.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

import org.junit.Test;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;

/** Job 8: user labels on pins on/off, from the tool bar and the menu, remembered; job 9: the Swap pins menu. */
public class LabelAndSwapTest {

	/**
	 * Preference key whose "true"/"false" value drives label display; its value before the test is
	 * restored afterwards.
	 */
	static final String PREF = "Pinout.displaylabel";

	/**
	 * The whole image is read row by row into one array, so two renderings compare element by
	 * element.
	 */
	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	static void open(final String path) {
		TestHost.start();
		// A Callable lets a checked exception from openProject pass out of the event-thread call.
		TestHost.edt(new java.util.concurrent.Callable<Void>() {
			public Void call() throws Exception {
				MxSystem.getMxSystem().openProject(path);
				return null;
			}
		});
	}

	@Test
	public void userLabelsOnOffFromToolBarAndMenuAndRemembered() {
		String saved = ToolPreferences.getPreferencesAccessor().readString(PREF, null);
		try {
			ToolPreferences.getPreferencesAccessor().writeString(PREF, "true");
			open("stubs/data/sample.prj");
			JCheckBox box = null;
			for (JCheckBox b : TestHost.find(TestHost.frame(), JCheckBox.class)) {
				// Keeps the last check box whose trimmed text matches.
				box = "Show User Label".equals(b.getText().trim()) ? b : box;
			}
			final JCheckBox toolBox = box;
			JMenuItem item = TestHost.menu("Pinout view", "Show User Label");
			assertTrue(box.isSelected() && item.isSelected());
			int[] labels = pixels(TestHost.viewImage());
			TestHost.edt(new Runnable() {
				public void run() {
					toolBox.doClick();
				}
			});
			assertEquals("false", ToolPreferences.getPreferencesAccessor().readString(PREF, null));
			assertFalse(item.isSelected());
			int[] signals = pixels(TestHost.viewImage());
			// With labels off the pins show signal names, so the rendering must change.
			assertFalse(java.util.Arrays.equals(labels, signals));
			ViewTest.click("Pinout view", "Show User Label");
			assertTrue(box.isSelected());
			assertEquals("true", ToolPreferences.getPreferencesAccessor().readString(PREF, null));
			// Turning labels back on from the menu must give exactly the first rendering again.
			assertArrayEquals(labels, pixels(TestHost.viewImage()));
			// at start, as the last session left it; and again when a project is opened
			ToolPreferences.getPreferencesAccessor().writeString(PREF, "false");
			TestHost.edt(new Runnable() {
				public void run() {
					// Reapplying the preference key makes the view read the stored "false" again,
					// as it does at start.
					TestHost.pinOut().setPrefKey("Pinout");
				}
			});
			assertFalse(box.isSelected() || item.isSelected());
			open("stubs/data/sample.prj");
			assertFalse(box.isSelected() || item.isSelected());
			// After reopening, the rendering matches the labels-off image from earlier.
			assertArrayEquals(signals, pixels(TestHost.viewImage()));
		} finally {
			// saved may be null when the key was never set.
			ToolPreferences.getPreferencesAccessor().writeString(PREF, saved);
		}
	}

	@Test
	public void swapPinsVariantMovesThePins() {
		TestHost.newProject("KP32A48L");
		AbstractPackage pkg = TestHost.pinOut().getPackage();
		// PA11's centre and position are taken before the swap, to be matched by PA9 afterwards.
		Point pa11 = pkg.getPinCenter("PA11");
		String pos11 = MxSystem.getMxMcu().getPin("PA11").getPosition();
		int[] before = pixels(TestHost.viewImage());
		JMenuItem variant = TestHost.menu("Pinout view", "Swap pins", "Swap PA9/PA10 with PA11/PA12");
		ViewTest.click("Pinout view", "Swap pins", "Swap PA9/PA10 with PA11/PA12");
		assertTrue(variant.isSelected());
		assertEquals(pos11, MxSystem.getMxMcu().getPin("PA9").getPosition());
		assertEquals(pa11, pkg.getPinCenter("PA9"));
		assertFalse(java.util.Arrays.equals(before, pixels(TestHost.viewImage())));
		// A second click undoes the swap, giving back PA11's centre and the first rendering.
		ViewTest.click("Pinout view", "Swap pins", "Swap PA9/PA10 with PA11/PA12");
		assertEquals(pa11, pkg.getPinCenter("PA11"));
		assertArrayEquals(before, pixels(TestHost.viewImage()));

		TestHost.newProject("KP32E25B");
		// This package offers no swap variant, so the menu stays hidden.
		assertFalse(TestHost.menu("Pinout view", "Swap pins").isVisible());
	}
}
