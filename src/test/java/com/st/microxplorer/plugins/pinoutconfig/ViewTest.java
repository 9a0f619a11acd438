/*
 * Drives the pinout panel the way a user would: menu items are clicked and synthetic mouse events
 * are dispatched on the event dispatch thread, then the zoom, the viewport position, pin centres,
 * rotation and bottom-view state are read back. The first test checks zoom steps against the
 * best-fit zoom, drag panning, rotate and flip round trips, and disabled flip items. The second
 * test hovers a pin and checks the tooltip's placement, text and hiding. Each test starts from
 * TestHost.newProject with a part name.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JViewport;

import org.junit.Test;

import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

/** Jobs 3 and 4: zoom, best fit, wheel, pan, rotate, flip; the pin tooltip on hover. */
public class ViewTest {

	/**
	 * Clicks the item reached by the labels in menuPath, such as ("Pinout", "Best fit"), on the
	 * event dispatch thread; TestHost.start is called before every click.
	 */
	static void click(final String... menuPath) {
		TestHost.start();
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.menu(menuPath).doClick();
			}
		});
	}

	/**
	 * Sends one event straight to the panel at panel coordinates (x, y). The last argument is the
	 * modifiers for plain mouse events and the wheel rotation for MOUSE_WHEEL.
	 */
	static void mouse(final int id, final int x, final int y, final int modifiersOrWheel) {
		TestHost.edt(new Runnable() {
			public void run() {
				PinOutPanel p = TestHost.pinOut();
				if (id == MouseEvent.MOUSE_WHEEL) {
					p.dispatchEvent(new MouseWheelEvent(p, id, 0, 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, modifiersOrWheel));
				} else {
					// Moves carry no button (0); presses, drags and releases use button 1 with a
					// click count of 1.
					p.dispatchEvent(new MouseEvent(p, id, 0, modifiersOrWheel, x, y, 1, false, id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1));
				}
			}
		});
	}

	static double zoom() {
		return TestHost.pinOut().getDrawZoom();
	}

	@Test
	public void zoomFitWheelPanRotateAndFlip() {
		TestHost.newProject("KP32E25B");
		PinOutPanel p = TestHost.pinOut();
		JViewport vp = p.getParentViewport();
		// The zoom right after project creation is taken as the best-fit zoom; the menu steps
		// below move it by 0.1 each.
		double fit = zoom();
		click("Pinout", "Zooming in");
		assertEquals(fit + 0.1, zoom(), 1e-9);
		click("Pinout", "Zooming out");
		click("Pinout", "Zooming out");
		assertEquals(fit - 0.1, zoom(), 1e-9);
		// A rotation of -2 takes the zoom from fit - 0.1 to fit + 0.1, so each notch is one 0.1
		// step and negative rotation zooms in.
		mouse(MouseEvent.MOUSE_WHEEL, 0, 0, -2);
		assertEquals(fit + 0.1, zoom(), 1e-9);
		click("Pinout", "Best fit");
		assertEquals(fit, zoom(), 1e-9);

		Point at = vp.getViewPosition();
		mouse(MouseEvent.MOUSE_PRESSED, at.x + 200, at.y + 200, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, at.x + 150, at.y + 170, MouseEvent.BUTTON1_DOWN_MASK);
		// The mouse moved by (-50, -30) and the view position moved by (+50, +30), opposite to the
		// mouse.
		assertEquals(new Point(at.x + 50, at.y + 30), vp.getViewPosition());
		mouse(MouseEvent.MOUSE_RELEASED, at.x + 150, at.y + 170, 0);

		BGAPackage pkg = (BGAPackage) p.getPackage();
		// PA0's centre before any rotation or flip; each round trip below must bring it back.
		Point a1 = pkg.getPinCenter("PA0");
		click("Pinout", "Rotate clockwise");
		assertEquals(90, pkg.getRotationAngle());
		assertNotEquals(a1, pkg.getPinCenter("PA0"));
		click("Pinout", "Rotate counter clockwise");
		assertEquals(a1, pkg.getPinCenter("PA0"));

		click("Pinout", "Flip Horizontal");
		assertTrue(pkg.isCurBottomView());
		assertNotEquals(a1, pkg.getPinCenter("PA0"));
		click("Pinout", "Flip Horizontal");
		assertFalse(pkg.isCurBottomView());
		assertEquals(a1, pkg.getPinCenter("PA0"));

		// p was fetched before this new project, so the checks rely on the same panel showing the
		// new package.
		TestHost.newProject("KP32G16L");
		click("Pinout", "Flip Vertical");
		assertTrue(((BGAPackage) p.getPackage()).isCurBottomView());
		assertEquals(180, p.getPackage().getRotationAngle());

		// no flip on a package without a ball grid
		TestHost.newProject("KP32A48L");
		assertFalse(TestHost.menu("Pinout", "Flip Horizontal").isEnabled());
		assertFalse(TestHost.menu("Pinout", "Flip Vertical").isEnabled());
	}

	@Test
	public void hoveringAPinShowsItsTooltip() {
		TestHost.newProject("KP32E25B");
		PinOutPanel p = TestHost.pinOut();
		Point c = p.getPackage().getPinCenter("PA0");
		mouse(MouseEvent.MOUSE_MOVED, c.x, c.y, 0);
		assertTrue(p.getPopup().isVisible());
		// shown next to the pin, in view
		assertTrue(p.getParentViewport().getViewRect().contains(p.getPopup().getBounds()));
		// Popup.placeAt puts the box 12 pixels right of and below the asked point when it fits, so
		// if that point is the pin centre, a box wider and taller than 8 pixels contains this
		// point.
		assertTrue(p.getPopup().getBounds().contains(c.x + 20, c.y + 20));
		String text = TestHost.find(p.getPopup(), javax.swing.JLabel.class).get(0).getText();
		// The first argument prints the whole tooltip text when the check fails.
		assertTrue(text, text.contains("(A1)-PA0") && text.contains(PinOutPanel.getPinResetState()));
		// (1, 1) is taken as a point away from every pin, so the tooltip must hide.
		mouse(MouseEvent.MOUSE_MOVED, 1, 1, 0);
		assertFalse(p.getPopup().isVisible());
	}
}
