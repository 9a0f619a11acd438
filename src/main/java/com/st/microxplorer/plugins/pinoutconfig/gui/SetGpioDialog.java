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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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

	public SetGpioDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("Set unused GPIOs");
		initComponents();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Read once for the label and the spinner's start value. apply reads the count again, so
		// the pin state at OK decides.
		int free = MxSystem.getMxMcu().getFreeGPIO();

		// The spinner has no maximum, so a count above the free pins reaches apply. It is refused
		// there with a message instead of being clamped by the spinner.
		countSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(free), Integer.valueOf(0), null, Integer.valueOf(1)));
		countSpinner.setName("GpioCount");
		modeCombo = new JComboBox<String>(GPIO_MODES);
		modeCombo.setName("GpioMode");
		// A single space gives the label a line's height at pack(), so a message shown later fits
		// without the dialog growing.
		messageLabel = new JLabel(" ");
		JPanel fields = fieldsPanel(new JLabel("Number of unused GPIOs to set (" + free + " unused):"), countSpinner,
				new JLabel("GPIO mode:"), modeCombo, messageLabel);
		JButton okButton = layOut(this, fields, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OKButtonActionPerformed();
			}
		});
		// With no free pin OK stays disabled; Cancel still closes.
		okButton.setEnabled(free > 0);
		// Packed only after all rows and buttons are added, so the dialog takes their preferred
		// size.
		pack();
	}

	/**
	 * The fields of a GPIO dialog: two rows of a label and its field, then the message line (in
	 * red) across both columns.
	 */
	static JPanel fieldsPanel(JLabel label1, JComponent field1, JLabel label2, JComponent field2, JLabel messageLabel) {
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		fields.add(label1, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(field1, c);

		c.gridx = 0;
		c.gridy = 1;
		// The constraints object is reused for every cell, so the fill set for field1 must be
		// cleared for label2. The message line keeps the HORIZONTAL fill set for field2.
		c.fill = GridBagConstraints.NONE;
		fields.add(label2, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(field2, c);

		messageLabel.setForeground(Color.RED);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		fields.add(messageLabel, c);
		return fields;
	}

	/**
	 * Lays out a GPIO dialog: its fields above an OK/Cancel row. OK, the default button, runs
	 * okAction; Cancel closes the dialog.
	 * @return the OK button
	 */
	static JButton layOut(final JDialog dialog, JPanel fields, ActionListener okAction) {
		JButton okButton = new JButton("OK");
		okButton.addActionListener(okAction);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);
		// Enter in a field presses OK.
		dialog.getRootPane().setDefaultButton(okButton);
		return okButton;
	}

	private void OKButtonActionPerformed() {
		// A refused request leaves the dialog open with its message.
		if (apply(typedCount(countSpinner), (String) modeCombo.getSelectedItem()))
			dispose();
	}

	/** The count typed in the spinner's field, committed first; the last valid one if the text is not a number. */
	static int typedCount(JSpinner countSpinner) {
		try {
			// Without the commit, text typed but not yet committed is ignored and getValue returns
			// the old value. If the text does not parse, the value stays at the last valid count.
			countSpinner.commitEdit();
		} catch (ParseException e) {
			// The editor of a spinner on a SpinnerNumberModel is a DefaultEditor, so the cast
			// holds.
			log.info("Not a count: " + ((JSpinner.DefaultEditor) countSpinner.getEditor()).getTextField().getText());
		}
		return ((Number) countSpinner.getValue()).intValue();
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
		// The mode is checked before the count, so an unknown mode is reported even when the count
		// is out of range.
		String refusal = refusal(GPIO_MODES, gpioMode, count, mcu.getFreeGPIO());
		if (refusal != null) {
			messageLabel.setText(refusal);
			log.info(refusal);
			return false;
		}
		int done = 0;
		// Paired with refreshing(false) in the finally, so the flag is reset even if setSignal
		// throws.
		MxSystem.getMxSystem().refreshing(true);
		try {
			// The list is built once, before any pin changes. With a count of 0 nothing is set and
			// true is still returned.
			for (Pin pin : getFreeGpioPins(mcu, gpioMode)) {
				if (done >= count)
					break;
				pin.setSignal(gpioMode);
				// A pin still free after setSignal did not take the mode. It is not counted, and
				// the loop goes on to the next pin. If too many pins refuse, or fewer pins offer
				// the mode than getFreeGPIO counts, done ends below count.
				if (!pin.isFree())
					done++;
				else
					log.warn("Pin " + pin.getName() + " refused " + gpioMode);
			}
		} finally {
			MxSystem.getMxSystem().refreshing(false);
		}
		log.info(done + " unused GPIO(s) set to " + gpioMode);
		// Clears the message of an earlier refusal.
		messageLabel.setText(" ");
		return true;
	}

	/**
	 * Why a GPIO dialog refuses a request, or null when it can be carried out.
	 * @param modes the modes the dialog offers
	 * @param mode the mode asked
	 * @param count how many pins are asked
	 * @param available how many pins there are to take
	 */
	static String refusal(String[] modes, String mode, int count, int available) {
		// A null mode is not in the list and gives "Unknown GPIO mode: null".
		if (!Arrays.asList(modes).contains(mode))
			return "Unknown GPIO mode: " + mode;
		// With available 17, a count of 99 gives "Choose between 0 and 17 GPIOs."; 0 and 17 are
		// both accepted.
		if (count < 0 || count > available)
			return "Choose between 0 and " + available + " GPIOs.";
		return null;
	}

	/**
	 * The free GPIO pins (not reserved) that offer the GPIO mode, in natural pin order. The pads
	 * of a compound pin count as pins; in standard usage mode a compound pin carries one signal
	 * only, so it gives at most one pad, and none once it is used.
	 */
	static List<Pin> getFreeGpioPins(Mcu mcu, String gpioMode) {
		List<Pin> pins = new ArrayList<Pin>();
		for (Pin pin : mcu.getPins()) {
			if (pin instanceof CompoundPin) {
				CompoundPin compound = (CompoundPin) pin;
				// True is taken as standard usage mode.
				boolean standard = compound.getUsageMode();
				// A used compound pin in standard mode gives no pad at all.
				if (standard && !compound.isFree())
					continue;
				for (Pin pad : compound.getListofPins()) {
					if (isFreeGpio(pad, gpioMode)) {
						pins.add(pad);
						// In standard mode only the first free pad offering the mode is taken. In
						// other modes every such pad is listed.
						if (standard)
							break;
					}
				}
			} else if (isFreeGpio(pin, gpioMode)) {
				pins.add(pin);
			}
		}
		// Sorting comes after collecting, so pads fall among the plain pins by their own names.
		sortByName(pins);
		return pins;
	}

	/** Sorts the pins by name in natural order (PA2 before PA10). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void sortByName(List<Pin> pins) {
		// The comparator is used raw, hence the suppressed warnings.
		final Comparator naturalOrder = new NaturalOrderComparator();
		Collections.sort(pins, new Comparator<Pin>() {
			@Override
			public int compare(Pin p1, Pin p2) {
				return naturalOrder.compare(p1.getName(), p2.getName());
			}
		});
	}

	private static boolean isFreeGpio(Pin pin, String gpioMode) {
		// Reserved pins are skipped even when free.
		if (!pin.isFree() || pin.isReservedPin())
			return false;
		// Assumes the map holds an entry under the pin's own name.
		return pin.getSignalsMap().get(pin.getName()).contains(gpioMode);
	}
}
