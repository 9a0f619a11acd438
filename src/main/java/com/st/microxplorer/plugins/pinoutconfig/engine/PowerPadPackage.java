package com.st.microxplorer.plugins.pinoutconfig.engine;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * PowerPadPackage is a Package with a power pad drawn on its core
 *
 */
public class PowerPadPackage extends Package {

	/**
	 * Draws a Power Pad Package
	 *
	 * @brief draw
	 */
	@Override
	public void draw(Graphics2D g2d, int width, int height) {
		// The pad is drawn after the base package so that it sits on top of it.
		super.draw(g2d, width, height);
		drawPowerpad(g2d);
	}

	/**
	 * Draws a polygon which figures the Power Pad from
	 * the Package
	 *
	 * @brief drawPowerpad
	 *
	 * @param g2d : Graphics2d used to draw our polygons
	 */
	protected void drawPowerpad(Graphics2D g2d) {

		// The shared Graphics2D has its stroke, composite and font changed below, so they are
		// saved here and restored at the end.
		Stroke defaultStroke = g2d.getStroke();
		Composite oldComp = g2d.getComposite();
		Font oldfont = g2d.getFont();

		// The dotted outline is 2 px thick, with 1 px drawn and 5 px skipped.
		float epaisseur = 2.0F;
		// default DASH_PHASE = 0
		float[] style = {
			1.0F, 5.0F
		};

		g2d.setStroke(new BasicStroke(epaisseur, BasicStroke.CAP_SQUARE,
					      BasicStroke.JOIN_MITER, 10.0F, style, 0.0F));

		// The pad is half the core size and centred, e.g. a 200x100 core gives a 100x50 pad offset
		// by 50,25.
		int padWidth = iCoreWidth / 2;
		int padHeight = iCoreHeight / 2;

		// draw the pad in the middle of the mcu core
		int x = iCoreX + (iCoreWidth - padWidth) / 2;
		int y = iCoreY + (iCoreHeight - padHeight) / 2;

		// Five points outline a rectangle with its upper-left corner cut off by 20 px.
		int[] xpoints = {
			x, x + 20, x + padWidth, x + padWidth, x
		};
		int[] ypoints = {
			y + 20, y, y, y + padHeight, y + padHeight
		};
		Polygon poly = new Polygon(xpoints, ypoints, 5);

		// The outline is drawn at 40% opacity over what is already there.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4F));
		g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));

		g2d.drawPolygon(poly);

		// add the label
		Font fontPad = new Font("Arial",Font.BOLD,10);
		RenderingHints rh = g2d.getRenderingHints();
		// Turns antialiasing on
		rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(rh);
		g2d.setFont(fontPad);
		int fontHeight = g2d.getFontMetrics(fontPad).getHeight();

		// draw the text as the pad's label
		String padName = "VSS";
		int padNameWidth = g2d.getFontMetrics(fontPad).stringWidth(padName);
		// The label is right-aligned with the pad and placed above its top edge.
		g2d.drawString(padName, x + padWidth - padNameWidth, y - fontHeight/2);

		g2d.setStroke(defaultStroke);
		g2d.setComposite(oldComp);
		g2d.setFont(oldfont);
		// Antialiasing is switched off afterwards, whatever it was before this call.
		rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHints(rh);
	}

// end of PowerPadPackage
}
