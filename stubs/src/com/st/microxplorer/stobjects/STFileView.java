/* Stand-in for the host application: file view of its file choosers. */
package com.st.microxplorer.stobjects;

import javax.swing.filechooser.FileView;

/** Leaves the descriptions to the look and feel. */
public class STFileView extends FileView {
}
