package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.util.NaturalOrderComparator;
import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

/**
 * Search box of the pinout view. The editable combo lists the outer pin names, the mapped signal
 * names, the user labels and the tags of the current MCU. Choosing or typing one of them (Enter)
 * makes the matching pins blink through {@link PinSearch}; an empty text or the clear button
 * stops the search.
 */
public class FindPanel extends JPanel {

	/**
	 * Log4j logger named after the class, shared with nothing else in the file.
	 */
	static final Logger log = Logger.getLogger(FindPanel.class.getName());

	private static final long serialVersionUID = 1L;
	private static final String ToolTips_FindCte = "Find pins by name, signal, user label or tag";
	private static final String ToolTips_ClearCte = "Clear the search";
	private static final String ToolTips_NotFoundCte = "No pin found";

	private final PinSearch pinSearch;
	private final JComboBox<String> comboBox;
	private final Color normalForeground;
	/** true while the combo is filled by the code, so its events start no search */
	private boolean updating = false;
	private final EnterFilter enterFilter = new EnterFilter();

	/**
	 * The panel is built empty: it is filled by {@link #updateComboBox()} once a project is open.
	 * It is created inside the PinSearch's own constructor, so nothing is asked of it here.
	 * @param pinSearch what shows the pins found
	 */
	public FindPanel(PinSearch pinSearch) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.pinSearch = pinSearch;
		setOpaque(false);
		setName("FindPanel");

		JLabel label = new JLabel("Find");
		label.setToolTipText(ToolTips_FindCte);
		add(label);

		// The prototype sizes the combo to 16 characters without measuring the items; the list
		// shows at most 15 rows.
		comboBox = newSearchCombo("FindPinCombo", "XXXXXXXXXXXXXXXX", 15, ToolTips_FindCte);
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Events fired while the code refills the combo are ignored. Enter on a new text
				// fires two action events with the same time and text, and only the first one
				// searches.
				String text = getText(comboBox);
				if (!updating && enterFilter.isNew(e, text))
					search(text);
			}
		});
		comboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The pins may have changed without updateComboBox() being called.
				if (!updating)
					updateComboBox();
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		add(comboBox);

		JTextField field = getEditorField(comboBox);
		// Read before showFound can turn the text red, so showFound(true) can restore it.
		normalForeground = field.getForeground();
		field.getDocument().addDocumentListener(new EditorDocumentListener());

		JButton clearButton = new JButton("x");
		clearButton.setName("FindPinClear");
		clearButton.setMargin(new Insets(0, 3, 0, 3));
		clearButton.setToolTipText(ToolTips_ClearCte);
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});
		add(clearButton);
	}

	/**
	 * Starts afresh for a new project: empty text, no item and no search.
	 */
	public void init() {
		// Flag set so the model and editor changes start no search; the finally resets it even if
		// a change throws.
		updating = true;
		try {
			comboBox.setModel(new DefaultComboBoxModel<String>());
			comboBox.getEditor().setItem("");
		} finally {
			updating = false;
		}
		// Colour and search are reset explicitly, since the flag kept the listeners from doing it.
		showFound(true);
		pinSearch.stopPinsSearch();
	}

	/**
	 * Rebuilds the list of searchable items from the current MCU, keeping the text being typed.
	 * The list is empty when no project is open.
	 */
	public void updateComboBox() {
		// Read before the model is replaced, because replacing the model can change the editor
		// text.
		String text = getText(comboBox);
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (String item : getSearchableItems(MxSystem.getMxMcu())) {
			model.addElement(item);
		}
		updating = true;
		try {
			// The model selects the typed text so the editor shows it; an empty text selects no
			// item.
			model.setSelectedItem(text.isEmpty() ? null : text);
			comboBox.setModel(model);
			comboBox.getEditor().setItem(text);
		} finally {
			updating = false;
		}
	}

	/**
	 * Makes the pins matching the text blink; an empty text stops the search.
	 * @param text pin name, signal name, user label or tag (case is ignored)
	 * @return the outer names of the pins found
	 */
	public List<String> search(String text) {
		// Blank text such as "  " counts as empty and stops the search.
		String key = text.trim();
		if (key.isEmpty()) {
			showFound(true);
			pinSearch.stopPinsSearch();
			return new ArrayList<String>();
		}
		List<String> found = findPins(MxSystem.getMxMcu(), key);
		log.debug("Search of \"" + key + "\": " + found);
		// Red text when nothing matched.
		showFound(!found.isEmpty());
		if (found.isEmpty()) {
			// No match also stops the previous search, so old pins stop blinking.
			pinSearch.stopPinsSearch();
		} else {
			pinSearch.startPinsSearch(found);
		}
		return found;
	}

	/**
	 * Empties the text and stops the search.
	 */
	public void clear() {
		updating = true;
		try {
			// The listeners are muted here; search("") below then stops the search and restores
			// the colour.
			comboBox.setSelectedItem(null);
			comboBox.getEditor().setItem("");
		} finally {
			updating = false;
		}
		search("");
	}

	/**
	 * The items offered in the combo: outer pin names (and the pin names inside compound pins),
	 * mapped signal names, user labels and tags, each once, in natural order.
	 * @param mcu the MCU (an empty one when no project is open)
	 */
	@SuppressWarnings("unchecked")
	static List<String> getSearchableItems(Mcu mcu) {
		// A set keeps each item once, so a label equal to a pin name is listed once; the sort
		// below sets the final order.
		Set<String> items = new LinkedHashSet<String>();
		for (Pin pin : mcu.getOuterPins()) {
			addItem(items, pin.getName());
			if (pin instanceof CompoundPin) {
				for (Pin subPin : ((CompoundPin) pin).getListofPins()) {
					addItem(items, subPin.getName());
				}
			}
			for (String signal : getMappedSignalNames(pin)) {
				addItem(items, signal);
			}
			addItem(items, pin.getPinLabel());
			addItem(items, pin.getPinTag());
		}
		List<String> list = new ArrayList<String>(items);
		// Natural order puts PA2 before PA10.
		Collections.sort(list, new NaturalOrderComparator());
		return list;
	}

	/**
	 * The outer pins whose name (or the name of one of its single pins), mapped signal, user
	 * label or tag equals the key, case ignored.
	 * @param mcu the MCU (an empty one when no project is open: nothing is found)
	 * @param key the text searched, not empty
	 * @return outer pin names, in the MCU's order
	 */
	static List<String> findPins(Mcu mcu, String key) {
		List<String> found = new ArrayList<String>();
		// Trimmed here as well, so a caller passing " PA1" still matches.
		String k = key.trim();
		for (Pin pin : mcu.getOuterPins()) {
			// Sub-pin names and signals are only checked when the name, label and tag did not
			// match.
			boolean match = same(pin.getName(), k) || same(pin.getPinLabel(), k) || same(pin.getPinTag(), k);
			if (!match && pin instanceof CompoundPin) {
				for (Pin subPin : ((CompoundPin) pin).getListofPins()) {
					if (same(subPin.getName(), k)) {
						match = true;
						break;
					}
				}
			}
			if (!match) {
				for (String signal : getMappedSignalNames(pin)) {
					if (same(signal, k)) {
						match = true;
						break;
					}
				}
			}
			// Only outer names are returned, and each of them once.
			if (match && !found.contains(pin.getName()))
				found.add(pin.getName());
		}
		return found;
	}

	private static List<String> getMappedSignalNames(Pin pin) {
		List<String> names = new ArrayList<String>();
		for (Signal signal : pin.getMappedSignals()) {
			// A signal listed twice is kept once. getMappedSignal is added too, unless it is empty
			// or already listed.
			if (!names.contains(signal.getName()))
				names.add(signal.getName());
		}
		String mapped = pin.getMappedSignal();
		if (!mapped.isEmpty() && !names.contains(mapped))
			names.add(mapped);
		return names;
	}

	private static void addItem(Set<String> items, String item) {
		// Blank values are skipped and values are stored trimmed.
		if (!item.trim().isEmpty())
			items.add(item.trim());
	}

	private static boolean same(String s, String key) {
		// Only s is trimmed: key must come trimmed, which findPins ensures.
		return s.trim().equalsIgnoreCase(key);
	}

	/**
	 * An editable search combo. The arrow keys only move in its list; the item is taken on Enter
	 * or click.
	 */
	static JComboBox<String> newSearchCombo(String name, String prototype, int rows, String toolTip) {
		JComboBox<String> comboBox = new JComboBox<String>();
		comboBox.setName(name);
		comboBox.setEditable(true);
		// With this property, Swing's basic combo UI does not commit the item while the arrow keys
		// move in the list. An action event then comes only on Enter or a click.
		comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		comboBox.setPrototypeDisplayValue(prototype);
		comboBox.setMaximumRowCount(rows);
		comboBox.setToolTipText(toolTip);
		return comboBox;
	}

	/** The text in the editor of the combo, "" for none. */
	static String getText(JComboBox<String> comboBox) {
		return comboBox.getEditor().getItem().toString();
	}

	/** The text field that edits the combo. */
	static JTextField getEditorField(JComboBox<String> comboBox) {
		// The cast relies on the editor component being a JTextField, as it is for Swing's default
		// combo editor.
		return (JTextField) comboBox.getEditor().getEditorComponent();
	}

	/**
	 * Lets a search combo act once per Enter or click: Enter on a new text gives a selection
	 * change then an edit, two action events of the same time and text.
	 */
	static class EnterFilter {
		/**
		 * -1 and null match no real event, so the first event always passes.
		 */
		private long lastActionWhen = -1;
		private String lastActionText = null;

		/** False when the event repeats the last one let through (same time, same text). */
		boolean isNew(ActionEvent e, String text) {
			// A later Enter on the same text has a new time and searches again.
			if (e.getWhen() == lastActionWhen && text.equals(lastActionText))
				return false;
			lastActionWhen = e.getWhen();
			lastActionText = text;
			return true;
		}
	}

	/** Red text and a tool tip when nothing was found. */
	private void showFound(boolean found) {
		JTextField field = getEditorField(comboBox);
		field.setForeground(found ? normalForeground : Color.RED);
		field.setToolTipText(found ? ToolTips_FindCte : ToolTips_NotFoundCte);
	}

	/**
	 * Typing gives the text its normal colour back; erasing the whole text stops the search.
	 */
	private class EditorDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			changed(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changed(e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		private void changed(DocumentEvent e) {
			// Changes made by the code keep the colour and the search.
			if (updating)
				return;
			showFound(true);
			if (e.getDocument().getLength() == 0) {
				// Checked again later: replacing the text also empties it for a moment.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (getText(comboBox).trim().isEmpty())
							pinSearch.stopPinsSearch();
					}
				});
			}
		}
	}
}
