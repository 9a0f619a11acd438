/*
 * Lays out and paints a rectangular chip package with pins along its four edges, each pin drawn as
 * a labelled box with its mapped signals beside it. The caller stores the name and per-edge pin
 * counts with init, sets the font-derived pin breadth with initGraphics, turns a Pin list into
 * GPin boxes with setPinOut, and then calls computeCoordinates to size the core, scale the logo
 * and place every box before draw paints them. Pins are placed counter-clockwise in list order:
 * down the left edge, rightward along the bottom, up the right edge and leftward along the top.
 * draw paints the core, names and logo, then every pin, then stack or lock icons in a second pass,
 * all under the package rotation. GPin reads the outer object's sizes, flags and colours manager,
 * and writes maxPinValueSize back so the rotation caption clears the longest label below the chip.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.util.MXGuiUtils;
import com.st.microxplorer.util.RulesEngine;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Package extends AbstractPackage
{
	static final Logger log = Logger.getLogger(Package.class.getName());

	/**
	 * Which edge a pin sits on; it picks the text rotation, label side and icon placement in GPin.
	 */
	public static enum pinLayout
	{
		HORIZ_LEFT, HORIZ_RIGHT, VERT_UPPER, VERT_LOWER
	}

	/**
	 * Room reserved for signal labels past the pin ends; computeCoordinates adds it twice to each
	 * canvas dimension.
	 */
	private final int maxSignalNameSize = 140;

	// Graphics
	// NB1: all "i" prefix is for Int
	// NB2: in the following, all reference to "Y" is for "vertical" , while
	// reference to "X" is for "horizontal
	private final int iPinHeight = 41; // Pin length/height
	private int iPinWidth; // Pin real width: font height + 2 * iExtraFont,
							// set once in initGraphics
	int iSpaceBetweenPins = 2;
	/**
	 * Padding between pin text and the pin box edge; counted twice in iPinWidth and in the name
	 * truncation limit.
	 */
	int iExtraFont = 2;
	/**
	 * Widest value text among pins whose labels end up below the chip after rotation; reset at the
	 * start of each draw and raised by GPin.drawPin.
	 */
	int maxPinValueSize;

	// Just an indicator of space used for 3D effect/deco
	private final int spaceFor3DEffects = 3;

	/**
	 * Smallest canvas that holds the core plus one pin length on each side, refreshed at the end
	 * of each draw.
	 */
	private Dimension maxDim = new Dimension(0, 0);

	// logo redimensionning
	private float coeff;

	private int iFontHeight;

	@Override
	public void initGraphics(FontMetrics fm, IPluginColorsManager colMgr)
	{
		iFontHeight = fm.getHeight();
		// With a font height of 15 this gives 15 + 2 * 2 = 19 pixels; it must run before
		// computeCoordinates, which uses it as pin breadth and step, or every pin gets zero
		// breadth.
		iPinWidth = iFontHeight + (2 * iExtraFont);
		colorsMgr = colMgr;
	}

	@Override
	public void draw(Graphics2D g2d, int width, int height)
	{
		// The centre is the pivot of the whole package rotation, so it is taken from the core
		// placed by the last computeCoordinates.
		coreCenterX = iCoreX + (iCoreWidth / 2);
		coreCenterY = iCoreY + (iCoreHeight / 2);

		// The rotation applies to everything painted afterwards, pins and captions included, and
		// draw never resets it.
		if (rotationAngle != 0)
		{
			g2d.rotate(Math.toRadians(rotationAngle), coreCenterX, coreCenterY);
		}

		g2d.setColor(STGraphicChart.Black.getColor());

		// With no pins on either axis nothing is painted; only the minimum canvas size below is
		// updated.
		if ((nbPinsOnX != 0) || (nbPinsOnY != 0))
		{
			if (bPinsInside)
			{
				RenderingHints rh = g2d.getRenderingHints();
				rh.put(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHints(rh);
			}

			// Effects
			if (bColored)
			{
				// Pin in-chip effects
				setMcuCoreGradientEffect(g2d);
			}

			// Fill chip core and draw borders
			g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
			// The border is drawn after the fill so the fill does not cover it.
			g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
			g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);

			// Pin external effects
			if (!bPinsInside && bColored)
			{
				// The 3-pixel decoration is drawn only when pins are outside the core and colours
				// are on.
				drawMcuCore3DEffect(g2d, spaceFor3DEffects);
			}

			if (!bPinsInside)
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}

			// Expected pin total, e.g. 12 per edge on all four edges gives 48; both pin loops stop
			// here even if listOfPins holds more.
			int iNbPins = (2 * nbPinsOnX) + (2 * nbPinsOnY);

			// Chip Name + Package Name/type
			int iMcuLength = g2d.getFontMetrics(fontMcuName).stringWidth(
					strMcuName);
			// Scales the name font so the name is as wide as the logo: a 12-point font measuring
			// 120 px against a 60 px logo gives 12 * 60 / 120 = 6 points.
			float fontSize = fontMcuName.getSize2D()
					* ((float) imgChipWidth / iMcuLength);
			Font derivedFont = fontMcuName.deriveFont(fontSize);
			g2d.setFont(derivedFont);
			g2d.setColor(colorsMgr.getColor("ChipTextColor"));

			iMcuLength = g2d.getFontMetrics(derivedFont).stringWidth(
					strMcuName);
			// Horizontally centred on the canvas; the baseline is the canvas centre plus half the
			// logo height plus 1.5 font sizes, just under the logo.
			g2d.drawString(
					strMcuName,
					(width - iMcuLength) / 2,
					(height + 3 * fontSize + imgChipHeight) / 2);

			// The package name uses the same derived size in the pins font and sits 1.5 font sizes
			// lower than the MCU name.
			derivedFont = fontPinsName.deriveFont(fontSize);
			int iPinsLength = g2d.getFontMetrics(derivedFont).stringWidth(
					strPkgName);
			g2d.setFont(derivedFont);
			g2d.drawString(
					strPkgName,
					(width - iPinsLength) / 2,
					(height + 6 * fontSize + imgChipHeight) / 2);

			// Logo
			try
			{
				// The logo is centred on the canvas at the size set by computeCoordinates; running
				// out of memory here is logged and the rest of the chip is still drawn.
				g2d.drawImage(STLogo, (width - imgChipWidth) / 2,
						(height - imgChipHeight) / 2, imgChipWidth,
						imgChipHeight, null);
			}
			catch (OutOfMemoryError ex)
			{
				log.error("Out of Memory Error:" + ex);
			}

			// Draw Pins
			g2d.setFont(fontPins);

			Composite oldComp = null;
			Stroke defaultStroke = null;
			// For inside pins the composite and stroke are saved because drawPin makes boxes
			// semi-transparent and a dashed stroke is set here; both are restored after the icon
			// pass.
			if (bPinsInside)
			{
				oldComp = g2d.getComposite();
				defaultStroke = g2d.getStroke();
				float epaisseur = 1;
				float[] style = new float[2];
				style[0] = 3f;
				style[1] = 3f;
				// One-pixel stroke, 3 px on and 3 px off, used for the pin box outlines drawn in
				// drawPin.
				g2d.setStroke(new java.awt.BasicStroke(epaisseur,
						java.awt.BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10, style, 0));
			}

			// Reset so the caption gap reflects only labels drawn in this frame.
			maxPinValueSize = 0;
			int iPinIndex = 0;
			Iterator<AbstractGPin> it = listOfPins.iterator();
			// Every element is cast to GPin; setPinOut only ever adds GPin objects.
			for (; it.hasNext() && (iPinIndex < iNbPins); iPinIndex++)
			{
				GPin pin = (GPin) it.next();
				pin.drawPin(g2d);

			}

			// A second pass paints icons after all pin boxes and labels so no later pin covers
			// them.
			iPinIndex = 0;
			// drawPin leaves inside pins at half opacity; icons are painted fully opaque.
			if (bPinsInside) g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1.0f));
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			for (Iterator<AbstractGPin> it1 = listOfPins.iterator(); it1
					.hasNext()
					&& (iPinIndex < iNbPins); iPinIndex++)
			{
				GPin pin = (GPin) it1.next();

				// A pin both stacked and locked shows only the stack icon, since that test comes
				// first.
				if (pin.isStacked())
				{
					pin.drawStackIcon(g2d);
				}
				else if (pin.isLocked())
				{
					pin.drawLockIcon(g2d);
				}
			}
			if (bPinsInside)
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);

				g2d.setStroke(defaultStroke);
				g2d.setComposite(oldComp);
			}

			// Rotation displayed
			if (rotationAngle != 0)
			{
				String strToDraw = "(Rotated  ";
				// For an angle of 90 the caption reads "(Rotated  +90" plus the degree sign;
				// negative angles already carry their minus sign.
				if (rotationAngle > 0) strToDraw += ("+" + rotationAngle + "\u00b0)");
				else
					strToDraw += (rotationAngle + "\u00b0)");

				// The caption font is the MCU font divided by scaleFactor, so a factor of 2 turns
				// 12 points into 6.
				fontSize = fontMcuName.getSize2D() / (float) scaleFactor;
				derivedFont = fontMcuName.deriveFont(fontSize);
				int strLen = g2d.getFontMetrics(derivedFont).stringWidth(
						strToDraw);
				int fontHeight = g2d.getFontMetrics(derivedFont).getHeight();

				// Below the core bottom by one pin length, the widest bottom label, one text line
				// and a 30 px gap.
				double ptDrawAt_y = (iCoreY
						+ iCoreHeight + iPinHeight + maxPinValueSize
						+ fontHeight + 30);
				// Inside pins do not stick out of the core, so their length is taken back off.
				if (bPinsInside) ptDrawAt_y = ptDrawAt_y - iPinHeight;
				double ptDrawAt_x = ((width - strLen) / 2);

				double[] ptDrawAt = new double[2];
				ptDrawAt[0] = ptDrawAt_x;
				ptDrawAt[1] = ptDrawAt_y;

				g2d.setFont(derivedFont);
				g2d.setColor(STGraphicChart.Black.getColor());
				// Drawn while the package rotation is still applied.
				drawString(g2d, strToDraw, ptDrawAt);
			}
		}
		// else if there are no pins, just a frame, no text !

		// What is the minimum necessary canvas for this chip
		maxDim.setSize(iCoreWidth + iPinHeight * 2, iCoreHeight + iPinHeight * 2);
	}

	/**
	 * Only stores values; nbPinsOnX counts pins on each top and bottom edge, nbPinsOnY on each
	 * left and right edge, and nothing is laid out until computeCoordinates.
	 */
	@Override
	public void init(String McuName, String packageName, int iNbPinX,
			int iNbPinY, boolean bPinIn)
	{
		strMcuName = McuName;
		strPkgName = packageName;
		nbPinsOnX = iNbPinX;
		nbPinsOnY = iNbPinY;

		bPinsInside = bPinIn;

	}

	// The part which computes and align pins on core is here
	@Override
	public Dimension computeCoordinates(int virtualWidth, int virtualHeight)
	{
		// With inside pins and side pins present, top and bottom pins are shifted by one pin
		// length at each end so they clear the side pins at the corners.
		int iDeltaMCU;
		if (bPinsInside && nbPinsOnY != 0) iDeltaMCU = iPinHeight;
		else
			iDeltaMCU = 0;

		// compute chip max core size
		iCoreWidth = (nbPinsOnX * iPinWidth) + ((nbPinsOnX + 1)
				* iSpaceBetweenPins) + (2 * iDeltaMCU);
		// Pins only on top and bottom give a core half as tall as wide, pins only on the sides one
		// half as wide as tall, equal counts a square. E.g. 10 pins of breadth 19 with 2 px gaps
		// span 10 * 19 + 11 * 2 = 212 px.
		if (nbPinsOnY == 0)
		{
			iCoreWidth = (nbPinsOnX * iPinWidth) + ((nbPinsOnX + 1)
					* iSpaceBetweenPins)
					+ (2 * iDeltaMCU);
			iCoreHeight = iCoreWidth / 2;
		}
		else if (nbPinsOnX == 0)
		{
			iCoreHeight = (nbPinsOnY * iPinWidth) + ((nbPinsOnY + 1)
					* iSpaceBetweenPins)
					+ (2 * iDeltaMCU);
			iCoreWidth = iCoreHeight / 2;
		}
		else if (nbPinsOnY == nbPinsOnX)
		{
			iCoreWidth = (nbPinsOnX * iPinWidth) + ((nbPinsOnX + 1)
					* iSpaceBetweenPins)
					+ (2 * iDeltaMCU);
			iCoreHeight = iCoreWidth;
		}
		else
		{
			iCoreWidth = (nbPinsOnX * iPinWidth) + ((nbPinsOnX + 1)
					* iSpaceBetweenPins)
					+ (2 * iDeltaMCU);
			iCoreHeight = (nbPinsOnY * iPinWidth) + ((nbPinsOnY + 1)
					* iSpaceBetweenPins)
					+ (2 * iDeltaMCU);
		}

		// Canvas size the caller should provide, e.g. a 212 px core with outside pins gives 212 +
		// 2 * 41 + 2 * 140 = 574 px.
		int prettyWidth, prettyHeight;
		if (nbPinsOnX == 0)
		{
			// The canvas reserves the pin length on each side plus room for the signal names.
			prettyWidth = iCoreWidth + iPinHeight * 2 + maxSignalNameSize * 2;
			// With pins only on the sides the canvas is square, based on the core width.
			prettyHeight = prettyWidth;
		}
		else
		{
			if (!bPinsInside)
			{
				prettyWidth = iCoreWidth + iPinHeight * 2 + maxSignalNameSize * 2;
				prettyHeight = iCoreHeight + iPinHeight * 2 + maxSignalNameSize * 2;
			}
			else
			{
				// Inside pins add no pin length beyond the core.
				prettyWidth = iCoreWidth + maxSignalNameSize * 2;
				prettyHeight = iCoreHeight + maxSignalNameSize * 2;
			}
		}

		// Compute logo size => can depend or be computed from pins /
		// packages/chip size
		int availableWidthForSTLogo, availableHeightForSTLogo;
		// The logo may use 90% of the core when only the sides have pins, 70% of the core minus
		// two pin lengths with inside pins, and 50% otherwise, each less the 3D border where
		// applied.
		if (nbPinsOnX == 0)
		{
			availableWidthForSTLogo = (iCoreWidth - spaceFor3DEffects * 2)
					* 90 / 100;
			availableHeightForSTLogo = (iCoreHeight - spaceFor3DEffects * 2)
					* 90 / 100;
		}
		else
		{
			if (bPinsInside)
			{
				availableWidthForSTLogo = (iCoreWidth - iPinHeight * 2) * 70
						/ 100;
				availableHeightForSTLogo = (iCoreHeight - iPinHeight * 2) * 70
						/ 100;
			}
			else
			{
				availableWidthForSTLogo = (iCoreWidth - spaceFor3DEffects * 2)
						* 50 / 100;
				availableHeightForSTLogo = (iCoreHeight - spaceFor3DEffects * 2)
						* 50 / 100;
			}
		}
		float widthredim = (float) availableWidthForSTLogo / refimgChipWidth;
		float heightredim = (float) availableHeightForSTLogo / refimgChipHeight;
		// The smaller ratio keeps the logo's aspect: 100 x 80 px available for a 200 x 100
		// reference gives ratios 0.5 and 0.8, so coeff 0.5 and a 100 x 50 logo.
		coeff = Math.min(widthredim, heightredim);
		imgChipWidth = (Math.round(refimgChipWidth * coeff));
		imgChipHeight = (Math.round(refimgChipHeight * coeff));

		// Compute chip - core position on virtual screen
		iCoreX = (virtualWidth - iCoreWidth) / 2;
		// The core is centred in the virtual area; odd differences round down.
		iCoreY = (virtualHeight - iCoreHeight) / 2;

		int iLeftX, iRightX;
		// Outside pins sit just beyond the left and right core edges, inside pins just within
		// them.
		if (bPinsInside)
		{
			iLeftX = iCoreX;
			iRightX = iCoreX + iCoreWidth - iPinHeight;
		}
		else
		{
			iLeftX = iCoreX - iPinHeight;
			iRightX = iCoreX + iCoreWidth;
		}

		// left then right
		int iPosY = iCoreY + iSpaceBetweenPins + iDeltaMCU;
		// The right edge is filled from the top with the highest index and counts down. For 2 pins
		// per edge: left gets 0 and 1, right gets 5 then 4 going down, so numbering runs
		// counter-clockwise.
		int iRight = nbPinsOnX + (2 * nbPinsOnY) - 1;
		for (int iLeft = 0; iLeft < nbPinsOnY; iLeft++, iRight--)
		{
			// Each pin after the first moves down by one breadth plus one gap.
			if (iLeft > 0) iPosY = iPosY + iSpaceBetweenPins + iPinWidth;

			// A list shorter than the pin counts leaves those slots unplaced instead of failing.
			if (iLeft < listOfPins.size())
			{
				GPin pin = (GPin) listOfPins.get(iLeft);
				// Horizontal pins get breadth as width and length as height; drawing uses height
				// as the box's width, so the box is 41 px wide.
				pin.setCoord(iLeftX, iPosY, iPinWidth, iPinHeight,
						pinLayout.HORIZ_LEFT);
				listOfPins.set(iLeft, pin);
			}

			if (iRight < listOfPins.size())
			{
				GPin pin = (GPin) listOfPins.get(iRight);
				pin.setCoord(iRightX, iPosY, iPinWidth, iPinHeight,
						pinLayout.HORIZ_RIGHT);
				listOfPins.set(iRight, pin);
			}

		}

		// top then bottom
		int iUpperY, iLowerY;
		// Top and bottom pins sit above and below the core when outside, or just within its top
		// and bottom edges when inside.
		if (bPinsInside)
		{
			iUpperY = iCoreY;
			iLowerY = iCoreY + iCoreHeight - iPinHeight;
		}
		else
		{
			iUpperY = iCoreY - iPinHeight;
			iLowerY = iCoreY + iCoreHeight;
		}

		int iPosX = iCoreX + iSpaceBetweenPins + iDeltaMCU;
		// Both branches give 2 * (nbPinsOnX + nbPinsOnY) - 1, the last index, which goes to the
		// leftmost top pin.
		int iUpper = listOfPins.size() - 1;
		if (listOfPins.size() != (2 * nbPinsOnY) + (2 * nbPinsOnX)) iUpper = (2 * nbPinsOnY)
				+ (2 * nbPinsOnX) - 1;

		for (int iLower = 0; iLower < nbPinsOnX; iLower++, iUpper--)
		{
			if (iLower > 0) iPosX = iPosX + iSpaceBetweenPins + iPinWidth;

			if (iUpper < listOfPins.size())
			{
				GPin pin = (GPin) listOfPins.get(iUpper);
				pin.setCoord(iPosX, iUpperY, iPinHeight, iPinWidth,
						pinLayout.VERT_UPPER);
				listOfPins.set(iUpper, pin);
			}

			// Bottom indices start right after the nbPinsOnY left-edge pins, left to right.
			if ((iLower + nbPinsOnY) < listOfPins.size())
			{
				GPin pin = (GPin) listOfPins.get(iLower + nbPinsOnY);
				pin.setCoord(iPosX, iLowerY, iPinHeight, iPinWidth,
						pinLayout.VERT_LOWER);
				listOfPins.set(iLower + nbPinsOnY, pin);
			}

		}

		// Returns the preferred canvas size, not the core size.
		return new Dimension(prettyWidth, prettyHeight);
	}

	@Override
	public Dimension getMcuCoreSize()
	{
		// Reflects the last computeCoordinates call.
		return new Dimension(iCoreWidth, iCoreHeight);
	}

	//Set a drawn version of selected pin set
	@Override
	public void setPinOut(List<Pin> pinout)
	{
		// List order decides edge placement, and the new GPins have no axis yet, so
		// computeCoordinates must run again before draw or drawPin's switch on a null axe throws.
		listOfPins.clear();

		for (Pin pin : pinout)
		{
			listOfPins.add(new GPin(pin));
		}

	}

	// Local Class used to represent each pin !
	public class GPin extends AbstractGPin
	{

		/**
		 * Pin name shortened to fit the box, cached and rebuilt only when the horizontal scale of
		 * the transform changes.
		 */
		private String strPinShortName;
		int pinNb;
		/**
		 * Edge assigned by setCoord, used by every drawing switch below.
		 */
		private pinLayout axe;

		/**
		 * The pin position must be a decimal integer or Integer.valueOf throws
		 * NumberFormatException out of setPinOut; pin number 1 gets the first-pin marker.
		 */
		private GPin(Pin pinparam)
		{
			super(pinparam);

			// Set pin number
			String pos = pin.getPosition();

			pinNb = Integer.valueOf(pos);
		}

		public int getNumber()
		{
			return pinNb;
		}

		@Override
		public boolean contains(int x1, int y1)
		{
			// Built as (height, width) to match the swapped box drawn by drawPin, in the package's
			// own unrotated coordinates.
			Rectangle rect = new Rectangle(x, y, height, width);
			return rect.contains(x1, y1);
		}

		@Override
		public void drawPin(Graphics2D g2d)
		{
			// Pin color
			Color textColor = STGraphicChart.Black.getColor();

			// Inside pins are drawn at half opacity so the core shows through.
			if (bPinsInside)
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						0.50f));
			}
			else
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
			}

			// blink rulez !
			if (blinking && fillempty)
			{
				// A blinking empty pin is shown black with white text, overriding every colour
				// state below.
				g2d.setColor(STGraphicChart.Black.getColor());
				g2d.fillRect(x, y, height, width);
				textColor = STGraphicChart.White.getColor();
			}
			else
			{
				// The first matching state picks fill and text colour, so a pin both single-mapped
				// and mapped gets the single-mapped colour; with colours off no fill is painted
				// and the text stays black.
				if (bColored)
				{
					/*IMPORTANT : The order here is important !!*/

					if (isPowerPin()) //POWER pins
					{
						g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("PinAlimTextColor");
					}
					else if (isReservedPin()) //Reserved Pins  (Exclusive IOs)
					{
						g2d.setColor(colorsMgr.getColor("ReservedPinBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("ReservedPinTxtColor");
					}
					else if (alternatePinBlock) //Blocking alternate pins displayed for 'selected' signal!
					{
						g2d.setColor(colorsMgr.getColor("BlockPinBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("BlockPinTxtColor");
					}
					else if (movedPinBlock) //Moved pins displayed for 'selected' signal!
					{
						g2d.setColor(colorsMgr.getColor("PinMovedBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("PinMovedTxtColor");
					}
					else if (isSingleMapped())  //Mono IO pin mono-mapped case
					{
						g2d.setColor(colorsMgr.getColor("PinSingleMappedColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("PinNotInUseTxtColor");
					}
					else if (isMapped()) //Any in use pin
					{
						g2d.setColor(colorsMgr.getColor("InUseColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("PinInUseTxtColor");
					}
					else if (isMonoIOPin()) //Mono IO pins not mapped (under AF mode to catch more relevant cases above)
					{
						g2d.setColor(colorsMgr.getColor("MonoIOPinBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("ReservedPinTxtColor");
					}
					else //All other pins not in use
					{
						g2d.setColor(colorsMgr.getColor("NotInUseColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("PinNotInUseTxtColor");
					}
				}
			}

			// A pin tag also counts as in use below, so tagged pins show their value text even
			// when unmapped.
			boolean bInUse = isMapped();

			g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
			// The outline is drawn after the fill so it stays visible.
			g2d.drawRect(x, y, height, width);

			g2d.setColor(textColor);

			// The saved transform already holds the package rotation; it is restored after the
			// per-label rotations below.
			AffineTransform aTOld = g2d.getTransform();

			if (!bPinsInside) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			FontMetrics fontMetrics = g2d.getFontMetrics();

			// recompute strPinShortName only when the scale changes
			if (aTOld.getScaleX() != scaleOnX)
			{
				scaleOnX = aTOld.getScaleX();
				strPinShortName = "";
				String strPinName = getName();
				// Names at least 37 px wide (41 - 2 * 2) are cut. With 8 px characters and a 6 px
				// "..", "PB12ABC" keeps "PB1" because adding "2" would make 38 + 4 exceed 41,
				// giving "PB1..".
				if (fontMetrics.stringWidth(
						strPinName) >= (iPinHeight - 2 * iExtraFont))
				{
					String strDummy = "..";
					for (int i = 0; i < strPinName.length(); i++)
					{
						// strDummy holds the prefix characters in reverse followed by two dots, so
						// its measured width stands for the shortened name.
						strDummy = strPinName.charAt(i) + strDummy;
						if (fontMetrics.stringWidth(strDummy)
								+ (2 * iExtraFont) > iPinHeight) break;
						strPinShortName += strPinName.charAt(i);
					}
					strPinShortName += "..";
				}
				else
				{
					strPinShortName = strPinName;
				}
			}

			String strTagPin = "";
			String strPinValue = "";
			// Signals fed to the rules engine for the icon; it stays empty when a pin label is
			// shown instead.
			HashSet<String> signals = new HashSet<>();

			if (!pin.getPinTag().isEmpty())
			{
				strTagPin = "[" + pin.getPinTag() + "]";

				bInUse = true;
			}

			// When labels are on and the pin has one, the label replaces the space-separated
			// signal list.
			if (AbstractPackage.displayLabel)
			{
				if (!pin.getPinLabel().isEmpty())
				{
					strPinValue = pin.getPinLabel();
				}
				else
				{
					for (String sig : getMappedSignals())
					{
						if (!strPinValue.isEmpty())
						{
							strPinValue = strPinValue + " " + sig;
						}
						else
						{
							strPinValue = sig;
						}
						signals.add(sig);
					}
				}
			}
			else
			{
				for (String sig : getMappedSignals())
				{
					if (!strPinValue.isEmpty())
					{
						strPinValue = strPinValue + " " + sig;
					}
					else
					{
						strPinValue = sig;
					}
					signals.add(sig);
				}
			}

			int iStrLength = fontMetrics.stringWidth(strPinValue);
			// Width includes the tag and separator; it right-aligns labels on the left and lower
			// edges and feeds maxPinValueSize.
			if (!pin.getPinTag().isEmpty()) iStrLength = fontMetrics.stringWidth(
					strPinValue
							+ " " + strTagPin);

			// Icon given by the rules engine for this pin and its signals
			Image image = MXGuiUtils.getImage(RulesEngine.getResult(
					pin.getName(),
					signals), 12, 12);

			// Marker coordinates are set only for left and lower pins.
			int iXCircle = 0;
			int iYCircle = 0;

			boolean bVertLower = false;

			switch (axe)
			{
				case HORIZ_LEFT:
				{
					// left
					int ptPinShortName_x = x + iExtraFont;
					int ptPinShortName_y = y + width - (2 * iExtraFont);

					// For these angles the text is turned 180 degrees about an anchor moved to the
					// pin's opposite corner.
					if (rotationAngle == 90 || rotationAngle == -270
							|| rotationAngle == 180 || rotationAngle == -180)
					{
						ptPinShortName_x = x + height - iExtraFont;
						ptPinShortName_y = y + (2 * iExtraFont);

						AffineTransform aTNew = new AffineTransform();
						aTNew.rotate(Math.PI, ptPinShortName_x, ptPinShortName_y); // 180 degrees
						g2d.transform(aTNew);
					}

					g2d.drawString(strPinShortName, ptPinShortName_x,
							ptPinShortName_y);

					g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));
					// Marker 15 px beyond the pin's right end and 5 px below its middle.
					iXCircle = x + height
							+ 15;
					iYCircle = y + (width
							/ 2) + 5;

					if (bInUse)
					{
						if (bPinsInside)
							g2d.setComposite(AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 1.0f));

						// The label ends 10 px left of the pin: x = 100 with a 60 px label starts
						// at 30.
						int ptPinValue_x = x - iStrLength - 10;

						if (rotationAngle == 90 || rotationAngle == -270
								|| rotationAngle == 180 || rotationAngle == -180)
						{
							ptPinValue_x = ptPinShortName_x + (height - iExtraFont)
									+ 10;
							// In the flipped frame the tag goes before the signals, otherwise
							// after them.
							strPinValue = strTagPin + " " + strPinValue;
						}
						else strPinValue += " " + strTagPin;

						if (image != null) g2d.drawImage(
								image,
								ptPinValue_x,
								ptPinShortName_y,
								null);

						g2d.drawString(
								strPinValue,
								ptPinValue_x,
								ptPinShortName_y);
					}

					// Flags pins whose labels end up below the chip after this rotation, for the
					// caption gap.
					if (rotationAngle == 270 || rotationAngle == -90) bVertLower = true;
					break;
				}

				case HORIZ_RIGHT:
				{
					// right
					int ptPinShortName_x = x + iExtraFont;
					int ptPinShortName_y = y + width - (2 * iExtraFont);

					if (rotationAngle == 90 || rotationAngle == -270
							|| rotationAngle == 180 || rotationAngle == -180)
					{
						ptPinShortName_x = x + height - iExtraFont;
						ptPinShortName_y = y + (2 * iExtraFont);

						AffineTransform aTNew = new AffineTransform();
						aTNew.rotate(Math.PI, ptPinShortName_x, ptPinShortName_y);
						g2d.transform(aTNew);
					}

					g2d.drawString(strPinShortName, ptPinShortName_x,
							ptPinShortName_y);

					g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

					if (bInUse)
					{
						if (bPinsInside)
							g2d.setComposite(AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 1.0f));

						// The label starts 10 px past the pin's right end.
						int ptPinValue_x = x + height + 10;

						if (rotationAngle == 90 || rotationAngle == -270
								|| rotationAngle == 180 || rotationAngle == -180)
						{
							ptPinValue_x = ptPinShortName_x - (iExtraFont + 10)
									- iStrLength;
							strPinValue = strPinValue + " " + strTagPin;
						}
						else strPinValue = strTagPin + " " + strPinValue;

						if (image != null) g2d.drawImage(
								image,
								ptPinValue_x,
								ptPinShortName_y,
								null);
						g2d.drawString(
								strPinValue,
								ptPinValue_x,
								ptPinShortName_y);
					}

					if (rotationAngle == 90 || rotationAngle == -270) bVertLower = true;
					break;
				}

				case VERT_UPPER:
				{
					// upper
					int ptPinShortName_x = x + height - (2 * iExtraFont);
					int ptPinShortName_y = y + width - iExtraFont;

					// Vertical text is turned 270 degrees so it reads bottom to top; for 180 and
					// 270 package rotations it turns 90 degrees from the opposite end.
					double roTheta = (3
							* Math.PI / 2);

					AffineTransform aTNew = new AffineTransform();
					if (rotationAngle == 180 || rotationAngle == -180
							|| rotationAngle == 270 || rotationAngle == -90)
					{
						ptPinShortName_x = x + (2 * iExtraFont);
						ptPinShortName_y = y + iExtraFont;
						roTheta = Math.PI / 2;
					}
					aTNew.rotate(roTheta, ptPinShortName_x, ptPinShortName_y);
					g2d.transform(aTNew);

					g2d.drawString(strPinShortName, ptPinShortName_x,
							ptPinShortName_y);

					g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

					if (bInUse)
					{
						if (bPinsInside)
							g2d.setComposite(AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 1.0f));

						// Along the turned text direction this is width + 10 from the anchor, so
						// the label starts about 10 px above the pin's top end.
						int ptPinValue_x = x + height - 2 * iExtraFont + width + 10;

						if (rotationAngle == 180 || rotationAngle == -180
								|| rotationAngle == 270 || rotationAngle == -90)
						{
							ptPinValue_x = ptPinShortName_x - iExtraFont - 10
									- iStrLength;
							strPinValue = strPinValue + " " + strTagPin;
						}
						else strPinValue = strTagPin + " " + strPinValue;

						if (image != null) g2d.drawImage(
								image,
								ptPinValue_x,
								ptPinShortName_y,
								null);
						g2d.drawString(
								strPinValue,
								ptPinValue_x,
								ptPinShortName_y);
					}

					if (rotationAngle == 180 || rotationAngle == -180) bVertLower = true;
					break;
				}

				case VERT_LOWER:
				{
					// down
					iXCircle = x + width;
					// The marker sits at the pin's right side, 10 px above its top.
					iYCircle = y - 10;
					int ptPinShortName_x = x + height - 2 * iExtraFont;
					int ptPinShortName_y = y + width - iExtraFont;

					double roTheta = (3
							* Math.PI / 2);

					AffineTransform aTNew = new AffineTransform();
					if (rotationAngle == 180 || rotationAngle == -180
							|| rotationAngle == 270 || rotationAngle == -90)
					{
						ptPinShortName_x = x + (2 * iExtraFont);
						ptPinShortName_y = y + iExtraFont;
						roTheta = Math.PI / 2;
					}
					aTNew.rotate(roTheta, ptPinShortName_x, ptPinShortName_y);
					g2d.transform(aTNew);

					g2d.drawString(strPinShortName, ptPinShortName_x,
							ptPinShortName_y);

					g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

					if (bInUse)
					{
						if (bPinsInside)
							g2d.setComposite(AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 1.0f));

						// A negative offset along the turned text runs downward, so the label ends
						// about 10 px below the pin's bottom end.
						int ptPinValue_x = ptPinShortName_x - iExtraFont - 10
								- iStrLength;

						if (rotationAngle == 180 || rotationAngle == -180
								|| rotationAngle == 270 || rotationAngle == -90)
						{
							ptPinValue_x = ptPinShortName_x + (width - iExtraFont) + 10;
							strPinValue = strTagPin + " " + strPinValue;
						}
						else strPinValue += " " + strTagPin;

						if (image != null) g2d.drawImage(
								image,
								ptPinValue_x,
								ptPinShortName_y,
								null);
						g2d.drawString(
								strPinValue,
								ptPinValue_x,
								ptPinShortName_y);
					}
					break;
				}
			}

			g2d.setColor(colorsMgr.getColor("ZeroPinCircleBkgColor"));
			// Restoring the transform drops the per-label rotation so the marker is drawn in the
			// package frame.
			g2d.setTransform(aTOld);
			if (pinNb == 1)
			{
				if (bPinsInside)
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.5f));
				// firstPinMarkWidth sets both diameters, giving a circle.
				g2d.fillOval(iXCircle, iYCircle, firstPinMarkWidth, firstPinMarkWidth);
				g2d.setColor(colorsMgr.getColor("ZeroPinCircleFgdColor"));
				g2d.drawOval(iXCircle, iYCircle, firstPinMarkWidth, firstPinMarkWidth);
			}

			// Only rotated views record this width, since the caption that uses it appears only
			// then.
			if (rotationAngle != 0 && bVertLower
					&& maxPinValueSize < iStrLength) maxPinValueSize = iStrLength;
		}

		/**
		 * Draws the lock image at the pin's outer end, counter-rotated so it keeps its unrotated
		 * orientation on screen; the saved transform is restored at the end.
		 */
		private void drawLockIcon(Graphics2D g2d)
		{
			int ptDrawAt_x = 0;
			int ptDrawAt_y = 0;

			// Save current transformation matrix
			AffineTransform aTOld = g2d.getTransform();
			AffineTransform aTNew = new AffineTransform();

			int extra_x = 0;
			int extra_y = 0;

			switch (axe)
			{
				case HORIZ_LEFT:
				{
					// left
					ptDrawAt_x = x + height - 6;
					ptDrawAt_y = y - (width / 2);

					if (rotationAngle != 0)
					{
						if (rotationAngle == 270 || rotationAngle == -90)
						{
							extra_x = 2;
							extra_y = lockedPinHeight - 6;
						}
						if (rotationAngle == 90 || rotationAngle == -270)
						{
							ptDrawAt_x = x + 2;
							ptDrawAt_y -= 2;
							extra_x = 0;
							extra_y = lockedPinHeight - 6;
						}
						if (rotationAngle == 180 || rotationAngle == -180)
						{
							ptDrawAt_x = x + 2;
							ptDrawAt_y -= 2;
							extra_x = 2;
							extra_y = lockedPinHeight - 6;
						}
						// Rotating by minus the package angle about a point offset by
						// extra_x/extra_y cancels the package rotation for the icon.
						aTNew.rotate(
								Math.toRadians(-rotationAngle),
								ptDrawAt_x + extra_x,
								ptDrawAt_y + extra_y);
						g2d.transform(aTNew);
					}

					g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
					break;
				}

				case HORIZ_RIGHT:
				{
					// right
					ptDrawAt_x = x + height - 6;
					ptDrawAt_y = y - (width / 2);

					if (rotationAngle != 0)
					{
						if (rotationAngle == 90 || rotationAngle == -270)
						{
							ptDrawAt_x = x + 2;
							ptDrawAt_y -= 2;
							extra_x = 0;
							extra_y = lockedPinHeight - 6;
						}
						if (rotationAngle == 180 || rotationAngle == -180)
						{
							ptDrawAt_x = x + 2;
							ptDrawAt_y -= 2;
							extra_x = 2;
							extra_y = lockedPinHeight - 6;
						}
						if (rotationAngle == 270 || rotationAngle == -90)
						{
							extra_x = 2;
							extra_y = lockedPinHeight - 6;
						}
						aTNew.rotate(
								Math.toRadians(-rotationAngle),
								ptDrawAt_x + extra_x,
								ptDrawAt_y + extra_y);
						g2d.transform(aTNew);
					}

					g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);

					break;
				}

				case VERT_UPPER:
				{
					// up
					ptDrawAt_x = x + height / 2;
					ptDrawAt_y = y - (width / 2) + 6;

					if (rotationAngle != 0)
					{
						if (rotationAngle == 90 || rotationAngle == -270)
						{
							extra_x = 0;
							extra_y = lockedPinHeight - 6;
						}
						if (rotationAngle == 180 || rotationAngle == -180
								|| rotationAngle == 270 || rotationAngle == -90)
						{
							ptDrawAt_y = y + width - 6 - lockedPinHeight;
							extra_x = 0;
							extra_y = lockedPinHeight - 2;
						}
						aTNew.rotate(
								Math.toRadians(-rotationAngle),
								ptDrawAt_x + extra_x,
								ptDrawAt_y + extra_y);
						g2d.transform(aTNew);
					}

					g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
					break;
				}

				case VERT_LOWER:
				{
					// down
					ptDrawAt_x = x + height / 2;
					ptDrawAt_y = y - (width / 2) + 2;

					if (rotationAngle != 0)
					{
						extra_x = 0;
						extra_y = lockedPinHeight - 2;

						if (rotationAngle == 180 || rotationAngle == -180
								|| rotationAngle == 270 || rotationAngle == -90)
						{
							ptDrawAt_y = y + width - 6 - lockedPinHeight;
						}

						aTNew.rotate(
								Math.toRadians(-rotationAngle),
								ptDrawAt_x + extra_x,
								ptDrawAt_y + extra_y);
						g2d.transform(aTNew);
					}

					g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
					break;
				}
				default:
				{
					break;
				}
			}

			// Restore initial matrix after rotation
			g2d.setTransform(aTOld);
		}

		/**
		 * Uses the same anchors as the unrotated lock icon but no counter-rotation, so the stack
		 * icon turns with the package.
		 */
		private void drawStackIcon(Graphics2D g2d)
		{
			switch (axe)
			{
				case HORIZ_LEFT:
				{
					// left
					g2d.drawImage(stackPin, x + height - 6, y - (width / 2), null);
					break;
				}

				case HORIZ_RIGHT:
				{
					// right
					g2d.drawImage(stackPin, x + height - 6, y - (width / 2), null);
					break;
				}

				case VERT_UPPER:
				{
					// upper
					g2d.drawImage(stackPin, x + height / 2, y - (width / 2) + 6, null);
					break;
				}

				case VERT_LOWER:
				{
					// down
					g2d.drawImage(stackPin, x + height / 2, y - (width / 2) + 2, null);
					break;
				}
				default:
				{
					break;
				}
			}
		}

		/**
		 * Callers pass breadth and length swapped for vertical pins; every drawing call uses
		 * height as the box's screen width and width as its screen height.
		 */
		public void setCoord(int iPosX, int iPosY, int pinWidth, int pinHeight,
				pinLayout onAxe)
		{
			x = iPosX;
			y = iPosY;
			width = pinWidth;
			height = pinHeight;
			axe = onAxe;
		}

	}
}
