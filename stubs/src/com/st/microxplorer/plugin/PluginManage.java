/* Stand-in for the host application: the plug-in registry, and the placing of a plug-in in the main window. */
package com.st.microxplorer.plugin;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import com.st.microxplorer.maingui.MainFrame;
import com.st.microxplorer.maingui.MicroXplorer;

public class PluginManage {

	private static final List<PluginView> plugins = new CopyOnWriteArrayList<>();

	/** The other plug-in the Pinout plug-in asks (task 5: IPs with errors); it knows of no error. */
	private static final PluginView configurationPlugin = new PluginView() {
		@Override
		public String getName() {
			return "Configuration";
		}
	};

	private PluginManage() {
	}

	/** The plug-ins registered so far. */
	public static List<PluginView> getPlugins() {
		return plugins;
	}

	/** A registered plug-in by name; "Configuration" is answered by a stand-in. Null if unknown. */
	public static PluginView getPlugin(String name) {
		for (PluginView p : plugins) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return "Configuration".equals(name) ? configurationPlugin : null;
	}

	/** Puts a plug-in into the main window: UI, menus, tool bars, panels, the "Pinout view" menu; then shows the window. */
	public static void addDebugPluginView(final PluginView view) {
		MicroXplorer.runOnEdt(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				MainFrame frame = MicroXplorer.getIMainFrame();
				view.parentPanel = frame;
				plugins.add(view);
				Component ui = view.getUI();
				view.addToMenuBar(frame);
				view.addToToolBar(frame);
				frame.placePanels(ui, (Component) view.getSpecificTask(2, null),
						(Component) view.getSpecificTask(3, Boolean.TRUE), (Component) view.getSpecificTask(4, null));
				frame.setPluginViewMenuItems((List<JComponent>) view.getSpecificTask(12, null));
				view.activatePlugin();
				frame.showWindow();
				MicroXplorer.openPendingProjectLater();
			}
		});
	}
}
