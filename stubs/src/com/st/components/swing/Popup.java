/* Stand-in for the host application: a light popup laid over a component. */
package com.st.components.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A small HTML text box that its owner adds to a container and shows at a point (where it stays
 * when the container lays out its children); it hides itself after the given delay.
 */
public class Popup extends JComponent {

	private static final long serialVersionUID = 1L;

	/** Space between the asked point and the box. */
	private static final int OFFSET = 12;

	private final JLabel label = new JLabel();
	private final Timer hideTimer;
	/** Where placeAt put the box, null before. */
	private Rectangle placed;

	/** A shown popup hides itself after dismissDelay milliseconds. */
	public Popup(int dismissDelay, Font font, Color background, Color foreground, Color borderColor,
			int borderThickness) {
		setLayout(new BorderLayout());
		label.setFont(font);
		label.setForeground(foreground);
		label.setBackground(background);
		label.setOpaque(true);
		label.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(borderColor, borderThickness),
				BorderFactory.createEmptyBorder(3, 5, 3, 5)));
		add(label, BorderLayout.CENTER);
		setVisible(false);
		hideTimer = new Timer(dismissDelay, e -> hidePopup());
		hideTimer.setRepeats(false);
	}

	public void hidePopup() {
		hideTimer.stop();
		if (isVisible()) {
			setVisible(false);
			if (getParent() != null) {
				getParent().repaint(getX(), getY(), getWidth(), getHeight());
			}
		}
	}

	/**
	 * Shows the text next to (x, y), in the parent's coordinates, kept inside the area
	 * (0, 0, limit.width, limit.height) where it can be.
	 */
	public void showPopup(String html, int x, int y, Dimension limit) {
		if (html == null || html.isEmpty()) {
			hidePopup();
			return;
		}
		String text = html.toLowerCase().startsWith("<html>") ? html : "<html>" + html + "</html>";
		if (isVisible() && text.equals(label.getText()) && hideTimer.isRunning()) {
			// same text: only follow the mouse
			placeAt(x, y, getSize(), limit);
			return;
		}
		label.setText(text);
		Dimension size = label.getPreferredSize();
		placeAt(x, y, size, limit);
		setVisible(true);
		// lay out the label only: the owner places the popup itself, so its layout must not run
		validate();
		repaint();
		hideTimer.restart();
	}

	private void placeAt(int x, int y, Dimension size, Dimension limit) {
		int px = x + OFFSET;
		int py = y + OFFSET;
		if (px + size.width > limit.width) {
			px = Math.max(0, x - OFFSET - size.width);
		}
		if (py + size.height > limit.height) {
			py = Math.max(0, y - OFFSET - size.height);
		}
		if (getParent() != null && isVisible()) {
			getParent().repaint(getX(), getY(), getWidth(), getHeight());
		}
		placed = new Rectangle(px, py, size.width, size.height);
		setBounds(placed);
	}

	/** The owner's layout manager may lay its children out: the popup stays where placeAt put it. */
	@Override
	@SuppressWarnings("deprecation")
	public void reshape(int x, int y, int width, int height) {
		Rectangle r = placed != null ? placed : new Rectangle(x, y, width, height);
		super.reshape(r.x, r.y, r.width, r.height);
	}
}
