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
 * Dialog that sets part or all of the unused GPIO pins at the same time, in one GPIO mode. The
 * pins are taken in natural pin order (PA2 before PA10).
 */
public class SetGpioDialog extends JDialog {

	static final Logger log = Logger.getLogger(SetGpioDialog.class.getName());

	private static final long serialVersionUID = 1L;

	/** The GPIO modes a free pin can be set to. */
	public static final String[] GPIO_MODES = { "GPIO_Input", "GPIO_Output", "GPIO_Analog" };

	private JSpinner countSpinner;
	private JComboBox<String> modeCombo;
	private JLabel messageLabel;
	private JButton okButton;
	private JButton cancelButton;

	public SetGpioDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("Set unused GPIOs");
		initComponents();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Mcu mcu = MxSystem.getMxMcu();
		int free = mcu == null ? 0 : mcu.getFreeGPIO();

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		fields.add(new JLabel("Number of unused GPIOs to set (" + free + " unused):"), c);
		countSpinner = new JSpinner(new SpinnerNumberModel(free, 0, free, 1));
		countSpinner.setName("GpioCount");
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(countSpinner, c);

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		fields.add(new JLabel("GPIO mode:"), c);
		modeCombo = new JComboBox<String>(GPIO_MODES);
		modeCombo.setName("GpioMode");
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(modeCombo, c);

		messageLabel = new JLabel(" ");
		messageLabel.setForeground(Color.RED);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		fields.add(messageLabel, c);

		okButton = new JButton("OK");
		okButton.setEnabled(free > 0);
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
		pack();
	}

	private void OKButtonActionPerformed() {
		int count = ((Number) countSpinner.getValue()).intValue();
		if (apply(count, (String) modeCombo.getSelectedItem()))
			dispose();
	}

	/**
	 * Sets the first count unused GPIO pins (natural pin order) to the GPIO mode. A count above
	 * the number of unused GPIOs, or an unknown mode, is refused: the dialog shows why and nothing
	 * changes.
	 * @param count how many pins to set
	 * @param gpioMode GPIO_Input, GPIO_Output or GPIO_Analog
	 * @return true if the request was carried out
	 */
	public boolean apply(int count, String gpioMode) {
		Mcu mcu = MxSystem.getMxMcu();
		if (mcu == null) {
			showMessage("No project is open.");
			return false;
		}
		boolean knownMode = false;
		for (String mode : GPIO_MODES) {
			knownMode |= mode.equals(gpioMode);
		}
		if (!knownMode) {
			showMessage("Unknown GPIO mode: " + gpioMode);
			return false;
		}
		int free = mcu.getFreeGPIO();
		if (count < 0 || count > free) {
			showMessage("Choose between 0 and " + free + " GPIOs.");
			return false;
		}
		int done = 0;
		MxSystem.getMxSystem().refreshing(true);
		try {
			for (Pin pin : getFreeGpioPins(mcu, gpioMode)) {
				if (done >= count)
					break;
				pin.setSignal(gpioMode);
				if (!pin.isFree())
					done++;
				else
					log.warn("Pin " + pin.getName() + " refused " + gpioMode);
			}
		} finally {
			MxSystem.getMxSystem().refreshing(false);
		}
		log.info(done + " unused GPIO(s) set to " + gpioMode);
		showMessage(" ");
		return true;
	}

	/**
	 * The free GPIO pins (not reserved) that offer the GPIO mode, in natural pin order. The pads
	 * of a compound pin count as pins; in standard usage mode a compound pin carries one signal
	 * only, so it gives at most one pad, and none once it is used.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static List<Pin> getFreeGpioPins(Mcu mcu, String gpioMode) {
		List<Pin> pins = new ArrayList<Pin>();
		for (Pin pin : mcu.getPins()) {
			if (pin instanceof CompoundPin) {
				CompoundPin compound = (CompoundPin) pin;
				boolean standard = compound.getUsageMode();
				if (standard && !compound.isFree())
					continue;
				for (Pin pad : compound.getListofPins()) {
					if (isFreeGpio(pad, gpioMode)) {
						pins.add(pad);
						if (standard)
							break;
					}
				}
			} else if (isFreeGpio(pin, gpioMode)) {
				pins.add(pin);
			}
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

	private static boolean isFreeGpio(Pin pin, String gpioMode) {
		if (!pin.isFree() || pin.isReservedPin())
			return false;
		List<String> signals = pin.getSignalsMap().get(pin.getName());
		return signals != null && signals.contains(gpioMode);
	}

	private void showMessage(String message) {
		messageLabel.setText(message);
		if (!message.trim().isEmpty())
			log.info(message);
	}
}
