/*
 * Abstract scroll-pane base for a peripheral list view that is owned by a
 * PeripheralsSelectionPanel. It tracks whether the context and power-domain columns are shown, and
 * it fixes the minimum column widths that subclasses use. Subclasses build and refresh the list,
 * manage its column visibility and menu items, and highlight an IP by name. The base class itself
 * supplies a borderless pane whose scroll bars appear as needed, a filter that keeps only visible
 * IPs, and the scroll-offset calculation used when highlighting.
 */
package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.stobjects.STScrollPane;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public abstract class PeripheralsListPane extends STScrollPane {

    /**
     * Index constants for per-IP elements; IPTOTALELEMENTS equals the count of the four indices
     * above it.
     */
    protected static final int IPNAME = 0;
    protected static final int IPCOLOR = 1;
    protected static final int IPICON = 2;
    protected static final int IPDIAG = 3;
    protected static final int IPTOTALELEMENTS = 4;


    protected PeripheralsSelectionPanel selectionPanel;

    protected boolean isContextsShown = false;
    protected boolean isPowerDomainShown = false;

    static final int IPColMinWidth = 110;
    static final int contextColMinWidth = 55;
    static final int initializerColMinWidth = 120;

    public static final String IPContextTableNAME = "IPContextTable";

    /**
     *
     * @param navigationPanel: Owner instance
     */
    public PeripheralsListPane(PeripheralsSelectionPanel navigationPanel) {
        selectionPanel = navigationPanel;
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Builds a new list holding only the IPs whose isVisible() is true, in their original order,
     * and leaves the input list unchanged. An empty input gives an empty list, and a null input
     * throws NullPointerException in the for-each loop.
     */
    protected static List<IP> removeInvisibleIPs(List<IP> listOfIPs) {
        List<IP> retList = new ArrayList<IP>();
        for (IP ip : listOfIPs) {
            if (ip.isVisible()) {
                retList.add(ip);
            }
        }
        return retList;
    }



    // Method to reconstruct peripherals list
    public abstract void constructPeripheralsList(boolean needHideContextCols, boolean needHidePowerDomainCol);

    public abstract void updatePeripheralsList();

    public abstract void updatePeripheral(IP ip);

    /**
     * Default is a no-op; subclasses override it when they hold IP rows to clear.
     */
    public void clearIPsList() {
    }

    public abstract void updateIPsColorsAndIcons(List[] ipsLists);

    public abstract void setContextsVisible(boolean setVisible);

    public abstract void setPowerDomainVisible(boolean setVisible);

    public abstract void setDynaInitializerCol(boolean visible);

    public abstract void highlightIP(String ipName);

    /**
     * The offset moves only when the IP lies outside the viewport, and it then puts the IP near
     * the vertical middle. Example with viewport height 400 (middle 200), viewport y 0 and current
     * position 1000: ipYpos -50 gives 1000 - (200 + 50) = 750; ipYpos 500 gives 1000 + 500 - 200 =
     * 1300; ipYpos 150 leaves 1000. The result is returned as is for the caller to apply.
     */
    protected int calculateScrollBarPosForHighLight(int curScrollBarPos, int ipYpos) {
        int viewPortMiddlePos = getViewportBorderBounds().height / 2;
        int scrollBarPos = curScrollBarPos;

        if (ipYpos < getViewportBorderBounds().y) {
            scrollBarPos = scrollBarPos - (viewPortMiddlePos - ipYpos);
        } else if (ipYpos > getViewportBorderBounds().height) {
            scrollBarPos = scrollBarPos + ipYpos - viewPortMiddlePos;
        }

        return scrollBarPos;
    }

    public abstract List<JMenuItem> getMenuItems();

    public abstract void setEnableAllMenuItems(boolean status);

    public abstract void setVisibleAllMenuItems(boolean status);

    public abstract boolean isContextColumnsShown();

    public abstract boolean isPowerDomainShown();

    public abstract boolean isIPShown(String ipName);

}
