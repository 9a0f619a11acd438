/* Stand-in for the host application: dialog helpers on JOptionPane. */
package com.st.components.swing;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Option dialogs of the host application: JOptionPane dialogs that carry the given window icon. */
public final class GuiUtils {

	private GuiUtils() {
	}

	/** The chosen option (JOptionPane.YES_OPTION, NO_OPTION, ...) or CLOSED_OPTION */
	public static int showOptionDialog(Frame parent, String message, String title, int optionType, int messageType,
			Image windowIcon) {
		JOptionPane pane = new JOptionPane(message, messageType, optionType);
		Object value = show(pane, parent, title, windowIcon);
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		return JOptionPane.CLOSED_OPTION;
	}

	/** The index of the chosen option in options, or CLOSED_OPTION */
	public static int showOptionDialogWithCustomOptions(Frame parent, String message, String title, int optionType,
			int messageType, Image windowIcon, String[] options, Object initialValue) {
		JOptionPane pane = new JOptionPane(message, messageType, optionType, null, options, initialValue);
		Object value = show(pane, parent, title, windowIcon);
		if (value != null) {
			for (int i = 0; i < options.length; i++) {
				if (value.equals(options[i])) {
					return i;
				}
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}

	private static Object show(JOptionPane pane, Frame parent, String title, Image windowIcon) {
		JDialog dialog = pane.createDialog(parent, title);
		if (windowIcon != null) {
			dialog.setIconImage(windowIcon);
		}
		dialog.setVisible(true);
		dialog.dispose();
		return pane.getValue();
	}
}
