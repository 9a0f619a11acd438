/*
 * Builds the side panel for picking peripherals: a search box and an options button above two tabs
 * that list the same peripherals by category or alphabetically, plus a shared detail panel for the
 * selected one. It listens to MxSystem property-change events and redraws its part of the view for
 * each one, rebuilding the PeripheralTree when a project loads or third-party items change and
 * refreshing modes, colors and icons after other edits. The tree, the list of IPs it was built
 * from and the parallel name/color/icon/diagnostic lists are kept together and handed to whichever
 * tab is selected. The options popup is filled once on the first project load, and which of its
 * items show depends on the core count and the power domains of the loaded IPs. Switching tabs
 * copies the current option states into the newly selected pane, because each pane keeps its own.
 */
package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.peripheralpanel.IPContextTable;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralFindDoer;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralSearchPanel;
import com.st.microxplorer.stobjects.STCursor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Panel that allows peripherals selection. It may be either the Middleware configuration (tree) or the peripherals configuration (tree or list). Contains also
 * the SinglePeripheralPanel that manages a single peripheral (services or ips)
 */
public class PeripheralsSelectionPanel extends JPanel
implements PropertyChangeListener, MxSystemChangeEvents, PeripheralFindDoer {

  static final Logger log = Logger.getLogger(PeripheralsSelectionPanel.class.getName());

  public static final String tabbedPaneNAME = "PeripheralsTabbedPane";
  protected static final Color OptionMenuItemColor = STGraphicChart.getWhiteBackgroundColor();

  protected JTabbedPane tabbedPane;
  protected IPluginMainPanel parentPanel;
  protected PeripheralSearchPanel searchPane;
  protected SinglePeripheralPanel singleIPPanel;
  protected CategoriesPane catPane;
  protected AlphabeticsPane azPane;
  /**
   * Always the component selected in tabbedPane; it is re-read from the tabbed pane before most
   * uses because the user can switch tabs at any time.
   */
  protected PeripheralsListPane selectedIPsListPane;

  /**
   * Null until the first project is loaded; several event handlers check for null before touching
   * it.
   */
  protected PeripheralTree tree;

  protected JPanel optionsPane;
  protected JMenuItem collapseAll;
  protected JMenuItem expandAll;
  protected JMenuItem m_clDisableAllModesMenu;
  protected JCheckBoxMenuItem showContext;
  protected JCheckBoxMenuItem showPowerDomain;
  protected JCheckBoxMenuItem dynaInitializer;
  protected JButton optionButton;
  protected JPopupMenu optionPopupMenu;
  /**
   * True while the options popup holds focus. The mouse listener reads it so that a click on the
   * button while the popup is open only closes the popup.
   */
  protected boolean isOptionPopupMenuShowing = false;
  /**
   * Cleared by a mouse press while the popup is showing, so the next button action skips reopening
   * it, then set back to true.
   */
  protected boolean needShowOptionPopupMenu = true;
  protected JSeparator separatorAfterPD;
  /**
   * True when the loaded MCU has more than one context; it controls the context and initializer
   * menu items and the scrollbar margin in adjustInnerPanes.
   */
  protected boolean isMultiCore;
  /**
   * Makes sure fillOptionsPopupMenu runs only once, so menu items are never added to the popup
   * twice on later project loads.
   */
  protected boolean firstMCULoad = true;

  /**
   * The visible IPs of the current MCU, filtered by PeripheralsListPane.removeInvisibleIPs; it is
   * the list the tree was built from.
   */
  protected List<IP> listOfIPs;
  /**
   * Four index-aligned lists, addressed by the PeripheralsListPane IPNAME, IPCOLOR, IPICON and
   * IPDIAG constants: entry i of each list describes the same peripheral.
   */
  protected List []  listOfIPstuffs = new ArrayList[PeripheralsListPane.IPTOTALELEMENTS]; 
  /**
   * Names reported by the "Configuration" plugin whose entries get the error icon.
   */
  protected List<String> listErrIPsInBlockDiagram;

  protected Icon m_clDisableAllModesIcon;
  protected static final String Menu_DisableAllModesCte = "Disable All Modes";
  protected static final String ToolTips_DisableAllModesCte = "Disable all Peripherals and Middlewares modes";

  public PeripheralsSelectionPanel(IPluginMainPanel parentPanel) {
    setLayout(new BorderLayout());
    this.parentPanel = parentPanel;

    /* Initialize context attribute colors and colors list */
    IPContextTable.setMcuColorsManager(parentPanel.getMcuColorsManager());
    IPContextTable.setColorsManager(parentPanel.getColorsManager());

    catPane = new CategoriesPane(this);

    azPane = new AlphabeticsPane(this);

    tabbedPane = new JTabbedPane();
    tabbedPane.addTab("Categories", null, catPane, "Peripherals are sorted by their categories");
    tabbedPane.addTab("A->Z", null, azPane, "Peripherals are sorted alphabetically");
    tabbedPane.setVisible(true);
    tabbedPane.setTabPlacement(JTabbedPane.TOP);
    tabbedPane.setName(tabbedPaneNAME);

    optionsPane = new JPanel();
    optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.X_AXIS));

    optionButton = new JButton(IconsList.NbEditor.getIcon(STGuiConst.resizeInt(16.0)));
    optionButton.setName("OptionsButton");
    optionButton.setMargin(new Insets(2, 4, 2, 4));
    optionButton.addActionListener(new OptionButtonActionListener());
    optionButton.addMouseListener(new OptionButtonMouseListener());

    optionPopupMenu = new JPopupMenu();
    optionPopupMenu.setName("OptionsMenu");
    optionPopupMenu.addFocusListener(new OptionPopupMenuFocusListener());

    showContext = new JCheckBoxMenuItem("Show contexts");
    showContext.setOpaque(true);
    showContext.setBackground(OptionMenuItemColor);
    showContext.addItemListener(new ContextCheckBoxListener());

    this.showPowerDomain = new JCheckBoxMenuItem("Show power domain");
    this.showPowerDomain.setOpaque(true);
    this.showPowerDomain.setBackground(OptionMenuItemColor);
    this.showPowerDomain.addItemListener(new PowerDomainCheckBoxListener());

    this.dynaInitializer = new JCheckBoxMenuItem("Dynamical initializer column");
    this.dynaInitializer.setOpaque(true);
    this.dynaInitializer.setBackground(OptionMenuItemColor);
    this.dynaInitializer.setToolTipText("When this option is selected, the initializer column is visible only when it's necessary, and hidden when it's no more needed");
    this.dynaInitializer.addItemListener(new DynaInitCheckBoxListener());
    // The item listener is already registered, so selecting the box here runs
    // DynaInitCheckBoxListener at once on the first tab.
    this.dynaInitializer.setSelected(true);

    searchPane = new PeripheralSearchPanel(this);
    searchPane.setBackground(STGraphicChart.WhiteBG.getColor());
    searchPane.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    optionsPane.add(searchPane);
    searchPane.setMaximumSize(new Dimension(STGuiConst.resizeInt(120.0), 100));
    optionsPane.add(Box.createHorizontalGlue());
    optionsPane.add(optionButton);

    add(optionsPane, BorderLayout.PAGE_START);
    add(tabbedPane, BorderLayout.CENTER);

    // One detail panel is shared by every tab; it is handed out through getIPModePanel instead of
    // being added to this panel's layout.
    singleIPPanel = new SinglePeripheralPanel(parentPanel);

    // Add the current object (this) to the property change listeners list in
    // the MxSystem object
    MxSystem.getMxSystem().addPropertyChangeListener(this);
    tabbedPane.addChangeListener(new TabbedPaneListener());
    // After two tabs are added the selected component is the first one, "Categories", so the field
    // is never null once construction is done.
    selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent();

    m_clDisableAllModesIcon = IconsList.DisableModes.getIcon(STGuiConst.resizeInt(15.0));
    m_clDisableAllModesMenu = new JMenuItem(Menu_DisableAllModesCte);
    // Ctrl+D triggers the same confirmation as choosing the menu item.
    m_clDisableAllModesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));
    m_clDisableAllModesMenu.setToolTipText(ToolTips_DisableAllModesCte);
    m_clDisableAllModesMenu.addActionListener(new DisableAllModesListener());
  }

  /**
   * The showIPName flag is forwarded to the shared panel before it is returned, so each caller
   * decides whether the peripheral name header is shown.
   */
  public JPanel getIPModePanel(boolean showIPName) {
    singleIPPanel.needShowIPName(showIPName);
    return singleIPPanel;
  }

  public PeripheralTree getTree() {
    return tree;
  }

  /**
   * @return the menu
   */
  public List<JMenuItem> getMenuItems() {
    List<JMenuItem> retList = new ArrayList<JMenuItem>();
    retList.add(m_clDisableAllModesMenu);
    return retList;
  }

  /**
   * Does nothing unless the user answers Yes. The wait cursor is put on the applet's top-level
   * ancestor when running inside Eclipse and on the root frame otherwise, and the same check picks
   * the target again when stopping it.
   */
  public void disableAllPeripherals() {
    if (GuiUtils.showOptionDialog(parentPanel.getFrame(), "All IPs (Middlewares) will be disabled:\nwould you like to continue anyway ?", "Warning",
    		JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, parentPanel.getFrame().getIconImage())== JOptionPane.YES_OPTION) {
      if (MainPanel.IsUsedInEclipse()) {
        STCursor.startWaitCursor((JApplet) MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
      } else {
        STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
      }
      // Disabling all peripherals on the MCU makes it emit events, including
      // EventMcuDisableAllPeripherals, that propertyChange then uses to refresh this panel.
      MxSystem.getMxMcu().disableAllPeripherals();
      if (MainPanel.IsUsedInEclipse()) {
        STCursor.stopWaitCursor((JApplet) MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor());
      } else {
        STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
      }
    }
  }

  /**
   * Adjusts the preferred size of this panel to the selected peripherals list and the options pane, so that the horizontal scroll is
   * never useful.
   */
  public void adjustInnerPanes() {

    // Deferred to the event queue so the preferred sizes read below reflect any layout changes
    // that are still pending.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent(); 
        
        // compute the width as the max between the entire tree and the search
        // box
        int ipListWidth = selectedIPsListPane.getPreferredSize().width;
        int optionPaneWidth = optionsPane.getPreferredSize().width;
        int periphSelectionPaneWidth = Math.max(ipListWidth, optionPaneWidth);

        int totalHeight = getHeight();

        // compute the vertical scrollbar margin (multi-core only)
        int margin = selectedIPsListPane.getVerticalScrollBar().getWidth() * 2;
        if (! isMultiCore) {
          margin = 0;
        }
        // set the dimension
        Dimension dim = new Dimension(periphSelectionPaneWidth + margin, totalHeight);
        setPreferredSize(dim);

        repaint();
      }
    });
  }

  /**
   * The three check boxes come first, then each tab's own menu items, with a separator in front of
   * any non-empty group. Only the last separator created is kept in separatorAfterPD.
   */
  private void fillOptionsPopupMenu() {
    optionPopupMenu.add(showContext);
    optionPopupMenu.add(showPowerDomain);
    optionPopupMenu.add(dynaInitializer);
    for (int i = 0; i < tabbedPane.getTabCount(); i++) {
      List<JMenuItem> tabMenuItemsList = ((PeripheralsListPane) tabbedPane.getComponentAt(i)).getMenuItems();
      if (!tabMenuItemsList.isEmpty()) {
        separatorAfterPD = new JSeparator();
        optionPopupMenu.add(separatorAfterPD);
      }
      for (JMenuItem menu : tabMenuItemsList) {
        optionPopupMenu.add(menu);
      }
    }
  }

  /**
   * Context and initializer items appear only on multi-core parts, and the power domain item
   * appears only if at least one IP has a non-empty power domain name. listOfIPs must already be
   * set, which updatePeripheralsTree(true) does before this is called.
   */
  private void updateOptionsPopupMenu() {
    showContext.setVisible(false);
    dynaInitializer.setVisible(false);
    if (isMultiCore) {
      showContext.setVisible(true);
      dynaInitializer.setVisible(true);
    }

    // toggle the power domain menu item
    boolean hasPowerDomain = false;
    for (IP anIP : listOfIPs) {
      if (!(anIP.getPowerDomainName().isEmpty())) {
        hasPowerDomain = true;
        break;
      }
    }
    showPowerDomain.setVisible(false);
    if (hasPowerDomain) {
      showPowerDomain.setVisible(true);
    }

    handleTabMenuItems();
  }

  /**
   * Shows the menu items of the selected tab and hides those of every other tab, so the popup only
   * offers actions for the list on screen.
   */
  private void handleTabMenuItems() {
    selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent(); 
    selectedIPsListPane.setVisibleAllMenuItems(true);
    setSeparatorVisibility(selectedIPsListPane);   
    
    for (int i = 0; i < tabbedPane.getTabCount(); i++) {
      if (i != tabbedPane.getSelectedIndex()) {     
        ((PeripheralsListPane) tabbedPane.getComponentAt(i)).setVisibleAllMenuItems(false);
      }
    }
  }

  /**
   * The separator is shown only when at least one check box is visible and the pane has menu items
   * below it. For example, on a single-core part with no power domains all three check boxes are
   * hidden, so the separator is hidden too.
   */
  protected void setSeparatorVisibility(PeripheralsListPane pane) {
    separatorAfterPD.setVisible(showContext.isVisible() || showPowerDomain.isVisible() || dynaInitializer.isVisible());
    if (separatorAfterPD.isVisible()) {
      separatorAfterPD.setVisible(!(pane.getMenuItems().isEmpty()));
    }
  }

  /**
   * Separators count too: this returns true if any component in the popup is visible.
   */
  protected boolean OptionMenuHasVisibleItem() {
    Component[] menuItemsList = optionPopupMenu.getComponents(); 
    for(int i = 0; i < menuItemsList.length; i++) {
      if(menuItemsList[i].isVisible()) 
        return true;      
    }
    return false; 
  }

  /**
   * Only the selected pane is updated; other tabs pick up the check box state when
   * TabbedPaneListener runs on a tab switch.
   */
  protected void performContextToggle() {
    selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent();
    selectedIPsListPane.setContextsVisible(showContext.isSelected());
  }


  protected void performPowerDomainToggle() {
    selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent();
    selectedIPsListPane.setPowerDomainVisible(showPowerDomain.isSelected());
  }


  /**
   * The instance name travels as the old value of the event, and the "EventGuiIPSelected" case in
   * propertyChange reads it with getOldValue.
   */
  public void  selectIP( String ipInstanceName ) {
    MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", ipInstanceName, "null");
  }

  @Override
  public boolean openIPNode( String ipInstanceName){
    Component root = SwingUtilities.getRootPane(this);
    root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    IP ip = MxSystem.getMxMcu().getIP(ipInstanceName.toUpperCase());
    if (ip!=null) {
      selectIP(ipInstanceName.toUpperCase());
      root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      return true;
    } else {
      List<String> thirdPartiesIPs = MxSystem.getMxMcu().getAllThirdPartyIp();
      if (thirdPartiesIPs.contains(ipInstanceName)) {
        selectIP(ipInstanceName);
        root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return true;
      }
    }
    
    root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    return false;
  }

  public void getIPIcon(String IPName) {
    tree.getIPIcon(IPName);
  }

  /**
   * The four list references are taken from the tree's result, so the appends below also change
   * the lists that array holds. Each IP in listOfIPs whose user name is not yet listed gets one
   * entry in all four lists, which keeps them index-aligned. Error icons are applied last.
   */
  public List[] getIPsColorsAndIcons(){ 
    List [] retList = tree.getIPsColorsAndIcons();
    listOfIPstuffs[PeripheralsListPane.IPNAME] = retList[PeripheralsListPane.IPNAME];
    listOfIPstuffs[PeripheralsListPane.IPCOLOR] = retList[PeripheralsListPane.IPCOLOR];
    listOfIPstuffs[PeripheralsListPane.IPICON] = retList[PeripheralsListPane.IPICON];
    listOfIPstuffs[PeripheralsListPane.IPDIAG] = retList[PeripheralsListPane.IPDIAG];

    for(IP ip : listOfIPs) {
      String name = ip.getUserName();
      boolean find = false;
      for(int i=0; i<retList[PeripheralsListPane.IPNAME].size(); i++) {
        if(name.equals(retList[PeripheralsListPane.IPNAME].get(i))) {
          find = true;
          break;
        }
      }
      if(!find) {
        listOfIPstuffs[PeripheralsListPane.IPNAME].add(name);
        // Only a Service that is in use gets the tree's in-use color; any other IP added here is
        // drawn in the black font color.
        if( (ip instanceof Service) && (ip.isUsed())) {
          listOfIPstuffs[PeripheralsListPane.IPCOLOR].add(parentPanel.getColorsManager().getColor("InUseColorTree"));
        } else {
          listOfIPstuffs[PeripheralsListPane.IPCOLOR].add(STGraphicChart.getBlackFontColor());
        }
        listOfIPstuffs[PeripheralsListPane.IPICON].add(STGuiConst.EMPTYSQUAREICON16_EMPTY);
        listOfIPstuffs[PeripheralsListPane.IPDIAG].add("");
      }
    }

    PluginView ipManager = PluginManage.getPlugin("Configuration");
    // The result is used as a list of peripheral names in error. Null or an empty list leaves
    // every icon unchanged.
    listErrIPsInBlockDiagram = (List<String>) ipManager.getSpecificTask(5, null);

    if((listErrIPsInBlockDiagram != null) && (!listErrIPsInBlockDiagram.isEmpty())) {
      determineIPsIcons(listErrIPsInBlockDiagram);      
    }

    return listOfIPstuffs;
  }

  /**
   * For each error name only the first entry with an equal name has its icon replaced, thanks to
   * the break.
   */
  protected void determineIPsIcons(List<String> listErrIPs) {
    for(int j=0; j<listErrIPs.size(); j++) {
      for(int i=0; i<listOfIPstuffs[PeripheralsListPane.IPNAME].size(); i++) { 
        if(listOfIPstuffs[PeripheralsListPane.IPNAME].get(i).equals(listErrIPs.get(j))) {
          listOfIPstuffs[PeripheralsListPane.IPICON].set(i, IconsList.PeriphError.getIcon(STGuiConst.resizeInt(16.0),STGuiConst.resizeInt(16.0),"error")); 
          break;
        }
      }
    }
  }

  protected List<IP> getListOfIPs()
  {
    return this.listOfIPs;
  }

  /**
   * With true, the old tree is cleaned up and a new one is built from a freshly filtered IP list,
   * and that list is locked while the tree is built. In both cases the modes are refreshed, and
   * "Disable All Modes" is enabled only when a tree exists and at least one IP is used.
   */
  private void updatePeripheralsTree(boolean needCreateNewPeripheralsTree) {
    if (needCreateNewPeripheralsTree) {
      if (tree != null) {
        tree.cleanUp();
        tree = null;
      }
      listOfIPs = PeripheralsListPane.removeInvisibleIPs(MxSystem.getMxMcu().getListOfIP());
      synchronized (listOfIPs) {
        tree = new PeripheralTree(listOfIPs, parentPanel.getColorsManager());
        tree.setName("Pinout");
      }
    }
    if (tree != null) 
      tree.updateModes();
    m_clDisableAllModesMenu.setEnabled(tree != null && tree.isAnIPUsed());
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    log.debug("Start propertyChange PeripheralsSelectionPanel : " + evt.getPropertyName());
    
    // Events from any other source are ignored; only the logging runs.
    if ((evt.getSource() instanceof Mcu) || (evt.getSource() instanceof MxSystem)) {
      String eventName = evt.getPropertyName();
      switch (eventName) {
      case "EventMxSystemChangeProject":
        singleIPPanel.empty();
        // The tree and listOfIPs must be rebuilt before updateOptionsPopupMenu and
        // getIPsColorsAndIcons run, since both read listOfIPs.
        updatePeripheralsTree(true);
        isMultiCore = MxSystem.getMxMcu().getContexts().size() > 1;
        if (firstMCULoad) {
          fillOptionsPopupMenu();          
        }           
        updateOptionsPopupMenu();
        // The button is only enabled here, never disabled; TabbedPaneListener sets it both ways on
        // tab changes.
        if (OptionMenuHasVisibleItem()) {
          optionButton.setEnabled(true);
        }
        // Every tab is rebuilt, not only the selected one. The flags are the negated check box
        // states, so the lists are built without context or power domain columns when those boxes
        // are unchecked.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {          
          ((PeripheralsListPane) tabbedPane.getComponentAt(i)).constructPeripheralsList(!showContext.isSelected(), !showPowerDomain.isSelected());
        }       
        selectedIPsListPane.updateIPsColorsAndIcons(getIPsColorsAndIcons());
        searchPane.update();
        adjustInnerPanes();
        firstMCULoad = false;
        break;
      case "EventMcuAddThirdParty":
      case "EventMcuRemoveThirdParty":
        updatePeripheralsTree(true);
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {          
          ((PeripheralsListPane) tabbedPane.getComponentAt(i)).constructPeripheralsList(!showContext.isSelected(), !showPowerDomain.isSelected());
        }       
        selectedIPsListPane.updateIPsColorsAndIcons(getIPsColorsAndIcons());   
        selectedIPsListPane.repaint();
        searchPane.update();
        // Keeps the detail panel in step with the rebuilt lists: the current IP stays highlighted
        // if it is still listed, the panel is emptied if it is not, and third-party entries are
        // reloaded because their content may have changed.
        String curIPName = singleIPPanel.getCurrentIPName();
        if (curIPName != null) {
          if (selectedIPsListPane.isIPShown(curIPName)) {
            selectedIPsListPane.highlightIP(curIPName);
          } else {
            singleIPPanel.empty();
          }
          if (MxSystem.getMxMcu().getIP(curIPName) instanceof ThirdPartySw) {
            singleIPPanel.updatePeriphal(curIPName);
          }
        }
        break;
      case "EventMcuChangeDmaRequest":
      case "EventMcuChangeMode":
      case "EventMcuChangePin":
      case "EventMcuChangePinContext":
      case "EventMcuLockPin":
      case "EventMcuStackPin":
      case "EventMcuUpdateIPParameters":
      case "EventMcuSetIPParameter":
      case "EventMcuChangeKeepUser":
      case "EventMcuChangeCompoundUsage":
      case "EventMcuUpdateThirdParty":
        // Edits that do not add or remove peripherals only refresh modes, colors and icons on the
        // existing tree; without a tree only the detail panel is refreshed.
        singleIPPanel.updatePeripheralModes();   
        if (tree != null) {
        updatePeripheralsTree(false);
        selectedIPsListPane.updateIPsColorsAndIcons(getIPsColorsAndIcons());    
        }
        break;
      case "EventGuiUndoRedo":
      case "EventMxSystemImportProject":
        // On multi-core parts an undo, redo or import can move IPs between contexts, so the list,
        // the detail panel and the tree contexts are refreshed before the modes.
        if (MxSystem.getMxMcu().getContexts().size() > 1) {
          selectedIPsListPane.updatePeripheralsList();
          singleIPPanel.updatePeripheralContext();
          tree.updateAllIPsContexts();
        }
        singleIPPanel.updatePeripheralModes();   
        if (tree != null) {
          updatePeripheralsTree(false);
          selectedIPsListPane.updateIPsColorsAndIcons(getIPsColorsAndIcons()); 
        }
        break;
      case "EventMcuDisableAllPeripherals":
        singleIPPanel.updatePeripheralModes(); 
        if (tree != null) {
          updatePeripheralsTree(false);
          selectedIPsListPane.updateIPsColorsAndIcons(getIPsColorsAndIcons()); 
        }
        break;
      case "EventMcuContextChange":
        // The old value of this event carries the IP instance name; if no IP has that name, only
        // an error is logged.
        IP ip = MxSystem.getMxMcu().getIP((String) (evt.getOldValue()));
        if (ip != null) {
          selectedIPsListPane.updatePeripheral(ip);
          if (singleIPPanel.getCurrentIPName() != null) {
            // The detail panel is refreshed only when it shows the IP whose context changed.
            if (singleIPPanel.getCurrentIPName().compareTo(ip.getInstanceName()) == 0) {
              singleIPPanel.updatePeripheralContext();
              singleIPPanel.updatePeripheralModes();
            }
          }
          if (tree != null) {
            tree.updateIPContext(ip);
            updatePeripheralsTree(false);
            selectedIPsListPane.updateIPsColorsAndIcons(getIPsColorsAndIcons());   
          }
        } else {
          log.error("EVENT_MCU_CONTEXT_CHANGE: ip instance is null!");
        }
        break;
      case "EventGuiIPSelected":
        String IPInstanceName =  (String)(evt.getOldValue());
        singleIPPanel.updatePeriphal(IPInstanceName);
        selectedIPsListPane.highlightIP(IPInstanceName);
        break;
      case "EventGuiConfigurationError":
        // The return value is ignored because the method also fills the listOfIPstuffs field,
        // which is passed on below.
        getIPsColorsAndIcons();
        selectedIPsListPane.updateIPsColorsAndIcons(listOfIPstuffs); 
        break;
      case "EventMxSystemCloseProject":
        // The tree and listOfIPs are left as they are until the next project load rebuilds them.
        singleIPPanel.empty();
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {          
          ((PeripheralsListPane) tabbedPane.getComponentAt(i)).clearIPsList();
        }          
        break;
      default:
        break;
      }
    }
    log.debug("End propertyChange PeripheralsSelectionPanel : " + evt.getPropertyName());
  }


  /** manages the change of the tab */
  class TabbedPaneListener implements ChangeListener {
    @Override
    public void stateChanged (ChangeEvent e) {
      // Each pane keeps its own options, so the current check box states, the highlighted IP and
      // the cached colors and icons are copied into the newly selected pane. The cached lists are
      // reused rather than recomputed, and only once a tree exists.
      selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent();
      if (MxSystem.getMxMcu().getContexts().size() > 1) {
        selectedIPsListPane.updatePeripheralsList();
      }
      String curIP = singleIPPanel.getCurrentIPName();
      if (curIP != null) {
        selectedIPsListPane.highlightIP(curIP);
      }
      if (tree != null) {
        selectedIPsListPane.updateIPsColorsAndIcons(listOfIPstuffs);
      }
      
      selectedIPsListPane.setContextsVisible(showContext.isSelected());
      selectedIPsListPane.setPowerDomainVisible(showPowerDomain.isSelected());
      selectedIPsListPane.setDynaInitializerCol(dynaInitializer.isSelected());
      
      // The menu items and separator follow the new tab, and the button is enabled only if
      // something in the popup is still visible.
      handleTabMenuItems();
      setSeparatorVisibility(selectedIPsListPane);
      optionButton.setEnabled(OptionMenuHasVisibleItem());
    }
  }

  class  OptionPopupMenuFocusListener implements FocusListener {
    @Override
    public void focusLost(FocusEvent e) {
      isOptionPopupMenuShowing = false;
    }
    @Override
    public void focusGained(FocusEvent e) {
      isOptionPopupMenuShowing = true;
    }
  }

  class OptionButtonActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      if(needShowOptionPopupMenu) {
        // The popup opens just below the button and asks for focus so that
        // OptionPopupMenuFocusListener can track whether it is open.
        optionPopupMenu.show(optionButton, 0, optionButton.getY() + optionButton.getHeight());
        optionPopupMenu.requestFocus();
      } else {
        // This click only closed the open popup, so it is not reopened; the flag is reset for the
        // next click.
        needShowOptionPopupMenu = true;
      }
    }
  }

  class OptionButtonMouseListener extends MouseAdapter {
    @Override
    public void mouseEntered(MouseEvent e) {
      optionButton.setContentAreaFilled(true);
      optionButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    @Override
    public void mouseExited(MouseEvent e) {
      optionButton.setContentAreaFilled(false);
    }
    @Override
    public void mousePressed(MouseEvent e) {
      // Records that the popup was open when the button was pressed, before the button's action
      // runs.
      if (isOptionPopupMenuShowing) {
        needShowOptionPopupMenu = false;
      }
    }
    @Override
    public void mouseReleased(MouseEvent e) {
      // Resets the flag so a later click opens the popup again, even if this press produced no
      // action.
      needShowOptionPopupMenu = true;
    }
  }

  class ContextCheckBoxListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      // The pane is updated first so adjustInnerPanes measures its new width.
      performContextToggle();
      adjustInnerPanes();
    }
  }

  class PowerDomainCheckBoxListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      performPowerDomainToggle();
      adjustInnerPanes();
    }
  }

  class DynaInitCheckBoxListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      // Only the selected pane changes here; other panes get the setting when they become
      // selected.
      selectedIPsListPane = (PeripheralsListPane) tabbedPane.getSelectedComponent();
      selectedIPsListPane.setDynaInitializerCol(dynaInitializer.isSelected());
      adjustInnerPanes();
    }
  }
  
  class DisableAllModesListener implements ActionListener{
    @Override
    public void actionPerformed(ActionEvent clActionEvent) {
      // Menu item and accelerator both go through the confirmation dialog in
      // disableAllPeripherals.
      disableAllPeripherals();
    }
  }

}
