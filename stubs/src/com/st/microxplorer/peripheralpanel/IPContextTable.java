/* Stand-in for the host application: the table of peripherals (IPs) with their contexts. */
package com.st.microxplorer.peripheralpanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import com.st.components.swing.Popup;
import com.st.components.util.NaturalOrderComparator;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginColorsManager;

/**
 * Table of IPs. Columns (model order): the IP name (with its icon and colour), one column per
 * context of the current MCU (a check when a pin of the IP is assigned to that context), the
 * initializer (the first such context) and the power domain. Rows are keyed by IP instance name.
 * Hovering a name that has a diagnostic shows it in the table's popup.
 */
public class IPContextTable extends JTable {

	private static final long serialVersionUID = 1L;

	private static final String CHECK = "\u2713";

	private static IPluginColorsManager mcuColorsManager;
	private static IPluginColorsManager colorsManager;

	private final int ipColMinWidth;
	private final int contextColMinWidth;
	private final int initializerColMinWidth;

	private final IPContextTableModel model = new IPContextTableModel();
	private final Popup popup;

	private boolean contextColumnsHidden = false;
	private boolean powerDomainShown = true;
	/** On at first, as the plug-in's "Dynamical initializer column" option starts ticked. */
	private boolean dynaInitializer = true;

	/** Instance name of the selected IP, or null. */
	private String selectedIP;
	/** Model row under the mouse in the name column, or -1. */
	private int mouseOverRow = -1;

	public IPContextTable(int ipColMinWidth, int contextColMinWidth, int initializerColMinWidth) {
		this.ipColMinWidth = ipColMinWidth;
		this.contextColMinWidth = contextColMinWidth;
		this.initializerColMinWidth = initializerColMinWidth;
		setAutoCreateColumnsFromModel(false);
		setModel(model);
		setCellSelectionEnabled(false);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setRowHeight(STGuiConst.resizeInt(20));
		getTableHeader().setReorderingAllowed(false);
		setDefaultRenderer(Object.class, new CellRenderer());
		popup = new Popup(4000, STFonts.getFONT_XSMALL_REGULAR(), STGraphicChart.getDarkGreyBackgroundColor(),
				STGraphicChart.getWhiteFontColor(), STGraphicChart.getWhiteFontColor(), 1);
		HoverListener hover = new HoverListener();
		addMouseListener(hover);
		addMouseMotionListener(hover);
		applyColumns();
	}

	public static void setMcuColorsManager(IPluginColorsManager manager) {
		mcuColorsManager = manager;
	}

	public static void setColorsManager(IPluginColorsManager manager) {
		colorsManager = manager;
	}

	/**
	 * Replaces the rows by the given IPs (and the context columns by the current MCU's contexts).
	 * Colours, icons, diagnostics and the selection are reset.
	 * @param sortByName true to list the IPs by name in natural order
	 */
	public void clearAndFillTable(List<IP> ips, boolean sortByName) {
		List<IP> rows = new ArrayList<IP>(ips);
		if (sortByName) {
			final NaturalOrderComparator cmp = new NaturalOrderComparator();
			Collections.sort(rows, (a, b) -> cmp.compare(a.getUserName(), b.getUserName()));
		}
		selectedIP = null;
		mouseOverRow = -1;
		popup.hidePopup();
		model.fill(rows, MxSystem.getMxMcu().getContexts());
		applyColumns();
	}

	public void hideContextColumns() {
		contextColumnsHidden = true;
		applyColumns();
	}

	public void showContextColumns() {
		contextColumnsHidden = false;
		applyColumns();
	}

	public void hidePowerDomainColumn() {
		powerDomainShown = false;
		applyColumns();
	}

	public void showPowerDomainColumn() {
		powerDomainShown = true;
		applyColumns();
	}

	public boolean isContextColumnsHidden() {
		return contextColumnsHidden;
	}

	public boolean isPowerDomainShown() {
		return powerDomainShown;
	}

	/**
	 * @param dyna true: the initializer column shows (with the contexts) only when some IP has an
	 *        initializer; false: it shows whenever the contexts do
	 */
	public void setDynaInitializerCol(boolean dyna) {
		dynaInitializer = dyna;
		applyColumns();
	}

	public void showGrid(boolean show) {
		setShowGrid(show);
		setGridColor(STGraphicChart.LightGray.getColor());
		setIntercellSpacing(show ? new Dimension(1, 1) : new Dimension(0, 0));
		repaint();
	}

	/** Redraws every row from the IPs' current state. */
	public void updateAllRows() {
		if (model.getRowCount() > 0) {
			model.fireTableRowsUpdated(0, model.getRowCount() - 1);
		}
		refreshInitializerColumn();
	}

	/** Redraws the row of the IP from its current state. */
	public void updateRow(IP ip) {
		int row = ip == null ? -1 : model.getRowNumber(ip.getInstanceName());
		if (row >= 0) {
			model.fireTableRowsUpdated(row, row);
		}
		refreshInitializerColumn();
	}

	public void setIPColor(String ipInstanceName, Color color) {
		model.colors.put(ipInstanceName, color);
	}

	public void setIPIcon(String ipInstanceName, Icon icon) {
		model.icons.put(ipInstanceName, icon);
	}

	public void setIPDiagnostic(String ipInstanceName, String diagnostic) {
		model.diagnostics.put(ipInstanceName, diagnostic);
	}

	public void deselectAllIPs() {
		selectedIP = null;
		repaint();
	}

	/** Selects the IP; returns its model row, or -1 (and no selection) if it is not in this table. */
	public int IPIsSelected(String ipInstanceName) {
		int row = model.getRowNumber(ipInstanceName);
		selectedIP = row >= 0 ? ipInstanceName : null;
		repaint();
		return row;
	}

	/** @return the sum of the minimum widths of the shown columns */
	public int getMinimumWidth() {
		int w = 0;
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			w += getColumnModel().getColumn(i).getMinWidth();
		}
		return w;
	}

	/** @return the popup that shows the diagnostic of the IP under the mouse */
	public Component getPopup() {
		return popup;
	}

	/** Keeps the popup, which was added to the container, above the container's other children. */
	public void setPopupContainer(JComponent container) {
		container.setComponentZOrder(popup, 0);
	}

	/**
	 * Lets the table scroll horizontally when the scroll pane gets narrower than the table's
	 * minimum width, and fit the pane otherwise.
	 */
	public void addResizeListener(final JScrollPane scrollPane) {
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				int available = scrollPane.getViewport().getWidth();
				setAutoResizeMode(available > 0 && available < getMinimumWidth() ? AUTO_RESIZE_OFF
						: AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			}
		});
	}

	/** Forgets the mouse-over state of the column (and hides the popup). */
	public void cancelAllMouseMovedIn(int column) {
		if (column == 0) {
			mouseOverRow = -1;
			popup.hidePopup();
			repaint();
		}
	}

	/** @return the instance name of the IP of the (model) row */
	public String getIPInstanceName(int row) {
		IP ip = model.getIP(row);
		return ip == null ? null : ip.getInstanceName();
	}

	/** Contexts that a pin mapped with a signal of the IP is assigned to, in the MCU's order. */
	static List<Context> assignedContexts(IP ip) {
		List<Context> result = new ArrayList<Context>();
		Mcu mcu = MxSystem.getMxMcu();
		List<Context> found = new ArrayList<Context>();
		for (Pin pin : mcu.getPins()) {
			Context ctx = pin.getAssignedContext();
			if (ctx == null || found.contains(ctx)) {
				continue;
			}
			for (Signal sig : pin.getMappedSignals()) {
				if (ip.getInstanceName().equals(sig.getIpName())) {
					found.add(ctx);
					break;
				}
			}
		}
		for (Context ctx : mcu.getContexts()) {
			if (found.contains(ctx)) {
				result.add(ctx);
			}
		}
		return result;
	}

	private boolean isInitializerColumnShown() {
		if (contextColumnsHidden) {
			return false;
		}
		if (!dynaInitializer) {
			return true;
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			if (!model.initializerOf(row).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private void refreshInitializerColumn() {
		if (dynaInitializer && !contextColumnsHidden) {
			boolean shown = false;
			for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
				shown |= getColumnModel().getColumn(i).getModelIndex() == model.initializerColumn();
			}
			if (shown != isInitializerColumnShown()) {
				applyColumns();
			}
		}
	}

	/** Rebuilds the shown columns from the model and the show/hide flags. */
	private void applyColumns() {
		while (getColumnModel().getColumnCount() > 0) {
			getColumnModel().removeColumn(getColumnModel().getColumn(0));
		}
		FontMetrics fm = getFontMetrics(getFont());
		for (int c = 0; c < model.getColumnCount(); c++) {
			int minWidth;
			if (c == 0) {
				minWidth = ipColMinWidth;
			} else if (model.isContextColumn(c)) {
				if (contextColumnsHidden) {
					continue;
				}
				minWidth = contextColMinWidth;
			} else if (c == model.initializerColumn()) {
				if (!isInitializerColumnShown()) {
					continue;
				}
				minWidth = initializerColMinWidth;
			} else {
				if (!powerDomainShown) {
					continue;
				}
				minWidth = initializerColMinWidth;
			}
			int width = minWidth;
			for (int row = 0; row < model.getRowCount(); row++) {
				Object v = model.getValueAt(row, c);
				int extra = c == 0 ? STGuiConst.resizeInt(16) + 12 : 10;
				width = Math.max(width, fm.stringWidth(v == null ? "" : v.toString()) + extra);
			}
			TableColumn col = new TableColumn(c, width);
			col.setHeaderValue(model.getColumnName(c));
			col.setMinWidth(Math.min(minWidth, width));
			getColumnModel().addColumn(col);
		}
		revalidate();
		repaint();
	}

	/** The rows of an IPContextTable. */
	public class IPContextTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final List<IP> ips = new ArrayList<IP>();
		private final List<Context> contexts = new ArrayList<Context>();
		private final Map<String, Color> colors = new HashMap<String, Color>();
		private final Map<String, Icon> icons = new HashMap<String, Icon>();
		private final Map<String, String> diagnostics = new HashMap<String, String>();

		void fill(List<IP> rows, List<Context> ctxs) {
			ips.clear();
			ips.addAll(rows);
			contexts.clear();
			contexts.addAll(ctxs);
			colors.clear();
			icons.clear();
			diagnostics.clear();
			fireTableStructureChanged();
		}

		/** @return the row of the IP with this instance name, or -1 */
		public int getRowNumber(String ipInstanceName) {
			for (int i = 0; i < ips.size(); i++) {
				if (ips.get(i).getInstanceName().equals(ipInstanceName)) {
					return i;
				}
			}
			return -1;
		}

		IP getIP(int row) {
			return row >= 0 && row < ips.size() ? ips.get(row) : null;
		}

		boolean isContextColumn(int column) {
			return column >= 1 && column <= contexts.size();
		}

		int initializerColumn() {
			return contexts.size() + 1;
		}

		String initializerOf(int row) {
			List<Context> assigned = assignedContexts(ips.get(row));
			return assigned.isEmpty() ? "" : assigned.get(0).getName();
		}

		@Override
		public int getRowCount() {
			return ips.size();
		}

		@Override
		public int getColumnCount() {
			return contexts.size() + 3;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return "Peripheral";
			}
			if (isContextColumn(column)) {
				return contexts.get(column - 1).getName();
			}
			if (column == initializerColumn()) {
				return "Initializer";
			}
			return "Power domain";
		}

		@Override
		public Object getValueAt(int row, int column) {
			IP ip = ips.get(row);
			if (column == 0) {
				return ip.getUserName();
			}
			if (isContextColumn(column)) {
				return assignedContexts(ip).contains(contexts.get(column - 1)) ? CHECK : "";
			}
			if (column == initializerColumn()) {
				return initializerOf(row);
			}
			return ip.getPowerDomainName();
		}
	}

	/** Draws the name column with the IP's icon and colour, the others centred. */
	private class CellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
			int modelRow = convertRowIndexToModel(row);
			int modelCol = convertColumnIndexToModel(column);
			IP ip = model.getIP(modelRow);
			String name = ip == null ? "" : ip.getInstanceName();
			boolean selected = name.equals(selectedIP);
			label.setFont(getFont());
			label.setForeground(STGraphicChart.getBlackFontColor());
			label.setBackground(selected ? getSelectionBackground() : STGraphicChart.getWhiteBackgroundColor());
			label.setIcon(null);
			label.setToolTipText(null);
			if (modelCol == 0) {
				label.setHorizontalAlignment(SwingConstants.LEADING);
				Icon icon = model.icons.get(name);
				label.setIcon(icon != null ? icon : STGuiConst.EMPTYSQUAREICON16_EMPTY);
				Color color = model.colors.get(name);
				if (color == null && ip != null && ip.isUsed()) {
					color = colorsManager.getColor("InUseColorTree");
				}
				if (color != null) {
					label.setForeground(color);
				}
				if (modelRow == mouseOverRow && !selected) {
					label.setBackground(STGraphicChart.VeryLightGray.getColor());
				}
				if (selected) {
					label.setFont(getFont().deriveFont(Font.BOLD));
				}
			} else {
				label.setHorizontalAlignment(SwingConstants.CENTER);
				if (model.isContextColumn(modelCol) && CHECK.equals(value) && !selected) {
					label.setBackground(mcuColorsManager.getColor("InUseColor"));
				}
			}
			return label;
		}
	}

	/** Tracks the row under the mouse in the name column and shows its diagnostic. */
	private class HoverListener extends MouseAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			int row = rowAtPoint(e.getPoint());
			int col = columnAtPoint(e.getPoint());
			int modelRow = row >= 0 && col >= 0 && convertColumnIndexToModel(col) == 0 ? convertRowIndexToModel(row) : -1;
			if (modelRow != mouseOverRow) {
				mouseOverRow = modelRow;
				repaint();
			}
			IP ip = model.getIP(modelRow);
			String diag = ip == null ? null : model.diagnostics.get(ip.getInstanceName());
			if (diag == null || diag.isEmpty() || popup.getParent() == null) {
				popup.hidePopup();
				return;
			}
			Point p = SwingUtilities.convertPoint(IPContextTable.this, e.getPoint(), popup.getParent());
			popup.showPopup(diag, p.x, p.y, popup.getParent().getSize());
		}

		@Override
		public void mouseExited(MouseEvent e) {
			cancelAllMouseMovedIn(0);
		}
	}
}
