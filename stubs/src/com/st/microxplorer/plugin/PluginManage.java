/* Stand-in for the host application: the plug-in registry, and the placing of a plug-in in the main window. */
package com.st.microxplorer.plugin;

import java.awt.Component;
import java.util.ArrayList;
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

	/** The plug-ins registered so far, in registration order. */
	public static List<PluginView> getPlugins() {
		return new ArrayList<>(plugins);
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

	/**
	 * Puts a plug-in into the main window: parent panel, UI, menus, tool bars, panels, the
	 * "Pinout view" menu, activation, then shows the window. A plug-in registered earlier under the
	 * same name is taken out first (its menus and tool bars are removed).
	 */
	public static void addDebugPluginView(final PluginView view) {
		MicroXplorer.runOnEdt(new Runnable() {
			@Override
			public void run() {
				install(view);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void install(PluginView view) {
		MainFrame frame = MicroXplorer.getIMainFrame();
		for (PluginView old : plugins) {
			if (old != view && old.getName().equals(view.getName())) {
				old.deactivatePlugin();
				frame.removeContributions(old);
				plugins.remove(old);
			}
		}
		view.parentPanel = frame;
		if (!plugins.contains(view)) {
			plugins.add(view);
		}
		Component ui = view.getUI();

		frame.startContributions(view);
		view.addToMenuBar(frame);
		view.addToToolBar(frame);
		frame.endContributions();

		frame.placePanels(ui, (Component) view.getSpecificTask(2, null),
				(Component) view.getSpecificTask(3, Boolean.TRUE), (Component) view.getSpecificTask(4, null));
		Object items = view.getSpecificTask(12, null);
		frame.setPluginViewMenuItems(items instanceof List ? (List<JComponent>) items : new ArrayList<JComponent>());
		view.activatePlugin();
		frame.showWindow();
		MicroXplorer.openPendingProjectLater();
	}
}
