/*
 * Implements the "Pinout" plugin view: it builds a Pinout menu and three toolbars, lazily builds
 * the pinout and peripheral-selection panels, and routes menu, toolbar and console actions to the
 * shared MCU model from MxSystem.getMxMcu(). It listens for property changes from the MCU and
 * system objects to resync the keep-placement checkboxes and to enable or disable GPIO and option
 * menu items. The keep-placement flag is kept in three places that must agree: the MCU flag, the
 * stored preference and the two checkbox widgets. The menus and toolbars must exist before the
 * constructor touches the checkbox, and the panels exist only after getUI has run. Text, PDF and
 * CSV pinout reports and a temporary folder for the compatible-MCU dialog are also produced here.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import com.lowagie.text.Document;
import com.st.components.swing.GuiUtils;
import com.st.components.swing.ToolPreferences;
import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Peripheral;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.pinoutconfig.engine.UndoRedoManager;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinoutCompatibleDialog;
import com.st.microxplorer.plugins.pinoutconfig.gui.ResetGpioDialog;
import com.st.microxplorer.plugins.pinoutconfig.gui.SetGpioDialog;
import com.st.microxplorer.plugins.pinoutconfig.gui.SetLabelOnPin;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.PeripheralsSelectionPanel;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.SinglePeripheralPanel;
import com.st.microxplorer.stobjects.STCursor;
import com.st.microxplorer.stobjects.STFileView;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class PinoutConfigView  extends PluginView implements PropertyChangeListener, MxSystemChangeEvents {

	// class logger
	static final Logger log    =  Logger.getLogger(PinoutConfigView.class.getName());

	/**
	 * Title of the plugin menu; PinoutMenuPositionCte is the slot it is given in the main menu bar
	 * by addToMenuBar.
	 */
	private static final String Menu_PinoutCte = "Pinout";
	private static final int    PinoutMenuPositionCte = 2;
	private static final String Menu_UndoCte = "Undo";
	private static final String Menu_RedoCte = "Redo";

	private static final String Menu_ClearPinoutCte = "Clear Pinouts";
	private static final String Menu_ClearSingleMappedSignals = "Clear Single Mapped Signals";
	private static final String Menu_SetUnusedGpioCte = "Set unused GPIOs";
	private static final String Menu_ResetUsedGpioCte = "Reset used GPIOs";
	
	private static final String Menu_ListCompatibleMcusCte = "List Pinout Compatible MCUs";
	private static final String Menu_GenCsvReportCte = "Generate CSV pinout text file";
	
	private static final String Menu_PinSignalOptionsCte = "Pins/Signals Options...";
	private static final String Title_SaveCSVFile = "Save As CSV File";

	private static final String CheckBox_KeepUserPlaceCte = "Keep Current Signals Placement";
	private static final String ToolTips_KeepUserPlaceCte = "When checked, signals of already selected IP(s) won't be moved";

	private static final String ToolTips_UndoCte = "undoes the last action";
	private static final String ToolTips_RedoCte = "redoes the previous undone action";

	private static final String ToolTips_ClearPinoutCte = "Reset the pinout configuration";
	private static final String ToolTips_ClearSingleMappedSignals = "Clear Signals that have no associated mode";
	private static final String ToolTips_SetUnusedGpioCte = "Set part or all unused GPIOs at the same time";
	private static final String ToolTips_ResetUsedGpioCte = "Reset part or all used GPIOs at the same time";
	
	private static final String ToolTips_ListCompatibleMcusCte = "List MCUs which are pinout compatible with the current project";
	private static final String ToolTips_GenCsvReportCte = "Generate a CSV file dump of pins without Alternate Functions";

	/**
	 * Top-level Pinout menu, built hidden in initMenuToolBar and shown or hidden by activatePlugin
	 * and deactivatePlugin.
	 */
	private JMenu m_clPinoutMenu;
	private List<JToolBar> m_clPinoutToolBar;	// a list of all the tools bar to add to the toolbar (checkbox, undo/redo and cvdumep button)
	
	private JMenuItem m_clUndoMenu;
	private JMenuItem m_clRedoMenu;
	
	private JMenuItem m_clClearPinoutMenu;
	private JMenuItem m_clClearSingleMapSig;
	private JMenuItem m_clSetUnusedGpioMenu;
	private JMenuItem m_clResetUsedGpioMenu;
	
	private JMenuItem m_clListCompatibleMcusMenu;
	private JMenuItem m_clPinSignalOptionsMenu;
	
	private JButton m_clUndoButton;
	private JButton m_clRedoButton;
	private JButton m_clGenCsvReportButton;

    private Icon m_clUndoIcon;
    private Icon m_clRedoIcon;

    private Icon m_clClearPinoutIcon;
    private Icon m_clGenCsvReportIcon;

	/**
	 * Built on the first getUI call; every method that dereferences pinOut or periphSelectionPanel
	 * without a null check (resize, activatePlugin, getMenuItems, most getSpecificTask cases)
	 * needs getUI to have run first.
	 */
	private PinOutPanel pinOut;
	private PeripheralsSelectionPanel periphSelectionPanel;
	private JSplitPane mainPanel;
	private JPanel mainPinOutPanel;

	private JPanel pinOutMenu;
	/**
	 * Toolbar checkbox and its menu twin both use clKeepUserPlaceListener; updateBijReqCheckBox
	 * copies the MCU flag into the box and then the box state into the menu item.
	 */
	private JCheckBox bijReqCheckBox;
	/**
	 * Created fresh by each getMenuItems call, so it stays null until that call has run once.
	 */
	private JCheckBoxMenuItem bijReqCheckBoxMenuItem;
	
	private JMenu   m_clAlternateFunctionsMenu  = new JMenu("Alternate Function");
	private JMenu   m_clGenCsvReportMenu;
	private JMenuItem   m_clGenerateCSVWithAlternateFunctions;
	private JMenuItem   m_clGenerateCSVWithoutAlternateFunctions;
	/**
	 * Set from the action command of the last CSV export and passed to csvDump.
	 */
	private boolean    generateAlternateSignals = false;
	/**
	 * Action commands set on the two CSV export menu items; the CSV listener tells them apart by
	 * comparing with CMD_WithAlternateFunction.
	 */
	private String     CMD_WithAlternateFunction    = "CMD_WithAltFunc";
	private String     CMD_WithoutAlternateFunction = "CMD_WithoutAltFunc";
    
   	JToolBar  findToolBar;

	JMenuItem m_searchPanel;
	
	/**
	 * Stored under the preference name "Pinout.KeepUserPlacement" with the text "true" or "false".
	 */
	private final String KEEP_USER_PLACEMENT_KEY = "KeepUserPlacement";
	/**
	 * Temporary folder for the compatible-MCU dialog, created on first use by listCompatibleMcus
	 * and reused afterwards; exit deletes its files and then the folder.
	 */
	private File pinoutCompatibleTempfile;

	public PinoutConfigView() {
		// Must run first: the code further down calls bijReqCheckBox, which initMenuToolBar
		// creates.
		initMenuToolBar();
		MxSystem.getMxMcu();
		MxSystem.getMxSystem().addPropertyChangeListener(this);
		// The setup of the stored preference and the checkbox is bracketed by refreshing(true) and
		// refreshing(false) on the system object.
		MxSystem.getMxSystem().refreshing(true);
		initCommandLines();
		
		// Defaults to "false" when no preference is stored; Boolean.valueOf gives true only for
		// "true" in any letter case.
		String userPlacement = ToolPreferences.getPreferencesAccessor().readString("Pinout."+KEEP_USER_PLACEMENT_KEY, "false");
		setBijectiveRequest( Boolean.valueOf(userPlacement));
		// The checkbox is set from the MCU flag that setBijectiveRequest has just written, so the
		// widget, the MCU and the stored preference agree.
		bijReqCheckBox.setSelected(MxSystem.getMxMcu().isKeepUserPlacementEnabled());
		
		MxSystem.getMxSystem().refreshing(false);
		
	}

	@Override
	public String getName() {
		return "Pinout";
	}

	/**
	 * Builds the panels only on the first call and returns the same split pane after that; the
	 * peripheral panel and the pinout panel get the shared menu and toolbar list so they can add
	 * their own entries to them.
	 */
	@Override
	public Component getUI() {
		if (mainPanel==null)
		{
			periphSelectionPanel = new PeripheralsSelectionPanel(parentPanel);
			pinOut = new PinOutPanel(parentPanel);
			pinOut.setPrefKey("Pinout");
			pinOut.addToMenuBar(m_clPinoutMenu);
			pinOut.addToToolBar(m_clPinoutToolBar);
			// The panel starts with no package loaded and in wizard mode; it is wrapped in a
			// viewport, and its button pane sits below it in mainPinOutPanel, which
			// getSpecificTask code 4 returns.
			pinOut.unloadPackage();
		    pinOut.setWizzardMode(true);
		    JViewport viewport = new JViewport();
		    viewport.setView(pinOut);
		    pinOut.setParentComponentListener();
		    mainPinOutPanel = new JPanel(new BorderLayout());
		    mainPinOutPanel.add(viewport,BorderLayout.CENTER);
		    mainPinOutPanel.add(pinOut.getButtonsPane(),BorderLayout.SOUTH);
		    mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		}
		return mainPanel;
	}

	@Override
	public void addToRibbonBar(IPluginRibbonBar ribbon) {
	}

	@Override
	public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl, String newConfigurationButtonLbl) {
	}

	@Override
	public String getPathName() {
		return "";
	}

	@Override
	public String getViewName() {
    	return "Pinout";
	}

	/**
	 * Inserts each plugin toolbar at its own place, starting at 2 and going up by one, so the
	 * keep-placement, undo/redo and CSV toolbars land at 2, 3 and 4 in the order initMenuToolBar
	 * added them.
	 */
	@Override
	public void addToToolBar(IPluginToolBar clToolBar) {
		int pos = 2;
		for(JToolBar tb : m_clPinoutToolBar)
		{
			clToolBar.addCustomToolBar(tb,pos++);
		}
	}

	@Override
	public void addToMenuBar(IPluginMenuBar clMainMenu) {
		clMainMenu.addCustomMenu(m_clPinoutMenu,PinoutMenuPositionCte);

	}

	/**
	 * Only events whose source is an Mcu or MxSystem are handled; a project change or pinout
	 * restore pulls the flag back from the MCU, a project close unticks the box, and any event
	 * from those sources then refreshes the menu enablement.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// on mcu change
		if ((evt.getSource() instanceof Mcu) || (evt.getSource() instanceof MxSystem))
		{
			if("EventMxSystemChangeProject".equals(evt.getPropertyName()))
			{
				updateBijReqCheckBox();
				bijReqCheckBox.setEnabled(true);
			}
			if("EventMcuRestorePinOut".equals(evt.getPropertyName()))
			{
				updateBijReqCheckBox();
			}
			
			if("EventMxSystemCloseProject".equals(evt.getPropertyName()))
			{
				resetState();
				bijReqCheckBox.setEnabled(true);
			}
			
			updateMenuAndToolbar();
		}
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	/**
	 * Needs getUI to have built pinOut first.
	 */
	@Override
	public void resize() {
    	pinOut.fitInWindow();
	}

	/**
	 * Code-based dispatch: 2 returns the peripheral panel, 3 its mode panel, 4 the pinout
	 * container, 5 and 8 the current IP name or IP from the mode panel, 6 fits the pinout, 7 the
	 * mode panel's preferred height, 10 the tree, 11 opens the compatible-MCU dialog, and 12
	 * builds the menu items; any other code returns null.
	 */
	@Override
	public Object getSpecificTask(int iTypeTask, Object clParamTask) {
		switch (iTypeTask)
		{
		case 2 :
			return periphSelectionPanel;
		case 3 :
			// Codes 3, 5, 7 and 8 cast the parameter to Boolean and pass it to getIPModePanel;
			// codes 5 and 8 also cast the result to SinglePeripheralPanel.
			return periphSelectionPanel.getIPModePanel((Boolean) clParamTask);
		case 4 :
			return mainPinOutPanel;
		case 5 :
			SinglePeripheralPanel spp = (SinglePeripheralPanel)periphSelectionPanel.getIPModePanel((Boolean) clParamTask);
			return spp.getCurrentIPName();
		case 6 :
			pinOut.fitInWindow();
			return null;
		case 7 :
			return periphSelectionPanel.getIPModePanel((Boolean) clParamTask).getPreferredSize().getHeight();
		case 8 :
			spp = (SinglePeripheralPanel)periphSelectionPanel.getIPModePanel((Boolean) clParamTask);
			return spp.getIP();
		case 11 :
			listCompatibleMcus();
			// Breaks out of the switch, so code 11 returns null like an unknown code.
			break;
		case 12 :
			return getMenuItems();	
		case 10 :
			return periphSelectionPanel.getTree();
		}
		return null;
	}

	public int generatePdfReport(Document document, int chapterNb) {
		return Report.generatePdf(document, chapterNb, pinOut);
	}

	/**
	 * Writes two tab-separated tables to the writer: one line for each peripheral mode signal with
	 * its mapped pin, then, after three blank lines, one line for each pin in use; it always
	 * returns true.
	 */
	@Override
	public boolean generateTextReport(PrintWriter out) {
		out.println("PERIPHERALS\tMODES\tFUNCTIONS\tPINS");
		Peripheral periph = null;
		Pin pin = null;
		String allSignals;
		List<Peripheral> periphs = MxSystem.getMxMcu().getPeripherals();
		for(Iterator<Peripheral> i =  periphs.iterator();i.hasNext();) {
			periph = i.next();
			List<Mode> subPeriphs = periph.getModes(); 
			for(Mode subperiph : subPeriphs) {
				String periphName;
				// For a forefather mode the column reads instance and mode name joined by a colon,
				// for example "USART1:Async"; otherwise it is the instance name alone.
				if (subperiph.isForeFatherMode())
					periphName = periph.getInstanceName()+":"+subperiph.getName();
				else
					periphName = periph.getInstanceName();
				List<Mode> modes = subperiph.getModesSet();
				for(Mode mode : modes) {
					List<Signal> functions = mode.getSignals();
					for (Signal sig : functions) {
						String sigName = sig.getName();
						pin = sig.getMappedPin();
						// An unmapped signal still gets a line, with an empty pin column.
						String pinName = (pin != null) ? pin.getName() : "";
						out.println(periphName+"\t"+mode.getName()+"\t"+sigName+"\t"+pinName);
					}
				}
			}
		}
		
		out.println();
		out.println();
		out.println();
		out.println("Pin Nb\tPINs\tFUNCTIONs\tLABELs");	
		List<Pin> pins = MxSystem.getMxMcu().getPins();
		for(Iterator<Pin> y = pins.iterator();y.hasNext();) {
			pin = y.next();
			// Free pins are skipped, so the second table lists only pins in use.
			if (!pin.isFree()) {
				String pinName;
				// A star after the name marks a single-mapped pin, for example "PA5*".
				if (pin.isSingleMapped())
					pinName = pin.getName()+"*";
				else
					pinName = pin.getName();
				String pinPos = pin.getPosition();
				allSignals = "";
				List<Signal> signals = pin.getMappedSignals();
				// Signal names are joined with single spaces and no leading space; with signals A
				// and B on a pin the column reads "A B", and a pin with none leaves it empty.
				for(Iterator<Signal> i = signals.iterator();i.hasNext();)
					if(allSignals.isEmpty())
						allSignals = i.next().getName();
					else
						allSignals = allSignals + " "+i.next().getName();
				out.println(pinPos +"\t"+ pinName+"\t"+allSignals+"\t"+pin.getPinLabel());
			}
		}
		return true;
	}

	@Override
	public void addToOutputTab(JTabbedPane outputTab) {
		
	}

	@Override
	public void skipToError(String error) {
		
	}

	/**
	 * Writes the MCU flag and the stored preference together; widget state is not touched here, so
	 * callers follow with updateBijReqCheckBox.
	 */
	private void setBijectiveRequest(boolean selected)
	{
		MxSystem.getMxMcu().enableKeepUserPlacement(selected);
		ToolPreferences.getPreferencesAccessor().writeString("Pinout."+KEEP_USER_PLACEMENT_KEY, selected+"");
	}
	
	/**
	 * The order matters: the menu item copies the toolbar box, so the box must be set from the MCU
	 * first.
	 */
	private void updateBijReqCheckBox() {
		bijReqCheckBox.setSelected(MxSystem.getMxMcu().isKeepUserPlacementEnabled());
		bijReqCheckBoxMenuItem.setSelected(bijReqCheckBox.isSelected());
	}

	/**
	 * Only the toolbar box is unticked; the MCU flag and the stored preference are left as they
	 * are.
	 */
	private void resetState() {
		bijReqCheckBox.setSelected(false);
	}
	
	/**
	 * Clears only after the user answers Yes in the warning dialog; the wait cursor goes on the
	 * top-level applet inside Eclipse and on the root frame otherwise, and is started before the
	 * clear and stopped after it.
	 */
	private void clearPinout() {
		if (GuiUtils.showOptionDialog(parentPanel.getFrame(),"The pinout configuration will be cleared:\nwould you like to continue anyway ?","Warning",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,parentPanel.getFrame().getIconImage())==JOptionPane.YES_OPTION)
		{
			if (MainPanel.IsUsedInEclipse()) STCursor.startWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
			else STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
			MxSystem.getMxMcu().clearPinout();
			if (MainPanel.IsUsedInEclipse()) STCursor.stopWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
			else STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
		}
	}
	
	/**
	 * Opens a modal dialog; SetGpioDialog and ResetGpioDialog both get the main frame and true.
	 */
	private void setGpio() {
		SetGpioDialog dialog = new SetGpioDialog(parentPanel.getFrame(), true);
		dialog.setVisible(true);
	}

	private void resetGpio() {
		ResetGpioDialog dialog = new ResetGpioDialog(parentPanel.getFrame(), true);
		dialog.setVisible(true);
	}
	
	/**
	 * The options dialog is built for the "Pinout" context, and the caller's text is used as its
	 * window title.
	 */
	private void setPinOutOptions(String title)
	{
		SetLabelOnPin pinoutOptiondlg = new SetLabelOnPin(parentPanel.getFrame(), true,"Pinout");
		pinoutOptiondlg.setTitle(title);
		pinoutOptiondlg.setVisible(true);
	}
	
	/**
	 * Asks the file-manager plugin for task 14 and opens the dialog only when that call returns
	 * false and the temporary folder exists; if the folder cannot be created the failure is logged
	 * and no dialog opens.
	 */
	private void listCompatibleMcus() {
		PluginView clFileManager = MicroXplorer.getIMainFrame().getMainPanel().getFileManagerPlugin();
		boolean ret =(boolean)clFileManager.getSpecificTask(14, null);
		if(pinoutCompatibleTempfile == null)
			try {
				pinoutCompatibleTempfile = Files.createTempDirectory("CubeMX_").toFile();
			} catch (IOException ex) {
				log.fatal("Exception caught", ex);
			}
		if(pinoutCompatibleTempfile!=null && !ret)
			new PinoutCompatibleDialog(this.parentPanel,true,pinoutCompatibleTempfile.getPath());
	}

	/**
	 * Pin/signal options need at least one mapped pin, resetting needs a used GPIO and setting
	 * needs a free GPIO; each item is enabled only while its count is non-zero.
	 */
	private void updateMenuAndToolbar()
	{
		m_clPinSignalOptionsMenu.setEnabled(!MxSystem.getMxMcu().getMappedPins().isEmpty());

		m_clResetUsedGpioMenu.setEnabled(MxSystem.getMxMcu().getUsedGPIO()!=0);
		m_clSetUnusedGpioMenu.setEnabled(MxSystem.getMxMcu().getFreeGPIO()!=0);
	}
	
	/**
	 * Starts the main application, builds this plugin by reflection and registers it as a debug
	 * plugin view; if instantiation throws, the failure is logged and nothing is registered.
	 */
	public static void main(String[] args) {

		Object clObject = null;
		MicroXplorer.main(args);
		Class pluginClass = PinoutConfigView.class;
		try
		{
			clObject = pluginClass.newInstance();
		}
		catch(InstantiationException | IllegalAccessException ex)
		{
			log.fatal("Exception caught", ex);
		}
		// If everything went OK, we add the plugin GUI to the viewer
		if( clObject != null)
		{
			PluginManage.addDebugPluginView((PluginView)clObject);
		}
	}

	private void initCommandLines() {
		// These console commands set the Mcu flag and the stored preference, then sync the toolbar
		// checkbox and the menu checkbox item.
		CommandLineManager.addCommand("pinout check keep user placement", "pinout check keep user placement", 0,new CommandLineListener() {
			@Override
			public boolean onCommandEntered(String[] args) {
				setBijectiveRequest(true);
				updateBijReqCheckBox();
				return true;
			}
		});
		
		CommandLineManager.addCommand("pinout uncheck keep user placement", "pinout uncheck keep user placement", 0,new CommandLineListener() {
			@Override
			public boolean onCommandEntered(String[] args) {
				setBijectiveRequest(false);
				updateBijReqCheckBox();
				return true;
			}
		});
	}
	
	/**
	 * Shows the menu and all three toolbars and repaints the pinout panel, which must already
	 * exist from getUI.
	 */
	@Override
	public void activatePlugin()
	{
		m_clPinoutMenu.setVisible(true);
		for(JToolBar tb : m_clPinoutToolBar)
		{
			tb.setVisible(true);
		}
		pinOut.repaint();
	}
	
	/**
	 * Hides the same menu and toolbars as activatePlugin but does not repaint.
	 */
	@Override
	public void deactivatePlugin()
	{
		m_clPinoutMenu.setVisible(false);
		for(JToolBar tb : m_clPinoutToolBar)
		{
			tb.setVisible(false);
		}

	}
	
	/**
	 * Builds the flat item list returned by getSpecificTask code 12: the keep-placement item, then
	 * the pinout and peripheral panel items, then clear, options, compatible-MCU (left out in IDE
	 * mode), CSV export and GPIO items, grouped by separators.
	 */
	private java.util.List<JComponent> getMenuItems()
	{
		java.util.List<JComponent> retList = new ArrayList<>();		
		// Each call makes a new menu item and stores it in the field, so the most recently
		// returned item is the one that updateBijReqCheckBox keeps in sync.
		bijReqCheckBoxMenuItem = new JCheckBoxMenuItem(CheckBox_KeepUserPlaceCte);
		bijReqCheckBoxMenuItem.setToolTipText(ToolTips_KeepUserPlaceCte);
		bijReqCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
		bijReqCheckBoxMenuItem.addActionListener(clKeepUserPlaceListener);
		// Starts from the toolbar box state so both widgets show the same flag.
		bijReqCheckBoxMenuItem.setSelected(bijReqCheckBox.isSelected());
		retList.add(bijReqCheckBoxMenuItem);
		
		retList.addAll(pinOut.getMenuItems());
		retList.add(new JSeparator());
		
		retList.addAll(periphSelectionPanel.getMenuItems());
		retList.add(new JSeparator());
		
		retList.add(m_clClearPinoutMenu);
		retList.add(m_clClearSingleMapSig);
		retList.add(m_clPinSignalOptionsMenu);
		retList.add(new JSeparator());
		if(!MainPanel.isIdeMode())
		{
			retList.add(m_clListCompatibleMcusMenu);
		}
		retList.add(new JSeparator());
		retList.add(m_clGenerateCSVWithAlternateFunctions);
		retList.add(m_clGenerateCSVWithoutAlternateFunctions);
		retList.add(new JSeparator());
		retList.add(m_clResetUsedGpioMenu);
		retList.add(m_clSetUnusedGpioMenu);
		return retList;
	}
	
	/**
	 * Builds the Pinout menu items with their shortcuts and listeners, then the three toolbars
	 * that addToToolBar and activatePlugin iterate over, in the order keep-placement, undo/redo,
	 * CSV.
	 */
	private void initMenuToolBar()
	{
	    m_clGenCsvReportIcon  = IconsList.ReportGeneration.getIcon(15,15);
	    
		m_clPinoutMenu = new JMenu(Menu_PinoutCte);
		m_clPinoutMenu.setPreferredSize(STGuiConst.DIMENSION_MENUBAR);
		// Starts hidden; activatePlugin shows it.
		m_clPinoutMenu.setVisible(false);

		m_clPinoutMenu.addSeparator();
		m_clClearPinoutMenu = new JMenuItem(Menu_ClearPinoutCte);
		m_clClearPinoutMenu.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		m_clClearPinoutMenu.setToolTipText(ToolTips_ClearPinoutCte);
		m_clClearPinoutMenu.addActionListener(clClearPinoutListener);
		m_clPinoutMenu.add(m_clClearPinoutMenu);

		m_clClearSingleMapSig = new JMenuItem(Menu_ClearSingleMappedSignals);
		m_clClearSingleMapSig.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		m_clClearSingleMapSig.setToolTipText(ToolTips_ClearSingleMappedSignals);
		// Runs clearSingleMappedSignals under the wait cursor, with no confirmation dialog, unlike
		// Clear Pinouts.
		m_clClearSingleMapSig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (MainPanel.IsUsedInEclipse()) STCursor.startWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
				else STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
				MxSystem.getMxMcu().clearSingleMappedSignals();
				if (MainPanel.IsUsedInEclipse()) STCursor.stopWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
				else STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
			}
		});
		m_clPinoutMenu.add(m_clClearSingleMapSig);
		
		m_clSetUnusedGpioMenu = new JMenuItem(Menu_SetUnusedGpioCte);
		m_clSetUnusedGpioMenu.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
		m_clSetUnusedGpioMenu.setToolTipText(ToolTips_SetUnusedGpioCte);
		m_clSetUnusedGpioMenu.addActionListener(clSetUnusedGpioListener);
		m_clPinoutMenu.add(m_clSetUnusedGpioMenu);
		
		m_clResetUsedGpioMenu = new JMenuItem(Menu_ResetUsedGpioCte);
		m_clResetUsedGpioMenu.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK));	
		m_clResetUsedGpioMenu.setToolTipText(ToolTips_ResetUsedGpioCte);
		m_clResetUsedGpioMenu.addActionListener(clResetUsedGpioListener);	
		m_clPinoutMenu.add(m_clResetUsedGpioMenu);	
		
		//CSV Generation
		m_clGenCsvReportMenu	= new JMenu(Menu_GenCsvReportCte);
		m_clGenerateCSVWithAlternateFunctions    = new JMenuItem("Export pinout with Alt. Functions");
		// The export items are put in a submenu of the Pinout menu; only the one without alternate
		// functions gets a Ctrl+U shortcut.
		m_clGenerateCSVWithAlternateFunctions.setActionCommand(CMD_WithAlternateFunction);
		m_clGenerateCSVWithAlternateFunctions.addActionListener(clGenCsvReportListener);		
		m_clGenerateCSVWithoutAlternateFunctions = new JMenuItem("Export pinout without Alt. Functions");
		m_clGenerateCSVWithoutAlternateFunctions.setActionCommand(CMD_WithoutAlternateFunction);
		m_clGenerateCSVWithoutAlternateFunctions.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
		m_clGenerateCSVWithoutAlternateFunctions.addActionListener(clGenCsvReportListener);	
		
		m_clGenCsvReportMenu.add(m_clGenerateCSVWithAlternateFunctions);
		m_clGenCsvReportMenu.add(m_clGenerateCSVWithoutAlternateFunctions);
		
		m_clPinoutMenu.add(m_clGenCsvReportMenu);
		m_clListCompatibleMcusMenu  = new JMenuItem(Menu_ListCompatibleMcusCte);
		m_clListCompatibleMcusMenu.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK));	
		m_clListCompatibleMcusMenu.setToolTipText(ToolTips_ListCompatibleMcusCte);
		m_clListCompatibleMcusMenu.addActionListener(clListCompatibleMcusListener);
		// The compatible-MCU item is added to the menu only outside IDE mode; the same check
		// applies in getMenuItems.
		if(!MainPanel.isIdeMode())
		{
			m_clPinoutMenu.add(m_clListCompatibleMcusMenu);
		}
		m_clPinSignalOptionsMenu		= new JMenuItem(Menu_PinSignalOptionsCte);
		m_clPinSignalOptionsMenu.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		m_clPinSignalOptionsMenu.setToolTipText("option settings for pins/signals (User label management");
		m_clPinSignalOptionsMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPinOutOptions(Menu_PinSignalOptionsCte);
			}
		});
		m_clPinoutMenu.add(m_clPinSignalOptionsMenu);

		m_clPinoutMenu.addSeparator();
	    // Init ToolBar checkBox
		m_clPinoutToolBar = new ArrayList<>();
		JToolBar keepUserPlaceToolBar = new JToolBar();
		bijReqCheckBox = new JCheckBox(CheckBox_KeepUserPlaceCte);
		bijReqCheckBox.setToolTipText(ToolTips_KeepUserPlaceCte);
		bijReqCheckBox.addActionListener(clKeepUserPlaceListener);
		keepUserPlaceToolBar.add(bijReqCheckBox);
		m_clPinoutToolBar.add(keepUserPlaceToolBar);
	    
	    //Init ToolBar (undo/redo) button
	    JToolBar undoRedoToolBar = new JToolBar();
	    // The undo manager attaches its listeners to the buttons and enables them.
	    m_clUndoIcon = IconsList.Undo.getIcon(15,15);
	    m_clRedoIcon = IconsList.Redo.getIcon(15,15);
	    m_clUndoButton = new JButton (m_clUndoIcon);
	    m_clUndoButton.setToolTipText(ToolTips_UndoCte);
	    m_clRedoButton = new JButton (m_clRedoIcon);
	    m_clRedoButton.setToolTipText(ToolTips_RedoCte);
	    undoRedoToolBar.add(m_clUndoButton);
	    undoRedoToolBar.add(m_clRedoButton);
	    // The manager is built here and handed the two buttons; this class keeps no reference to
	    // it.
	    new UndoRedoManager().setUndoRedoButtons(m_clUndoButton, m_clRedoButton);
	    m_clPinoutToolBar.add(undoRedoToolBar);

	    //Init ToolBar (csv) button
	    JToolBar csvToolBar = new JToolBar();
	    // The toolbar CSV button shares the menu listener but sets no action command of its own,
	    // so it exports without alternate functions.
	    m_clGenCsvReportButton = new JButton (m_clGenCsvReportIcon);
	    m_clGenCsvReportButton.setToolTipText(ToolTips_GenCsvReportCte);
	    m_clGenCsvReportButton.addActionListener(clGenCsvReportListener);
	    csvToolBar.add(m_clGenCsvReportButton);
	    m_clPinoutToolBar.add(csvToolBar);
	}		
	
	/**
	 * Each of these listeners forwards to one private method; the compatible-MCU one also puts a
	 * wait cursor around the call.
	 */
	private ActionListener clClearPinoutListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			clearPinout();
		}
	};
	private ActionListener clSetUnusedGpioListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			setGpio();
		}
	};
	private ActionListener clResetUsedGpioListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			resetGpio();
		}
	};
	private ActionListener clListCompatibleMcusListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			if (MainPanel.IsUsedInEclipse()) STCursor.startWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
			else STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
			listCompatibleMcus();
			if (MainPanel.IsUsedInEclipse()) STCursor.stopWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
			else STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
		}
	};
	/**
	 * Asks for a target file, fixes the extension, confirms any overwrite, dumps the CSV through
	 * the MCU model under a wait cursor, and on success offers to open the containing folder.
	 */
	private ActionListener clGenCsvReportListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			JFileChooser fc = new JFileChooser();
			fc.setFileView(new STFileView());
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(false);

			fc.setDialogTitle(Title_SaveCSVFile);
			if(fc.showSaveDialog(parentPanel.getFrame()) == JFileChooser.APPROVE_OPTION) {
				String str = fc.getSelectedFile().getName();
				log.info("CSV file before='"+str+"'");
				// A name with no dot gets ".csv", a name ending in a dot gets "csv"; for example
				// "pins" and "pins." both become "pins.csv", while "pins.txt" is kept as it is.
				if (!(str.contains("."))) {
					str = str + ".csv";
				}else if (str.endsWith(".")) {
					str = str + "csv";
				}
				String parent = fc.getSelectedFile().getParent();
				// Rebuilds the full path from the chosen folder, since only the file name was
				// adjusted.
				if (parent!=null) str = parent + File.separator + str;
				log.info("CSV file after='"+str+"'");
				File f = new File(str);
				if (f.exists()) {
		        	String [] options = {"    Yes    ", "    No    "};
					int n = GuiUtils.showOptionDialogWithCustomOptions(parentPanel.getFrame(),f.getAbsolutePath() + " already exists, would you like to overwrite it ?", "CSV file generation",JOptionPane.YES_NO_OPTION ,JOptionPane.INFORMATION_MESSAGE,MXGuiUtils.getApplicationIcon(),options,options[0]);
		        	// Any answer other than Yes, including closing the dialog, cancels the export.
		        	if (n!=JOptionPane.YES_OPTION) return;
				}
				// Only the menu item whose action command is CMD_WithAlternateFunction turns on
				// the alternate-function dump.
				if(clActionEvent.getActionCommand() == CMD_WithAlternateFunction)
					generateAlternateSignals = true;
		    	else
		    		generateAlternateSignals = false;
				if (MainPanel.IsUsedInEclipse()) STCursor.startWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
				else STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());				
				boolean csvDump = MxSystem.getMxMcu().csvDump(str,generateAlternateSignals);
				if (MainPanel.IsUsedInEclipse()) STCursor.stopWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
				else STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());				
 				if (csvDump) {
 					String [] options = {"Open folder", "Close"};
 					int n = GuiUtils.showOptionDialogWithCustomOptions(parentPanel.getFrame(),f.getAbsolutePath() + " has been successfully generated", "CSV file generation",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,MXGuiUtils.getApplicationIcon(),options,options[0]);
 					// The first option, "Open folder", maps to YES_OPTION; the folder is opened
 					// through the desktop browse call, and if that throws an error dialog names
 					// the folder.
 					if (n==JOptionPane.YES_OPTION)  {
 					    Desktop desktop = null;
 					    if (Desktop.isDesktopSupported()) desktop = Desktop.getDesktop();
 	 					
 					    if (desktop!=null) {
 								try {
 									desktop.browse(fc.getSelectedFile().getParentFile().toURI());
 								} catch (Exception ex) {
 									GuiUtils.showOptionDialog(parentPanel.getFrame(),"Can't browse " + fc.getSelectedFile().getParent(), "Error",JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,MXGuiUtils.getApplicationIcon());
 								}
 					    }
 					}
 				} 				
			}
		}
	};
	private ActionListener clKeepUserPlaceListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent clActionEvent)
		{
			// source is either the toolbar check box or the check box menu item
			AbstractButton ckb = (AbstractButton)clActionEvent.getSource();
			if (MainPanel.IsUsedInEclipse()) STCursor.startWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
			else STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());			
			setBijectiveRequest(ckb.isSelected());
			updateBijReqCheckBox();
			if (MainPanel.IsUsedInEclipse()) STCursor.stopWaitCursor((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
			else STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());							
			}
	};
	
	/**
	 * Deletes the files in the temporary folder one by one, then the folder itself; nothing is
	 * done if listCompatibleMcus never created it.
	 */
	@Override
	public void exit() {
		if(pinoutCompatibleTempfile!=null)
		{
			//first we delete the dir content
			String[] entries = pinoutCompatibleTempfile.list();
			for(String s: entries){
			    File currentFile = new File(pinoutCompatibleTempfile.getPath(),s);
			    currentFile.delete();
			}
			//then we delete the dir
			pinoutCompatibleTempfile.delete();
		}
	}
	
	/**
	 * Saves the base plugin state, then the pinout panel state only if getUI has built the panel.
	 */
	@Override
	public void saveConfig(String path)
	{
		super.saveConfig(path);
		if(pinOut!=null)
		{
			pinOut.saveConfig();
		}
	}
	
	/**
	 * Restores the base plugin state, then the pinout panel state only if the panel has been
	 * built.
	 */
	@Override
	public void loadConfig(String path)
	{
		super.loadConfig(path);
		if(pinOut!=null)
		{
			pinOut.loadConfig();
		}
	}
	
}
