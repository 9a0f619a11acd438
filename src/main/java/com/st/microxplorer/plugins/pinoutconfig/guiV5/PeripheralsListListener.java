package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.microxplorer.peripheralpanel.IPContextTable;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listen to the mouse and the selection of the IP panel
 *
 */
public class PeripheralsListListener extends MouseAdapter {
  
  /**
   * reference to the main panel
   */
  private PeripheralsSelectionPanel selectionPanel;
  
  /**
   * default constructor
   */
  public PeripheralsListListener(PeripheralsSelectionPanel navigationPanel) {
    this.selectionPanel = navigationPanel;
  }
  
  
  /**
   * Update the cursor when the mouse is over an IP name cell
   */
  @Override
  public void mouseMoved(MouseEvent e) {
    // Only column 0, the IP name, over a real row shows the hand cursor; a row of -1 from
    // rowAtPoint means empty space.
    if (!(e.getSource() instanceof IPContextTable)) {
      return;
    }
    
    IPContextTable ipTable = (IPContextTable) e.getSource();
    
    // compute the selected IP row and column
    int row = ipTable.rowAtPoint(e.getPoint());
    int col = ipTable.columnAtPoint(e.getPoint());
    
    int nbRows = ipTable.getModel().getRowCount();
 
    if ((col == 0) && (row >= 0) && (row < nbRows)) {      
      // A wait cursor set during a selection is never overwritten by hover changes.
      if (ipTable.getParent().getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
        ipTable.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
    } else {    
      if (ipTable.getParent().getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
        ipTable.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    }
    
    // repaint just only the view component associated to the view (scroll pane)
    ipTable.getParent().repaint();
  }
  
  
  @Override
  public void mouseExited(MouseEvent e) {
    if (!(e.getSource() instanceof IPContextTable)) {
      return;
    }
    
    IPContextTable ipTable = (IPContextTable) e.getSource();
    
    if (ipTable.getParent().getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
      ipTable.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    // Clears any mouse-over highlight state in column 0 when the mouse leaves the table.
    ipTable.cancelAllMouseMovedIn(0);
    
    // repaint just the peripherals list GUI component
    ipTable.repaint();
    
    // repaint just only the view component associated to the view (scroll pane)
    ipTable.getParent().repaint();
  
  }

  
  @Override
  public void mouseClicked(MouseEvent e) {
    if (!(e.getSource() instanceof IPContextTable)) {
      return;
    }
    
    IPContextTable ipTable = (IPContextTable) e.getSource();
    
    // compute the selected IP row and column
    int row = ipTable.rowAtPoint(e.getPoint());
    int col = ipTable.columnAtPoint(e.getPoint());
    
    if ((col != 0) || (row < 0) || (row >= ipTable.getModel().getRowCount())) {
      return;
    }
    
    // get the clicked IP
    String ipInstanceName = ipTable.getIPInstanceName(row);
    
    // wait cursor
    ipTable.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
    // select the IP
    this.selectionPanel.selectIP(ipInstanceName);
    
    // set the default cursor
    ipTable.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
}
