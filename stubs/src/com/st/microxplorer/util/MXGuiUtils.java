/* Stand-in for the host application: GUI helpers. */
package com.st.microxplorer.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class MXGuiUtils {

	private static Image applicationIcon;

	private MXGuiUtils() {
	}

	/** A small mark for a rules-engine result (red for an error, orange for a warning); null when all is fine. */
	public static Image getImage(RulesEngine.Result result, int width, int height) {
		if (result.getLevel() == RulesEngine.Result.Level.OK) {
			return null;
		}
		Color c = result.getLevel() == RulesEngine.Result.Level.ERROR ? new Color(204, 0, 0) : new Color(230, 140, 0);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c);
		g.fillOval(0, 0, width - 1, height - 1);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, height - 3)));
		FontMetrics fm = g.getFontMetrics();
		g.drawString("!", (width - fm.stringWidth("!")) / 2, (height + fm.getAscent() - fm.getDescent()) / 2);
		g.dispose();
		return img;
	}

	/** The application's window icon (a blank placeholder). */
	public static synchronized Image getApplicationIcon() {
		if (applicationIcon == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.GRAY);
			g.drawRect(1, 1, 13, 13);
			g.dispose();
			applicationIcon = img;
		}
		return applicationIcon;
	}
}
