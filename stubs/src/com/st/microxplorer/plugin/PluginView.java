/* Stand-in for the host application: the base class of a plug-in view, with do-nothing defaults. */
package com.st.microxplorer.plugin;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

public abstract class PluginView {

	/** The host window; set by the host before getUI is called. */
	protected IPluginMainPanel parentPanel;

	public String getName() {
		return getClass().getSimpleName();
	}

	public Component getUI() {
		return null;
	}

	public void addToRibbonBar(IPluginRibbonBar ribbon) {
	}

	public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl,
			String newConfigurationButtonLbl) {
	}

	public String getPathName() {
		return "";
	}

	public String getViewName() {
		return getName();
	}

	public void addToToolBar(IPluginToolBar toolBar) {
	}

	public void addToMenuBar(IPluginMenuBar menuBar) {
	}

	public boolean isVisible() {
		return false;
	}

	public void resize() {
	}

	/** Answers a task asked by the host or another plug-in; null when the task is not handled. */
	public Object getSpecificTask(int taskType, Object param) {
		return null;
	}

	public boolean generateTextReport(PrintWriter out) {
		return false;
	}

	/** Adds the plug-in's chapters to the PDF report; returns the last chapter number used. */
	public int generatePdfReport(com.lowagie.text.Document doc, int chapter) {
		return chapter;
	}

	public void addToOutputTab(JTabbedPane outputTab) {
	}

	public void skipToError(String error) {
	}

	public void activatePlugin() {
	}

	public void deactivatePlugin() {
	}

	public void exit() {
	}

	/** Called before the project is written; the plug-in stores its properties in MxSystem. */
	public void saveConfig(String path) {
	}

	/** Called after a project is created or read; path is null for a new project. */
	public void loadConfig(String path) {
	}
}
