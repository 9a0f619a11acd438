/*
 * Lays out a BGA made of several pin matrices, each with its own cell spacing. A position may
 * start with a matrix number before the row letters and column. setPinOut sorts pins into matrices
 * and sizes each one from the pins it holds. computeCoreCoordinates must run next: it derives one
 * pin size from matrix 0, centres every matrix and stores each matrix's origin and extent, which
 * setTopView, setBottomView and getNextLineInterleave reuse.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Pin;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("nls")
public class MultiPitchBGAPackage extends BGAPackage
{
	static final Logger log = Logger.getLogger(MultiPitchBGAPackage.class.getName());

	/**
	 * Filled by setPinOut, which appends a matrix when a pin names an index not yet covered.
	 */
	protected List<GBGAMatrix> listOfMatrix;
	/**
	 * Starts at 1 so a plain BGA counts as one matrix.
	 */
	protected int nbOfMatrix;
	// ratio between cell inter-matrix size and inter-cell size
	protected final double interCellRatio = 1.9;

	public MultiPitchBGAPackage() {
		listOfMatrix = new ArrayList<GBGAMatrix>();
		nbOfMatrix = 1; // set at least 1 BGA
	}

	// for multi pitch case
	@Override
	protected Point getPinPos(String pos) {
		// Returns null for positions shorter than two characters or with an unknown row or column;
		// otherwise x is the column and y the line. For "1A3" the scan stops after "1A", giving
		// line part "1A" and column part "3".
		Point coord = null;
		if (pos.length() >= 2) {
			int iPosNumb = 0;
			while (Character.isDigit(pos.charAt(iPosNumb))) {
				iPosNumb++;
			}
			while (Character.isLetter(pos.charAt(iPosNumb))) {
				iPosNumb++;
			}
			String sLine = pos.substring(0, iPosNumb);
			int line = getLineNumber(sLine);
			String column = pos.substring(iPosNumb);
			int col = getColumnNumber(column);
			if (col == -1 || line == -1) {
				coord = null;
			} else {
				coord = new Point(col, line);
			}
		}
		return coord;
	}

	@Override
	protected int getLineNumber(String str) {
		// Leading digits are the matrix number, so only the letters are looked up in bgaRef; the
		// result is their index, or -1.
		int iPosNumb = 0;
		while (Character.isDigit(str.charAt(iPosNumb))) {
			iPosNumb++;
		}
		String lineLetter = str.substring(iPosNumb);
		for (int i = 0; i < bgaRef.length; i++) {
			if (bgaRef[i].equals(lineLetter)) {
				return i;
			}
		}
		return -1;
	}

	protected int getMatrixNumber(String str) {
		int iPosNumb = 0;
		while (Character.isDigit(str.charAt(iPosNumb))) {
			iPosNumb++;
		}
		// A position without leading digits belongs to matrix 0.
		if (iPosNumb == 0) {
			return 0;
		}
		String m = str.substring(0, iPosNumb);
		int matrixNb = Integer.valueOf(m);
		if (matrixNb >= nbOfMatrix) {
			nbOfMatrix++;
		}
		return matrixNb;
	}

	@Override
	public void setPinOut(List<Pin> pinout) {
		listOfPins.clear();

		for (Pin pin: pinout) {
			// get position point
			String position = pin.getPosition();
			Point pinPos = getPinPos(position);
			int matrix_idx = getMatrixNumber(position);

			// The get below needs an entry at matrix_idx, and at most one matrix is appended per
			// pin.
			if (listOfMatrix.size() <= matrix_idx) {
				listOfMatrix.add(new GBGAMatrix(matrix_idx));
			}
			GBGAMatrix matrix = listOfMatrix.get(matrix_idx);

			if (pinPos != null) {
				// check line and column size
				// (dimensions) for current
				// matrix
				if (pinPos.y > matrix.nbOfPinsOnY - 1) {
					matrix.nbOfPinsOnY = pinPos.y + 1;
				}
				if (pinPos.x > matrix.nbOfPinsOnX - 1) {
					matrix.nbOfPinsOnX = pinPos.x + 1;
				}
				listOfPins.add(new GMPBall(pin, pinPos.y, pinPos.x, matrix_idx));
			} else {
				listOfPins.add(new GMPBall(pin, 0, 0, 0));
			}
		}
		if (theoreticalNbOfPins < listOfPins.size()) {
			int delta = listOfPins.size() - theoreticalNbOfPins;
			strPkgName = strPkgName + " +" + delta; //$NON-NLS-1$
		}
		// The package grid is matrix 0's, so at least one pin must have been set.
		nbPinsOnX = listOfMatrix.get(0).nbOfPinsOnX;
		nbPinsOnY = listOfMatrix.get(0).nbOfPinsOnY;

	}

	@Override
	public void computeCoreCoordinates(int iMaxWidth, int iMaxHeight) {
		if (nbPinsOnX != 0 && nbPinsOnY != 0) {
			// calculate optimal max size for pin
			int nbCellPixOnX = (iMaxWidth - 2 * margin - (nbPinsOnX + 1) * interCell) / nbPinsOnX;
			int nbCellPixOnY = (iMaxHeight - 2 * margin - (nbPinsOnY + 1) * interCell) / nbPinsOnY;
			iPinSize = Math.min(nbCellPixOnX, nbCellPixOnY);
			// set pin size to 50 if higher
			if (iPinSize > 50) {
				iPinSize = 50;
			}

			// set coordinates for each matrix and pin
			for (GBGAMatrix matrix: listOfMatrix) {
				// calculate matrix size
				int matrixWidth = iPinSize * matrix.nbOfPinsOnX + (matrix.nbOfPinsOnX + 1) * matrix.interval;
				int matrixHeight = iPinSize * matrix.nbOfPinsOnY + (matrix.nbOfPinsOnY + 1) * matrix.interval;
				// calculate matrix start point
				int matrixX = (iMaxWidth - matrixWidth) / 2;
				int matrixY = (iMaxHeight - matrixHeight) / 2;
				// set coordinates for each pin
				for (AbstractGPin ABall: listOfPins) {
					// The cast holds because this class's setPinOut adds only GMPBall entries.
					GMPBall ball = (GMPBall) ABall;
					if (ball.matrix == matrix.number) {
						ball.setCoord(matrixX, matrixY, iPinSize, iPinSize, matrix.interval);
					}
				}
				// store interesting data for matrix
				matrix.startPoint.x = matrixX;
				matrix.startPoint.y = matrixY;
				matrix.lengthOnX = matrixWidth;
				matrix.lengthOnY = matrixHeight;
			}

			// get interesting values for the 1st matrix
			// to give a nice shape to the MCU
			iCoreWidth = listOfMatrix.get(0).lengthOnX;
			iCoreHeight = listOfMatrix.get(0).lengthOnY;
			iCoreX = listOfMatrix.get(0).startPoint.x;
			iCoreY = listOfMatrix.get(0).startPoint.y;

		}
	}

	@Override
	protected int getNextLineInterleave(int y) {
		// Only the last matrix is walked, row by row, from its top edge plus margin3DEffect; -1
		// means y lies past its last row.
		GBGAMatrix latestMatrix = listOfMatrix.get(listOfMatrix.size() - 1);
		int line;
		int ypos = latestMatrix.startPoint.y + margin3DEffect;

		for (line = 0; line < latestMatrix.nbOfPinsOnY; line++) {
			ypos = ypos + iPinSize + latestMatrix.interval;
			if (ypos > y) {
				break;
			}
		}
		if (line >= latestMatrix.nbOfPinsOnY) {
			return -1;
		}
		return ypos + line - 1;
	}

	@Override
	public void setBottomView(boolean isHorizontalFlip) {
		// iCoreWidth is still 0 before computeCoreCoordinates, so the view cannot switch yet.
		if (iCoreWidth != 0) {
			for (GBGAMatrix matrix: listOfMatrix) {
				for (AbstractGPin ABall: listOfPins) {
					GMPBall ball = (GMPBall) ABall;
					if (ball.matrix == matrix.number) {
						// Each ball's x is mirrored about its own matrix's right edge.
						ball.setXCoordForBottomView(matrix.startPoint.x + matrix.lengthOnX, matrix.interval);
					}
				}
			}
			prepareVerticalFlip(isHorizontalFlip);
			curIsBottomView = true;
		}
	}

	@Override
	public void setTopView(boolean isHorizontalFlip) {
		if (iCoreWidth != 0) {
			for (GBGAMatrix matrix: listOfMatrix) {
				for (AbstractGPin ABall: listOfPins) {
					GMPBall ball = (GMPBall) ABall;
					if (ball.matrix == matrix.number) {
						ball.setCoord(matrix.startPoint.x, matrix.startPoint.y, iPinSize, iPinSize, matrix.interval);
					}
				}
			}
			prepareVerticalFlip(isHorizontalFlip);
			curIsBottomView = false;

		}
	}

	public class GBGAMatrix
	{
		int number;
		// size are in pins (in cells)
		protected int nbOfPinsOnX;
		protected int nbOfPinsOnY;

		protected int lengthOnX;
		protected int lengthOnY;
		protected Point startPoint; // upper left corner for this matrix
		protected int interval; // pixels

		public GBGAMatrix (int matrix_idx) {
			this.number = matrix_idx;
			nbOfPinsOnY = 0;
			nbOfPinsOnX = 0;
			lengthOnX = 0;
			lengthOnY = 0;
			startPoint = new Point(0, 0);
			// Spacing grows with the matrix number: with interCell 4, matrix 2 gets 4 × 1.9 × 1.9
			// = 14.44, truncated to 14 pixels.
			if (number > 0) {
				double interCellValue = interCell; // interval between cells
				for (int i = 1; i <= number; i++) {
					interCellValue *= interCellRatio;
				}
				interval = (int) interCellValue;
			} else {
				interval = interCell;
			}
		}
	}

	// ------------------------------------------------------------------------------
	// -------------------------GMPBall Class implemented--------------------------------
	// ------------------------------------------------------------------------------

	public class GMPBall extends GBall
	{
		protected int matrix;

		protected GMPBall(Pin pin, int line, int col, int matrix) {
			super(pin, line, col);
			this.matrix = matrix;
		}

		public void setCoord(int upperLeftX, int upperLeftY, int pinWidth, int pinHeight, int interval) {
			// Steps use iPinSize, while pinWidth and pinHeight only set the drawn size; one
			// interval precedes the first cell.
			this.x = upperLeftX + colNb * iPinSize + (colNb + 1) * interval;
			this.y = upperLeftY + lineNb * iPinSize + (lineNb + 1) * interval;
			this.width = pinWidth;
			this.height = pinHeight;
		}

		public void setXCoordForBottomView(int upperRightX, int interval) {
			// Mirror of setCoord: column 0 lands at upperRightX - interval - iPinSize, one
			// interval inside the right edge.
			this.x = upperRightX - colNb * iPinSize - (colNb + 1) * interval - iPinSize;
		}
	}


}
