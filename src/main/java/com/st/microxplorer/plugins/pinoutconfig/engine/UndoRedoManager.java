package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.stobjects.STCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * This class is responsible to handle redo/undo list
 */
@SuppressWarnings("nls")
public class UndoRedoManager implements PropertyChangeListener
{
	/** store configurationdata */
	private List<Object> listOfConfig = null;
	/** store like curSelectedIP */
	private List<String> listOfIPName = null;
	/** index representing the current configuration among the configuration list */
	private int currentConfig = -1;
	/**
	 * Index into listOfIPName, moved on its own so that an undo or redo can switch the IP view
	 * without changing the configuration.
	 */
	private int currentIPNameListIdx = -1;
	/** maximum count of stored schemes */
	private int maxConfig = -2;
	/** set to true when a new configuration can be stored */
	private boolean recording = true;

	/** Menu item to execute "Undo" action */
	private JMenuItem m_clUndoMenu;
	/** Menu item to execute "Redo" action */
	private JMenuItem m_clRedoMenu;
	/** Button to execute "Undo" action */
	private JButton m_clUndoButton;
	/** Button to execute "Redo" action */
	private JButton m_clRedoButton;

	/** MCU to get and restore configuration */
	protected Mcu mcu;

	/**
	 * The string "null" is the marker for "no IP selected".
	 */
	private static String dontcare = "null";
	// keep in UndoRedoManager a view of current IP in Peripherals
	protected String curSelectedIPName = dontcare;


	/**
	 * Constructor.
	 */
	public UndoRedoManager() {
		listOfConfig = new ArrayList<Object>();
		listOfIPName = new ArrayList<String>();

		// Registering in the constructor means every instance reacts to project and MCU events.
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	/**
	 * Defines which item of menu manage undo/redo actions.
	 *
	 * @param undoMenu
	 *        item for undo action
	 * @param redoMenu
	 *        item for redo action
	 */
	public void setUndoRedoMenus(JMenuItem undoMenu, JMenuItem redoMenu) {
		this.m_clUndoMenu = undoMenu;
		this.m_clRedoMenu = redoMenu;
		this.m_clUndoMenu.addActionListener(clUndoListener);
		this.m_clRedoMenu.addActionListener(clRedoListener);
	}

	/**
	 * Defines which button manage undo/redo actions.
	 *
	 * @param undoButton
	 *        item for undo action
	 * @param redoButton
	 *        item for redo action
	 */
	public void setUndoRedoButtons(JButton undoButton, JButton redoButton) {
		this.m_clUndoButton = undoButton;
		this.m_clRedoButton = redoButton;
		this.m_clUndoButton.addActionListener(clUndoListener);
		this.m_clRedoButton.addActionListener(clRedoListener);
	}

	/**
	 * Interrupts all saved configurations and resets the undo/redo feature.
	 */
	public void clear() {
		listOfConfig.clear();
		listOfIPName.clear();
		currentConfig = -1;
		currentIPNameListIdx = -1;
		checkUndoRedoActions();
	}

	/**
	 * Defines the maximum count of stored
	 * configurations.
	 *
	 * @param maxCount
	 *        configurations count
	 */
	public void setUndoLimit(int maxCount) {
		this.maxConfig = maxCount;
	}

	/**
	 * Starts a new feature undo/redo session and adds a fist
	 * configuration.
	 */
	public void startSession() {
		listOfConfig.clear();
		listOfIPName.clear();
		// This first snapshot is the baseline. Undo needs currentConfig > 0, so the baseline
		// itself can never be undone.
		add();
		checkUndoRedoActions();
	}

	/**
	 * Makes an undo action.
	 */
	public void undo() {
		// This runs later on the Swing event thread, so availability is checked again when it
		// runs.
		SwingUtilities.invokeLater(new Runnable () {
			public void run() {
				if (isUndoAvailable()) {
					if (MainPanel.IsUsedInEclipse()) {
						STCursor.startWaitCursor((JApplet) MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
					} else {
						STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
					}

					String IPName = listOfIPName.get(currentIPNameListIdx);
					// if IPname is different from current, change IP
					if (!curSelectedIPName.equals(IPName) && !IPName.equals(dontcare)) {
						MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", IPName, "never mind");
						curSelectedIPName = IPName;
					} else {
						currentConfig--;
						MxSystem.getMxMcu().restoreConfiguration(listOfConfig.get(currentConfig));
						currentIPNameListIdx--;
					}
					if (MainPanel.IsUsedInEclipse()) {
						STCursor.stopWaitCursor((JApplet) MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
					} else {
						STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
					}
				}
				checkUndoRedoActions();
			}
		});
	}

	/**
	 * Makes a redo action.
	 */
	public void redo() {

		SwingUtilities.invokeLater(new Runnable () {
			public void run() {
				if (isRedoAvailable()) {
					if (MainPanel.IsUsedInEclipse()) {
						STCursor.startWaitCursor((JApplet) MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
					} else {
						STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
					}
					// The index is advanced first to peek at the next IP. It is stepped back when
					// only the view switches, so the following redo restores.
					currentIPNameListIdx++;
					String IPName = listOfIPName.get(currentIPNameListIdx);
					// if IPname is different from current, change IP
					if (!curSelectedIPName.equals(IPName) && !IPName.equals(dontcare)) {
						MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", IPName, "never mind");
						curSelectedIPName = IPName;
						currentIPNameListIdx--;
					} else {
						currentConfig++;
						MxSystem.getMxMcu().restoreConfiguration(listOfConfig.get(currentConfig));
					}
					if (MainPanel.IsUsedInEclipse()) {
						STCursor.stopWaitCursor((JApplet) MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
					} else {
						STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
					}
				}
				checkUndoRedoActions();
			}
		});
	}

	/**
	 * Updates the current configuration
	 */
	public void update() {
		if (currentConfig >= 0) {
			MxSystem.getMxMcu().updateConfiguration(listOfConfig.get(currentConfig));
		}
	}

	/**
	 * Adds the current configuration to the undo/redo stack.
	 */
	public void add() {

		if (!recording) {
			return;
		}

		// Adding after an undo drops every snapshot beyond the current one.
		if (currentConfig < (listOfConfig.size() - 1)) {
			for (int index = (listOfConfig.size() - 1); index > currentConfig; index--) {
				listOfConfig.remove(index);
				// do not remove item on  listOfIPName as a mandatory
				// one has been added on last config
			}
		}
		int lastIdx = listOfIPName.size() -1;
		if (currentIPNameListIdx < lastIdx) {
			listOfIPName.subList(currentIPNameListIdx + 1, lastIdx + 1).clear();
		}

		// When full, the oldest snapshot is dropped, so a limit of 20 keeps 21 entries.
		if (listOfConfig.size() == (maxConfig + 1)) {
			listOfConfig.remove(0);
			listOfIPName.remove(0);
		}

		listOfConfig.add(MxSystem.getMxMcu().storeConfiguration());
		// Each snapshot is paired with the IP selected when it was taken.
		listOfIPName.add(curSelectedIPName);
		currentConfig = listOfConfig.size() - 1;
		currentIPNameListIdx = listOfIPName.size() - 1;
	}

	/** Indicates if a redo option is available */
	public boolean isRedoAvailable() {
		return (listOfConfig.size() > 0) && (currentConfig < (listOfConfig.size() - 1));
	}

	/** Indicates if an undo option is available */
	public boolean isUndoAvailable() {
		return currentConfig > 0;
	}

	/**
	 * Defines the recording state.
	 *
	 * @param set
	 *        true if the recording is enabled
	 */
	public void setRecordingState(boolean set) {
		this.recording = set;
	}

	/**
	 * Handles the property changes.
	 *
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from the MCU or the system are handled.
		if ((evt.getSource() instanceof Mcu) || (evt.getSource() instanceof MxSystem)) {

			if (evt.getPropertyName().equals("EventMxSystemChangeProject")) {
				clear();

				startSession();
				mcu = MxSystem.getMxMcu();
			}

			if (evt.getPropertyName().equals("EventMxSystemCloseProject")) {
				clear();
				checkUndoRedoActions();
			}

			if (evt.getPropertyName().equals("EventMcuContextChange") || evt.getPropertyName().equals("EventMcuChangePinContext")) {
				add();
				checkUndoRedoActions();
			}

			if (evt.getPropertyName().equals("EventMcuChangeMode") || evt.getPropertyName().equals("EventMcuChangePin")
				|| evt.getPropertyName().equals("EventMcuStackPin") || evt.getPropertyName().equals("EventMcuLockPin")) {
				Object newValue = evt.getNewValue();
				String ipName = dontcare;
				// keep in lisOfConfig the selected IP as current
				if (newValue instanceof Mode) {
					ipName = ((Mode) newValue).getIPInstance();
				} else if (newValue instanceof Signal) {
					ipName = ((Signal) newValue).getIpName();
				} else if (newValue instanceof String) { // case signal modification
					ipName = (String) newValue;
				}
				// The IP name is kept only when the MCU knows that IP. Otherwise the previous
				// selection stays.
				if (MxSystem.getMxMcu().getIP(ipName) != null ) { // IP might be null in case of signal to be remap
					curSelectedIPName = ipName;
				}

				add();
				checkUndoRedoActions();
			}
			if (evt.getPropertyName().equals("EventMcuDisableAllPeripherals")
					|| evt.getPropertyName().equals("EventMcuChangeKeepUser")
					|| evt.getPropertyName().equals("EventMxSystemImportProject")) {
				// no IP selected
				curSelectedIPName = dontcare;
				add();
				checkUndoRedoActions();
			}

			// Label and pin configuration edits overwrite the current snapshot instead of adding
			// an undo step.
			if (evt.getPropertyName().equals("EventMcuSetPinLabel")) {
				update();
			}

			if (evt.getPropertyName().equals("EventMcuConfiguredPin")) {

				update();
			}
			if (evt.getPropertyName().equals("EventGuiIPSelected")) {
				// The selected IP name travels in the old value of this event.
				curSelectedIPName = (String)evt.getOldValue();
			}
			if (evt.getPropertyName().equals("EventMcuRestorePinOut")) {
				// After a restore, the GUI is told which IP to show.
				MxSystem.getMxSystem().firePropertyChange("EventGuiUndoRedo", curSelectedIPName, "never mind");
			}
		}
	// end of propertyChange
	}

	/**
	 * Sets the the undo/redo buttons state.
	 */
	private void checkUndoRedoActions() {

		if (m_clUndoMenu != null) {
			m_clUndoMenu.setEnabled(isUndoAvailable());
		}
		if (m_clUndoButton != null) {
			m_clUndoButton.setEnabled(isUndoAvailable());
		}
		if (m_clRedoMenu != null) {
			m_clRedoMenu.setEnabled(isRedoAvailable());
		}
		if (m_clRedoButton != null) {
			m_clRedoButton.setEnabled(isRedoAvailable());
		}
	}

	// LISTENERS
	/**
	 * Action for undo
	 */
	private ActionListener clUndoListener = new ActionListener() {

		public void actionPerformed(ActionEvent clActionEvent) {
			undo();
		}
	};

	/**
	 * Action for redo
	 */
	private ActionListener clRedoListener = new ActionListener() {

		public void actionPerformed(ActionEvent clActionEvent) {
			redo();
		}
	};

// end of UndoRedoManager
}
