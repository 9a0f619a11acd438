/*
 * Lays out and paints a ball-grid-array chip package. setPinOut turns each pin's position text, a
 * row-letter prefix plus a 1-based column number, into a grid line and column and grows the grid
 * size from them. computeCoordinates then fits a square cell size and a core rectangle into the
 * given area, places every ball, and sizes the logo and caption. draw paints the core, balls,
 * overlays and caption for the current view; flip, setTopView and setBottomView mirror the balls
 * and adjust the rotation. Calls must follow the order init, setPinOut, computeCoordinates,
 * because each step reads fields the previous one set.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

import org.apache.log4j.Logger;

public class BGAPackage extends AbstractPackage {

	static final Logger log = Logger
			.getLogger(BGAPackage.class.getName());

	/**
	 * One round ball drawn at its grid cell; shortDisplay caches the label cut to fit the cell and
	 * is rebuilt only when the text or the horizontal zoom changes.
	 */
	public class GBall extends AbstractGPin {

		protected String oldDisplay;
		protected String shortDisplay;
		public int lineNb;
		public int colNb;

		protected GBall(Pin pinparam, int line, int col) {
			super(pinparam);
			lineNb = line;
			colNb = col;
			// Picks the text shown: the pin name for a free pin, otherwise its label if one is
			// set, otherwise the first mapped signal; displayLabel is not consulted here, unlike
			// in drawPin.
			if (pin.isFree())
				oldDisplay = pin.getName();
			else {
				String label = pin.getPinLabel();
				if (!label.isEmpty()) {
					oldDisplay = label;
				} else
					oldDisplay = pin.getMappedSignals().get(0).getName();
			}
		}

		@Override
		public boolean contains(int pointX, int pointY) {
			// Circle hit test with radius width / 2 in integer division, so width 30 gives radius
			// 15 and a point exactly 15 away counts as outside.
			Point point = new Point(pointX, pointY);
			Point center = new Point(x + width / 2, y + height / 2);
			double radius = width / 2;
			return point.distance(center) < radius;
		}

		@Override
		public void drawPin(Graphics2D g2d) {
			// A blinking empty ball is filled with the outline colour and outlined in white below,
			// which inverts it; otherwise the first matching state in the chain sets the fill,
			// with power pins taking precedence over reserved, block, moved and mapped states.
			if (blinking && fillempty) {
				if (curIsBottomView)
					g2d.setColor(STGraphicChart.DarkGray.getColor());
				else
					g2d.setColor(STGraphicChart.Black.getColor()); // Blinking
			}

			else if (bColored) {
				if (isPowerPin())
					g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));
				else if (isReservedPin())
					g2d.setColor(colorsMgr.getColor("ReservedPinBkgColor"));
				else if (alternatePinBlock)
					g2d.setColor(colorsMgr.getColor("BlockPinBkgColor"));
				else if (movedPinBlock)
					g2d.setColor(colorsMgr.getColor("PinMovedBkgColor"));
				else if (isSingleMapped())
					g2d.setColor(colorsMgr.getColor("PinSingleMappedColor"));
				else if (isMapped())
					g2d.setColor(colorsMgr.getColor("InUseColor"));
				else if (isMonoIOPin())
					g2d.setColor(colorsMgr.getColor("MonoIOPinBkgColor"));
				else
					g2d.setColor(colorsMgr.getColor("NotInUseColor"));
			}

			fillShape(g2d);
			if (blinking && fillempty)
				g2d.setColor(STGraphicChart.White.getColor());
			else {
				if (curIsBottomView)
					g2d.setColor(STGraphicChart.DarkGray.getColor());
				else
					g2d.setColor(STGraphicChart.Black.getColor());
			}
			drawShape(g2d);

			AffineTransform at = g2d.getTransform();
			String newDisplay;
			if (pin.isFree())
				newDisplay = pin.getName();
			else {
				String label = pin.getPinLabel();
				if (!label.isEmpty() && displayLabel) {
					newDisplay = label;
				} else
					newDisplay = pin.getMappedSignals().get(0).getName();
			}
			// Recomputes the cut text only when the zoom or the chosen text changed, because
			// measuring every string on every repaint is avoidable.
			if ((at.getScaleX() != scaleOnX) || !oldDisplay.equals(newDisplay)) {
				scaleOnX = at.getScaleX();
				shortDisplay = "";
				// Keeps the longest prefix whose width plus ".." stays under iPinSize, then
				// appends ".."; e.g. with iPinSize 30, if "PA1.." measures 32 the loop stops at i
				// = 2 and the result is "PA..".
				if (g2d.getFontMetrics().stringWidth(newDisplay) >= iPinSize) {
					for (int i = 0; i < newDisplay.length(); i++) {
						String strDummy = shortDisplay + newDisplay.charAt(i)
								+ "..";
						if (g2d.getFontMetrics().stringWidth(strDummy) >= iPinSize)
							break;
						shortDisplay += newDisplay.charAt(i);
					}
					shortDisplay += "..";
				} else
					shortDisplay = newDisplay;
				oldDisplay = newDisplay;
			}
			FontMetrics fontMetrics = g2d.getFontMetrics();
			int iStrLength = fontMetrics.stringWidth(shortDisplay);
			Font currFont = g2d.getFont();
			int fontSize = currFont.getSize();

			AffineTransform aTOld = g2d.getTransform();
			// draw rotated the whole canvas by rotationAngle, so rotating back by the same angle
			// around the ball centre keeps its text upright.
			if (rotationAngle != 0) {
				AffineTransform aTNew = new AffineTransform();
				aTNew.rotate(Math.toRadians(-rotationAngle), x + iPinSize / 2,
						y + iPinSize / 2);
				g2d.transform(aTNew);
			}
			if (isMapped()) {
				// Centres the text horizontally and puts the baseline half a font size below the
				// ball centre; e.g. x 100, iPinSize 40, text width 20 gives xPos 110.
				int xPos = x + (iPinSize - iStrLength) / 2;
				int yPos = y + iPinSize / 2 + fontSize / 2;
				g2d.drawString(shortDisplay, xPos, yPos);
			} else {
				int xPos = x + (iPinSize - iStrLength) / 2;
				int yPos = y + iPinSize / 2 + fontSize / 2;
				g2d.drawString(shortDisplay, xPos, yPos);
			}
			if (rotationAngle != 0)
				g2d.setTransform(aTOld);
		}

		/**
		 * Draws the lock image starting at the horizontal middle of the ball's top edge,
		 * counter-rotated like the text so it stays upright.
		 */
		protected void drawLocked(Graphics2D g2d) {
			// Save current transform
			AffineTransform aTOld = g2d.getTransform();
			if (rotationAngle != 0) {
				AffineTransform aTNew = new AffineTransform();
				aTNew.rotate(Math.toRadians(-rotationAngle), x + width / 2, y
						+ height / 2);
				g2d.transform(aTNew);
			}

			g2d.drawImage(lockedPin, x + iPinSize / 2, y, null);
			if (rotationAngle != 0)
				g2d.setTransform(aTOld);

		}

		protected void drawStacked(Graphics2D g2d) {
			g2d.drawImage(stackPin, x + iPinSize / 2, y, null);
		}

		public void setCoord(int upperLeftX, int upperLeftY, int pinWidth,
				int pinHeight) {
			// Every cell is preceded by one gap, including the first; e.g. colNb 2, iPinSize 40,
			// interCell 10 and upperLeftX 100 give x = 100 + 80 + 30 = 210.
			x = upperLeftX + colNb * iPinSize + (colNb + 1) * interCell;
			y = upperLeftY + lineNb * iPinSize + (lineNb + 1) * interCell;
			width = pinWidth;
			height = pinHeight;
		}

		public void setXCoordForBottomView(int upperRightX) {
			// Mirrors the column from the core's right edge and leaves y unchanged; e.g.
			// upperRightX 600 and colNb 0 give 600 - 10 - 40 = 550.
			x = upperRightX - colNb * iPinSize - (colNb + 1) * interCell
					- iPinSize;
		}

		protected void drawShape(Graphics2D graph2d) {
			graph2d.drawOval(x, y, height, width);
		}

		protected void fillShape(Graphics2D graph2d) {
			graph2d.fillOval(x, y, height, width);
		}

	}

	protected int theoreticalNbOfPins;
	protected final int margin = 20;
	protected final int interCell = 10;
	protected final int margin3DEffect = 7;
	protected int iPinSize;
	/**
	 * Row letters in grid order; the single letters skip I, O, Q, S, X and Z, and after Y the rows
	 * continue with two-letter names, so the index is the line number.
	 */
	protected final String[] bgaRef = { "A", "B", "C", "D", "E", "F", "G", "H",
			"J", "K", "L", "M", "N", "P", "R", "T", "U", "V", "W", "Y", "AA",
			"AB", "AC", "AD", "AE", "AF", "AG", "AH", "AJ", "AK", "AL", "AM",
			"AN", "AP", "AR", "AT", "AU", "AV", "AW", "AY" };

	/**
	 * Scale applied to the reference logo size so it fits in 40% of the core.
	 */
	protected float coeff;

	protected int imgChipOnX;
	protected int imgChiponY;
	protected int yMcuNamePos;
	protected boolean showSTLogo = false;
	protected float core_transparency_alpha = 0.65f;
	protected boolean curIsBottomView = false;
	final protected static String strTopView = "Top view";
	final protected static String strBottomView = "Bottom view";


	/**
	 * Toggles between top and bottom view, passing the flip direction on so the rotation can be
	 * adjusted.
	 */
	public void flip(boolean isHorizontalFlip){
    	if (curIsBottomView)
        	setTopView( isHorizontalFlip);
    	else
           	setBottomView(isHorizontalFlip);
    }

	
	protected void prepareVerticalFlip(boolean isHorizontalFlip){
		// A horizontal flip is done by the mirroring alone, while a vertical one also needs a half
		// turn; at ±90 or ±270 the axes are swapped. E.g. rotation 90 with a horizontal flip adds
		// 180 to give 270, and 180 with a vertical flip gives 360 % 360 = 0.
		boolean isVerticalFlip = ! isHorizontalFlip;
		if ((rotationAngle == 90) ||  (rotationAngle == -90)
				 ||  (rotationAngle == 270) ||  (rotationAngle == -270))
			isVerticalFlip = isHorizontalFlip;
		if (isVerticalFlip) {
			if (rotationAngle < 0)
				rotationAngle -= 180;
			else
				rotationAngle += 180;
			rotationAngle %= 360;
		}		
	}
	
	public void setBottomView( boolean isHorizontalFlip) {
		// iCoreWidth is non-zero only after computeCoordinates has placed the balls, so before
		// that this call changes nothing.
		if (iCoreWidth != 0){
	     	for (AbstractGPin ball : listOfPins) {
				((GBall)ball).setXCoordForBottomView(iCoreX + iCoreWidth );
			}
	     	prepareVerticalFlip(isHorizontalFlip);
			curIsBottomView = true;
		}
	}

	public void setTopView( boolean isHorizontalFlip) {
		// Restores the unmirrored positions by recomputing every ball from the core's upper-left
		// corner.
		if (iCoreWidth != 0) {
	     	for (AbstractGPin ball : listOfPins) {
				((GBall)ball).setCoord(iCoreX, iCoreY, iPinSize, iPinSize);
			}
	     	prepareVerticalFlip(isHorizontalFlip);
			curIsBottomView = false;
		}
	}

	public boolean isCurBottomView() {
		return curIsBottomView;
	}

	protected void drawCoreBottomView(Graphics2D g2d) {
		RenderingHints rh = g2d.getRenderingHints();
		rh.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// In bottom view the core is painted first and opaque, and the first-pin mark sits at the
		// top-right corner because the grid is mirrored.
		if (bColored) {
			setMcuCoreGradientEffect(g2d, true);

			g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
		}
		g2d.setColor(STGraphicChart.Black.getColor());
		g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
		rh.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(rh); 
		g2d.fillOval(iCoreX + iCoreWidth - 2 - firstPinMarkWidth, iCoreY + 2, firstPinMarkWidth, firstPinMarkWidth);
		g2d.setColor(colorsMgr.getColor("ZeroPinCircleFgdColor"));
		g2d.drawOval(iCoreX + iCoreWidth - 2 - firstPinMarkWidth, iCoreY + 2, firstPinMarkWidth, firstPinMarkWidth);
		g2d.setFont(fontPins);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Balls are drawn over the core, then lock overlays; stacked pins get no overlay in this
		// view.
		for (AbstractGPin ball : listOfPins) {
			ball.drawPin(g2d);
		}
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		for (AbstractGPin ball : listOfPins) {
			if (ball.isLocked())
				((GBall) ball).drawLocked(g2d);
		}
		rh.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHints(rh);
	}

	protected void drawCoreTopView(Graphics2D g2d) {
		RenderingHints rh = g2d.getRenderingHints();
		rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(rh); 
		// In top view the first-pin mark sits at the top-left corner.
		g2d.fillOval(iCoreX + 2, iCoreY + 2, firstPinMarkWidth, firstPinMarkWidth);
		g2d.setColor(colorsMgr.getColor("ZeroPinCircleFgdColor"));
		g2d.drawOval(iCoreX + 2, iCoreY + 2, firstPinMarkWidth, firstPinMarkWidth);
		rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHints(rh);
		float epaisseur = 1.0f;
		float dash1[] = { 3.0f, 3.0f };
		Stroke defaultStroke = g2d.getStroke();
		// The dashed stroke is active while balls are drawn, so their outlines come out dashed in
		// this view.
		g2d.setStroke(new BasicStroke(epaisseur, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f));
		g2d.setFont(fontPins);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		for (AbstractGPin ball : listOfPins) {
			ball.drawPin(g2d);
		}
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

		for (AbstractGPin ball : listOfPins) {
			if (ball.isStacked())
				((GBall) ball).drawStacked(g2d);
			else if (ball.isLocked())
				((GBall) ball).drawLocked(g2d);
		}
		g2d.setStroke(defaultStroke);
		// The core is painted after the balls with SRC_ATOP at alpha 0.65, so the balls show
		// through a translucent core.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
				core_transparency_alpha));
		if (bColored) {
			setMcuCoreGradientEffect(g2d, false);
			g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
		}

		g2d.setColor(STGraphicChart.Black.getColor());
		g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);

		if (!bPinsInside && bColored) {
			drawMcuCore3DEffect(g2d, margin3DEffect);
		}
	}

	@Override
	public void draw(Graphics2D g2d, int width, int height) {

		coreCenterX = iCoreX + iCoreWidth / 2;
		coreCenterY = iCoreY + iCoreHeight / 2;

		// Rotates the whole drawing around the core centre; the balls undo this rotation locally
		// for their text.
		if (rotationAngle != 0)
			g2d.rotate(Math.toRadians(rotationAngle), coreCenterX, coreCenterY);

		if (curIsBottomView)
			drawCoreBottomView(g2d);
		else
			drawCoreTopView(g2d);

		// Divides the font size by scaleFactor so the caption keeps its on-screen size when
		// zoomed.
		float size = fontMcuName.getSize2D() / (float) scaleFactor;
		Font derivedFont = fontMcuName.deriveFont(size);
		if (showSTLogo) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					core_transparency_alpha));
			try {
				g2d.drawImage(STLogo, imgChipOnX, imgChiponY, imgChipWidth,
						imgChipHeight, null);
			} catch (OutOfMemoryError ex) {
				log.error("Out of Memory Error:" + ex);
			}
		}
		// Builds a caption such as "LFBGA100 (Bottom view - Rotated -90°)"; a positive angle gets
		// a "+" sign.
		String strToDraw = strPkgName + " (";
		if (curIsBottomView)
			strToDraw += strBottomView;
		else
			strToDraw += strTopView;
		if (rotationAngle != 0) {
			if (rotationAngle > 0)
				strToDraw += " - Rotated " + " +" + rotationAngle + "°";
			else
				strToDraw += " - Rotated " + rotationAngle + "°";
		}
		strToDraw += ")";
		// iFontHeight indicates maximum height of characters for the font
		int iFontHeight = g2d.getFontMetrics(derivedFont).getHeight();
		int strLen = g2d.getFontMetrics(derivedFont).stringWidth(strToDraw);
		double ptDrawAt_y = yMcuNamePos + (int) Math.round(10. / scaleFactor);

		double ptDrawAt_x = (width - strLen) / 2;

		double ptView[] = {ptDrawAt_x , ptDrawAt_y};
		g2d.setFont(derivedFont);	
		g2d.setColor(STGraphicChart.Black.getColor());
		drawString(g2d, strToDraw,ptView);
		if (!curIsBottomView)
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
	}

	@Override
	public void init(String McuName, String packageName, int iNbPinX,
			int iNbPinY, boolean bPinIn) {
		strMcuName = McuName;
		strPkgName = packageName;
		// Pin counts start at zero and are grown by setPinOut from the highest line and column
		// seen.
		nbPinsOnX = 0;
		nbPinsOnY = 0;
		bPinsInside = bPinIn;
		theoreticalNbOfPins = Integer.valueOf(getNumberOfPins(strPkgName));
	}

	public void computeCoreCoordinates(int iMaxWidth, int iMaxHeight) {

		if (nbPinsOnX == 0 || nbPinsOnY == 0) return;
		// Fits the grid in the area minus margins and gaps; e.g. 800 by 600 with a 10 by 10 grid
		// gives cells of 65 and 45, so iPinSize is 45, the core is 450 + 110 = 560 wide and iCoreX
		// = 120.
		int nbCellPixOnX = (iMaxWidth - 2 * margin - (nbPinsOnX + 1)
				* interCell)
				/ nbPinsOnX;
		int nbCellPixOnY = (iMaxHeight - 2 * margin - (nbPinsOnY + 1)
				* interCell)
				/ nbPinsOnY;

		// Find the best cell size :
		iPinSize = Math.min(nbCellPixOnX, nbCellPixOnY);

		if (iPinSize > 50)
			iPinSize = 50;

		iCoreWidth = iPinSize * nbPinsOnX + (nbPinsOnX + 1) * interCell;
		iCoreHeight = iPinSize * nbPinsOnY + (nbPinsOnY + 1) * interCell;

		iCoreX = (iMaxWidth - iCoreWidth) / 2;
		iCoreY = (iMaxHeight - iCoreHeight) / 2;
		for (AbstractGPin ball : listOfPins) {
			((GBall) ball).setCoord(iCoreX, iCoreY, iPinSize, iPinSize);
		}

	}

	@Override
	public Dimension computeCoordinates(int iMaxWidth, int iMaxHeight) {

		if (nbPinsOnX != 0 && nbPinsOnY != 0) {

			computeCoreCoordinates(iMaxWidth, iMaxHeight);

			// Find Chip image try image redim

			if (showSTLogo) {
				int availableWidthForSTLogo = iCoreWidth * 40 / 100;
				int availableHeightForSTLogo = iCoreHeight * 40 / 100;

				// Takes the smaller ratio so the logo keeps its aspect; e.g. 224 available for a
				// 100 by 50 reference gives min(2.24, 4.48), so it becomes 224 by 112.
				float widthredim = (float) availableWidthForSTLogo
						/ refimgChipWidth;
				float heightredim = (float) availableHeightForSTLogo
						/ refimgChipHeight;
				coeff = Math.min(widthredim, heightredim);
				imgChipWidth = Math.round(refimgChipWidth * coeff);
				imgChipHeight = Math.round(refimgChipHeight * coeff);

				// Get the font height to place partnumber name :
				BufferedImage text = new BufferedImage(5, 5,
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = text.createGraphics();
				int iFontHeight = g2d.getFontMetrics(fontMcuName).getHeight();
				// Find the place to draw chip Logo

				int deltaOnX = 0;
				int deltaOnY = 0;
				// For a non-square grid the logo is shifted by half the row or column surplus;
				// e.g. 12 columns by 10 rows with iPinSize 40 give deltaOnX = -100, moving the
				// logo up by 50.
				if (nbPinsOnX > nbPinsOnY) {
					deltaOnX = (nbPinsOnY - nbPinsOnX) * (iPinSize + interCell);
				}
				if (nbPinsOnY > nbPinsOnX) {
					deltaOnY = (nbPinsOnX - nbPinsOnY) * (iPinSize + interCell);
				}

				if (deltaOnY == 0) {// Need to translate on Y
					imgChipOnX = (iMaxWidth - imgChipWidth) / 2;
					imgChiponY = (iMaxHeight - imgChipHeight + deltaOnX) / 2;
				} else { // Need to translate on X
					imgChipOnX = (iMaxWidth - imgChipWidth + deltaOnX) / 2;
					imgChiponY = (iMaxHeight - imgChipHeight - deltaOnY) / 2;
				}
				// Snaps the caption to the first row boundary below the logo, then moves it back
				// or forward half a cell depending on how far that boundary is.
				yMcuNamePos = getNextLineInterleave(imgChiponY + imgChipHeight);
				if (yMcuNamePos - ( imgChiponY + imgChipHeight) >  iPinSize / 2)
					yMcuNamePos = yMcuNamePos - (iPinSize + interCell) / 2 + iFontHeight ;
				else
					yMcuNamePos = yMcuNamePos + (iPinSize + interCell) / 2 - iFontHeight ;
			} else {
				// Places the caption below the larger core side using the current
				// maxMcuNameFontSize; the value set just after only affects the returned size and
				// later calls.
				yMcuNamePos = Math.min((iMaxHeight - iCoreHeight) / 2,
						(iMaxHeight - iCoreWidth) / 2)
						+ Math.max(iCoreHeight, iCoreWidth) + 2
						* maxMcuNameFontSize;
				maxMcuNameFontSize = 22; 
			}
		}

		// Returns a square area based on the larger core side, plus room for the caption.
		int iMaxLen = (iCoreWidth > iCoreHeight) ? iCoreWidth : iCoreHeight;
		return new Dimension(iMaxLen + margin - 5, iMaxLen + margin
				- 5 + 2 * maxMcuNameFontSize);
	}

	@Override
	public Dimension getMcuCoreSize() {
		return new Dimension(iCoreWidth + margin, iCoreHeight + margin);
	}

	@Override
	public void initGraphics(FontMetrics fm, IPluginColorsManager colMgr) {
		colorsMgr = colMgr;
	}

	@Override
	public void setPinOut(List<Pin> pinout) {
		listOfPins.clear();
		int line, col;
		for (Pin pin : pinout) {
			String position = pin.getPosition();
			Point pinPos = getPinPos(position);
			if (pinPos != null) {
				line = pinPos.x;
				col = pinPos.y;
				if (line > nbPinsOnY - 1)
					nbPinsOnY = line + 1;
				if (col > nbPinsOnX - 1)
					nbPinsOnX = col + 1;
			} else {
				line = 0;
				col = 0;
			}
			listOfPins.add(new GBall(pin, line, col));
		}
		// If there are more balls than the package name implies, the name gets the surplus
		// appended, e.g. 104 balls for 100 gives " +4".
		if (theoreticalNbOfPins < listOfPins.size()) {
			int delta = listOfPins.size() - theoreticalNbOfPins;
			strPkgName += " +" + delta;
		}

	}

	protected int getNextLineInterleave(int y){
		// Walks row boundaries from the core top and returns the first past y, offset by line - 1;
		// e.g. iCoreY 20, iPinSize 40 and y 60 give 77 - 1 = 76. Returns -1 when y lies beyond the
		// last row.
		int ypos = iCoreY + margin3DEffect;
		int line = 0;
		while (line < nbPinsOnY){
			ypos +=  (iPinSize + interCell);
			if (ypos > y)
				return ypos + line - 1;
			line++;
		}
		return -1;
	}
 
	
	protected int getLineNumber(String lineName) {
		int i;
		// Linear search over the row names; an unknown name gives -1.
		for (i = 0; i < bgaRef.length; i++)
			if (bgaRef[i].equals(lineName))
				return i;
		return -1;
	}

	protected String getLineString(int line) {
		return bgaRef[line];
	}

	protected int getColumnNumber(String column) {
		int col;
		// Turns the 1-based column text into a 0-based index, so "1" gives 0; "0" gives -1, which
		// getPinPos rejects, and non-numeric text throws NumberFormatException.
		col = Integer.valueOf(column);
		return col - 1;
	}

	protected Point getPinPos(String pos) {
		Point coord = null;
		int iPosNumb;
		if (pos.length() < 2)
			return coord;
		iPosNumb = 0;
		while (Character.isLetter(pos.charAt(iPosNumb)))
			iPosNumb++;
		String sLine = pos.substring(0, iPosNumb);
		int line = getLineNumber(sLine);

		String column = pos.substring(iPosNumb);
		int col = getColumnNumber(column);
		if ((col != -1) && (line != -1))
			coord = new Point(line, col);
		return coord;
	}
}
