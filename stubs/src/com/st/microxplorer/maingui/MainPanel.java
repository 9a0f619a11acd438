/* Stand-in for the host application: the content of the main window (tool bar area, plug-in panels, console). */
package com.st.microxplorer.maingui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.plugin.PluginView;

public class MainPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The file-manager plug-in: it never vetoes (task 14 answers false: no unsaved change to ask about). */
	private final PluginView fileManagerPlugin = new PluginView() {
		@Override
		public String getName() {
			return "FileManager";
		}

		@Override
		public Object getSpecificTask(int taskType, Object param) {
			return taskType == 14 ? Boolean.FALSE : null;
		}
	};

	private final JPanel toolBarArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private final JTextField console = new JTextField();

	MainPanel() {
		super(new BorderLayout());
		add(toolBarArea, BorderLayout.NORTH);
		JPanel consolePanel = new JPanel(new BorderLayout(4, 0));
		consolePanel.add(new JLabel(" Console >"), BorderLayout.WEST);
		consolePanel.add(console, BorderLayout.CENTER);
		console.setToolTipText("Type a command and press Enter (e.g. pinout check keep user placement)");
		console.addActionListener(e -> {
			CommandLineManager.execute(console.getText());
			console.setText("");
		});
		add(consolePanel, BorderLayout.SOUTH);
	}

	public static boolean IsUsedInEclipse() {
		return false;
	}

	public static boolean isIdeMode() {
		return false;
	}

	public PluginView getFileManagerPlugin() {
		return fileManagerPlugin;
	}

	JPanel getToolBarArea() {
		return toolBarArea;
	}

	public JTextField getConsoleField() {
		return console;
	}
}
