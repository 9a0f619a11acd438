/*
 * Shows every mapped pin of the current MCU in a sortable table with a lock icon, the pin name,
 * its signal names and an editable user label, and writes the edited labels and lock states back
 * to the pins. The constructor builds the form, fills the table from MxSystem while recording two
 * per-row arrays (whether the pin had a label, whether it is locked), then restores the saved
 * size. Clicking the icon and using the popup menu only change the lockingState array, and nothing
 * reaches the pins until Apply or OK, which write labels first and then lock states. OK and Cancel
 * store the window size and column widths under a key prefixed by the plugin name before
 * disposing.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.swing.ToolPreferences;
import com.st.components.util.NaturalOrderComparator;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultRowSorter;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

public class SetLabelOnPin extends javax.swing.JDialog {

    static final Logger log = Logger.getLogger(SetLabelOnPin.class.getName());
    /**
     * These are model column indices, and the renderer and editor convert view indices before
     * comparing against them.
     */
    private final int LABEL_COL = 3;
    private final int PIN_COL = 1;
    private final int ICON_COL = 0;
    private final int ICON_COL_WIDTH = STGuiConst.resizeInt(16);
    private final int ICON_SIZE = STGuiConst.resizeInt(15);

    private final int ROW_HEIGHT = STGuiConst.resizeInt(20);
    /**
     * Holds one entry per model row: true when the pin's label was non-blank at load or at the
     * last write, so putLabel knows when an empty label must be written to clear an existing one.
     */
    private boolean[] initialLabelState;
    /**
     * The constructor prefixes the plugin name, so plugin "px" gives "px.pinconfiguration", the
     * base for the ".width" and ".height" keys and the saved column widths.
     */
    private String DIALOG_KEY = "pinconfiguration";
    private final Icon lockedIcon = IconsList.BlackPin.getIcon(ICON_SIZE);
    /**
     * Holds the pending lock flag per model row: the icon editor and popup menu change it, the
     * renderer draws it, and lockPins applies it.
     */
    private boolean[] lockingState;

    public SetLabelOnPin(java.awt.Frame parent, boolean modal, String pluginName) {
        super(parent, modal);
        DIALOG_KEY = pluginName+"." + DIALOG_KEY;
        // The order matters: initTable needs the table built here, restoreDimensions needs
        // DIALOG_KEY already prefixed and the columns in place, and centring comes last so it uses
        // the restored size.
        initComponents();
        initTable();
        restoreDimensions();
        setLocationRelativeTo(parent);

    }

    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new STScrollPane();
        pinTable = new javax.swing.JTable();
        OKButton = new javax.swing.JButton();
        Cancel = new javax.swing.JButton();
        applyButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        pinTable.setAutoCreateRowSorter(true);
        pinTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "", "Pin Name", "Signal Name", "User Label"
                }
        ) {
            // Column 0 is typed Object so it does not share the String editor fetched in
            // initTable, and it gets its own renderer and editor there.
            Class[] types = new Class [] {
                java.lang.Object.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // The icon column is editable only so that a click starts IconCellEditor, which
            // toggles the lock. Pin and signal names stay read-only.
            boolean[] canEdit = new boolean [] {
                true, false, false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(pinTable);
        if (pinTable.getColumnModel().getColumnCount() > 0) {
            pinTable.getColumnModel().getColumn(ICON_COL).setResizable(false);
        }

        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });

        Cancel.setText("Cancel");
        Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CancelActionPerformed(evt);
            }
        });

        applyButton.setText("Apply");
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(applyButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(OKButton, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(Cancel)
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(Cancel)
                .addComponent(OKButton)
                .addComponent(applyButton))
                .addContainerGap())
                );

        pack();
    }

    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        putLabel();
        lockPins();
        saveDimensions();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        dispose();
    }

    private void putLabel() {
        // Stopping an active edit commits the text still in the editor to the model, and without
        // it the label being typed would not be written.
        if (pinTable.isEditing()) {
            pinTable.getCellEditor().stopCellEditing();
        }
        DefaultTableModel model = (DefaultTableModel) pinTable.getModel();
        Mcu mcu = MxSystem.getMxMcu();
        MxSystem.getMxSystem().refreshing(true);
        for (int i = 0; i < model.getRowCount(); i++) {
            // The test below is not trimmed, unlike the one in initTable, so a label of only
            // spaces is written and then counts as set.
            String label = (String) model.getValueAt(i, LABEL_COL);
            // Model rows are in the same order as the mapped pins, so index i lines up with
            // initialLabelState and lockingState whatever sort the view shows. An empty label is
            // written only when the pin had a label when last written, which clears it.
            if (!label.isEmpty() || initialLabelState[i]) {
                Pin pin = mcu.getPin((String) model.getValueAt(i, PIN_COL));
                pin.setPinLabel(label);
            }
            // If the pin had "LED" and the user clears it, the first Apply writes "" and sets this
            // to false, so a later Apply skips the pin.
            initialLabelState[i] = !label.isEmpty();
        }
        MxSystem.getMxSystem().refreshing(false);
    }

    private void lockPins() {
        DefaultTableModel model = (DefaultTableModel) pinTable.getModel();
        Mcu mcu = MxSystem.getMxMcu();
        MxSystem.getMxSystem().refreshing(true);
        // Every row is written, locked or not, so that unpinning from the menu or the icon also
        // reaches the pin.
        for (int i = 0; i < model.getRowCount(); i++) {
            Pin pin = mcu.getPin((String) model.getValueAt(i, PIN_COL));
            if (lockingState[i]) {
                pin.setLocked(true);
            } else {
                pin.setLocked(false);
            }
        }
        MxSystem.getMxSystem().refreshing(false);
    }

    private void lockSelection(boolean state) {
        int[] rows = pinTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Selected rows are view indices, and converting them keeps the right pin when the
            // table is sorted. The repaint lets the renderer show the new icons.
            lockingState[pinTable.convertRowIndexToModel(rows[i])] = state;
        }
        repaint();
    }

    private void CancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Pending label and lock edits are dropped here, but anything already written by Apply
        // stays on the pins.
        saveDimensions();
        dispose();
    }

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Does the same writes as OK but keeps the dialog open and does not save its size.
        putLabel();
        lockPins();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            log.fatal("Exception caught", ex);
        } catch (InstantiationException ex) {
            log.fatal("Exception caught", ex);
        } catch (IllegalAccessException ex) {
            log.fatal("Exception caught", ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            log.fatal("Exception caught", ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // With an empty plugin name the preferences key becomes ".pinconfiguration".
                // initTable still reads the mapped pins from MxSystem, so an MCU must be
                // available.
                SetLabelOnPin dialog = new SetLabelOnPin(new javax.swing.JFrame(), true, "");
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosed(java.awt.event.WindowEvent e) {
                        // The dialog is the only window here, so closing it ends the process.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    private javax.swing.JButton Cancel;
    private javax.swing.JButton OKButton;
    private javax.swing.JButton applyButton;
    private STScrollPane jScrollPane1;
    private javax.swing.JTable pinTable;

    private void initTable() {
        // The label column's class is String, so this is the table's shared String editor. Setting
        // one click to start editing also covers the signal column, but that column is not
        // editable.
        DefaultCellEditor editor = (DefaultCellEditor) pinTable.getDefaultEditor(pinTable.getColumnClass(LABEL_COL));
        
        editor.setClickCountToStart(1);
        DefaultTableModel model = (DefaultTableModel) pinTable.getModel();
        // Equal minimum, maximum and preferred widths fix the icon column at the icon size.
        pinTable.getColumnModel().getColumn(ICON_COL).setMaxWidth(ICON_COL_WIDTH);
        pinTable.getColumnModel().getColumn(ICON_COL).setMinWidth(ICON_COL_WIDTH);
        pinTable.getColumnModel().getColumn(ICON_COL).setPreferredWidth(ICON_COL_WIDTH);
        IconRenderer rd = new IconRenderer();
        pinTable.getColumnModel().getColumn(ICON_COL).setCellRenderer(rd);
        pinTable.getColumnModel().getColumn(ICON_COL).setCellEditor(new IconCellEditor());
        TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(model);
        sorter.setComparator(PIN_COL, new NaturalOrderComparator());
        sorter.setComparator(PIN_COL + 1, new NaturalOrderComparator());
        pinTable.setRowSorter(sorter);
        pinTable.setRowHeight(ROW_HEIGHT);
        ((DefaultRowSorter) pinTable.getRowSorter()).setSortable(ICON_COL, false);
        List<Pin> pins = MxSystem.getMxMcu().getMappedPins();
        initialLabelState = new boolean[pins.size()];
        lockingState = new boolean[pins.size()];
        int i = 0;
        for (Pin pin : pins) {
            // Signal names are joined with no separator, so signals "A" and "B" show as "AB", and
            // a pin with no signal shows an empty cell.
            String signals = "";
            for (Signal sig : pin.getMappedSignals()) {
                signals += sig.getName();
            }
            // Rows are appended in the same order as the arrays are filled, which keeps model row
            // i matched to index i. The null icon cell is drawn from lockingState instead.
            model.addRow(new Object[]{null, pin.getName(), signals, pin.getPinLabel()});
            // Trimmed so a label of only blanks at load does not count as a label.
            initialLabelState[i] = !pin.getPinLabel().trim().isEmpty();
            lockingState[i] = pin.isLocked();
            i++;
        }
        pinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        JMenuItem lockMenu = new JMenuItem("Signal(s) Pinning");
        lockMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lockSelection(true);
            }
        });
        JMenuItem unlockMenu = new JMenuItem("Signal(s) Unpinning");
        unlockMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lockSelection(false);
            }
        });

        JPopupMenu popup = new JPopupMenu();
        popup.add(lockMenu);
        popup.add(unlockMenu);
        // Both menu items act on all selected rows through lockSelection.
        pinTable.setComponentPopupMenu(popup);
    }

    /**
     * Each time editing starts on an icon cell, this flips lockingState for that model row and
     * shows the new state at once: a row that was locked shows no icon and an unlocked one shows
     * the pin icon. The value it hands back is the JLabel itself, which the renderer ignores.
     */
    public class IconCellEditor extends AbstractCellEditor implements TableCellEditor {

        private JLabel editor = new JLabel();

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (table.convertColumnIndexToModel(column) == ICON_COL) {
                if (lockingState[table.convertRowIndexToModel(row)]) {
                    editor.setIcon(null);
                } else {
                    editor.setIcon(lockedIcon);
                }
                // The flip happens here, when the editor component is requested, so each click
                // that starts an edit toggles exactly one row.
                lockingState[table.convertRowIndexToModel(row)] = !lockingState[table.convertRowIndexToModel(row)];
            }
            return editor;
        }

        @Override
        public Object getCellEditorValue() {
            return editor;
        }
    }

    /**
     * Ignores the cell value and picks the icon from lockingState for the model row, so the column
     * always shows the pending lock state, even after sorting.
     */
    public class IconRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (table.convertColumnIndexToModel(column) == ICON_COL) {
                if (lockingState[table.convertRowIndexToModel(row)]) {

                    setIcon(lockedIcon);
                } else {
                    setIcon(null);
                }
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            return this;
        }

    }

    /**
     * OK and Cancel call this, but Apply does not, and closing the window with its close box
     * disposes it without saving.
     */
    private void saveDimensions() {
        ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
        prefs.writeString(DIALOG_KEY + ".width", getSize().width + "");
        prefs.writeString(DIALOG_KEY + ".height", getSize().height + "");
        prefs.saveTableColumnsWidth(DIALOG_KEY, pinTable);
    }

    private void restoreDimensions() {
        ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
        // On the first run both reads return null, Integer.parseInt throws NumberFormatException,
        // and the dialog keeps the size set by pack.
        String width = prefs.readString(DIALOG_KEY + ".width", null);
        String height = prefs.readString(DIALOG_KEY + ".height", null);
        try {
            setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
        } catch (NumberFormatException e) {
            log.info("Can not restore dialog size for " + getTitle() + "Dialog.");
        }
        // Column widths are restored even when the size could not be.
        prefs.restoreTableColumnsWidth(DIALOG_KEY, pinTable);
    }
}
