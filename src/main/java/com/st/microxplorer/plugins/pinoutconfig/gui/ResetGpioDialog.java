package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.util.NaturalOrderComparator;
import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Dialog that resets part or all of the used GPIO pins at the same time, optionally only those
 * in one GPIO mode. The pins are taken in natural pin order (PA2 before PA10).
 */
public class ResetGpioDialog extends JDialog {

	static final Logger log = Logger.getLogger(ResetGpioDialog.class.getName());

	private static final long serialVersionUID = 1L;

	/** Filter value that takes the used GPIOs of every mode. */
	public static final String ALL_MODES = "All";
	/** The filters offered: all modes, then each GPIO mode. */
	public static final String[] GPIO_FILTERS = { ALL_MODES, "GPIO_Input", "GPIO_Output", "GPIO_Analog" };

	private JSpinner countSpinner;
	private SpinnerNumberModel countModel;
	private JComboBox<String> modeCombo;
	private JLabel availableLabel;
	private JLabel messageLabel;
	private JButton okButton;
	private JButton cancelButton;

	public ResetGpioDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("Reset used GPIOs");
		initComponents();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		fields.add(new JLabel("GPIO mode:"), c);
		modeCombo = new JComboBox<String>(GPIO_FILTERS);
		modeCombo.setName("GpioMode");
		modeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateCount();
			}
		});
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(modeCombo, c);

		availableLabel = new JLabel();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		fields.add(availableLabel, c);
		countModel = new SpinnerNumberModel(0, 0, 0, 1);
		countSpinner = new JSpinner(countModel);
		countSpinner.setName("GpioCount");
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(countSpinner, c);

		messageLabel = new JLabel(" ");
		messageLabel.setForeground(Color.RED);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		fields.add(messageLabel, c);

		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OKButtonActionPerformed();
			}
		});
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		getRootPane().setDefaultButton(okButton);
		updateCount();
		pack();
	}

	/**
	 * The spinner offers up to the number of used GPIOs in the chosen mode, all of them by
	 * default.
	 */
	private void updateCount() {
		Mcu mcu = MxSystem.getMxMcu();
		String filter = (String) modeCombo.getSelectedItem();
		int used = mcu == null ? 0 : getUsedGpioPins(mcu, filter).size();
		availableLabel.setText("Number of used GPIOs to reset (" + used + " used):");
		countModel.setMaximum(used);
		countModel.setValue(used);
		okButton.setEnabled(used > 0);
	}

	private void OKButtonActionPerformed() {
		int count = ((Number) countSpinner.getValue()).intValue();
		if (apply(count, (String) modeCombo.getSelectedItem()))
			dispose();
	}

	/**
	 * Resets the first count used GPIO pins (natural pin order) in the given mode, or in any mode
	 * for "All". A count above the number of used GPIOs, or an unknown filter, is refused: the
	 * dialog shows why and nothing changes. When fewer pins are in the mode, all of them are
	 * reset.
	 * @param count how many pins to reset
	 * @param gpioModeOrAll "All", GPIO_Input, GPIO_Output or GPIO_Analog
	 * @return true if the request was carried out
	 */
	public boolean apply(int count, String gpioModeOrAll) {
		Mcu mcu = MxSystem.getMxMcu();
		if (mcu == null) {
			showMessage("No project is open.");
			return false;
		}
		boolean knownFilter = false;
		for (String filter : GPIO_FILTERS) {
			knownFilter |= filter.equals(gpioModeOrAll);
		}
		if (!knownFilter) {
			showMessage("Unknown GPIO mode: " + gpioModeOrAll);
			return false;
		}
		int used = mcu.getUsedGPIO();
		if (count < 0 || count > used) {
			showMessage("Choose between 0 and " + used + " GPIOs.");
			return false;
		}
		int done = 0;
		MxSystem.getMxSystem().refreshing(true);
		try {
			for (Pin pin : getUsedGpioPins(mcu, gpioModeOrAll)) {
				if (done >= count)
					break;
				pin.unsetSignalApiGPin(pin.getName());
				if (!pin.isMappedWithGPIO())
					done++;
				else
					log.warn("Pin " + pin.getName() + " kept its GPIO mode");
			}
		} finally {
			MxSystem.getMxSystem().refreshing(false);
		}
		log.info(done + " used GPIO(s) reset (" + gpioModeOrAll + ")");
		showMessage(" ");
		return true;
	}

	/**
	 * The pins (not reserved) mapped with a GPIO mode, that mode only unless the filter is "All",
	 * in natural pin order. The pads of a compound pin count as pins.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static List<Pin> getUsedGpioPins(Mcu mcu, String gpioModeOrAll) {
		List<Pin> physicalPins = new ArrayList<Pin>();
		for (Pin pin : mcu.getPins()) {
			if (pin instanceof CompoundPin)
				physicalPins.addAll(((CompoundPin) pin).getListofPins());
			else
				physicalPins.add(pin);
		}
		List<Pin> pins = new ArrayList<Pin>();
		for (Pin pin : physicalPins) {
			if (!pin.isMappedWithGPIO() || pin.isReservedPin())
				continue;
			if (ALL_MODES.equals(gpioModeOrAll) || gpioModeOrAll == null
					|| gpioModeOrAll.equals(pin.getGPIOMode()))
				pins.add(pin);
		}
		final Comparator naturalOrder = new NaturalOrderComparator();
		Collections.sort(pins, new Comparator<Pin>() {
			@Override
			public int compare(Pin p1, Pin p2) {
				return naturalOrder.compare(p1.getName(), p2.getName());
			}
		});
		return pins;
	}

	private void showMessage(String message) {
		messageLabel.setText(message);
		if (!message.trim().isEmpty())
			log.info(message);
	}
}
