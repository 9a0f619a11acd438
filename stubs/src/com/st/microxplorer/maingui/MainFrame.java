/* Stand-in for the host application: the main window (menu bar, tool bars, plug-in panels, console) and its File menu. */
package com.st.microxplorer.maingui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
import com.st.microxplorer.util.MXGuiUtils;

public class MainFrame implements IPluginMainPanel, IPluginMenuBar, IPluginToolBar {

	private final JFrame frame = new JFrame("Pinout plug-in host");
	private final JMenuBar menuBar = new JMenuBar();
	private final JMenu pluginViewMenu = new JMenu("Pinout view");
	private final MainPanel mainPanel = new MainPanel();
	private final IPluginColorsManager colors = new StandInColorsManager();

	MainFrame() {
		JMenu file = new JMenu("File");
		file.setMnemonic('F');
		item(file, "New Project...", e -> newProject());
		item(file, "Open Project...", e -> openProject());
		item(file, "Save Project", e -> saveProject(false));
		item(file, "Save Project As...", e -> saveProject(true));
		item(file, "Close Project", e -> MxSystem.getMxSystem().closeProject());
		file.addSeparator();
		item(file, "Generate Text Report...", e -> textReport());
		item(file, "Generate PDF Report...", e -> pdfReport());
		file.addSeparator();
		item(file, "Exit", e -> exit());
		menuBar.add(file);
		menuBar.add(pluginViewMenu);
		frame.setJMenuBar(menuBar);
		frame.setContentPane(mainPanel);
		frame.setIconImage(MXGuiUtils.getApplicationIcon());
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
					p.resize();
				}
			}
		});
		frame.setSize(1200, 800);
		frame.setLocationRelativeTo(null);
	}

	private static void item(JMenu menu, String text, ActionListener l) {
		menu.add(new JMenuItem(text)).addActionListener(l);
	}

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
		menuBar.add(menu, Math.min(pos, menuBar.getMenuCount()));
	}

	@Override
	public void addCustomToolBar(JToolBar toolBar, int pos) {
		JPanel area = mainPanel.getToolBarArea();
		area.add(toolBar, Math.min(pos, area.getComponentCount()));
	}

	/** Centre of the window: the plug-in's split pane, with the peripherals above the mode panel on the left and the pinout on the right. */
	public void placePanels(Component ui, Component peripherals, Component modePanel, Component pinout) {
		JSplitPane main = (JSplitPane) ui;
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, peripherals, modePanel);
		left.setResizeWeight(0.6);
		left.setDividerLocation(420);
		main.setLeftComponent(left);
		main.setRightComponent(pinout);
		main.setDividerLocation(340);
		mainPanel.add(main, BorderLayout.CENTER);
	}

	/** Fills the "Pinout view" menu; an item already in another menu is shown through a mirror item (a component has one parent). */
	public void setPluginViewMenuItems(List<JComponent> items) {
		for (JComponent c : items) {
			if (c instanceof JSeparator) {
				pluginViewMenu.addSeparator();
			} else {
				pluginViewMenu.add(c.getParent() != null ? mirror((JMenuItem) c) : c);
			}
		}
	}

	/** A menu item that shows the original's text and state and clicks the original when chosen. */
	private static JMenuItem mirror(final JMenuItem orig) {
		final JMenuItem m = orig instanceof JCheckBoxMenuItem ? new JCheckBoxMenuItem(orig.getText()) : new JMenuItem(orig.getText());
		m.setToolTipText(orig.getToolTipText());
		m.setIcon(orig.getIcon());
		m.setEnabled(orig.isEnabled());
		m.setSelected(orig.isSelected());
		orig.addPropertyChangeListener("enabled", e -> m.setEnabled(orig.isEnabled()));
		orig.addItemListener(e -> m.setSelected(orig.isSelected()));
		m.addActionListener(e -> {
			orig.doClick(0);
			m.setSelected(orig.isSelected());
		});
		return m;
	}

	public void showWindow() {
		mainPanel.revalidate();
		frame.setVisible(true);
	}

	private void error(String title, String msg, Exception ex) {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(frame, msg + "\n" + ex, title, JOptionPane.ERROR_MESSAGE);
	}

	private void newProject() {
		Object[] names = Mcu.getDatabaseMcuNames().toArray();
		Object choice = JOptionPane.showInputDialog(frame, "MCU of the new project:", "New Project",
				JOptionPane.QUESTION_MESSAGE, null, names, names.length > 0 ? names[0] : null);
		try {
			if (choice != null) {
				MxSystem.getMxSystem().newProject(choice.toString());
			}
		} catch (RuntimeException ex) {
			error("New Project", "Cannot create a project for " + choice, ex);
		}
	}

	private void openProject() {
		File f = chooseFile("Open Project", false, "prj");
		try {
			if (f != null) {
				MxSystem.getMxSystem().openProject(f.getPath());
			}
		} catch (IOException | RuntimeException ex) {
			error("Open Project", "Cannot open " + f, ex);
		}
	}

	private void saveProject(boolean askPath) {
		String path = MxSystem.getMxSystem().getProjectPath();
		if (askPath || path == null) {
			File f = chooseFile("Save Project As", true, "prj");
			if (f == null) {
				return;
			}
			path = f.getPath();
		}
		try {
			MxSystem.getMxSystem().saveProject(path);
		} catch (IOException | RuntimeException ex) {
			error("Save Project", "Cannot save " + path, ex);
		}
	}

	private void textReport() {
		File f = chooseFile("Generate Text Report", true, "txt");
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
		JOptionPane.showMessageDialog(frame, "Text report written to " + f);
	}

	private void pdfReport() {
		File f = chooseFile("Generate PDF Report", true, "pdf");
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
			error("Generate PDF Report", "Cannot write " + f, ex);
			return;
		}
		JOptionPane.showMessageDialog(frame, "PDF report written to " + f);
	}

	private void exit() {
		try {
			for (PluginView p : PluginManage.getPlugins()) {
				p.exit();
			}
		} finally {
			System.exit(0);
		}
	}

	/** A file chooser on files with that extension; a saved file gets it when its name has none, and overwrites only when confirmed. */
	private File chooseFile(String title, boolean save, String ext) {
		String project = MxSystem.getMxSystem().getProjectPath();
		JFileChooser fc = new JFileChooser(project != null ? new File(project).getParent() : MicroXplorer.getDataBaseInstallationPath());
		fc.setDialogTitle(title);
		fc.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
		if ((save ? fc.showSaveDialog(frame) : fc.showOpenDialog(frame)) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = fc.getSelectedFile();
		f = save && !f.getName().contains(".") ? new File(f.getPath() + "." + ext) : f;
		return save && f.exists() && JOptionPane.showConfirmDialog(frame, f + " already exists. Overwrite it?", title,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ? null : f;
	}
}
