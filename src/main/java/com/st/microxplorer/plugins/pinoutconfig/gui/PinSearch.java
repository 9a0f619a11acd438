package com.st.microxplorer.plugins.pinoutconfig.gui;

import java.util.List;

/**
 * Something that can highlight pins found by a search. The pin names are the graphic (outer)
 * pin names, as Mcu.getOuterPins() gives them.
 */
public interface PinSearch {

	/**
	 * Makes the given pins blink, after clearing any previous search.
	 * @param pinNames outer pin names to show
	 */
	void startPinsSearch(List<String> pinNames);

	/**
	 * Ends the current search: no pin blinks any more.
	 */
	void stopPinsSearch();
}
