/*
 * Opens the sample project through the File menu and its file chooser, then checks the MCU, a
 * mapped signal and a label. It changes a pin and the rotation, saves under a temporary folder,
 * closes, reopens and checks the changes kept. A second part uses a BGA package, flipped and
 * rotated, saved and reopened through MxSystem directly. It checks the bottom view and the angle,
 * and that a new project starts unflipped and unrotated.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;

/** Job 2 (open a project file) and issue 3 with job 3: a saved project reopens with its pins, labels, rotation and BGA view. */
public class ProjectFileTest {

	/**
	 * JUnit creates this folder fresh for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Chooses the menu item of the File menu and picks the file in its chooser. */
	static void fileMenu(String item, File file) throws Exception {
		// The driver starts before the menu click, so it is already waiting, through
		// TestHost.showing, for the chooser the click opens. get() rethrows its failures.
		FutureTask<Void> driver = TestHost.later(new Runnable() {
			public void run() {
				TestHost.choose(file);
			}
		});
		ViewTest.click("File", item);
		driver.get();
	}

	static Pin pin(String name) {
		return MxSystem.getMxMcu().getPin(name);
	}

	@Test
	public void savedProjectReopensWithPinsLabelsRotationAndBgaView() throws Exception {
		// The path is relative, so it resolves against the working directory of the test run.
		fileMenu("Open Project...", new File("stubs/data/sample.prj"));
		assertEquals("KP32A48L", MxSystem.getMxMcu().getName());
		assertEquals("USART1_TX", pin("PA9").getMappedSignal());
		assertEquals("DEBUG_TX", pin("PA9").getPinLabel());
		// The simple class name "Package" shows that this MCU gets the plain package view, not
		// BGAPackage.
		assertEquals("Package", TestHost.pinOut().getPackage().getClass().getSimpleName());
		TestHost.edt(new Runnable() {
			public void run() {
				pin("PB1").setSignal("GPIO_Output");
				pin("PB1").setPinLabel("LED_RED");
			}
		});
		ViewTest.click("Pinout", "Rotate clockwise");
		File saved = new File(tmp.getRoot(), "qfp.prj");
		fileMenu("Save Project As...", saved);
		ViewTest.click("File", "Close Project");
		fileMenu("Open Project...", saved);
		assertEquals("GPIO_Output", pin("PB1").getMappedSignal());
		assertEquals("LED_RED", pin("PB1").getPinLabel());
		assertEquals("DEBUG_TX", pin("PA9").getPinLabel());
		// One clockwise turn is stored as 90 degrees.
		assertEquals(90, TestHost.pinOut().getPackage().getRotationAngle());

		TestHost.newProject("KP32E25B");
		ViewTest.click("Pinout", "Flip Horizontal");
		ViewTest.click("Pinout", "Rotate counter clockwise");
		final String bga = new File(tmp.getRoot(), "bga.prj").getPath();
		// Saving, closing and reopening run in one Swing-thread call by path, with no chooser
		// involved.
		TestHost.edt(new java.util.concurrent.Callable<Void>() {
			public Void call() throws Exception {
				MxSystem.getMxSystem().saveProject(bga);
				MxSystem.getMxSystem().closeProject();
				MxSystem.getMxSystem().openProject(bga);
				return null;
			}
		});
		BGAPackage pkg = (BGAPackage) TestHost.pinOut().getPackage();
		// The flip made earlier comes back as the bottom view, and the counter-clockwise turn as
		// -90.
		assertTrue(pkg.isCurBottomView());
		assertEquals(-90, pkg.getRotationAngle());
		// a new project starts again from the top view, not rotated
		TestHost.newProject("KP32E25B");
		pkg = (BGAPackage) TestHost.pinOut().getPackage();
		assertFalse(pkg.isCurBottomView());
		assertEquals(0, pkg.getRotationAngle());
	}
}
