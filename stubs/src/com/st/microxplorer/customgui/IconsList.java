/* Stand-in for the host application: its list of icons, here blank placeholders. */
package com.st.microxplorer.customgui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** The icons of the host application, drawn as a thin outline of the asked size (cursors as a plain arrow). */
public enum IconsList {
	ZoomIn, ZoomOut, NoZoom, RotateCW, RotateCCW, FlipHorizon, FlipVertical,
	BlackPin, StackedPin, PadLockPin, PadFreePin, Expand,
	CursorMove(32, 32), CursorCopy(32, 32),
	STLogo(64, 32),
	ReportGeneration, Undo, Redo, NbEditor, DisableModes, PeriphError;

	private final int defaultWidth;
	private final int defaultHeight;

	IconsList() {
		this(16, 16);
	}

	IconsList(int w, int h) {
		defaultWidth = w;
		defaultHeight = h;
	}

	public Icon getIcon(int size) {
		return getIcon(size, size);
	}

	public Icon getIcon(int width, int height) {
		return new ImageIcon(draw(width, height, null));
	}

	/** variant "error" draws the outline in red. */
	public Icon getIcon(int width, int height, String variant) {
		return new ImageIcon(draw(width, height, variant));
	}

	public BufferedImage getImage() {
		return draw(defaultWidth, defaultHeight, null);
	}

	public BufferedImage getImage(int width, int height) {
		return draw(width, height, null);
	}

	private BufferedImage draw(int width, int height, String variant) {
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (this == CursorMove || this == CursorCopy) {
			// a cursor must stay visible: a plain arrow, with a plus sign for the copy cursor
			int s = Math.min(w, h) / 2;
			Polygon arrow = new Polygon(new int[] { 0, 0, s / 3, s / 2, s * 2 / 3, s / 2, s },
					new int[] { 0, s, s * 3 / 4, s, s * 5 / 6, s * 2 / 3, s * 2 / 3 }, 7);
			g.setColor(Color.WHITE);
			g.fill(arrow);
			g.setColor(Color.BLACK);
			g.draw(arrow);
			if (this == CursorCopy) {
				g.setStroke(new BasicStroke(2f));
				g.drawLine(s, s + s / 3, s + s / 2, s + s / 3);
				g.drawLine(s + s / 4, s + s / 12, s + s / 4, s + s * 7 / 12);
			}
		} else if (w > 2 && h > 2) {
			g.setColor("error".equals(variant) ? Color.RED : Color.GRAY);
			g.drawRect(1, 1, w - 3, h - 3);
		}
		g.dispose();
		return img;
	}

	/** Square icon, with or without an outline (used by STGuiConst). */
	static Icon emptySquare(int size, boolean outline) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		if (outline) {
			Graphics2D g = img.createGraphics();
			g.setColor(Color.GRAY);
			g.drawRect(1, 1, size - 3, size - 3);
			g.dispose();
		}
		return new ImageIcon(img);
	}
}
