package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Dialog listing the MCUs of the database whose pinout is compatible with the current project:
 * same package, and every signal mapped on the current MCU is offered by the candidate on the pin
 * at the same position (or, failing a position, of the same name). What is compared is written
 * as plain files into the temporary directory given. The constructor shows the dialog.
 */
public class PinoutCompatibleDialog extends JDialog {

	static final Logger log = Logger.getLogger(PinoutCompatibleDialog.class.getName());

	private static final long serialVersionUID = 1L;

	/** File of the temporary directory holding the current pinout. */
	public static final String CURRENT_PINOUT_FILE = "current_pinout.txt";
	/** File of the temporary directory holding the compatible MCU names. */
	public static final String COMPATIBLE_MCUS_FILE = "compatible_mcus.txt";

	/**
	 * Compares the current MCU with the database, writes the comparison into tempDir, then shows
	 * the result.
	 * @param parent the host panel (its frame owns the dialog)
	 * @param modal whether the dialog blocks its owner
	 * @param tempDir directory for the comparison files, created if missing
	 */
	public PinoutCompatibleDialog(IPluginMainPanel parent, boolean modal, String tempDir) {
		// The host panel's frame owns the dialog and blocks when modal.
		super(parent.getFrame(), modal);
		setTitle("Pinout compatible MCUs");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		Mcu current = MxSystem.getMxMcu();
		List<String> compatibleMcus = new ArrayList<String>();
		String header;
		// An empty MCU name means no project: the database is not scanned and no file is written.
		if (current.getName().isEmpty()) {
			header = "No project is open.";
		} else {
			// The finally restores the cursor even if the scan throws.
			getOwner().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				compatibleMcus = findCompatibleMcus(current);
			} finally {
				getOwner().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			// Files are written even when no MCU is compatible.
			writeFiles(current, compatibleMcus, tempDir);
			header = compatibleMcus.size() + " MCU(s) pinout compatible with " + current.getName()
					+ " (" + current.getPackage() + "):";
		}

		initComponents(header, compatibleMcus);
		setLocationRelativeTo(getOwner());
		// Shown from the constructor: for a modal dialog the constructor returns only after the
		// dialog closes.
		setVisible(true);
	}

	private void initComponents(String header, List<String> compatibleMcus) {
		JLabel headerLabel = new JLabel(header);
		headerLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));

		JList<String> mcuList = new JList<String>(compatibleMcus.toArray(new String[compatibleMcus.size()]));
		mcuList.setName("CompatibleMcusList");
		mcuList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mcuList.setVisibleRowCount(12);
		STScrollPane scrollPane = new STScrollPane();
		scrollPane.setViewportView(mcuList);
		scrollPane.setPreferredSize(new Dimension(320, 220));

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(headerLabel, BorderLayout.PAGE_START);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		// Enter closes the dialog.
		getRootPane().setDefaultButton(closeButton);
		pack();
	}

	/**
	 * The names of the database MCUs, other than the current one, whose pinout is compatible with
	 * it (see {@link #isPinoutCompatible(Mcu, Mcu)}), in database order.
	 * @param current the MCU of the project
	 */
	public static List<String> findCompatibleMcus(Mcu current) {
		List<String> compatible = new ArrayList<String>();
		for (String name : Mcu.getDatabaseMcuNames()) {
			// The current MCU is skipped by exact name.
			if (name.equals(current.getName()))
				continue;
			Mcu candidate;
			try {
				candidate = Mcu.load(name);
			} catch (RuntimeException ex) {
				log.warn("Can not read MCU " + name + " from the database", ex);
				continue;
			}
			if (isPinoutCompatible(current, candidate))
				compatible.add(name);
		}
		return compatible;
	}

	/**
	 * True when the candidate has the same package as the current MCU and offers, for every pin
	 * mapped on the current MCU, all its mapped signals on the pin at the same position (the pin
	 * of the same name when the position is not found).
	 */
	public static boolean isPinoutCompatible(Mcu current, Mcu candidate) {
		// Different packages never match, whatever the signals.
		if (!current.getPackage().equals(candidate.getPackage()))
			return false;
		Map<String, Pin> candidatePinsByPosition = new HashMap<String, Pin>();
		for (Pin pin : candidate.getOuterPins()) {
			// Pins without a position are only reachable by name. Of two pins with the same
			// position, the last one wins.
			if (!pin.getPosition().isEmpty())
				candidatePinsByPosition.put(pin.getPosition(), pin);
		}
		for (Pin pin : current.getOuterPins()) {
			List<String> signals = getMappedSignalNames(pin);
			// Unmapped pins impose nothing, so a project with no mapped signal is compatible with
			// every MCU in its package.
			if (signals.isEmpty())
				continue;
			Pin candidatePin = candidatePinsByPosition.get(pin.getPosition());
			if (candidatePin == null)
				candidatePin = candidate.getPin(pin.getName());
			if (candidatePin == null)
				return false;
			List<String> offered = getOfferedSignals(candidatePin);
			for (String signal : signals) {
				// Every mapped signal must be offered. One mapped signal the candidate pin lacks
				// rejects the whole MCU.
				if (!offered.contains(signal))
					return false;
			}
		}
		return true;
	}

	/** The signals mapped on a pin (on any of its single pins for a compound pin). */
	static List<String> getMappedSignalNames(Pin pin) {
		List<String> names = new ArrayList<String>();
		for (Signal signal : pin.getMappedSignals()) {
			if (!names.contains(signal.getName()))
				names.add(signal.getName());
		}
		String mapped = pin.getMappedSignal();
		// getMappedSignal counts only when no Signal object is mapped.
		if (names.isEmpty() && !mapped.isEmpty())
			names.add(mapped);
		return names;
	}

	/** All the signals a pin can take, over its single pins. */
	static List<String> getOfferedSignals(Pin pin) {
		List<String> offered = new ArrayList<String>();
		// The lists of all single pins are joined; duplicates stay, since only contains is used.
		for (List<String> signals : pin.getSignalsMap().values()) {
			offered.addAll(signals);
		}
		return offered;
	}

	/**
	 * Writes the current pinout and the compatible MCU names as plain files directly in tempDir
	 * (no sub-folder, since the plug-in deletes only the files of that directory on exit).
	 */
	static void writeFiles(Mcu current, List<String> compatibleMcus, String tempDir) {
		File dir = new File(tempDir);
		// An existing directory is reused, a missing one is created with its parents. On failure
		// the error is logged and no file is written.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			log.error("Can not create the directory " + tempDir);
			return;
		}
		List<String> pinout = new ArrayList<String>();
		pinout.add("MCU\t" + current.getName());
		pinout.add("Package\t" + current.getPackage());
		// Tab-separated rows follow, for example "position<TAB>name<TAB>SIG1 SIG2", with the
		// signals separated by spaces.
		pinout.add("Position\tPin\tSignals");
		for (Pin pin : current.getOuterPins()) {
			List<String> signals = getMappedSignalNames(pin);
			if (signals.isEmpty())
				continue;
			StringBuilder line = new StringBuilder();
			line.append(pin.getPosition()).append('\t').append(pin.getName()).append('\t');
			for (int i = 0; i < signals.size(); i++) {
				if (i > 0)
					line.append(' ');
				line.append(signals.get(i));
			}
			pinout.add(line.toString());
		}
		try {
			// Each list element becomes one UTF-8 line, and existing files are overwritten. A
			// failure on the first file skips the second.
			Files.write(new File(dir, CURRENT_PINOUT_FILE).toPath(), pinout, StandardCharsets.UTF_8);
			Files.write(new File(dir, COMPATIBLE_MCUS_FILE).toPath(), compatibleMcus, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			log.error("Can not write the comparison files into " + tempDir, ex);
		}
	}
}
