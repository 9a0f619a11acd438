package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.microxplorer.ctxdoc.PanelToolTipUI;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.peripheralpanel.IPContextTable;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * A scroll pane that groups the peripherals list into one collapsible JXTaskPane per category,
 * each holding an IPContextTable; the three lists and maps built here must stay in step and are
 * all rebuilt by constructPeripheralsList.
 */
public class CategoriesPane extends PeripheralsListPane {
  static final Logger log = Logger.getLogger(CategoriesPane.class.getName());
  
  private static final String Menu_ExpandAllCte   = "Expand All"; //$NON-NLS-1$
  private static final String Menu_CollapseAllCte = "Collapse All"; //$NON-NLS-1$
  private static final String ToolTips_ExpandAllCte   = "Expand all categories"; //$NON-NLS-1$
  private static final String ToolTips_CollapseAllCte = "Collapse all categproes"; //$NON-NLS-1$
  
  /* list of tables, one per category */
  protected List<IPContextTable> listOfIPsTables = new ArrayList<IPContextTable>();
  
  /* list of all the category task panes */
  protected List<JXTaskPane> listOfCategoryTaskPane = new ArrayList<JXTaskPane>();
  
  protected JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
  
  /* map to know which IPContextTable contains a given IP */
  private Map<String,IPContextTable> mapIPTable = new HashMap<String,IPContextTable>();
  
  protected boolean needUpdateScrollBarForHightLight = false;
  protected int lastSelectedRowYPos;
  
  /**
   * Shared by every instance and measured only once, from the first scroll pane built, so all
   * categories add the same height when their horizontal bar shows.
   */
  protected static int horizonScrollBarHeight = 0;
  
  private JMenuItem m_clExpandAllMenu;
  private JMenuItem m_clCollapseAllMenu;
  
  /**
   * Set by expandAllCategories and cleared by the listener once every pane reports "expanded";
   * while set, per-pane auto-scrolling is skipped so the view does not jump for each category.
   */
  protected boolean expandedAllOnGoing = false;
  
  /**
   * One entry per task pane, false when built and updated from the "animationState" events; Expand
   * All ends only when every value is true.
   */
  protected HashMap<JXTaskPane,Boolean> taskPaneExpansionStatus = new HashMap<JXTaskPane,Boolean>();
  
  /**
   * default contructor
   * @param selectionPanel
   */
  public CategoriesPane(PeripheralsSelectionPanel selectionPanel) {
    super(selectionPanel);
    
    setViewportView(taskPaneContainer);
        
    // Expand menu item
    m_clExpandAllMenu = new JMenuItem(Menu_ExpandAllCte);
    m_clExpandAllMenu.setOpaque(true);
    m_clExpandAllMenu.setBackground(PeripheralsSelectionPanel.OptionMenuItemColor);
    // The same keystrokes are also bound in the input map below, so the shortcuts work even when
    // the menu is not shown.
    m_clExpandAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK));
    m_clExpandAllMenu.setToolTipText(ToolTips_ExpandAllCte);
    m_clExpandAllMenu.addActionListener(new ExpandAllCategoriesListener());
    m_clExpandAllMenu.setEnabled(true);
    
    // Collapse menu item
    m_clCollapseAllMenu = new JMenuItem(Menu_CollapseAllCte);
    m_clCollapseAllMenu.setOpaque(true);
    m_clCollapseAllMenu.setBackground(PeripheralsSelectionPanel.OptionMenuItemColor);
    m_clCollapseAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK));
    m_clCollapseAllMenu.setToolTipText(ToolTips_CollapseAllCte);
    m_clCollapseAllMenu.addActionListener(new CollapseAllCategoriesListener());
    m_clCollapseAllMenu.setEnabled(true);
    
    // bind the keystrokes to actions
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK), Menu_ExpandAllCte);
    getActionMap().put(Menu_ExpandAllCte, new ExpandAllCategoriesAction());
    
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK), Menu_CollapseAllCte);
    getActionMap().put(Menu_CollapseAllCte, new CollapseAllCategoriesAction());
  }
  

  /**
   * return the lists of selectable menu for this container
   * @return
   */
  @Override
  public List<JMenuItem> getMenuItems() {
    List<JMenuItem> retList = new ArrayList<JMenuItem>();
    retList.add(m_clExpandAllMenu);
    retList.add(m_clCollapseAllMenu);
    return retList;
  }
  
  
  /**
   * Set the menu items enable mode
   * @param v
   */
  @Override
  public void setEnableAllMenuItems(boolean v) {
    m_clExpandAllMenu.setEnabled(v);
    m_clCollapseAllMenu.setEnabled(v);
  }
  
  
  /**
   * Set the menu items visible mode
   * @param v
   */
  @Override
  public void setVisibleAllMenuItems(boolean v) {
    m_clExpandAllMenu.setVisible(v);
    m_clCollapseAllMenu.setVisible(v);
  }
  
  
  /**
   * Add all IPs of the current MCU to the current list of IP (that can be empty)
   * using the grouping by categories
   * @param needHideContextCols true if contexts column must be hidden
   * @param needHidePowerDomainCol true if power domain column must be hidden
   */
  @Override
  public void constructPeripheralsList(
      boolean needHideContextCols, 
      boolean needHidePowerDomainCol) {
    // clear all IPs first
    clearIPsList();

    // Starts with clearIPsList, so calling this again replaces the categories instead of appending
    // duplicates.
    List<String> listOfCategories = MxSystem.getMxMcu().getGroups();
    for(String categoryName: listOfCategories) {
      IPContextTable ipTable = new IPContextTable(IPColMinWidth, contextColMinWidth, initializerColMinWidth);
      List<IP> listOfIPs = PeripheralsListPane.removeInvisibleIPs(MxSystem.getMxMcu().getGroupIPs(categoryName));
      
      // rename Additional Software to Software Packs
      if (categoryName.equals("Additional Software")) {
        categoryName = "Software Packs";
      }
      
      // add the mouse listeners on the peripheral table to manage highlighting 
      PeripheralsListListener IPTableListener = new PeripheralsListListener(selectionPanel);
      ipTable.addMouseMotionListener(IPTableListener);
      ipTable.addMouseListener(IPTableListener);
      listOfIPsTables.add(ipTable);
      
      // reference the table of each IP
      for(IP ip: listOfIPs) {
        // An instance name seen in two groups is kept for the last table only, since put
        // overwrites.
        mapIPTable.put(ip.getInstanceName(), ipTable);
      }      
      
      JXTaskPane tpane = new JXTaskPane();
      tpane.setTitle(categoryName);
      tpane.setName(categoryName);
      ipTable.setName(categoryName + IPContextTableNAME);
      
      tpane.setCollapsed(true);
            
      // Add custom Property Change Listener (listening the "animationState" event) to each JXTaskPane
      tpane.addPropertyChangeListener("animationState", new TaskPanePropertyChangeListener());            
      
      STScrollPane scrollPane = new STScrollPane(ipTable, STScrollPane.VERTICAL_SCROLLBAR_NEVER, STScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      
      scrollPane.setBackground(STGraphicChart.WhiteBG.getColor());
            
      // Only the first scroll pane built is measured, and only while the value is still 0.
      if (horizonScrollBarHeight == 0) {
        horizonScrollBarHeight = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
      }
     
      scrollPane.addMouseWheelListener(new CategoryScrollPaneMouseListener());
      scrollPane.getViewport().addChangeListener(new ViewPortChangeListener(scrollPane.getHorizontalScrollBar().isVisible()));
            
      ipTable.addResizeListener(scrollPane);
      
      // The popup is added to this pane and removed again in clearIPsList, so each table's popup
      // must be registered here exactly once.
      add(ipTable.getPopup());
      ipTable.setPopupContainer(this);
      
      tpane.add(scrollPane);
      
      // fill the table with the IPs
      ipTable.clearAndFillTable(listOfIPs, true);
       
      // manage the context columns
      if (needHideContextCols) {
        ipTable.hideContextColumns();
        // These flags are shared by all tables; every iteration writes the same value, so they end
        // up matching the arguments.
        isContextsShown = false;
      }else {
        isContextsShown = true;
        ipTable.showGrid(true);
      } 
      
      // manage the power Domain column
      if (needHidePowerDomainCol) {
        ipTable.hidePowerDomainColumn();
        isPowerDomainShown = false;
      }else {
        isPowerDomainShown = true;
      }     
      
      taskPaneContainer.add(tpane);
      listOfCategoryTaskPane.add(tpane);
      
      // Set flag for Expand All implementation
      taskPaneExpansionStatus.put(tpane, false);
      
      // The table height is capped at the container's maximum height, then the header height minus
      // 1 (after resizeInt) plus 6 pixels is added. For example, a 300 px table with a 25 px
      // header gives 300 + resizeInt(24) + 6.
      int tableHeight = ipTable.getPreferredSize().height;
      int maxHeight = taskPaneContainer.getMaximumSize().height;
      int height = (tableHeight > maxHeight) ? maxHeight : tableHeight;          
      height += STGuiConst.resizeInt(ipTable.getTableHeader().getPreferredSize().height - 1) + 6;
      
      // The bar may still be hidden before layout; ViewPortChangeListener adds or removes this
      // height later when it appears or goes.
      if (scrollPane.getHorizontalScrollBar().isVisible()) {
        height += horizonScrollBarHeight;
      }
      
      scrollPane.setPreferredSize(new Dimension(ipTable.getPreferredSize().width, height));
    }
        
    setMinimumSize();
        
    repaint();
  }
  
  
  /**
   * Update all the peripherals list IPs states
   */
  @Override
  public void updatePeripheralsList() {
    for (IPContextTable ipTable: listOfIPsTables) {
      ipTable.updateAllRows();
    }
  }
  
  
  /**
   * Update the GUI of the specified {@link IP}
   * @param ip
   */
  @Override
  public void updatePeripheral(IP ip){
    // Throws NullPointerException when the instance name was never put in the map, for example an
    // IP dropped by removeInvisibleIPs.
    IPContextTable ipTable = mapIPTable.get(ip.getInstanceName());
    ipTable.updateRow(ip);
  }
  
  
  /**
   * Reset all list of IP (all tables).
   */
  @Override
  public void clearIPsList() {
    for(IPContextTable ctxTable: listOfIPsTables) {
      PanelToolTipUI.clearToolTip(ctxTable);
      remove(ctxTable.getPopup());
    }
    
    listOfIPsTables.clear();
    mapIPTable.clear();
    
    // Each pane's children are removed as well, which also drops the scroll panes and the
    // listeners attached to them.
    for (JXTaskPane tpane: listOfCategoryTaskPane) {
      //remove from container
      taskPaneContainer.remove(tpane);
      
      // used to clean the mouse listener
      tpane.removeAll(); 
    }
    
    //remove from container
    taskPaneContainer.removeAll();
  
    listOfCategoryTaskPane.clear();
    
    taskPaneExpansionStatus.clear();
    
    updateUI();
    
    revalidate();
  }
  
  
  /**
   * Expand all categories
   */
  public void expandAllCategories() {
    // Must be set before the panes start expanding, so the listener sees it on the first
    // "expanded" event; with no collapsed pane no such event comes, and it stays unset.
    expandedAllOnGoing = taskPaneExpansionStatus.containsValue(false);
    for (JXTaskPane tpane: listOfCategoryTaskPane) {
      tpane.setCollapsed(false);
    }
    
    revalidate();
  }
  
 
  /**
   * Collapse all categories
   */
  public void collapseAllCategories() {    
    for (JXTaskPane tpane: listOfCategoryTaskPane) {
      tpane.setCollapsed(true);
    }
    
    revalidate();
  }
  
 
  
  /**
   * Update the IPs of the peripherals list with the specified colors (background),
   * icons (to display in first column) and diagnostics
   * @param listIPs 
   *               listIPs[0] = listOfIPs
   *               listIPs[1] = listOfIPColors
   *               listIPs[2] = listOfIPIcons
   *               listIPs[3] = listOfIPDiagnostics
   */
  @Override
  public void updateIPsColorsAndIcons(List[] listIPs) {
    // The four lists are read by the same index j, so they must all be at least as long as the
    // first.
    List<String> ipInstanceNames = listIPs[IPNAME];
    List<Color>  ipColors = listIPs[IPCOLOR];
    List<Icon>   ipIcons = listIPs[IPICON];
    List<String> ipDiagnostics = listIPs[IPDIAG];
    
    int nbIPs = ipInstanceNames.size();
    
    for (int j = 0;j<nbIPs; j++) {
      String instanceName = ipInstanceNames.get(j);
      IPContextTable ipTable = mapIPTable.get(instanceName);
      
      // Names that are not in any table, such as hidden IPs, are skipped.
      if (ipTable != null) {        
        ipTable.setIPColor(instanceName, ipColors.get(j));
        ipTable.setIPIcon(instanceName, ipIcons.get(j));
        ipTable.setIPDiagnostic(instanceName, ipDiagnostics.get(j));
      }
    }
    
    for (IPContextTable table: listOfIPsTables) {
      table.repaint();
    }
    
  }
  
  
  
  /**
   * Set the context visibility of all the IPs of this list
   * @param needToShow
   */
  @Override
  public void setContextsVisible(boolean needToShow) {
    // Nothing changes when the request matches the current state, so repeated calls cost nothing.
    boolean toShow = (!isContextsShown) &&  needToShow;
    boolean toHide =  isContextsShown &&  !needToShow;
    
    if (!toShow && !toHide) {
      return;
    }
    
    for (IPContextTable ipTable: listOfIPsTables) {
      if (toShow) {
        ipTable.showContextColumns();
        isContextsShown = true;
      }else {
        ipTable.hideContextColumns();
        isContextsShown = false;
      }
      
      ipTable.showGrid(toShow);
      
      // update the IP Table parent
      STScrollPane parent = (STScrollPane) ipTable.getParent().getParent();
      // update the preferred size with new column size
      parent.setPreferredSize(new Dimension(ipTable.getPreferredSize().width, parent.getPreferredSize().height));
    }
    
    setMinimumSize();
  }
  
  
  /**
   * Set the Power Domain visibility of all the IPs of this list
   * @param needToShow
   */
  @Override
  public void setPowerDomainVisible(boolean needToShow) {
    boolean toShow = (!isPowerDomainShown) &&  needToShow;
    boolean toHide =  isPowerDomainShown &&  !needToShow;
    
    if (!toShow && !toHide) {
      return;
    }
    
    for (IPContextTable ipTable: listOfIPsTables) {
      if (toShow) {
        ipTable.showPowerDomainColumn();
        isPowerDomainShown = true;
      }else {
        ipTable.hidePowerDomainColumn();
        isPowerDomainShown = false;
      }
      ipTable.showGrid(toShow || isContextsShown);
      
      // update the IP Table parent
      STScrollPane parent = (STScrollPane) ipTable.getParent().getParent();
      // update the preferred size with new column size
      parent.setPreferredSize(new Dimension(ipTable.getPreferredSize().width, parent.getPreferredSize().height));
    }
        
    setMinimumSize();
  }
  
  
  /**
   * @return true if the context columns are shown
   */
  @Override
  public boolean isContextColumnsShown() {
    return isContextsShown;
  }
  
  
  /**
   * @return true if the power domain column is shown
   */ 
  @Override
  public boolean isPowerDomainShown() {
    return isPowerDomainShown;
  }
  
  
  /**
   * set the mode of the first column displayed.
   * @param value
   */
  @Override
  public void setDynaInitializerCol(boolean value) {
    for (IPContextTable ipTable: listOfIPsTables) {
      ipTable.setDynaInitializerCol(value);
      
      // update the IP Table parent
      STScrollPane parent = (STScrollPane) ipTable.getParent().getParent();
      // update the preferred size with new column size
      parent.setPreferredSize(new Dimension(ipTable.getPreferredSize().width, parent.getPreferredSize().height));
    }
        
    setMinimumSize();
  }
    
    
  /**
   * Set the minimum size using the largest minimum width among all tables.
   */
  private void setMinimumSize() {
    int minWidth = 0;
    
    for (IPContextTable ipTable: listOfIPsTables) {
      minWidth = Math.max(minWidth, ipTable.getMinimumWidth());
    }
    
    // The vertical scroll bar width is added so the widest table still fits when that bar is
    // shown.
    setMinimumSize(new Dimension(minWidth + getVerticalScrollBar().getWidth(), getMinimumSize().height));
  }

    
  /**
   * Scroll to the IP identified by its instance name, then set it selected.
   * @param ipInstanceName
   */
  @Override
  public void highlightIP(String ipInstanceName) {
    JXTaskPane findTPane = null;
    for (JXTaskPane tpane: listOfCategoryTaskPane) {
      if (tpane.isAncestorOf(mapIPTable.get(ipInstanceName))) {
        findTPane = tpane;
        break;
      }
    }
    
    if (findTPane == null) {
      return;
    }
        
    // The state is read before setCollapsed, because an already expanded pane sends no "expanded"
    // event and must be scrolled here directly.
    boolean isTPaneExpanded = !findTPane.isCollapsed();
    
    // expand the task pane
    findTPane.setCollapsed(false);
    
    
    // deselect all IP in all tables
    for (IPContextTable ipTable: listOfIPsTables) {
      ipTable.deselectAllIPs();
      ipTable.repaint();
    }
    
    // get the table of the IP under selection by the instance name into the map
    IPContextTable ipTable = mapIPTable.get(ipInstanceName);
    
    int row = ipTable.IPIsSelected(ipInstanceName);
    
    // A -1 row means the IP is not in its table, so nothing is scrolled.
    if (row == -1) {
      return;
    }
    
    ipTable.repaint();
    
    revalidate();
    
    // The model row is turned into a view row so the cell rectangle matches any sorting of the
    // table.
    row = ipTable.convertRowIndexToView(row);
    
    // save the position of the selection (absolute from top) in the panel scroll pane
    lastSelectedRowYPos = taskPaneContainer.getBounds().y 
                          + findTPane.getBounds().y 
                          + ipTable.getBounds().y 
                          + ipTable.getCellRect(row, 0, false).y;
    
    
    if (isTPaneExpanded) {
      JScrollBar vertical = getVerticalScrollBar();
      
      int pos = calculateScrollBarPosForHighLight(vertical.getValue(), lastSelectedRowYPos);    

      // The maximum is raised first, because the scroll bar model would otherwise clamp the value.
      if (pos > vertical.getMaximum()) {
        vertical.setMaximum(pos);
      }
      
      // set the new vertical value for the scroll bar of the panel scroll pane
      vertical.setValue(pos);
      
      revalidate();
    } else {
      // it will be treated by the property change listener once the task pane has been expanded
      needUpdateScrollBarForHightLight = true;
    }
    
  }

  

  @Override
  public boolean isIPShown(String ipName){
    for(IPContextTable ipTable : listOfIPsTables)
      if(((IPContextTable.IPContextTableModel)(ipTable.getModel())).getRowNumber(ipName) != -1)
        return true;
    
    return false;
  }
  
  /************************************************************************************
   * Manage the viewport change to set again the panel scroll pane size
   * because the JXTaskPane does not handle itself the change of scroll bar appearing
   *  
   *
   */
  class ViewPortChangeListener implements ChangeListener {
    protected boolean wasHSBVisible = false;
    
    public ViewPortChangeListener(boolean wasHSBVisible) {
      this.wasHSBVisible = wasHSBVisible;
    }
      
    @Override
    public void stateChanged(ChangeEvent e) {
      if (!(e.getSource() instanceof JViewport)) {
        return;
      }
      
      STScrollPane scrollpane = (STScrollPane) ((JViewport)e.getSource()).getParent();
        
      if (scrollpane.getHorizontalScrollBar().isVisible() == wasHSBVisible) {
        return;
      }
      
      if (scrollpane.getHorizontalScrollBar().isVisible()) {
        scrollpane.setPreferredSize(new Dimension(scrollpane.getPreferredSize().width, scrollpane.getPreferredSize().height + horizonScrollBarHeight));
      } else {
        scrollpane.setPreferredSize(new Dimension(scrollpane.getPreferredSize().width, 
            scrollpane.getPreferredSize().height - horizonScrollBarHeight));
      }
      wasHSBVisible = scrollpane.getHorizontalScrollBar().isVisible();
    
      // revalidate parent JXTaskPane if not collapsed
      JXTaskPane tpane = (JXTaskPane) scrollpane.getParent().getParent().getParent().getParent();
      if (!tpane.isCollapsed()) {
        tpane.revalidate();
      }
    }   
  }
  
  /**
   * Listen to the JXTaskPane animation state to update visibility of the selected IP on selection mode
   *
   */
  class TaskPanePropertyChangeListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent e) {
      if (!(e.getSource() instanceof JXTaskPane)) {
        return;
      }
      
      JXTaskPane tpane = (JXTaskPane)e.getSource();
      
      if (e.getNewValue().equals("expanded") && !expandedAllOnGoing) {
        JScrollBar vertical = getVerticalScrollBar();
        
        Rectangle tpaneBounds = tpane.getBounds();
        Rectangle containerBounds = taskPaneContainer.getBounds();
        Rectangle vpBounds = getViewportBorderBounds();
        
        int tpaneYPos = containerBounds.y + tpaneBounds.y;
        int tpaneBottomPos = tpaneYPos + tpaneBounds.height;
        int vpBottomPos = vpBounds.y + vpBounds.height;
        int pos = vertical.getValue();
        
        boolean posChanged = false;
        
        // A pane taller than the viewport is scrolled so its top lines up; otherwise it is
        // scrolled just enough to show its bottom, with a 10 px margin.
        if (tpaneBounds.height > vpBounds.height) {
          if (tpaneYPos > vpBounds.y) {
            pos = pos + (tpaneYPos - vpBounds.y);
            posChanged = true;
          }
        } else if (tpaneBottomPos > vpBottomPos) {
          pos = pos + (tpaneBottomPos - vpBottomPos) + 10;
          posChanged = true;
        }
        
        // the task pane has been expanded, so a pending highlight can be handled now
        if (needUpdateScrollBarForHightLight) {
          pos = calculateScrollBarPosForHighLight(pos, lastSelectedRowYPos);
          needUpdateScrollBarForHightLight = false;
          posChanged = true;
        }
        
        if (posChanged) {
          if (pos > vertical.getMaximum()) {
            vertical.setMaximum(pos);
          }
          
          vertical.setValue(pos);
          
          revalidate();
        }
      }
      
      // Expand All implementation
      if (e.getNewValue().equals("expanded")) {
        taskPaneExpansionStatus.put(tpane, true);
        
        if (expandedAllOnGoing) {
          // check if all task panes has been expanded or not
          boolean hasFinished = true;
          for (Map.Entry<JXTaskPane,Boolean> entry : taskPaneExpansionStatus.entrySet()) {
            if (!entry.getValue()) {
              hasFinished = false;
              break;
            }
          }
          
          // if all task panes has been expanded, stop Expand All operation
          if (hasFinished) {
            expandedAllOnGoing = false;
          }
        }

      } else  if (e.getNewValue().equals("collapsed")) {
        taskPaneExpansionStatus.put(tpane, false);
      }
    }
  }
  
  
  class ExpandAllCategoriesListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      expandAllCategories();
    }
  }
  
  class CollapseAllCategoriesListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      collapseAllCategories();
    }
  }
  
  class ExpandAllCategoriesAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
      expandAllCategories();
    }
  }
  
  class CollapseAllCategoriesAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
      collapseAllCategories();
    }
  }
  
  class CategoryScrollPaneMouseListener extends MouseAdapter {
    @Override
    public void mouseWheelMoved (MouseWheelEvent e) {
      // Wheel events from an inner category scroll pane are sent to this outer pane so the whole
      // list scrolls instead of being taken by the inner pane.
      dispatchEvent(e); 
    }
  }
}
