/* Stand-in for the host application: the main window (menu bar, tool bars, plug-in panels, console) and its File menu. */
package com.st.microxplorer.maingui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugin.StandInColorsManager;

public class MainFrame implements IPluginMainPanel, IPluginMenuBar, IPluginToolBar {

	private final JFrame frame = new JFrame("Pinout plug-in host");
	private final JMenuBar menuBar = new JMenuBar();
	private final JMenu pluginViewMenu = new JMenu("Pinout view");
	private final MainPanel mainPanel = new MainPanel();
	private final IPluginColorsManager colors = new StandInColorsManager();
	private final List<JMenuItem> projectItems = new ArrayList<>();

	/** Menus and tool bars each plug-in added, so that a replaced plug-in can be taken out. */
	private final Map<PluginView, List<Component>> contributions = new HashMap<>();
	private PluginView contributor;

	MainFrame() {
		menuBar.add(buildFileMenu());
		pluginViewMenu.setEnabled(false);
		menuBar.add(pluginViewMenu);
		frame.setJMenuBar(menuBar);

		JToolBar fileBar = new JToolBar();
		fileBar.add(button("New", "New project", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				newProject();
			}
		}));
		fileBar.add(button("Open", "Open a project", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openProject();
			}
		}));
		fileBar.add(button("Save", "Save the project", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveProject(false);
			}
		}));
		JToolBar reportBar = new JToolBar();
		reportBar.add(button("Text report", "Generate a text report", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				textReport();
			}
		}));
		reportBar.add(button("PDF report", "Generate a PDF report", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pdfReport();
			}
		}));
		mainPanel.getToolBarArea().add(fileBar);
		mainPanel.getToolBarArea().add(reportBar);

		frame.setContentPane(mainPanel);
		frame.setIconImage(makeIcon());
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				for (PluginView p : PluginManage.getPlugins()) {
					try {
						p.resize();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		frame.setSize(1200, 800);
		frame.setLocationRelativeTo(null);
	}

	// ---- what the plug-in and the tests see ----

	public JFrame getRootFrame() {
		return frame;
	}

	public MainPanel getMainPanel() {
		return mainPanel;
	}

	@Override
	public JFrame getFrame() {
		return frame;
	}

	@Override
	public IPluginColorsManager getColorsManager() {
		return colors;
	}

	@Override
	public IPluginColorsManager getMcuColorsManager() {
		return colors;
	}

	@Override
	public void addCustomMenu(JMenu menu, int pos) {
		int p = Math.max(0, Math.min(pos, menuBar.getMenuCount()));
		menuBar.add(menu, p);
		record(menu);
		menuBar.revalidate();
	}

	@Override
	public void addCustomToolBar(JToolBar toolBar, int pos) {
		JPanel area = mainPanel.getToolBarArea();
		int p = Math.max(0, Math.min(pos, area.getComponentCount()));
		area.add(toolBar, p);
		record(toolBar);
		area.revalidate();
	}

	// ---- plug-in placing (called by PluginManage on the event thread) ----

	public void startContributions(PluginView view) {
		contributor = view;
	}

	public void endContributions() {
		contributor = null;
	}

	private void record(Component c) {
		if (contributor != null) {
			List<Component> list = contributions.get(contributor);
			if (list == null) {
				list = new ArrayList<>();
				contributions.put(contributor, list);
			}
			list.add(c);
		}
	}

	/** Removes the menus and tool bars that the plug-in added. */
	public void removeContributions(PluginView view) {
		List<Component> list = contributions.remove(view);
		if (list == null) {
			return;
		}
		for (Component c : list) {
			menuBar.remove(c);
			mainPanel.getToolBarArea().remove(c);
		}
		menuBar.revalidate();
		menuBar.repaint();
		mainPanel.getToolBarArea().revalidate();
		mainPanel.getToolBarArea().repaint();
	}

	/**
	 * Centre of the window: the plug-in's split pane (or a new one) holding the peripherals panel
	 * above the mode panel on the left, and the pinout panel on the right.
	 */
	public void placePanels(Component ui, Component peripherals, Component modePanel, Component pinout) {
		JSplitPane main = ui instanceof JSplitPane ? (JSplitPane) ui : new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		main.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, orEmpty(peripherals), orEmpty(modePanel));
		left.setResizeWeight(0.6);
		left.setDividerLocation(420);
		main.setLeftComponent(left);
		main.setRightComponent(orEmpty(pinout));
		main.setDividerLocation(340);
		mainPanel.setCenter(main);
	}

	private static Component orEmpty(Component c) {
		return c != null ? c : new JPanel();
	}

	/**
	 * Fills the "Pinout view" menu with the plug-in's items. An item that already sits in another
	 * menu (e.g. the plug-in's own menu) is shown through a mirror item, since a Swing component
	 * has only one parent; the others are added as they are.
	 */
	public void setPluginViewMenuItems(List<JComponent> items) {
		pluginViewMenu.removeAll();
		for (JComponent c : items) {
			if (c instanceof JSeparator) {
				pluginViewMenu.addSeparator();
			} else if (c.getParent() != null && c instanceof JMenuItem && !(c instanceof JMenu)) {
				pluginViewMenu.add(mirror((JMenuItem) c));
			} else if (c.getParent() == null) {
				pluginViewMenu.add(c);
			}
		}
		pluginViewMenu.setEnabled(!items.isEmpty());
	}

	/** A menu item that shows the original's text and state and clicks the original when chosen. */
	private static JMenuItem mirror(final JMenuItem orig) {
		final JMenuItem m = orig instanceof JCheckBoxMenuItem ? new JCheckBoxMenuItem(orig.getText()) : new JMenuItem(orig.getText());
		m.setToolTipText(orig.getToolTipText());
		m.setIcon(orig.getIcon());
		m.setEnabled(orig.isEnabled());
		m.setSelected(orig.isSelected());
		orig.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				m.setEnabled(orig.isEnabled());
			}
		});
		orig.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				m.setSelected(orig.isSelected());
			}
		});
		m.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				orig.doClick(0);
				m.setSelected(orig.isSelected());
			}
		});
		return m;
	}

	public void showWindow() {
		frame.getRootPane().revalidate();
		if (!frame.isVisible()) {
			frame.setVisible(true);
		}
		frame.repaint();
	}

	// ---- File menu ----

	private JMenu buildFileMenu() {
		final JMenu file = new JMenu("File");
		file.setMnemonic('F');
		file.add(item("New Project...", false, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				newProject();
			}
		}));
		file.add(item("Open Project...", false, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openProject();
			}
		}));
		file.add(item("Save Project", true, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveProject(false);
			}
		}));
		file.add(item("Save Project As...", true, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveProject(true);
			}
		}));
		file.add(item("Close Project", true, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MxSystem.getMxSystem().closeProject();
			}
		}));
		file.addSeparator();
		file.add(item("Generate Text Report...", true, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				textReport();
			}
		}));
		file.add(item("Generate PDF Report...", true, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pdfReport();
			}
		}));
		file.addSeparator();
		file.add(item("Exit", false, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		}));
		file.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				boolean open = MxSystem.getMxMcu() != null;
				for (JMenuItem i : projectItems) {
					i.setEnabled(open);
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		return file;
	}

	private JMenuItem item(String text, boolean needsProject, ActionListener l) {
		JMenuItem i = new JMenuItem(text);
		i.addActionListener(l);
		if (needsProject) {
			projectItems.add(i);
		}
		return i;
	}

	private static JButton button(String text, String tip, ActionListener l) {
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		b.setFocusable(false);
		b.addActionListener(l);
		return b;
	}

	private boolean checkProject() {
		if (MxSystem.getMxMcu() == null) {
			JOptionPane.showMessageDialog(frame, "No project is open.", "Pinout plug-in host", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	private void error(String title, String msg, Exception ex) {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(frame, msg + "\n" + ex, title, JOptionPane.ERROR_MESSAGE);
	}

	private void newProject() {
		List<String> names = Mcu.getDatabaseMcuNames();
		if (names.isEmpty()) {
			JOptionPane.showMessageDialog(frame, "No MCU in the database " + MicroXplorer.getDataBaseInstallationPath(),
					"New Project", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Object choice = JOptionPane.showInputDialog(frame, "MCU of the new project:", "New Project",
				JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
		if (choice == null) {
			return;
		}
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			MxSystem.getMxSystem().newProject(choice.toString());
		} catch (RuntimeException ex) {
			error("New Project", "Cannot create a project for " + choice, ex);
		} finally {
			frame.setCursor(Cursor.getDefaultCursor());
		}
	}

	private void openProject() {
		File f = chooseFile("Open Project", false, new FileNameExtensionFilter("Project files (*.prj, *.properties)", "prj", "properties"), null);
		if (f == null) {
			return;
		}
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			MxSystem.getMxSystem().openProject(f.getAbsolutePath());
		} catch (IOException | RuntimeException ex) {
			error("Open Project", "Cannot open " + f, ex);
		} finally {
			frame.setCursor(Cursor.getDefaultCursor());
		}
	}

	private void saveProject(boolean askPath) {
		if (!checkProject()) {
			return;
		}
		String path = MxSystem.getMxSystem().getProjectPath();
		if (askPath || path == null) {
			File f = chooseFile("Save Project As", true, new FileNameExtensionFilter("Project files (*.prj)", "prj"), "prj");
			if (f == null) {
				return;
			}
			path = f.getAbsolutePath();
		}
		try {
			MxSystem.getMxSystem().saveProject(path);
		} catch (IOException | RuntimeException ex) {
			error("Save Project", "Cannot save " + path, ex);
		}
	}

	private void textReport() {
		if (!checkProject()) {
			return;
		}
		File f = chooseFile("Generate Text Report", true, new FileNameExtensionFilter("Text files (*.txt)", "txt"), "txt");
		if (f == null) {
			return;
		}
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))) {
			for (PluginView p : PluginManage.getPlugins()) {
				p.generateTextReport(out);
			}
		} catch (IOException | RuntimeException ex) {
			error("Generate Text Report", "Cannot write " + f, ex);
			return;
		}
		JOptionPane.showMessageDialog(frame, "Text report written to " + f, "Generate Text Report", JOptionPane.INFORMATION_MESSAGE);
	}

	private void pdfReport() {
		if (!checkProject()) {
			return;
		}
		File f = chooseFile("Generate PDF Report", true, new FileNameExtensionFilter("PDF files (*.pdf)", "pdf"), "pdf");
		if (f == null) {
			return;
		}
		Document doc = new Document(PageSize.A4);
		try (OutputStream os = new FileOutputStream(f)) {
			PdfWriter.getInstance(doc, os);
			doc.open();
			String project = MxSystem.getMxSystem().getProjectPath();
			doc.add(new Paragraph("Project report: " + MxSystem.getMxMcu().getName(), ReportFormatManager.chapterTitleFont));
			doc.add(new Paragraph("Project file: " + (project != null ? project : "(not saved)"), ReportFormatManager.cellFont));
			int chapter = 0;
			for (PluginView p : PluginManage.getPlugins()) {
				chapter = p.generatePdfReport(doc, chapter);
			}
			doc.close();
		} catch (IOException | DocumentException | RuntimeException ex) {
			if (doc.isOpen()) {
				try {
					doc.close();
				} catch (RuntimeException ignored) {
					// the stream is closed below anyway
				}
			}
			error("Generate PDF Report", "Cannot write " + f, ex);
			return;
		}
		JOptionPane.showMessageDialog(frame, "PDF report written to " + f, "Generate PDF Report", JOptionPane.INFORMATION_MESSAGE);
	}

	/** Calls exit() on every plug-in, then ends the program. */
	private void exit() {
		for (PluginView p : PluginManage.getPlugins()) {
			try {
				p.exit();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		frame.dispose();
		System.exit(0);
	}

	/** A file chooser; for a save, adds the extension when the name has none and asks before overwriting. */
	private File chooseFile(String title, boolean save, FileNameExtensionFilter filter, String ext) {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		fc.setFileFilter(filter);
		String project = MxSystem.getMxSystem().getProjectPath();
		File dir = project != null ? new File(project).getAbsoluteFile().getParentFile() : new File(MicroXplorer.getDataBaseInstallationPath());
		if (dir != null && dir.isDirectory()) {
			fc.setCurrentDirectory(dir);
		}
		int r = save ? fc.showSaveDialog(frame) : fc.showOpenDialog(frame);
		if (r != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			return null;
		}
		File f = fc.getSelectedFile();
		if (save) {
			if (ext != null && !f.getName().contains(".")) {
				f = new File(f.getPath() + "." + ext);
			}
			if (f.exists() && JOptionPane.showConfirmDialog(frame, f + " already exists. Overwrite it?", title,
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return null;
			}
		}
		return f;
	}

	private static BufferedImage makeIcon() {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(60, 60, 60));
		g.fillRect(3, 3, 10, 10);
		g.setColor(new Color(200, 200, 200));
		for (int i = 4; i < 13; i += 3) {
			g.fillRect(i, 0, 2, 3);
			g.fillRect(i, 13, 2, 3);
			g.fillRect(0, i, 3, 2);
			g.fillRect(13, i, 3, 2);
		}
		g.dispose();
		return img;
	}
}
