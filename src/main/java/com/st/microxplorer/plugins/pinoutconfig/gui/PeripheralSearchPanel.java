package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.util.NaturalOrderComparator;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

/**
 * Search box of the peripherals view: an editable combo that completes the IP names of the
 * current MCU (IP instances and third-party IPs) as they are typed. Enter, or a click on a name of
 * the list, asks the {@link PeripheralFindDoer} to open that IP; a name that is not found turns
 * red.
 */
public class PeripheralSearchPanel extends JPanel {

	static final Logger log = Logger.getLogger(PeripheralSearchPanel.class.getName());

	private static final long serialVersionUID = 1L;
	private static final String ToolTips_SearchCte = "Find a peripheral or middleware by name";
	private static final String ToolTips_NotFoundCte = "Not found";

	private final PeripheralFindDoer finder;
	private final JComboBox<String> comboBox;
	private final List<String> ipNames = new ArrayList<String>();
	private final Color normalForeground;
	/** true while the combo is changed by the code, so its events open nothing */
	private boolean updating = false;
	private final FindPanel.EnterFilter enterFilter = new FindPanel.EnterFilter();

	/**
	 * The list is empty until {@link #update()} is called with a project open.
	 * @param finder what opens the IP found
	 */
	public PeripheralSearchPanel(PeripheralFindDoer finder) {
		super(new BorderLayout());
		this.finder = finder;
		setName("PeripheralSearchPanel");

		// Prototype width of 10 characters; the list shows at most 12 rows.
		comboBox = FindPanel.newSearchCombo("PeripheralSearchCombo", "XXXXXXXXXX", 12, ToolTips_SearchCte);
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = FindPanel.getText(comboBox);
				// Same filtering as FindPanel: code-driven events and the duplicate Enter event
				// are dropped.
				if (!updating && enterFilter.isNew(e, text))
					search(text);
			}
		});
		comboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The IPs may have changed without update() being called.
				if (!updating && refreshNames())
					setListModel(FindPanel.getText(comboBox));
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		add(comboBox, BorderLayout.CENTER);

		JTextField field = FindPanel.getEditorField(comboBox);
		// Saved before any red is set, so showFound(true) restores it.
		normalForeground = field.getForeground();
		field.setToolTipText(ToolTips_SearchCte);
		field.getDocument().addDocumentListener(new CompletionListener());
	}

	/**
	 * Rebuilds the list of IP names from the current MCU: the IP instance names, then the
	 * third-party IPs. Empty when no project is open. The text typed is kept.
	 */
	public void update() {
		refreshNames();
		// A red "not found" state from the last search is cleared; the list is refilled without
		// popping it up.
		showFound(true);
		fillList(FindPanel.getText(comboBox), false);
	}

	/**
	 * Reads the IP names again from the current MCU.
	 * @return true if they changed
	 */
	private boolean refreshNames() {
		List<String> names = getIPNames(MxSystem.getMxMcu());
		// The names come sorted, so equals spots any added, removed or renamed IP.
		if (names.equals(ipNames))
			return false;
		ipNames.clear();
		ipNames.addAll(names);
		return true;
	}

	/**
	 * Opens the IP with this name (case is ignored when a known name matches).
	 * @param text the IP name
	 * @return true if the IP was found and opened
	 */
	public boolean search(String text) {
		String name = text.trim();
		if (name.isEmpty()) {
			showFound(true);
			return false;
		}
		// A known name in any case is replaced by its exact spelling, so "usart1" opens "USART1".
		// An unknown name is passed on trimmed, as typed.
		for (String ipName : ipNames) {
			if (ipName.equalsIgnoreCase(name)) {
				name = ipName;
				break;
			}
		}
		boolean found = finder.openIPNode(name);
		log.debug("Peripheral search of \"" + name + "\": " + (found ? "found" : "not found"));
		showFound(found);
		return found;
	}

	/**
	 * The names offered: the instance names of the MCU's IPs and its third-party IPs, each once,
	 * in natural order.
	 * @param mcu the MCU (an empty one when no project is open)
	 */
	@SuppressWarnings("unchecked")
	static List<String> getIPNames(Mcu mcu) {
		List<String> names = new ArrayList<String>();
		for (IP ip : mcu.getListOfIP()) {
			String name = ip.getInstanceName();
			// Blank and repeated names are skipped, so a name that is both an instance and a
			// third-party IP is listed once.
			if (!name.isEmpty() && !names.contains(name))
				names.add(name);
		}
		for (String name : mcu.getAllThirdPartyIp()) {
			if (!name.isEmpty() && !names.contains(name))
				names.add(name);
		}
		Collections.sort(names, new NaturalOrderComparator());
		return names;
	}

	/**
	 * Puts in the list the names that contain the text (all of them for an empty text), keeping
	 * the text in the editor, and shows the list while the user types.
	 */
	private void fillList(String text, boolean showList) {
		// Flag held across the whole refill so model and popup events open nothing.
		updating = true;
		try {
			setListModel(text);
			ComboBoxModel<String> model = comboBox.getModel();
			// True when the list holds only the typed name, in any case: "spi1" leaving just
			// "SPI1" pops no list.
			boolean onlyItself = model.getSize() == 1 && model.getElementAt(0).equalsIgnoreCase(text.trim());
			// Hidden first so a list that became empty or needless does not stay open.
			if (comboBox.isPopupVisible())
				comboBox.setPopupVisible(false);
			// The list only pops while the user types a non-blank text and the combo is on screen.
			if (showList && !text.trim().isEmpty() && model.getSize() > 0 && !onlyItself && comboBox.isShowing()) {
				comboBox.setPopupVisible(true);
			}
		} finally {
			updating = false;
		}
	}

	/** A new list of the names that contain the text; the editor keeps the text. */
	private void setListModel(String text) {
		// Case-insensitive substring match: "art" keeps "USART1".
		String key = text.trim().toLowerCase();
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (String name : ipNames) {
			if (key.isEmpty() || name.toLowerCase().contains(key))
				model.addElement(name);
		}
		// The previous value is restored rather than false, so a call from fillList keeps its flag
		// set.
		boolean wasUpdating = updating;
		updating = true;
		try {
			// Empty text selects no item; otherwise the model selects the typed text, even when it
			// is not in the list.
			model.setSelectedItem(text.isEmpty() ? null : text);
			comboBox.setModel(model);
			comboBox.getEditor().setItem(text);
		} finally {
			updating = wasUpdating;
		}
	}

	/** Red text and a tool tip when the name was not found. */
	private void showFound(boolean found) {
		JTextField field = FindPanel.getEditorField(comboBox);
		field.setForeground(found ? normalForeground : Color.RED);
		field.setToolTipText(found ? ToolTips_SearchCte : ToolTips_NotFoundCte);
	}

	/**
	 * Typing gives the text its normal colour back and narrows the list to the names that
	 * contain it. The list is changed later, outside the document notification.
	 */
	private class CompletionListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		private void changed() {
			if (updating)
				return;
			showFound(true);
			// Deferred because the refill resets the editor text, and Swing refuses to change a
			// document during its own notification.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Focus tells typing apart from other text changes; only typing pops the list.
					boolean typing = FindPanel.getEditorField(comboBox).isFocusOwner();
					refreshNames();
					fillList(FindPanel.getText(comboBox), typing);
				}
			});
		}
	}
}
