/*
 * Turns the current pinout into two numbered chapters of an iText PDF report. The first chapter is
 * a snapshot of the pinout panel, scaled to the page width and centered. The second is a
 * five-column table of the MCU's pins, with rows coloured by how each pin is used, followed by a
 * legend for the marks. generatePdf drives the whole flow. fillPinsTable sets the static mapped
 * flags and marks, and generatePdf reads them right after to decide which legend lines to add.
 * That shared static state makes concurrent report generation unsupported.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.util.MXFilesUtils;

import java.awt.Color;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class Report {
	final static Logger log = Logger.getLogger(Report.class.getName());

	/**
	 * Set by fillPinsTable when a single-mapped (or I/O-mapped) pin row is written, and read back
	 * by generatePdf to decide which legend lines to print.
	 */
	private static boolean singlePinMapped = false;
	private static boolean ioPinMapped     = false;
	/**
	 * Suffix appended to pin names in the table. Whichever category is met first gets "  *" and
	 * the other gets " **", so each mark is fixed for the rest of one report.
	 */
	private static String  singlePinMark;
	private static String  ioPinMark;

	/**
	 * Returns chapterNb plus two, because it adds two chapters. Any caught iText or I/O exception
	 * is logged and turned into an IllegalStateException, so callers never get a partial count.
	 */
	public static int generatePdf(Document document, int chapterNb, PinOutPanel pinOut) {
		try {
			// The marks and flags are static, so they must be reset on each call, or a previous
			// report's marks would carry over.
			singlePinMark = "";
			ioPinMark     = "";
			ioPinMapped     = false;
			singlePinMapped = false;
			// Newpage
			document.newPage();
			// Add title and chapter number
			Paragraph pinoutTitle = new Paragraph("Pinout Configuration", ReportFormatManager.chapterTitleFont);
			// Pre-increment makes this chapter's number one past the caller's last chapter.
			Chapter chapter  = new Chapter(pinoutTitle, ++chapterNb);
			chapter.setNumberDepth(1);
			document.add(chapter);

			// Compute place for image
			Rectangle pageRect = document.getPageSize();
			//Get Image Pinout
			String tmpImgFile = MXFilesUtils.getTempFile(".jpg").toString();
			if (tmpImgFile!=null) {
				File imgFile = new File(tmpImgFile);
				savePinoutImage(imgFile, pinOut);
				// The finally block deletes the temporary JPEG even when iText fails to load or
				// add it.
				try {
					Image jpg = Image.getInstance(tmpImgFile);
					float pageHeight = pageRect.getHeight();
					float pageWidth  = pageRect.getWidth();
					float imgHeight = jpg.getHeight();
					float imgWidth  = jpg.getWidth();
					// Only downscaling happens. For a 600-wide page and a 1200-wide image,
					// zoomFactor is 0.5, scalePercent gets 50, and the tracked size halves so the
					// centering below uses the drawn size.
					if(imgWidth>pageWidth){
						// Image is too big, scale it.
						float zoomFactor = pageWidth / imgWidth;
						jpg.scalePercent(zoomFactor * 100);
						imgHeight = imgHeight * zoomFactor;
						imgWidth  = imgWidth  * zoomFactor;
					}
					// Center the image on the page
					float absoluteY = (pageHeight-imgHeight)/2;
					float absoluteX = (pageWidth -imgWidth )/2;
					jpg.setAbsolutePosition(absoluteX, absoluteY );
					// Add the image to the document
					document.add(jpg);
				} finally {
					// Delete the temporary image file
					imgFile.delete();
				}
			}

			//Add Pin configuration table
			document.newPage();
			Paragraph titlePinsConfig = new Paragraph("Pins Configuration", ReportFormatManager.chapterTitleFont);
			chapter = new Chapter(titlePinsConfig, ++chapterNb);
			chapter.setNumberDepth(1);
			// This must run before the flag checks below, since it is what sets ioPinMapped,
			// singlePinMapped and their marks.
			Table pinTable = fillPinsTable();
			// The header occupies the first row, so more than one row means at least one pin row
			// was added.
			if(pinTable.size() > 1 ){
				chapter.add(pinTable);
				if(ioPinMapped){
					// The leading newline places each legend line below the table. The mark
					// printed is the same one appended to the pin names.
					chapter.add(new Phrase("\n"+ioPinMark+" The pin is affected with an I/O function"));
				}
				if(singlePinMapped){
					chapter.add(new Phrase("\n"+singlePinMark+" The pin is affected with a peripheral function but no peripheral mode is activated"));
				}
			}
			else{
				// Display that nothing is configured
				chapter.add(new Phrase("\nNothing is configured"));
			}
			document.add(chapter);
			return chapterNb;
		} catch (BadElementException ex) {
			// Every exception type gets the same handling: it is logged, and then the throw after
			// the catches runs.
			log.fatal("Exception caught", ex);
		} catch (MalformedURLException ex) {
			log.fatal("Exception caught", ex);
		} catch (IOException ex) {
			log.fatal("Exception caught", ex);
		} catch (DocumentException ex) {
			log.fatal("Exception caught", ex);
		}

		// Reached only after a caught exception: the caller is told that the chapters are missing.
		throw new IllegalStateException("The pinout chapters could not be written to the report");

	}

	/**
	 * Fill the data table
	 * @return the pins table, or null if a cell could not be created
	 */

	private static Table fillPinsTable() {
		// Rows come in the order of MxSystem's pin list. Power and reserved pins are always
		// listed; other pins are listed only when they have at least one mapped signal.
		Table pinTable;
		try {
			// The table has five columns. Each pin adds exactly five cells, which keeps rows
			// aligned.
			pinTable = new Table(5, 1);
			pinTable.setBorderColor(STGraphicChart.Black.getColor());
			pinTable.setPadding(1);
			pinTable.setSpacing(0);
			pinTable.setBorderWidth(1);

			Cell defaultCell = pinTable.getDefaultLayout();
			defaultCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			defaultCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			pinTable.setDefaultLayout(defaultCell);
			// Add titles in headers
			Cell headerCell = new Cell("Pin Number\n"+MxSystem.getMxMcu().getPackage());
			headerCell.setHeader(true);
			headerCell.setBackgroundColor(STGraphicChart.LightGray.getColor());
			pinTable.addCell(headerCell);
			headerCell = new Cell("Pin Name\n(function after reset)");
			headerCell.setBackgroundColor(STGraphicChart.LightGray.getColor());
			pinTable.addCell(headerCell);

			headerCell = new Cell("Pin Type");
			headerCell.setBackgroundColor(STGraphicChart.LightGray.getColor());
			pinTable.addCell(headerCell);

			headerCell = new Cell("Alternate Function(s)");
			headerCell.setBackgroundColor(STGraphicChart.LightGray.getColor());
			pinTable.addCell(headerCell);

			headerCell = new Cell("Label");
			pinTable.addCell(headerCell);

			headerCell.setBackgroundColor(STGraphicChart.LightGray.getColor());
			// Cells added before this call form the header, which iText repeats when the table
			// breaks across pages.
			pinTable.endHeaders();
			pinTable.setCellsFitPage(true);
			// Change the size of each column
			float[] pinTableSizes = {20,20,10,20,20};
			pinTable.setWidth(95);
			pinTable.setWidths(pinTableSizes);
			pinTable.setTableFitsPage(true);
			pinTable.setCellsFitPage (true);
			List<Pin> pins = MxSystem.getMxMcu().getPins();
			// Check the features used by the user and add it to the table
			for (Pin pin : pins) {
				// Power and reserved pins get a white row with an empty function column, whatever
				// signals they hold.
				if(pin.isPowerPin() || pin.isReservedPin()){
					pinTable.addCell(createTableCell(pin.getPosition(),STGraphicChart.White.getColor(), false));
					pinTable.addCell(createTableCell(pin.getName(),STGraphicChart.White.getColor(), false));
					pinTable.addCell(createTableCell(pin.getType(),STGraphicChart.White.getColor(), false));
					pinTable.addCell(createTableCell("",STGraphicChart.White.getColor(), false));
					pinTable.addCell(createTableCell(pin.getPinLabel(),STGraphicChart.White.getColor(), false));
					continue;
				}

				String pinValue = "";
				List<Signal> signalList =pin.getMappedSignals();
				// Signal names are joined with ", ". Mapped signals A then B give "A, B".
				for (Signal sig : signalList) {
					if(pinValue.isEmpty()){
						pinValue = sig.getName();
					}else{
						pinValue = pinValue + ", " + sig.getName();
					}
				}
				// An empty joined value means no mapped signal, so the pin is left out of the
				// table.
				if(pinValue.isEmpty()){
					continue;
				}else{
					// Fill the table with data from pins table
					String pinNum =pin.getPosition();
					String pinName=pin.getName();
					String type=pin.getType();
					// A single-mapped pin takes the yellow row even if it is also I/O-mapped. The
					// I/O branch is checked only otherwise.
					if (pin.isSingleMapped()){ // single mapped signal priority
						singlePinMapped = true;
						// The mark is fixed on first use. If an I/O pin came earlier, ioPinMark is
						// already "  *", so this becomes " **".
						if(singlePinMark.isEmpty()){
							if(!ioPinMapped){
								singlePinMark = "  *" ;
							}
							else{
								singlePinMark = " **" ;
							}
						}
						Cell posCell =createTableCell(pinNum,STGraphicChart.Yellow.getColor(), false);
						pinTable.addCell(posCell);
						Cell pinCell =createTableCell(pinName+singlePinMark,STGraphicChart.Yellow.getColor(), false);
						pinTable.addCell(pinCell);

						Cell typeCell =createTableCell(type,STGraphicChart.Yellow.getColor(), false);
						pinTable.addCell(typeCell);

						Cell functionCell= createTableCell(pinValue,STGraphicChart.Yellow.getColor(),false);
						pinTable.addCell(functionCell);
						pinTable.addCell(createTableCell(pin.getPinLabel(),STGraphicChart.Yellow.getColor(),false));
					}else if (pin.isMappedWithIO() ){
						ioPinMapped = true;
						if(ioPinMark.isEmpty()){
							if(!singlePinMapped){
								ioPinMark = "  *" ;
							}else{
								ioPinMark = " **" ;
							}
						}
						Cell posCell =createTableCell(pinNum,STGraphicChart.VeryLightGray.getColor(), false);
						pinTable.addCell(posCell);
						Cell pinCell =createTableCell(pinName+ioPinMark,STGraphicChart.VeryLightGray.getColor(), false);
						pinTable.addCell(pinCell);

						Cell typeCell =createTableCell(type,STGraphicChart.VeryLightGray.getColor(), false);
						pinTable.addCell(typeCell);

						Cell functionCell= createTableCell(pinValue,STGraphicChart.VeryLightGray.getColor(),false);
						pinTable.addCell(functionCell);
						pinTable.addCell(createTableCell(pin.getPinLabel(),STGraphicChart.VeryLightGray.getColor(),false));

					}else{
						pinTable.addCell(createTableCell(pinNum,STGraphicChart.White.getColor(), false));
						pinTable.addCell(createTableCell(pinName,STGraphicChart.White.getColor(), false));
						pinTable.addCell(createTableCell(type,STGraphicChart.White.getColor(), false));
						pinTable.addCell(createTableCell(pinValue,STGraphicChart.White.getColor(),false));
						pinTable.addCell(createTableCell(pin.getPinLabel(),STGraphicChart.White.getColor(),false));
					}
				}
			}
		} catch (BadElementException ex) {
			// A cell that cannot be built discards the whole table rather than returning a
			// half-filled one.
			pinTable=null;
			log.fatal("Exception caught", ex);
		}
		return pinTable;
	} // fillPinsTable

	/**
	 * Create Table Cell
	 * @param content
	 * @param bkgColor
	 * @param useBold
	 * @return
	 * @throws BadElementException
	 */
	private static Cell createTableCell(String content, Color bkgColor, boolean useBold) throws BadElementException {
		// useBold picks ReportFormatManager's bold cell font over the regular one. Every caller in
		// this class passes false.
		Cell cell;
		if(useBold){
			cell = new Cell(new Phrase(content, ReportFormatManager.boldCellFont));
		}else{
			cell = new Cell(new Phrase(content, ReportFormatManager.cellFont));
		}
		// Long content such as many joined signal names is capped at three lines per cell.
		cell.setMaxLines(3);
		cell.setBackgroundColor(bkgColor);
		return cell;
	}

	/**
	 * Save Pin out Image as jpg file
	 * @param imgFile
	 * @param pinOut
	 */
	private static void savePinoutImage(File imgFile, PinOutPanel pinOut) {
		// The panel's rendered image is encoded as JPEG into the given temporary file.
		RenderedImage pinoutImage = pinOut.getPinoutImage();
        try {
			ImageIO.write(pinoutImage, "jpg", imgFile);
		} catch (IOException e) {
			// A write failure is only logged. generatePdf then goes on to load the file anyway.
			log.fatal("Exception caught", e);		}
	}

}
