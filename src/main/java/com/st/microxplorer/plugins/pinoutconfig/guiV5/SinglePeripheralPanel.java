/*
 * Shows the configuration tree of one peripheral inside a scroll pane that scrolls vertically
 * only. updatePeriphal drops the previous tree, looks the IP up by instance name through MxSystem,
 * and builds a PeripheralTree with the parent's colors manager. It then sizes the viewport to that
 * tree and scrolls back to the top. When the root has no modes and there is no IP context table
 * node, a blank label replaces the tree in the view. If needHideIPModePanel is set, an
 * "EventGuiStatus" property change is fired only when the presence of modes differs from the last
 * reported state, and empty() resets that state to false.
 */
package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.peripheralpanel.Treenode;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;

/**
 * panel used to visualize the configuration of a single peripheral
 */
public class SinglePeripheralPanel extends JPanel {

							static public final String NAME = "SinglePeripheralPanel";
							
							private IP ip;
							private PeripheralTree tree = null;
							private STScrollPane peripheralScrollPane;
							private IPluginMainPanel parentPanel;
							private static final int initialWidth = 310;
							/**
							 * Read only by the next updatePeriphal call, through showRoot; it does
							 * not change a tree that is already built.
							 */
							private boolean needShowIPName = false;
							/**
							 * Last mode state sent in "EventGuiStatus", so that the event fires
							 * only on a change.
							 */
							private boolean lastIPHasModes = false;
							/**
							 * Gates both "EventGuiStatus" notifications; setNeedMaskIPModePanel
							 * and setHideIPModePanel both write it.
							 */
							private boolean needHideIPModePanel = true;
							

		public SinglePeripheralPanel(IPluginMainPanel parent){
			super();
			parentPanel = parent;
			this.setName(NAME);
			
			setLayout(new BorderLayout());
			this.setBackground(STGraphicChart.getWhiteBackgroundColor());
			setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
			
			this.peripheralScrollPane = new STScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.peripheralScrollPane.getViewport().addComponentListener(new ComponentListener() {
				
				@Override
				public void componentShown(ComponentEvent e) {
					
				}
				
				@Override
				public void componentResized(ComponentEvent e) {
					// The null check covers resizes that happen before any peripheral is loaded or
					// after clearPeriph.
					if ( SinglePeripheralPanel.this.tree != null)
					{
						SinglePeripheralPanel.this.tree.adjustTreeSize();
					}	
				}
				
				@Override
				public void componentMoved(ComponentEvent e) {
					
				}
				
				@Override
				public void componentHidden(ComponentEvent e) {
					
				}
			});
			add(this.peripheralScrollPane,BorderLayout.CENTER);
			ToolTipManager.sharedInstance().registerComponent(this);
		      // The dismiss delay is set on the shared ToolTipManager, so the 10000 ms applies to
		      // every tooltip in the application, not only this panel's.
		      ToolTipManager.sharedInstance().setDismissDelay(10000);
		}
		
		public void updatePeripheralModes(){
			if ( tree != null)
				tree.updateModes();
		}
		
		public void clearPeriph(){
			ip  = null;
			if ( tree != null){
				// cleanUp runs on the old tree before the reference is dropped.
				tree.cleanUp();
			
				tree = null;
			}	
			this.updateUI();
			this.revalidate();
			this.peripheralScrollPane.setVisible(true);
		}
		
		public void updatePeripheralContext() {
			if ( tree != null){
				tree.updateIPContext(ip);
				this.repaint();
			}				
		}


		public void updatePeriphal(String ipInstanceName){
			clearPeriph();
			// The tree is built from whatever getIP returns for this name; callers pass an
			// existing instance name.
			ip = MxSystem.getMxMcu().getIP(ipInstanceName);
			tree = new PeripheralTree(ip,parentPanel.getColorsManager());
			tree.showRoot(needShowIPName);
			tree.updateModes();
			peripheralScrollPane.setViewportView(tree);

			JViewport vp = peripheralScrollPane.getViewport();
			Dimension dim = tree.getPreferredSize();
			// A tree that reports zero preferred width falls back to 310 pixels, so the viewport
			// does not collapse.
			if (dim.getWidth() == 0)
			{
				// fall back to the initial width
				dim.width = initialWidth;
			}
			vp.setPreferredSize(new Dimension( dim.width, dim.height) );
			this.peripheralScrollPane.revalidate();
			
			JScrollBar verticalScrollBar=this.peripheralScrollPane.getVerticalScrollBar();
			// Each newly shown peripheral starts scrolled to its first row.
			verticalScrollBar.setValue(0);
			
			tree.adjustTreeSize();
			Treenode root = (Treenode)tree.getModel().getRoot();
			// Only the view is replaced; the tree field stays set, so isNoModePeripheral and the
			// update methods still work on it.
			if ( (root.getListOfModes().isEmpty()) && (!tree.hasIPContextTableNode()) ){//NoModes present
				JLabel noMode = new JLabel("");
				noMode.setBackground(STGraphicChart.WhiteBG.getColor());
				noMode.setOpaque(true);
				noMode.setAlignmentX(0.5f);
				peripheralScrollPane.setViewportView(noMode);
				peripheralScrollPane.setAlignmentX(0.5f);
			}
			if (needHideIPModePanel) {
				boolean curIPHasModes = !isNoModePeripheral();
				// Example: lastIPHasModes is false and the new IP has modes, so the event fires
				// with (name, true) and true is stored. A following IP with modes fires nothing.
				if (lastIPHasModes != curIPHasModes)
				{
					// Notify GUI to hide the panel for IP with no modes
					MxSystem.getMxSystem().firePropertyChange("EventGuiStatus", ipInstanceName, curIPHasModes);
					lastIPHasModes = curIPHasModes;
				}
			}
		}	
		
		public void setNeedMaskIPModePanel(boolean hide) {
			needHideIPModePanel = hide;
		}
		
		
		public int getInitialWidth(){
			return initialWidth;
		}


		public void clear() {
			JPanel panelClear = new JPanel();
			panelClear.setBackground(STGraphicChart.getWhiteBackgroundColor());
			peripheralScrollPane.setViewportView(panelClear);
			repaint();
			peripheralScrollPane.setVisible(true);
		}
		
		public void needShowIPName(boolean showIPName) {
			needShowIPName = showIPName;
		}

		/**
		 * Needs a loaded tree, since a null tree throws NullPointerException.
		 */
		public boolean isNoModePeripheral() {
			return (((Treenode)tree.getModel().getRoot()).getListOfModes().isEmpty()) && !tree.hasIPContextTableNode();
		}


		public String getCurrentIPName() {
			if(ip!=null){
				return ip.getUserName();
			}else{
				return null;
			}
		}

		public void empty() {
			// clear swaps in a blank panel first, and then clearPeriph drops the IP and the tree.
			clear();
			clearPeriph();
			
			if (needHideIPModePanel)
			{
				// Set the parent IP Mode panel as "hidden".
				lastIPHasModes = false;
				MxSystem.getMxSystem().firePropertyChange(	"EventGuiStatus","NoIPSelected",lastIPHasModes);
			}
		}

		public void setHideIPModePanel(boolean hide) {
			needHideIPModePanel = hide;
			
		}

		public IP getIP() {
			return ip;
		}
		
		
}
