/* Stand-in for the host application: file view of its file choosers. */
package com.st.microxplorer.stobjects;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * File view of the host application's file choosers: describes files by their extension and
 * leaves everything else to the look and feel.
 */
public class STFileView extends FileView {

	@Override
	public String getTypeDescription(File f) {
		if (f == null || f.isDirectory()) {
			return null;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return null;
		}
		return name.substring(dot + 1).toUpperCase() + " file";
	}
}
