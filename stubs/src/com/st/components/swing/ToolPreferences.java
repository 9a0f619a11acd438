/* Stand-in for the host application: user preferences on java.util.prefs. */
package com.st.components.swing;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * The user's preferences, kept in the java.util.prefs user node "/pinout-plugin".
 */
public final class ToolPreferences {

	private static final Logger log = Logger.getLogger(ToolPreferences.class.getName());

	private static ToolPreferences instance;

	private final Preferences prefs;

	private ToolPreferences() {
		prefs = Preferences.userRoot().node("/pinout-plugin");
	}

	public static synchronized ToolPreferences getPreferencesAccessor() {
		if (instance == null) {
			instance = new ToolPreferences();
		}
		return instance;
	}

	/** The stored value, or def (may be null) when there is none */
	public String readString(String key, String def) {
		return prefs.get(key, def);
	}

	/** Stores the value; a null value removes the key. */
	public void writeString(String key, String value) {
		if (value == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, value);
		}
		flush();
	}

	/** Stores the width of each column of the table under key.columnN (N = model index). */
	public void saveTableColumnsWidth(String key, JTable table) {
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn col = table.getColumnModel().getColumn(i);
			prefs.putInt(key + ".column" + col.getModelIndex(), col.getWidth());
		}
		flush();
	}

	/** Gives each column of the table the width stored by saveTableColumnsWidth, if any. */
	public void restoreTableColumnsWidth(String key, JTable table) {
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn col = table.getColumnModel().getColumn(i);
			int width = prefs.getInt(key + ".column" + col.getModelIndex(), -1);
			if (width > 0) {
				col.setPreferredWidth(width);
			}
		}
	}

	private void flush() {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			log.warn("Can not store the preferences: " + e.getMessage());
		}
	}
}
