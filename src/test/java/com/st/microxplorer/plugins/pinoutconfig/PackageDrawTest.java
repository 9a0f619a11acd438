package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;

/** Job 2: a new project draws the package of its kind, every pin where it can be pointed at; closing empties the view. */
public class PackageDrawTest {

	/** Pixels of the image that differ from its top-left (background) pixel. */
	static int drawn(BufferedImage img) {
		// Counts pixels that differ from the corner pixel, so an empty view gives 0.
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				n += img.getRGB(x, y) != img.getRGB(0, 0) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void eachPackageKindIsDrawnAndCloseEmptiesTheView() {
		String[] kinds = { "KP32A48L Package", "KP32B32Q PowerPadPackage", "KP32C20Q Package", "KP32D20T Package",
				"KP32E25B BGAPackage", "KP32F25M MultiPitchBGAPackage", "KP32G16L LGAPackage" };
		for (String kind : kinds) {
			String mcu = kind.split(" ")[0];
			TestHost.newProject(mcu);
			AbstractPackage pkg = TestHost.pinOut().getPackage();
			assertEquals(mcu, kind.split(" ")[1], pkg.getClass().getSimpleName());
			// Min x, max x, min y, max y, started at the extremes so the first pin sets them.
			double[] spread = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
			for (Pin pin : MxSystem.getMxMcu().getOuterPins()) {
				// a compound pin is found by the name of one of its pads
				Point c = pkg.getPinCenter(pin instanceof CompoundPin ? ((CompoundPin) pin).getListofPins().get(0).getName() : pin.getName());
				// Round trip: the pin's centre is turned into drawing coordinates and must lead
				// back to the same pin name.
				double[] d = pkg.mouseCoordToDrawingCoord(c.x, c.y);
				assertEquals(mcu, pin.getName(), pkg.getPinName((int) d[0], (int) d[1]));
				spread = new double[] { Math.min(spread[0], d[0]), Math.max(spread[1], d[0]), Math.min(spread[2], d[1]), Math.max(spread[3], d[1]) };
			}
			// the balls of a BGA or LGA lie inside its body
			assertTrue(mcu, !(pkg instanceof BGAPackage) || spread[1] - spread[0] < pkg.getMcuCoreSize().width
					&& spread[3] - spread[2] < pkg.getMcuCoreSize().height);
			// Both the shown view and the image the view builds must hold a drawing.
			assertTrue(mcu, drawn(TestHost.viewImage()) > 5000);
			assertTrue(mcu, drawn(TestHost.edt(new Callable<BufferedImage>() {
				public BufferedImage call() {
					return (BufferedImage) TestHost.pinOut().getPinoutImage();
				}
			})) > 5000);
		}
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.menu("File", "Close Project").doClick();
			}
		});
		assertEquals(0, drawn(TestHost.viewImage()));
	}
}
