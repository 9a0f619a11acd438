/*
 * Drives the peripherals selection panel of the main frame with synthetic key and mouse events and
 * checks its state through the components found under it. Keyboard shortcuts expand and collapse
 * the category panes and disable all modes. The pane layout is checked at a narrowed divider and
 * at full width. Clicking a row loads that IP into the mode panel and highlights the row in bold,
 * and clicking a mode in the tree maps its pins. The options popup is found among all windows, and
 * its items toggle table columns on a multi-core part. Most helpers run their Swing work on the
 * event thread through TestHost.edt. options() does not, so callers wrap it themselves.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.peripheralpanel.IPContextTable;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.PeripheralsSelectionPanel;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.SinglePeripheralPanel;

/** Job 14: the peripherals panel (categories, A->Z, mode panel, options popup, Disable All Modes). */
public class PeripheralsPanelTest {

	/**
	 * Takes the first selection panel found in the frame; the other helpers go through it for each
	 * lookup.
	 */
	static PeripheralsSelectionPanel panel() {
		return TestHost.find(TestHost.frame(), PeripheralsSelectionPanel.class).get(0);
	}

	static void key(final int code, final int modifiers) {
		TestHost.edt(new Runnable() {
			public void run() {
				// Only KEY_PRESSED is sent, with the given modifiers: Alt+X, Alt+E and Ctrl+D in
				// the tests below.
				panel().dispatchEvent(new KeyEvent(panel(), KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	static void click(final Component c, final Rectangle r) {
		TestHost.edt(new Runnable() {
			public void run() {
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					// Press, release and click at the centre of the rectangle, in the component's
					// coordinates, with button 1 and no modifiers, so a handler on any of the
					// three events fires.
					c.dispatchEvent(new MouseEvent(c, id, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
	}

	/** Selects the tab, clicks the IP's name in it and tells whether its row is then highlighted. */
	static boolean selectIP(final int tab, final String ip) {
		TestHost.edt(new Runnable() {
			public void run() {
				TestHost.find(panel(), JTabbedPane.class).get(0).setSelectedIndex(tab);
			}
		});
		// The tab was switched on the event thread just before, so the component read here is the
		// newly shown tab.
		Container shown = (Container) TestHost.find(panel(), JTabbedPane.class).get(0).getSelectedComponent();
		// Every table in the tab is scanned; the Categories tab holds one table per pane.
		for (final IPContextTable t : TestHost.find(shown, IPContextTable.class)) {
			for (int r = 0; r < t.getRowCount(); r++) {
				if (ip.equals(t.getIPInstanceName(r))) {
					click(t, t.getCellRect(r, 0, false));
					// The click must have loaded this IP into the mode panel before the highlight
					// is read.
					assertEquals(ip, modePanel().getCurrentIPName());
					return bold(t, r);
				}
			}
		}
		// Reaching here means no table in the tab lists the IP.
		throw new AssertionError("no row " + ip);
	}

	static boolean bold(final IPContextTable t, final int r) {
		return TestHost.edt(new Callable<Boolean>() {
			public Boolean call() {
				// The cell is rendered through prepareRenderer, as JTable does when painting, so
				// the font seen is the one drawn.
				return t.prepareRenderer(t.getCellRenderer(r, 0), r, 0).getFont().isBold();
			}
		});
	}

	static SinglePeripheralPanel modePanel() {
		return TestHost.find(TestHost.frame(), SinglePeripheralPanel.class).get(0);
	}

	/** On the Categories tab, opens the options popup (on the event thread) and returns the texts of its visible items. */
	static List<String> options() {
		// Must be called on the event thread; the callers wrap it in TestHost.edt.
		TestHost.find(panel(), JTabbedPane.class).get(0).setSelectedIndex(0);
		for (JButton b : TestHost.find(panel(), JButton.class)) {
			if ("OptionsButton".equals(b.getName())) {
				// doClick(0) clicks without a press delay.
				b.doClick(0);
			}
		}
		List<String> items = new ArrayList<String>();
		for (Component c : popup().getComponents()) {
			// Hidden items and non-item components such as separators are left out.
			if (c instanceof JMenuItem && c.isVisible()) {
				items.add(((JMenuItem) c).getText());
			}
		}
		return items;
	}

	static JPopupMenu popup() {
		// The popup is searched in every window, since it may sit in a window of its own; only the
		// shown OptionsMenu counts.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			for (JPopupMenu p : TestHost.find(w, JPopupMenu.class)) {
				if ("OptionsMenu".equals(p.getName()) && p.isShowing()) {
					return p;
				}
			}
		}
		throw new AssertionError("options popup not shown");
	}

	@Test
	public void categoriesAzModePanelOptionsAndDisableAllModes() throws Exception {
		TestHost.newProject("KP32A48L");
		List<JXTaskPane> panes = TestHost.find(panel(), JXTaskPane.class);
		// One pane per category of this MCU.
		assertEquals(6, panes.size());
		// Alt+X must expand every pane.
		key(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK);
		for (JXTaskPane p : panes) {
			assertFalse(p.getTitle(), p.isCollapsed());
		}
		// each category's pane shows all its rows and no empty strip, with its horizontal bar (panel narrowed) and without
		final javax.swing.JSplitPane split = (javax.swing.JSplitPane) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JSplitPane.class, panel().getParent());
		final int location = split.getDividerLocation();
		// Waits up to 50 tries of 100 ms for a 120-pixel divider to show every horizontal bar.
		for (int i = 0; i < 50 && !narrow(panes, split, 120); i++) {
			Thread.sleep(100);
		}
		// The first pass checks the narrowed layout. Each pass ends by restoring the saved
		// divider, where no bar may show, so the second pass checks full width.
		for (int narrowed = 0; narrowed < 2; narrowed++) {
			for (JXTaskPane p : panes) {
				IPContextTable t = TestHost.find(p, IPContextTable.class).get(0);
				// Spare is viewport height minus table height; 0 to 5 means all rows fit with no
				// empty strip.
				int spare = ((javax.swing.JViewport) t.getParent()).getExtentSize().height - t.getPreferredSize().height;
				assertTrue(p.getTitle() + " " + spare, spare >= 0 && spare < 6);
			}
			assertFalse(narrow(panes, split, location));
		}
		// Alt+E must collapse every pane.
		key(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK);
		for (JXTaskPane p : panes) {
			assertTrue(p.getTitle(), p.isCollapsed());
		}

		// Tab 0 is Categories; true means the selected row is drawn bold.
		assertTrue(selectIP(0, "USART2"));
		PeripheralTree tree = TestHost.find(modePanel(), PeripheralTree.class).get(0);
		for (int i = 0; i < tree.getRowCount(); i++) {
			// Clicks the tree row of the Asynchronous mode, which maps USART2 onto PA2 and PA3.
			if ("Asynchronous".equals(((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject().toString())) {
				click(tree, tree.getRowBounds(i));
			}
		}
		assertEquals("USART2_TX", MxSystem.getMxMcu().getPin("PA2").getMappedSignal());
		assertEquals("USART2_RX", MxSystem.getMxMcu().getPin("PA3").getMappedSignal());
		// the third-party pack sits in the "Software Packs" pane of the "Additional Software" group
		assertTrue(selectIP(0, "PackA.Graphics"));
		// Tab 1 is the A->Z list.
		assertTrue(selectIP(1, "TIM1"));

		List<String> items = TestHost.edt(new Callable<List<String>>() {
			public List<String> call() {
				return options();
			}
		});
		// Exactly three visible items, in this order, for this single-core part.
		assertEquals("[Show power domain, Expand All, Collapse All]", items.toString());
		TestHost.edt(new Runnable() {
			public void run() {
				popup().setVisible(false);
			}
		});

		// The confirmation driver is queued before Ctrl+D so that "Yes" can be pressed when the
		// question opens.
		FutureTask<Void> yes = TestHost.later(new Runnable() {
			public void run() {
				TestHost.press("Yes");
			}
		});
		key(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		yes.get();
		// After confirming, every IP must be unused and PA2 freed.
		for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
			assertFalse(ip.getInstanceName(), ip.isUsed());
		}
		assertTrue(MxSystem.getMxMcu().getPin("PA2").isFree());
	}

	@Test
	public void multiCoreOptionsShowContextAndInitializerColumns() {
		// KP32E25B is the part whose options popup offers the context and initializer items.
		TestHost.newProject("KP32E25B");
		List<String> items = TestHost.edt(new Callable<List<String>>() {
			public List<String> call() {
				return options();
			}
		});
		assertTrue(items.toString(), items.containsAll(java.util.Arrays.asList("Show contexts", "Dynamical initializer column")));
		final JPopupMenu popup = popup();
		IPContextTable table = TestHost.find(panel(), IPContextTable.class).get(0);
		// Each call clicks the item once and reads the columns. Contexts on first adds one column
		// per context.
		assertEquals("[Peripheral, CM33S, CM33NS]", columns(popup, table, "Show contexts"));
		// the initializer column shows whether needed or not once the dynamic one is unticked
		assertEquals("[Peripheral, CM33S, CM33NS, Initializer]", columns(popup, table, "Dynamical initializer column"));
		// Hiding contexts leaves only the Peripheral column, the Initializer column included.
		assertEquals("[Peripheral]", columns(popup, table, "Show contexts"));
		// Each item has now been clicked twice, so both toggles are back where the test found
		// them.
		columns(popup, table, "Dynamical initializer column");
		popup.setVisible(false);
	}

	/** Moves the divider beside the peripherals panel and lays it out; tells whether every category then shows its horizontal bar. */
	static boolean narrow(final List<JXTaskPane> panes, final javax.swing.JSplitPane split, final int location) {
		// The divider is moved and laid out on the event thread.
		TestHost.edt(new Runnable() {
			public void run() {
				split.setDividerLocation(location);
				split.validate();
			}
		});
		// This runs as a later event-thread task, so events queued by the first layout run before
		// it.
		return TestHost.edt(new Callable<Boolean>() {
			public Boolean call() {
				// and again, once the resize events have run, as the next layout does
				for (JXTaskPane p : panes) {
					p.invalidate();
				}
				split.validate();
				// Starts true and stays true only if every pane's first scroll pane shows its
				// horizontal bar.
				boolean shown = true;
				for (JXTaskPane p : panes) {
					shown &= TestHost.find(p, javax.swing.JScrollPane.class).get(0).getHorizontalScrollBar().isVisible();
				}
				return shown;
			}
		});
	}

	/** Clicks the popup item and returns the column titles of the table. */
	static String columns(final JPopupMenu popup, final IPContextTable table, final String item) {
		return TestHost.edt(new Callable<String>() {
			public String call() {
				for (Component c : popup.getComponents()) {
					// doClick(0) toggles every item with that text before the columns are read.
					if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
						((JMenuItem) c).doClick(0);
					}
				}
				List<String> cols = new ArrayList<String>();
				for (int i = 0; i < table.getColumnCount(); i++) {
					// Column names are read in view order.
					cols.add(table.getColumnName(i));
				}
				return cols.toString();
			}
		});
	}
}
