/*
 * Lays out the pads of an LGA package on the inherited BGA grid. Each pin position is first
 * translated through mapping data, looked up by package and MCU name, into a grid position that
 * getPinPos turns into a line and column. The grid grows to cover the largest line and column
 * seen, and each pad is drawn as a rectangle.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.db.CustomPackageData;
import com.st.microxplorer.mcu.Pin;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("nls")
public class LGAPackage extends BGAPackage
{
	static final Logger log = Logger.getLogger(LGAPackage.class.getName());

	public LGAPackage() {
	}

	@Override
	public void setPinOut(List<Pin> pinout) {
		// Rebuilding from scratch keeps repeated calls from accumulating pads.
		listOfPins.clear();

		CustomPackageData customPackage = new CustomPackageData();
		HashMap<String, String> mapLga = customPackage.getLGAMappingData(strPkgName, strMcuName);

		for (Pin pin : pinout) {
			String position = pin.getPosition();
			String positionGeographic = mapLga.get(position);

			Point pinPos = getPinPos(positionGeographic);
			int line, col;
			if (pinPos != null) {
				line = pinPos.x;
				col = pinPos.y;
				if (line > nbPinsOnY - 1) {
					nbPinsOnY = (line + 1);
				}
				if (col > nbPinsOnX - 1) {
					nbPinsOnX = (col + 1);
				}
			} else {
				line = col = 0;
			}
			listOfPins.add(new GPad(pin, line, col));

		}
		// Extra pins are flagged in the name: 100 expected and 102 placed gives " +2".
		if (theoreticalNbOfPins < listOfPins.size()) {
			int delta = listOfPins.size() - theoreticalNbOfPins;
			strPkgName = strPkgName + " +" + delta; //$NON-NLS-1$
		}
	}


	// ------------------------------------------------------------------------------
	// -------------------------GPad Class implemented-------------------------------
	// ------------------------------------------------------------------------------

	public class GPad extends GBall
	{
		protected GPad(Pin pinparam, int line, int col) {
			super(pinparam, line, col);
		}

		@Override
		protected void drawShape(Graphics2D graph2d) {
			graph2d.drawRect(x, y, height, width);
		}

		@Override
		protected void fillShape(Graphics2D graph2d) {
			graph2d.fillRect(x, y, height, width);
		}

	// end of GPad class
	}


}
