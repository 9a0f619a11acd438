/* Stand-in for the host application: the tree of peripherals (IPs) and their modes. */
package com.st.microxplorer.peripheralpanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginColorsManager;

/**
 * A tree of IPs whose children are their modes, drawn as check boxes. Clicking a mode (or
 * pressing space on it) sets it on the current MCU, or unsets it if it is set. The root is the
 * IP itself (one-IP tree) or a "Peripherals" title (many-IP tree).
 */
public class PeripheralTree extends JTree {

	private static final long serialVersionUID = 1L;

	private final IPluginColorsManager colorsManager;
	private final List<IP> ips = new ArrayList<IP>();
	private final List<Treenode> ipNodes = new ArrayList<Treenode>();

	private final MouseAdapter clickListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() != 1 || !isEnabled()) {
				return;
			}
			TreePath path = getPathForLocation(e.getX(), e.getY());
			if (path != null) {
				toggleMode(path.getLastPathComponent());
			}
		}
	};

	private final KeyAdapter keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null) {
				toggleMode(getSelectionPath().getLastPathComponent());
			}
		}
	};

	/** A tree of the given IPs under a "Peripherals" root. */
	public PeripheralTree(List<IP> listOfIPs, IPluginColorsManager colorsManager) {
		super(new DefaultTreeModel(new Treenode("Peripherals", null)));
		this.colorsManager = colorsManager;
		Treenode root = (Treenode) getModel().getRoot();
		for (IP ip : listOfIPs) {
			Treenode node = newIPNode(ip);
			root.add(node);
			ips.add(ip);
			ipNodes.add(node);
		}
		((DefaultTreeModel) getModel()).reload();
		init();
		setRootVisible(false);
		setShowsRootHandles(true);
	}

	/** A tree whose root is the IP and whose children are its modes. */
	public PeripheralTree(IP ip, IPluginColorsManager colorsManager) {
		super(new DefaultTreeModel(ip == null ? new Treenode("No peripheral", null) : newIPNode(ip)));
		this.colorsManager = colorsManager;
		if (ip != null) {
			ips.add(ip);
			ipNodes.add((Treenode) getModel().getRoot());
		}
		init();
		setRootVisible(true);
		setShowsRootHandles(false);
	}

	/** A node of the IP with one child per mode. */
	private static Treenode newIPNode(IP ip) {
		List<Mode> modes = ip.getModes();
		Treenode node = new Treenode(ip, modes);
		for (Mode mode : modes) {
			Treenode modeNode = new Treenode(mode, null);
			modeNode.setAllowsChildren(false);
			node.add(modeNode);
		}
		return node;
	}

	private void init() {
		setName("PeripheralTree");
		setBackground(STGraphicChart.getWhiteBackgroundColor());
		setCellRenderer(new Renderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setToggleClickCount(2);
		setRowHeight(STGuiConst.resizeInt(20));
		addMouseListener(clickListener);
		addKeyListener(keyListener);
		javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	private void toggleMode(Object node) {
		Object mode = ((Treenode) node).getUserObject();
		if (mode instanceof Mode) {
			MxSystem.getMxMcu().setMode((Mode) mode, !((Mode) mode).isSet());
			updateModes();
		}
	}

	/** Releases the listeners and the nodes. */
	public void cleanUp() {
		removeMouseListener(clickListener);
		removeKeyListener(keyListener);
		javax.swing.ToolTipManager.sharedInstance().unregisterComponent(this);
		for (Treenode node : ipNodes) {
			node.removeAllChildren();
		}
		ipNodes.clear();
		ips.clear();
	}

	/** Redraws every node from the current state of the IPs and modes. */
	public void updateModes() {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		Enumeration<?> e = ((Treenode) model.getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			model.nodeChanged((Treenode) e.nextElement());
		}
		repaint();
	}

	/** @return true if an IP of the tree is used */
	public boolean isAnIPUsed() {
		for (IP ip : ips) {
			if (ip.isUsed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the icon of the IP (by instance or user name): blank when unused, an error mark when a
	 *         set mode has signals on no pin, a dot of the in-use colour otherwise
	 */
	public Icon getIPIcon(String ipName) {
		IP ip = findIP(ipName);
		if (ip == null || !ip.isUsed()) {
			return STGuiConst.EMPTYSQUAREICON16_EMPTY;
		}
		if (!diagnosticOf(ip).isEmpty()) {
			return IconsList.PeriphError.getIcon(STGuiConst.resizeInt(16.0), STGuiConst.resizeInt(16.0), "error");
		}
		return dotIcon(inUseColor());
	}

	/** Four parallel lists over the IPs of the tree: instance name, colour, icon, diagnostic ("" when none) */
	@SuppressWarnings("rawtypes")
	public List[] getIPsColorsAndIcons() {
		List<String> names = new ArrayList<String>();
		List<Color> colors = new ArrayList<Color>();
		List<Icon> icons = new ArrayList<Icon>();
		List<String> diags = new ArrayList<String>();
		for (IP ip : ips) {
			names.add(ip.getInstanceName());
			colors.add(ipColor(ip));
			icons.add(getIPIcon(ip.getInstanceName()));
			diags.add(diagnosticOf(ip));
		}
		return new List[] { names, colors, icons, diags };
	}

	/** Redraws every IP node (their contexts may have changed). */
	public void updateAllIPsContexts() {
		for (Treenode node : ipNodes) {
			((DefaultTreeModel) getModel()).nodeChanged(node);
		}
		repaint();
	}

	/** Redraws the node of the IP (its contexts may have changed). */
	public void updateIPContext(IP ip) {
		int i = ips.indexOf(ip);
		if (i >= 0) {
			((DefaultTreeModel) getModel()).nodeChanged(ipNodes.get(i));
		}
		repaint();
	}

	/** Shows every row and fits the tree to the width of the viewport it is in. */
	public void adjustTreeSize() {
		setVisibleRowCount(Math.max(1, getRowCount()));
		revalidate();
		repaint();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public void showRoot(boolean show) {
		expandRow(0);
		setRootVisible(show);
		if (!show) {
			for (int i = 0; i < getRowCount(); i++) {
				expandRow(i);
			}
		}
	}

	/** No node of this tree holds an IPContextTable. */
	public boolean hasIPContextTableNode() {
		return false;
	}

	private IP findIP(String name) {
		for (IP ip : ips) {
			if (ip.getInstanceName().equals(name)) {
				return ip;
			}
		}
		for (IP ip : ips) {
			if (ip.getUserName().equals(name)) {
				return ip;
			}
		}
		return null;
	}

	private Color inUseColor() {
		return colorsManager.getColor("InUseColorTree");
	}

	private Color ipColor(IP ip) {
		return ip.isUsed() ? inUseColor() : STGraphicChart.getBlackFontColor();
	}

	/** Lists the signals of the IP's set modes that are on no pin; "" when there is none. */
	private static String diagnosticOf(IP ip) {
		List<String> missing = new ArrayList<String>();
		for (Mode mode : ip.getModes()) {
			for (Signal sig : mode.getSignals()) {
				if (mode.isSet() && sig.getMappedPin() == null && !missing.contains(sig.getName())) {
					missing.add(sig.getName());
				}
			}
		}
		return missing.isEmpty() ? "" : "<b>" + ip.getUserName() + "</b>: no pin for " + String.join(", ", missing);
	}

	private static Icon dotIcon(Color color) {
		int s = STGuiConst.resizeInt(16.0);
		BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillOval(s / 4, s / 4, s / 2, s / 2);
		g.dispose();
		return new ImageIcon(img);
	}

	/** Check boxes for modes, labels for IPs and the title. */
	private class Renderer implements TreeCellRenderer {
		private final JCheckBox check = new JCheckBox();
		private final JLabel label = new JLabel();

		Renderer() {
			check.setOpaque(false);
			label.setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Object obj = value instanceof Treenode ? ((Treenode) value).getUserObject() : value;
			if (obj instanceof Mode) {
				Mode mode = (Mode) obj;
				check.setText(mode.getName());
				check.setSelected(mode.isSet());
				check.setFont(tree.getFont());
				check.setForeground(mode.isSet() ? inUseColor() : STGraphicChart.getBlackFontColor());
				check.setEnabled(tree.isEnabled());
				return check;
			}
			label.setFont(tree.getFont());
			if (obj instanceof IP) {
				IP ip = (IP) obj;
				String text = ip.getUserName();
				List<String> ctxs = new ArrayList<String>();
				if (MxSystem.getMxMcu().getContexts().size() > 1) {
					for (Context c : IPContextTable.assignedContexts(ip)) {
						ctxs.add(c.getName());
					}
				}
				if (!ctxs.isEmpty()) {
					text += " (" + String.join(", ", ctxs) + ")";
				}
				label.setText(text);
				label.setIcon(getIPIcon(ip.getInstanceName()));
				label.setForeground(ipColor(ip));
			} else {
				label.setText(obj == null ? "" : obj.toString());
				label.setIcon(null);
				label.setForeground(STGraphicChart.getBlackFontColor());
			}
			return label;
		}
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		TreePath path = getPathForLocation(e.getX(), e.getY());
		if (path != null) {
			Object obj = ((Treenode) path.getLastPathComponent()).getUserObject();
			if (obj instanceof IP) {
				String diag = diagnosticOf((IP) obj);
				return diag.isEmpty() ? null : "<html>" + diag + "</html>";
			}
		}
		return null;
	}
}
