/*
 * Shows the MCU peripheral list in a scroll pane as one IPContextTable, and passes each list
 * operation on to that table. The constructor makes the table the viewport view and wires its
 * mouse listener and popup. Column visibility is also kept in the isContextsShown and
 * isPowerDomainShown flags, so the toggle methods act only when the requested state differs. After
 * any column change, the pane's preferred and minimum widths are recomputed from the table's
 * widths, while the current heights are kept.
 */
package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.peripheralpanel.IPContextTable;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;

public class AlphabeticsPane extends PeripheralsListPane {
    /**
     * The table of the MCU peripherals shown in this pane
     */
    protected IPContextTable ipContextTable = new IPContextTable(IPColMinWidth, contextColMinWidth, initializerColMinWidth);

   /**
    * Constructor
    * @param selectionPanel : the selection panel containing this pane
    */
    public AlphabeticsPane(PeripheralsSelectionPanel selectionPanel) {
        super(selectionPanel);
       
        setViewportView(ipContextTable);
        // The pane registers itself for the table's resize events.
        ipContextTable.addResizeListener(this);
       
        // One listener object handles both mouse motion and mouse clicks on the table.
        PeripheralsListListener IPTableListener = new PeripheralsListListener(selectionPanel);        
        ipContextTable.addMouseMotionListener(IPTableListener);
        ipContextTable.addMouseListener(IPTableListener);
        ipContextTable.setName(IPContextTableNAME);
        // The popup is added to this pane, and the pane is set as its container.
        add(ipContextTable.getPopup());
        ipContextTable.setPopupContainer(this);
    }

   @Override
    public void constructPeripheralsList(boolean needHideContextCols, boolean needHidePowerDomainCol) {
        
        ipContextTable.clearAndFillTable( selectionPanel.getListOfIPs(), true );
      
        // The flags are set here to match the columns just built, so that later toggles compare
        // against the real state.
        if( needHideContextCols ) {
            ipContextTable.hideContextColumns();
            isContextsShown = false;
        }
        else {
            isContextsShown = true;
            ipContextTable.showGrid( true );
        }
        
        if( needHidePowerDomainCol ) {
            ipContextTable.hidePowerDomainColumn();
            isPowerDomainShown = false;
        }
        else
            isPowerDomainShown = true;
        
        // Widths are recomputed only after the column set is final, since hidden columns change
        // the table width.
        setPreferredSize();
        setMinumumSize();
        
        repaint();
    }
    
   @Override
   public void updatePeripheralsList() {
       ipContextTable.updateAllRows();
   }
   
   @Override
   public void updatePeripheral(IP ip) {
       ipContextTable.updateRow(ip);
   }
   
   @Override
   public void updateIPsColorsAndIcons( List[] listIPs ) {
       
       // The four lists are parallel and indexed by the same position. Each must be at least as
       // long as the name list, or get(j) throws IndexOutOfBoundsException.
       List<String> ipInstanceNames = listIPs[IPNAME];
       List<Color> ipColors = listIPs[IPCOLOR];
       List<Icon> ipIcons = listIPs[IPICON];
       List<String> ipDiagnostics = listIPs[IPDIAG];
       
       int nbIPs = ipInstanceNames.size();
       for( int j = 0 ; j < nbIPs ; j++ ) {
           ipContextTable.setIPColor( ipInstanceNames.get( j ), ipColors.get(j) );
           ipContextTable.setIPIcon(  ipInstanceNames.get( j ),  ipIcons.get(j) );
           ipContextTable.setIPDiagnostic( ipInstanceNames.get( j ), ipDiagnostics.get( j ) );
       }
       ipContextTable.repaint();
    }
    
   @Override
   public void setContextsVisible(boolean needToShow) {
        // Example: if the contexts are already shown and needToShow is true, both values are false
        // and the method returns without touching the table.
        boolean toShow = !isContextsShown && needToShow;
        boolean toHide = isContextsShown && !needToShow;
        
        if ((!toShow) && (!toHide)) {
            return;
        }

        if (toShow) {
            ipContextTable.showContextColumns();
            isContextsShown = true;
        }
        else {
            ipContextTable.hideContextColumns();
            isContextsShown = false;
        }

        // The grid follows the direction of the toggle, so hiding the contexts also turns the grid
        // off.
        ipContextTable.showGrid(toShow);
        setPreferredSize();
        setMinumumSize();
    }
    
   @Override
   public void setPowerDomainVisible(boolean needToShow) {
        boolean toShow = !isPowerDomainShown && needToShow;
        boolean toHide = isPowerDomainShown && !needToShow;
        
        if ((!toShow) && (!toHide)) {
            return;
        }

        if (toShow) {
            ipContextTable.showPowerDomainColumn();
            isPowerDomainShown = true;
        }
        else {
            ipContextTable.hidePowerDomainColumn();
            isPowerDomainShown = false;
        }

        // The grid stays on while the context columns are shown.
        ipContextTable.showGrid(toShow || isContextsShown);
        setPreferredSize();
        setMinumumSize();
    }
    
   @Override
   public void highlightIP( String ipInstanceName ) {
        ipContextTable.deselectAllIPs();
        // The returned row is a model index. It is converted to a view index below because the
        // table's view order can differ from the model order.
        int row=ipContextTable.IPIsSelected(ipInstanceName);
        ipContextTable.repaint();
        revalidate();

        row=ipContextTable.convertRowIndexToView(row);
        // The row's Y position is the table's offset plus the header height plus the cell's Y
        // within the table.
        int lastSelectedRowYPos = ipContextTable.getBounds().y + ipContextTable.getTableHeader().getPreferredSize().height 
                                  + ipContextTable.getCellRect(row,0,false).y;
        JScrollBar vertical = getVerticalScrollBar();
        
        int pos=calculateScrollBarPosForHighLight(vertical.getValue(),lastSelectedRowYPos);

         // Set the new position and correct the bound of the scrollbar if necessary.
        if(pos>vertical.getMaximum()) {
            vertical.setMaximum(pos);
        }

        vertical.setValue(pos);
        revalidate();
    }
    
   @Override
    public List<JMenuItem> getMenuItems() {
        // A new, empty list is returned on each call, so this pane adds no menu items.
        return new ArrayList<JMenuItem>();
    }
    
    @Override
    public void setEnableAllMenuItems( boolean v ) {
        ;
    }
    
    @Override
    public void setVisibleAllMenuItems( boolean v ) {
        ;
    }
    
   @Override
    public boolean isContextColumnsShown() {
        // The answer is read from the table itself, not from the isContextsShown flag.
        return !ipContextTable.isContextColumnsHidden();
    }
    
   @Override
    public boolean isPowerDomainShown() {
        return ipContextTable.isPowerDomainShown();
    }
   
   @Override
   public void setDynaInitializerCol( boolean value ) {
       ipContextTable.setDynaInitializerCol( value );
       setPreferredSize();
       setMinumumSize(); 
   }
    
    // Set the preferred width of this scroll pane to the width of the IP context table.
   private void setPreferredSize() {
        setPreferredSize(new Dimension(ipContextTable.getPreferredSize().width,
                                       getPreferredSize().height));
    }

    private void setMinumumSize() {
        // The vertical scrollbar width is added so that the table still fits when the scrollbar is
        // visible.
        setMinimumSize(new Dimension(ipContextTable.getMinimumWidth()
                                     + getVerticalScrollBar().getWidth(),
                                     getMinimumSize().height));
    }
    
   @Override
    public boolean isIPShown( String ipName ) {
        // getRowNumber returns -1 when the name has no row in the model.
        return ((IPContextTable.IPContextTableModel)ipContextTable.getModel()).getRowNumber( ipName ) != -1;
    }
}
