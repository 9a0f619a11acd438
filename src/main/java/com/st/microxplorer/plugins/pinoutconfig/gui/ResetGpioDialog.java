package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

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

	public ResetGpioDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("Reset used GPIOs");
		initComponents();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		modeCombo = new JComboBox<String>(GPIO_FILTERS);
		modeCombo.setName("GpioMode");
		modeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateCount();
			}
		});
		availableLabel = new JLabel();
		// Minimum 0, step 1, no maximum: a count that is too high is refused in apply.
		countModel = new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1));
		countSpinner = new JSpinner(countModel);
		countSpinner.setName("GpioCount");
		messageLabel = new JLabel(" ");
		JPanel fields = SetGpioDialog.fieldsPanel(new JLabel("GPIO mode:"), modeCombo, availableLabel, countSpinner,
				messageLabel);
		okButton = SetGpioDialog.layOut(this, fields, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OKButtonActionPerformed();
			}
		});
		// Runs after layOut has created okButton, which it enables or disables.
		updateCount();
		pack();
	}

	/** The spinner offers all the used GPIOs in the chosen mode by default. */
	private void updateCount() {
		String filter = (String) modeCombo.getSelectedItem();
		int used = getUsedGpioPins(MxSystem.getMxMcu(), filter).size();
		availableLabel.setText("Number of used GPIOs to reset (" + used + " used):");
		// By default the count is every used GPIO in the chosen mode; with none, OK is disabled.
		countModel.setValue(used);
		okButton.setEnabled(used > 0);
	}

	private void OKButtonActionPerformed() {
		// The dialog closes only when the request was accepted; a refusal keeps it open with its
		// message.
		if (apply(SetGpioDialog.typedCount(countSpinner), (String) modeCombo.getSelectedItem()))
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
		String refusal = SetGpioDialog.refusal(GPIO_FILTERS, gpioModeOrAll, count, mcu.getUsedGPIO());
		// A refusal changes nothing and is shown in the dialog.
		if (refusal != null) {
			messageLabel.setText(refusal);
			log.info(refusal);
			return false;
		}
		int done = 0;
		// The finally turns refreshing off even if resetting a pin throws.
		MxSystem.getMxSystem().refreshing(true);
		try {
			for (Pin pin : getUsedGpioPins(mcu, gpioModeOrAll)) {
				// Only pins that really lost their GPIO mode count. With count 2 and a first pin
				// that keeps its mode, a third pin is tried.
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
		// A blank space rather than "" keeps the label's height while clearing an earlier refusal.
		messageLabel.setText(" ");
		return true;
	}

	/**
	 * The pins (not reserved) mapped with a GPIO mode, that mode only unless the filter is "All",
	 * in natural pin order. The pads of a compound pin count as pins.
	 */
	static List<Pin> getUsedGpioPins(Mcu mcu, String gpioModeOrAll) {
		List<Pin> physicalPins = new ArrayList<Pin>();
		// The pads of a compound pin replace the compound pin itself.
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
			// The mode must equal getGPIOMode() exactly; "All" takes every mode.
			if (ALL_MODES.equals(gpioModeOrAll) || gpioModeOrAll.equals(pin.getGPIOMode()))
				pins.add(pin);
		}
		// A fixed natural order makes "the first count pins" predictable.
		SetGpioDialog.sortByName(pins);
		return pins;
	}
}
