/* Stand-in for the host application: the fonts of the PDF report. */
package com.st.microxplorer.maingui;

import com.lowagie.text.Font;

public class ReportFormatManager {

	public static Font chapterTitleFont = new Font(Font.HELVETICA, 16, Font.BOLD);
	public static Font cellFont = new Font(Font.HELVETICA, 8, Font.NORMAL);
	public static Font boldCellFont = new Font(Font.HELVETICA, 8, Font.BOLD);

	private ReportFormatManager() {
	}
}
