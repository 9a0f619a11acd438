/* Stand-in for the host application: the system singleton holding the current project (its Mcu, file and properties) and the change listeners. */
package com.st.microxplorer.mxsystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

/** The current Mcu is never null: with no project open it is an empty one. Project files are .properties files. */
public class MxSystem {
	private static MxSystem instance;

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private Mcu mcu = Mcu.createEmpty();
	private String projectPath;
	/** Project properties set by the plug-ins. */
	private final Properties properties = new Properties();

	private MxSystem() {
	}

	/** The singleton. At the first call, the project named by the system property "project" (if a file) is opened. */
	public static synchronized MxSystem getMxSystem() {
		if (instance == null) {
			instance = new MxSystem();
			String start = System.getProperty("project");
			if (start != null && new File(start).isFile()) {
				try {
					instance.openProject(start);
				} catch (IOException | RuntimeException ex) {
					System.err.println("Cannot open the project " + start + ": " + ex);
				}
			}
		}
		return instance;
	}

	/** The current Mcu; an empty one when no project is open. */
	public static Mcu getMxMcu() {
		return getMxSystem().mcu;
	}

	/** The file of the project, null when not saved yet or no project. */
	public String getProjectPath() {
		return projectPath;
	}

	// ------------------------------------------------------------------ listeners and events

	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}

	/** Fires with MxSystem as the source (dropped, as usual, when old and new are equal and not null). */
	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}

	/** Passes an event on to the listeners keeping its source (the Mcu's events). */
	public void fireMcuEvent(PropertyChangeEvent evt) {
		support.firePropertyChange(evt);
	}

	/**
	 * Brackets a batch of edits (true at the start, false at the end); the events flow as usual. The end of a batch on an
	 * open project refreshes the views with EventMcuRestorePinOut, on which they redraw the whole pin-out and which adds
	 * no undo step.
	 */
	public void refreshing(boolean start) {
		if (!start && !mcu.getName().isEmpty()) {
			fireMcuEvent(new PropertyChangeEvent(mcu, "EventMcuRestorePinOut", null, null));
		}
	}

	// ------------------------------------------------------------------ properties

	public void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	// ------------------------------------------------------------------ projects

	/** A new project on the MCU of that name (IllegalArgumentException if not in the database). */
	public void newProject(String mcuName) {
		Mcu m = Mcu.load(mcuName);
		firePropertyChange("EventMxSystemStartNewProject", null, mcuName);
		m.enableKeepUserPlacement(mcu.isKeepUserPlacementEnabled());
		properties.clear();
		mcu = m;
		projectPath = null;
		for (PluginView p : PluginManage.getPlugins()) {
			p.loadConfig(null);
		}
		firePropertyChange("EventMxSystemChangeProject", null, mcuName);
	}

	/** Opens a project file. On failure, EventMxSystemLoadProjectFail is fired and the error thrown. */
	public void openProject(String path) throws IOException {
		firePropertyChange("EventMxSystemStartLoadProject", null, path);
		try {
			Properties p = new Properties();
			try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
				p.load(r);
			}
			String mcuName = p.getProperty("mcu");
			if (mcuName == null || mcuName.trim().isEmpty()) {
				throw new IOException(path + ": no \"mcu\" entry");
			}
			Mcu m = Mcu.load(mcuName.trim());
			m.enableKeepUserPlacement(mcu.isKeepUserPlacementEnabled());
			m.readProjectState(p);
			properties.clear();
			for (String k : p.stringPropertyNames()) {
				if (!isMcuKey(k)) {
					properties.setProperty(k, p.getProperty(k));
				}
			}
			mcu = m;
				projectPath = new File(path).getAbsolutePath();
		} catch (IOException | RuntimeException ex) {
			firePropertyChange("EventMxSystemLoadProjectFail", null, path);
			throw ex;
		}
		for (PluginView pv : PluginManage.getPlugins()) {
			pv.loadConfig(projectPath);
		}
		firePropertyChange("EventMxSystemChangeProject", null, projectPath);
	}

	private static boolean isMcuKey(String k) {
		return k.equals("mcu") || k.equals("keepUserPlacement") || k.equals("variants") || k.startsWith("pin.")
				|| k.startsWith("mode.");
	}

	/** Lets the plug-ins store their properties, then writes the project file (keys sorted). */
	public void saveProject(String path) throws IOException {
		for (PluginView p : PluginManage.getPlugins()) {
			p.saveConfig(path);
		}
		Properties out = new Properties();
		out.putAll(properties);
		mcu.writeProjectState(out);
		StringWriter sw = new StringWriter();
		out.store(sw, null);
		List<String> lines = new ArrayList<String>();
		for (String line : sw.toString().split("\r?\n")) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				lines.add(line);
			}
		}
		Collections.sort(lines);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			w.write("# Pinout project (host stand-in)\n" + String.join("\n", lines) + "\n");
		}
		projectPath = new File(path).getAbsolutePath();
	}

	/** Closes the project: the current Mcu becomes an empty one. */
	public void closeProject() {
		firePropertyChange("EventMxSystemCloseProject", null, projectPath == null ? mcu.getName() : projectPath);
		Mcu empty = Mcu.createEmpty();
		empty.enableKeepUserPlacement(mcu.isKeepUserPlacementEnabled());
		mcu = empty;
		projectPath = null;
		properties.clear();
	}
}
