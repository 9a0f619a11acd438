package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.util.RulesEngine;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractPackage {
	final static Logger log = Logger.getLogger(AbstractPackage.class.getName());
	
	protected boolean bColored;
	
	final Font fontPins = new Font("Arial", Font.PLAIN, 11);
	protected int maxMcuNameFontSize = 15;
	final Font fontMcuName = new Font("Arial", Font.BOLD, maxMcuNameFontSize);
	final Font fontPinsName = new Font("Arial", Font.BOLD | Font.ITALIC, 15);
		
	final int refimgChipWidth = 200;
	final int refimgChipHeight = 127;
		
	/**
	 * This flag is static, so setDisplayLabel on any instance changes label display for every
	 * package.
	 */
	protected static boolean displayLabel = false;
	
	protected boolean fillempty = false;
	
	protected String htmlForLockedPin = "";
	protected String htmlForStackPin = "";
	
	/**
	 * The icons are loaded once per instance at 24x24, matching the width and height written into
	 * the tooltip HTML.
	 */
	protected final BufferedImage lockedPin = IconsList.BlackPin.getImage(24, 24);
	protected final BufferedImage stackPin = IconsList.StackedPin.getImage(24, 24);
	protected final int lockedPinHeight = lockedPin.getHeight();
	protected final BufferedImage STLogo = IconsList.STLogo.getImage();
	
	protected IPluginColorsManager colorsMgr;
	
	/* List of the graphic objects for each pin of the package with their numbers, positions, names and status. */
	protected List<AbstractGPin> listOfPins;
	List<ArrayList<String> > listOfAlternateBlocks;
	
	protected int alternateBlockCurrentlyShown;
	
	protected String strPkgName; // The name of the package.
	protected int nbPinsOnX;  // The # of pins on each top and bottom side.
	protected int nbPinsOnY;  // The # of pins on each left and right side.
	
	protected int imgChipWidth; // Minimal chip width.
	protected int imgChipHeight; // Minimal chip height.
	
	/*
	 * True if the pins are drawn inside the core chip, false otherwise.
	 */
	protected boolean bPinsInside; // Are pins placed inside the core chip?
	
	/* Position and size of the chip core. */
	protected int iCoreX;
	protected int iCoreY;
	protected int iCoreWidth;
	protected int iCoreHeight;
	
	protected int coreCenterX;
	protected int coreCenterY;
	
	/*
	 * The name of the MCU.
	 */
	protected String strMcuName;

	/**
	 * The angle of rotation of the drawing in degrees (90, 180, 270, -90, -180 or -270).
	 */
	protected int rotationAngle = 0;
	
	/**
	 * Scale factor
	 */
	protected double scaleFactor = 1.0;
		
	protected static final int firstPinMarkWidth = 12;
	
	/**
	 * Constructor.
	 */
	public AbstractPackage() {
		//Prepare Locked Pin Icon for ToolTip
		String strLockedPinPath = MicroXplorer.getDataBaseInstallationPath() + "plugins/pinoutconfig/images/black_pin_48.png";	
		File file = new File(strLockedPinPath);
		if (file.exists()) {				
			try {
				// The tooltip fragment is built only when the image file exists. Otherwise it
				// stays empty and the tooltip shows no icon.
				htmlForLockedPin = " <img src=file:"+ file.toURI().toURL().getPath() + " align=bottom width=\"24\" height=\"24\">";
			} catch (MalformedURLException ex) {
				log.fatal("Exception caught", ex );
			}
		} 	
		
		//Prepare Stack Pin Icon for ToolTip
		String strStackPinPath = MicroXplorer.getDataBaseInstallationPath() + "plugins/pinoutconfig/images/stack.png";	
		file = new File(strStackPinPath);
		if (file.exists()) {				
			try {
				htmlForStackPin = " <img src=file:"+ file.toURI().toURL().getPath() + " align=bottom width=\"24\" height=\"24\">";
			} catch (MalformedURLException ex) {
				log.fatal("Exception caught", ex );
			}
		} 	
		listOfPins = new ArrayList<AbstractGPin>();

		bPinsInside = false;
		nbPinsOnX = 0;
		nbPinsOnY = 0;
		
		strPkgName = "";
		strMcuName = "";
		
		bColored = true;		
	}

	/**
	 * Set the option letting the component draw the physical paths in color.
	 * @param bSet - The flag setting this option.
	 */
	public void setColored(boolean bSet) {
		bColored = bSet;
	}	
	
	/**
	 * Set the option to display pins' name or signals if any.
	 * @param flag - true if the pin name is displayed, false otherwise. 
	 */
	public void setDisplayLabel(boolean flag) {
		displayLabel = flag;
	}
	
	public void showSearchPins (List<String> pins) {
		this.fillempty = true;
		
		for (AbstractGPin pin : listOfPins)
		{
			if (pins.contains(pin.getName()))
			{ pin.setPinBlinking(true); }
		}
	}
	
	public void hideSearchPins () {
		this.fillempty = false;
		
		for (AbstractGPin pin : listOfPins)
			{ pin.setPinBlinking(false); }
	}
	
	/**
	 * Each tick inverts fillempty, which gives the on/off phase for blinking pins. showSearchPins
	 * starts the cycle in the "on" phase.
	 */
	public void timerTick () {
		this.fillempty = !this.fillempty;
	}
	
	public static boolean isPinExist(String strPinName) {
		return (MxSystem.getMxMcu().getPin (strPinName) != null);
	}

	/**
	 * This static method returns the number of pins of a package. The string
	 * gathers the letters describing the package type and the digits/letters
	 * describing the package size; the number of pins is taken from the first
	 * group of digits found in it.
	 * 
	 * @param strPackage - The string containing the package type/size.
	 * @return The string containing the number of pins of the package.
	 */
	public static String getNumberOfPins(String strPackage) {		
		String pinNumber = "";
		
		// Every part of the pattern can match empty text, so find() always succeeds and the result
		// is "" when there are no digits. Only the first run of digits is captured. For example,
		// "LQFP64" gives "64" and "UFBGA176+25" gives "176".
		Pattern regexp = Pattern.compile("\\D*(\\d*)\\D*");
		Matcher stringMatcher = regexp.matcher(strPackage);
		if(stringMatcher.find()){
			pinNumber = stringMatcher.group(1);
			return pinNumber;
		}
		
		return pinNumber;
	}
	
	/**
	 * Draws the MCU in the specified graphics.
	 *
	 * @param g2d - Graphics2D object used for rendering into.
	 * @param width - the maximal width available for drawing.
	 * @param height - the maximal height available for drawing.
	 */
	public abstract void draw(Graphics2D g2d, int width, int height);
	
	/**
	 * Initialize the properties of the component.
	 * @param pkgName - The name of the package (ex: LQFP64).
	 * @param mcuName - The name of the MCU (ex: STM32F051T8).
	 * @param nbPinsX - The number of pins on the top side.
	 * @param nbPinsY - The number of pins on the left side.
	 * @param bInside - The boolean indicating if you want to see pin inside the core chip.
	 */
	public abstract void init(String pkgName, String mcuName, int nbPinsX, int nbPinsY, boolean bInside);
	
	public abstract void initGraphics(final FontMetrics fmFontPin, IPluginColorsManager colorsMgr);
	/**
	 * Place all the pins into their specific location in the boxes.
	 */
	public abstract void setPinOut(List<Pin> vPin);
	
	public abstract Dimension computeCoordinates(int width, int height);
	
	/**
	 * Check if the pin location is on a pin or not.
	 * @param xMouse - The x-coordinate where the mouse has just clicked.
	 * @param yMouse - The y-coordinate where the mouse has just clicked.
	 * @return The boolean indicating if we are on a pin or not.
	 */
	public boolean onPinLocation(int xMouse, int yMouse)
	{
		for (AbstractGPin pin : this.listOfPins) 
		{
			if (pin.contains(xMouse, yMouse)) { return true; }
		}
		return false;
	}
	
	/**
	 * Only the first pin whose shape contains the point is checked. Overlapping later pins are
	 * never consulted.
	 */
	public boolean onAlternatePinLocation(int xMouse, int yMouse)
	{
		for (AbstractGPin pin : this.listOfPins) 
		{
			if (pin.contains(xMouse, yMouse)) 
			{
				if(pin.isAlternatePin())
					return true;
				else
					break;
			}
		}
		return false;
	}
	
	/**
	 * Return the name of the pin located at the given coordinates.
	 * @param xMouse - The x-coordinate where the mouse has just clicked.
	 * @param yMouse - The y-coordinate where the mouse has just clicked.
	 * @return The string of the pin name at the location on the mouse.
	 */
	public String getPinName(int xMouse, int yMouse)
	{
		// "Unknown Pin" is returned as ordinary text, so callers cannot tell it apart from a pin
		// with that name.
		for (AbstractGPin pin : this.listOfPins) 
		{
			if (pin.contains(xMouse, yMouse)) { return pin.getName(); }
		}
		return "Unknown Pin";
	}
	
	/**
	 * Return the signal mapped to a specific pin.
	 * @param strPinName - The name of the pin.
	 * @return The string containing the signal mapped if any, "Unknown Pin" otherwise.
	 */
	public List<String> getSignalMappedOnPin(String strPinName)
	{
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.getName().compareTo(strPinName) == 0) { return pin.getValue(); }
		}
		ArrayList<String> ret = new ArrayList<>();
		ret.add("Unknown Pin");
		return ret;
	}
	
	/**
	 * Return the signal mapped to a specific pin.
	 * @param strPinName - The name of the pin.
	 * @param strSinglePinName - The name of the pin.
	 * @return The string containing the signal mapped if any, "Unknown Pin" otherwise.
	 */
	public List<String> getSignalMappedOnPin(String strPinName, String strSinglePinName)
	{
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.getName().compareTo(strPinName) == 0) { return pin.getValue(strSinglePinName); }
		}
		ArrayList<String> ret = new ArrayList<>();
		ret.add("Unknown Pin");
		return ret;
	}
	
	/**
	 * Method that set signal on a pin when the pin is mapping. 
	 * @param strPinName - the name of the pin we want set.
	 * @param strSignalName - the name of the signal we are sending to the pin.
	 */
	public void setSignalOnPin(String strPinName, String strSignalName)
	{
		// Every pin with a matching name is updated, not only the first.
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(strPinName) == 0) 
			{
				pin.setSignal(strSignalName);
			}
		}
	}
	
	/**
	 * Method that set signal on a pin when the pin is mapping. 
	 * @param strPinName - the name of the pin we want set.
	 * @param strSinglePinName - the name of the single pin.
	 * @param strSignalName - the name of the signal we are sending to the pin.
	 */
	public void setSignalOnPin(String strPinName,String strSinglePinName, String strSignalName)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(strPinName) == 0) 
			{
				pin.setSignal(strSinglePinName,strSignalName);
			}
		}
	}
	
	public void resetSignalOnPin(String strPinName,String strSinglePinName, String strSignalName)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(strPinName) == 0) 
			{
				pin.resetSignal(strSinglePinName,strSignalName);
			}
		}
	}
	
	public void resetSignalOnPin(String strPinName,String strSavedSignalName)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(strPinName) == 0) 
			{
				pin.resetSignal(strSavedSignalName);
			}
		}
	}	
	
	
	public HashMap<String,List<String>> getSignalsOnPin(String strPinName){
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.getName().compareTo(strPinName) == 0) { return pin.getSignals(); }
		}
		return new HashMap<String, List<String>>();
	}
	
	/**
	 * Method that gets the status of the pin and its signal mapped. 
	 * @param x - x-coordinate corresponding to the location of the mouse.
	 * @param y - y-coordinate corresponding to the location of the mouse.
	 * @return The pin status.
	 */
	public String getPinTooltipStatus(int x, int y)
	{
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.contains(x, y))
			{
				String strPinTag = "";
				if(!pin.pin.getPinTag().isEmpty()){
					strPinTag = " [" + pin.pin.getPinTag() +"] ";
				}
				String strRet = "<div style=\"margin-left:10px\">";
				strRet += String.format("<h4 style=\"margin-bottom:0px\">(%s)-%s : ",pin.pin.getPosition(),pin.getName())+strPinTag;
				// The stacked icon takes precedence, so a pin that is both stacked and locked
				// shows only the stack icon.
				if(pin.isStacked()){
					strRet += htmlForStackPin;
				}else if (pin.isLocked()) {
					strRet += htmlForLockedPin;
				}
				
				// Signal details are listed only for mapped pins that are neither power nor
				// reserved. Every other pin shows its first value, or the reset state when it has
				// none.
				if( !pin.isPowerPin() && !pin.isReservedPin() && pin.isMapped()){			
					strRet += "</h4><ul style=\"margin-left:15px\">";
					Set<String> signals = pin.getMappedSignalModeConfigs();
					for( String sig: signals)
					{				
						strRet += "<li>"+sig+"</li>";
					}
					strRet += "</ul>";
					// The Ctrl+Click hint appears only when the pin has alternate pins.
					if(!pin.getAlternatePins().isEmpty()){
						strRet += "<i>&#60Ctrl+Click&#62 To Show Alternate(s)</i><br>";
					}
					String comment = RulesEngine.getDiagnostic(pin.pin.getName(), signals);
					if (comment != null) {
						strRet += comment+"<br>";
					}
				} else {
					List<String> vals = pin.getValue();
					String pinValue = "";
					if(vals.size() > 0) {
						pinValue = vals.get(0);
					}
					if(pinValue.isEmpty()){
						pinValue = PinOutPanel.getPinResetState();
					}
					strRet += pinValue+"</h4>"+"<br>";
				}
				strRet += "</div>";
				return strRet;
			}
		}
		return "Unknown Pin";
	}
	
	/**
	 * Return the status of the pin.
	 * @param pinName - The name of the pin.
	 * @return The boolean indicating the pin is mapped.
	 */
	public boolean isPinMapped(String pinName)
	{
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.getName().compareTo(pinName) == 0) { return pin.isMapped(); }
		}
		return false;
	}
	
	/**
	 * Return the status of the pin.
	 * @param gPinName - The name of the pin.
	 * @param pinName - The name of the signal.
	 * @return The boolean indicating the pin is mapped.
	 */
	public boolean isPinMapped(String gPinName, String pinName)
	{
		// Equal names mean the physical pin itself is asked about. Otherwise the second name is
		// resolved inside the graphic pin with that first name.
		if(gPinName.equals(pinName)){
			for (AbstractGPin pin : listOfPins)
			{
				if (pin.getName().compareTo(gPinName) == 0) { return pin.isMapped(); }
			}
		}else{
			for (AbstractGPin gpin : listOfPins) {
				if(gpin.getName().compareTo(gPinName) == 0){
					return gpin.isMapped(pinName);
				}			
			}			
		}
		return false;
	}
	
	/**
	 * Return the reservation status of the pin.
	 * @param strPinName - The name of the pin.
	 * @return The boolean indicating the pin is reserved.
	 */
	public boolean isReservedPin(String strPinName) 
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(strPinName) == 0) { return pin.isReservedPin(); }
		}
		return false;
	}
	
	/**
	 * Return the status of the pin.
	 * @param pinName - The name of the pin.
	 * @return The boolean indicating the pin is unique.
	 */
	public boolean isSingleMappedPin(String pinName)	{
		for (AbstractGPin pin : listOfPins) {
			if (pin.getName().compareTo(pinName) == 0) { return pin.isSingleMapped(); }
		}
		return false;
	}
	
	/**
	 * Return the status of the pin.
	 * @param gPinName - The name of the pin.
	 * @param pinName - The name of the signal.
	 * @return The boolean indicating the pin is unique.
	 */
	public boolean isSingleMappedPin(String gPinName, String pinName)
	{
		if(gPinName.equals(pinName)){
			for (AbstractGPin pin : listOfPins)
			{
				if (pin.getName().compareTo(gPinName) == 0) { return pin.isSingleMapped(); }
			}
		}else{
			for (AbstractGPin gpin : listOfPins) {
				if(gpin.getName().compareTo(gPinName) == 0){
					return gpin.isSingleMapped(pinName);
				}			
			}			
		}

		return false;
	}
	/**
	 * Return the lock status of the pin.
	 * @param strPinName - The name of the pin.
	 * @return The boolean indicating the pin is locked.
	 */
	public boolean isPinLocked(String strPinName) 
	{
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.getName().compareTo(strPinName) == 0) { return pin.isLocked(); }
		}
		return false;
	}
	
	/**
	 * Return the size of the package core chip.
	 * @return The dimension of the package core chip.
	 */
	public abstract Dimension getMcuCoreSize();
	
	/**
	 * Compute all the possible alternate block moves.
	 * @param pinToBeMoved - The name of the pin we want to move.
	 * @param pinAsSignal - The signal carried by the pin we want to move.
	 * @return The number of total block positions (including the current one).
	 */
	public int computeAlternateBlocks(String pinToBeMoved, String pinAsSignal)
	{
		// The list is reset first, so a name that matches no pin yields 0 blocks instead of
		// leaving the previous result. When several pins share the name, the last one's blocks are
		// kept.
		listOfAlternateBlocks = new ArrayList<ArrayList<String>>();
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(pinToBeMoved) == 0) 
			{
				listOfAlternateBlocks = pin.getAlternateBlocks(pinAsSignal);
			}
		}
		return listOfAlternateBlocks.size();
	}
	
	public void showAlternateBlock(int id)
	{
		alternateBlockCurrentlyShown = id;
		// This must follow computeAlternateBlocks, and id must be in the range 0 to size-1, or get
		// throws. The index is stored so moveToCurrentAlternateBlock can reuse the same block.
		setAlternateBlock(this.listOfAlternateBlocks.get(id));
	}
		
	/**
	 * Place pins within the List of Pins to be displayed in light-gray (blocks can be moved).
	 * @param listOfBlockPins - The list of pin.
	 */
	protected void setMovedBlock(List<String> listOfBlockPins)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (listOfBlockPins.contains(pin.getName())) { pin.setPinAsBlockMoved(true); }
		}
	}
	
	/**
	 * Show the block of pins following the pin as the pin is moved.
	 * @param pinToBeMoved - The name of the pin being moved. 
	 */
	public void showBlockBeingMoved(String pinToBeMoved)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(pinToBeMoved) == 0) 
			{
				List<String> listOfBlockPins = pin.getBlockOfPins();
				if (listOfBlockPins != null) { setMovedBlock(listOfBlockPins); }
			}
		}
	}
	
	/**
	 * Show the list of alternate pins  (on which the graphic pin currently in moving)
	 * could be put on.
	 * @param pinToBeMoved - The pin that is being currently moved.
	 * @return boolean    : true if current pin have some alternate pins which it can 
	 *                 be put on.
	 */
	public boolean showAlternatePins (String pinToBeMoved)
	{
		for (AbstractGPin pin : listOfPins)
		{
			if (pin.getName().compareTo(pinToBeMoved) == 0)
			{
				List<String> listOfAlternatePins = pin.getAlternatePins();
				// When the pin has a null list, the search keeps going to later pins with the same
				// name instead of stopping. Every pin in the list is marked, but the method
				// returns true only when that list is non-empty.
				if (listOfAlternatePins != null)
				{ 
					setAlternatePins(listOfAlternatePins);
					
					return !listOfAlternatePins.isEmpty();
				}
			}
		}
		return false;
	}
	
	/**
	 * Move the pin to the alternate block currently shown.
	 * @param targetedPin - The name of the pin being moved. 
	 */
	public void moveToCurrentAlternateBlock(String targetedPin)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (pin.getName().compareTo(targetedPin) == 0) 
			{
					pin.moveToBlock(this.listOfAlternateBlocks.get(alternateBlockCurrentlyShown));
			}
		}
	}
	
	public void hideAlternatePins()
	{
		for (AbstractGPin pin : listOfPins) { pin.setPinAsAlternate(false); }
	}

	/**
	 * Undraw the block of pins following the pin as the pin is moved.
	 */
	public void hideBlockBeingMoved() 
	{
		for (AbstractGPin pin : listOfPins) { pin.setPinAsBlockMoved(false); }
	}
	
	/**
	 * Undraw the alternate block of pins.
	 */
	public void hideAlternateBlock() 
	{
		for (AbstractGPin pin : listOfPins) { pin.setPinAsBlockAlternate(false); }
	}
	
	/**
	 * Method that gets the center of a pin.
	 * @param pinName - the pin name we want to get the center.
	 * @return The x,y coordinate of the center pin.
	 */
	public Point getPinCenter(String pinName)
	{
		for (int i = 0; i < listOfPins.size(); i++)
		{
			AbstractGPin pin = listOfPins.get(i);
			boolean foundPin = false;
			
			// A compound pin matches when any of its physical pins has the name, so one graphic
			// pin can answer for several names. The first matching entry in listOfPins wins. The
			// method returns null when nothing matches.
			if (pin.getPin() instanceof CompoundPin) // A compound pin matches if one of its physical pins has the name.
			{
				for(Pin lPin : ((CompoundPin) pin.getPin()).getListofPins())
				{
					if (lPin.getName().equals(pinName))
					{ foundPin = true; break; }
				}
			}
			else
			{ if (pin.getName().equals(pinName)) { foundPin = true; } }
			
			if (foundPin)
			{
				// Shift the position of the pins to be on the center of the square.
				final int incr = Math.min(pin.height, pin.width);
				Point pt = new Point(pin.x + incr/2, pin.y + incr/2);
				
				// The point is rotated in drawing coordinates before scaling, because the rotation
				// pivot coreCenterX/Y is also in drawing coordinates.
				if (rotationAngle != 0) 
				{ 
					AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rotationAngle), coreCenterX, coreCenterY);
					at.transform(pt, pt); 
				}
				
				// Now apply the scale factor.
				pt.x = (int)Math.round(pt.x * scaleFactor);
				pt.y = (int)Math.round(pt.y * scaleFactor);
				
				return pt; 
			} // Center of the box.
		}
		return null;
	}
	
	/**
	 * Place pins contains in listOfAlternatePins within the List of Pins
	 * to be displayed in gray (on top of others).
	 * @param listOfAlternatePins - The list of pin.
	 */
	protected void setAlternatePins(List<String> listOfAlternatePins)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			if (listOfAlternatePins.contains(pin.getName())) 
			{ 
				// Alternate pins are also set blinking. hideAlternatePins clears only the
				// alternate flag, and blinking is cleared by hideSearchPins.
				pin.setPinAsAlternate(true); 
				pin.setPinBlinking(true);
			}
		}
	}
	
	/**
	 * Place pins contains in listOfAlternatePins within the List of Pins
	 * to be displayed in gray (on top of others).
	 * @param listOfAlternatePins - The list of pin.
	 */
	protected void setAlternateBlock(List<String> listOfAlternatePins)
	{
		for (AbstractGPin pin : listOfPins) 
		{
			// Each pin's flag is cleared before it is tested, so only the pins of the newly shown
			// block stay highlighted.
			pin.setPinAsBlockAlternate(false);
			if (listOfAlternatePins.contains(pin.getName())) 
			{ 
				pin.setPinAsBlockAlternate(true); 
			}
		}
	}
	
	/**
	 * Sets the rotation angle for writting pin's name
	 * @param angle - the rotation angle of the chip.
	 */
	public void setRotationAngle(int angle) {
		this.rotationAngle = angle; 
	}
	
	/**
	 * Gets the rotation angle for writting pin's name
	 * @return The rotation angle of the chip.
	 */
	public int getRotationAngle() {
		return this.rotationAngle; 
	}
	
	/**
	 * Sets the scale factor of this package.
	 * @param factor - The scaling factor.
	 */
	public void setScaleFactor(double factor) { this.scaleFactor = factor; }
	
	/**
	 * Return the coordinates of a point in the drawing coordinate system corresponding
	 * to the mouse coordinates in the windows coordinate system. 
	 * @param x - x-coordinate corresponding to the location of the mouse.
	 * @param y - y-coordinate corresponding to the location of the mouse.
	 * @return A double[2] array containing the 2D point coordinates in the drawing coordinate system.
	 */
	public double[] mouseCoordToDrawingCoord(int x, int y)
	{
		// This is the inverse of getPinCenter: scale is undone first, then rotation, with the
		// opposite angle about the same core centre. For example, with scaleFactor 2.0 and no
		// rotation, mouse (101, 50) becomes (51, 25) after rounding 50.5 up.
		final int x1 = (int)Math.round(x / scaleFactor);
		final int y1 = (int)Math.round(y / scaleFactor);
		double[] pt = new double[]{x1, y1};
		
		if (this.rotationAngle != 0) 
		{ AffineTransform.getRotateInstance(Math.toRadians(-rotationAngle), this.coreCenterX, this.coreCenterY).transform(pt, 0, pt, 0, 1); } // Rotating the matrix.
		
		return pt;
	}
	 
	/***************************************************************************************************************************/
	/*************************************************PROTECTED METHODS*********************************************************/
	/***************************************************************************************************************************/
	
	protected void setMcuCoreGradientEffect(Graphics2D g2d)
	{ setMcuCoreGradientEffect(g2d, false); }
	
	/**
	 * Set the GradientPaint effect to the Graphics.
	 * @param g2d - The Graphics object where to render the shape.
	 * @param bBottom - True to use the bottom view colors.
	 */
	protected void setMcuCoreGradientEffect(Graphics2D g2d, boolean bBottom) 
	{
		int[] ptLT = new int[]{iCoreX, iCoreY}; // The first point is the upper-left point,
		int[] ptRB = new int[]{iCoreX + iCoreWidth, iCoreY + iCoreHeight}; // the second point is the bottom-right point.
		
		if (this.rotationAngle != 0) // We rotate the point of the square only if the chip must be rotated.
		{
			int[] ptRT = new int[]{iCoreX + iCoreWidth, iCoreY}; // The first point is the upper-right point,
			// The rotated corners are taken as the new gradient ends, so the gradient runs from
			// the drawn upper-left to the drawn bottom-right corner whatever the rotation. Any
			// angle outside the listed cases keeps the unrotated corners.
			int[] ptLB = new int[]{iCoreX, iCoreY + iCoreHeight}; // the second point is the bottom-left point.
			
			switch (this.rotationAngle) // Setting the correct corner depending on the rotation angle.
			{
				case 90:
				case -270: 
					ptLT = ptLB; // ptLB is the upper-left point of the rotated square.
					ptRB = ptRT; // ptRT is the bottom-right point of the rotated square.
				break;
				case 180: 
				case -180: 
					final int[] ptLT_s = ptLT; // ptLT is saved temporarily and is the upper-left point of the rotated square.
					ptLT = ptRB; // ptRB is the upper-left point of the rotated square.
					ptRB = ptLT_s; // ptLT is the bottom-right point of the rotated square.
				break;
				case -90:
				case 270: 
					ptLT = ptRT; // ptRT is the upper-left point of the rotated square.
					ptRB = ptLB; // ptLB is the bottom-right point of the rotated square.
				break;
			}
		}
		
		if (bBottom) 
		{ g2d.setPaint(new GradientPaint(ptLT[0], ptLT[1], STGraphicChart.DarkGreen40percent.getColor(), ptRB[0], ptRB[1], STGraphicChart.DarkGreen.getColor())); }
		else 
		{ g2d.setPaint(new GradientPaint(ptLT[0], ptLT[1], colorsMgr.getColor("ChipGradient2Color"), ptRB[0], ptRB[1], colorsMgr.getColor("ChipGradient1Color"))); }
	}
	
	/**
	 * Draw three-dimension aspect of the MCU core.
	 * @param g2d - The Graphics object where to render the shape.
	 * @param spaceFor3DEffects - The thickness of the core.
	 */
	protected void drawMcuCore3DEffect(Graphics2D g2d, int spaceFor3DEffects)
	{
		int[] ptLT = new int[]{this.iCoreX + spaceFor3DEffects, this.iCoreY + spaceFor3DEffects};
		int[] ptRT = new int[]{this.iCoreX + this.iCoreWidth - spaceFor3DEffects, this.iCoreY + spaceFor3DEffects};
		int[] ptLB = new int[]{this.iCoreX + spaceFor3DEffects, this.iCoreY + this.iCoreHeight - spaceFor3DEffects};
		int[] ptRB = new int[]{this.iCoreX + this.iCoreWidth - spaceFor3DEffects, this.iCoreY + this.iCoreHeight - spaceFor3DEffects};
		
		if (this.rotationAngle != 0) // We rotate the point of the square only if the chip must be rotated.
		{
			final int[] ptLT_s = ptLT;
			final int[] ptRT_s = ptRT;
			final int[] ptLB_s = ptLB;
			final int[] ptRB_s = ptRB;
			// The four corners are remapped so the light border always lands on the drawn top and
			// left edges and the dark border on the drawn bottom and right edges after rotation.
			// The saved copies are needed because each case reads corners that earlier assignments
			// in the same case overwrite.
			switch (this.rotationAngle) // Setting the correct corner depending on the rotation angle.
			{
				case 90:
				case -270:
					ptLT = ptLB_s;
					ptRT = ptLT_s;
					ptLB = ptRB_s;
					ptRB = ptRT_s;
				break;
				case 180:
				case -180:
					ptLT = ptRB_s;
					ptRT = ptLB_s;
					ptLB = ptRT_s;
					ptRB = ptLT_s;
				break;
				case -90:
				case 270:
					ptLT = ptRT_s;
					ptRT = ptRB_s;
					ptLB = ptLT_s;
					ptRB = ptLB_s;
				break;
			}
		}
		
		// 3D Effect on the upper-left corner of the MCU core.
		g2d.setColor(colorsMgr.getColor("Chip3DBorder1Color"));
		g2d.drawLine(ptLT[0], ptLT[1], ptRT[0], ptRT[1]);
		g2d.drawLine(ptLT[0], ptLT[1], ptLB[0], ptLB[1]);
		
		// 3D Effect on the bottom-right corner of the MCU core.
		g2d.setColor(colorsMgr.getColor("Chip3DBorder2Color"));
		g2d.drawLine(ptRT[0], ptRT[1], ptRB[0], ptRB[1]);
		g2d.drawLine(ptLB[0], ptLB[1], ptRB[0], ptRB[1]);
	}
	
	/**
	 * Draw the string within a specific font and angle of rotation.
	 * @param g2d - The Graphics object where to render the shape.
	 * @param strToDraw - The string to draw.
	 * @param ptXYText - IMPORTANT: pt[0] and pt[1] must contain the x,y coordinate of the point where drawing the center the string.
	 */
	protected void drawString(Graphics2D g2d, String strToDraw, double[] ptXYText)
	{
		if (this.rotationAngle != 0) 
		{ 
			// The text anchor is moved by the inverse of the chip rotation about the core centre.
			// The glyphs are then turned by the same angle about that anchor, which keeps the
			// label at its pin while the whole drawing is rotated elsewhere. The caller's array is
			// overwritten with the moved point.
			AffineTransform.getRotateInstance(Math.toRadians(-rotationAngle), this.coreCenterX, this.coreCenterY).transform(ptXYText, 0, ptXYText, 0, 1); // Rotating the matrix.
			
			final AffineTransform aTOld = g2d.getTransform();
			final AffineTransform aTNew = new AffineTransform();

			aTNew.rotate(Math.toRadians(-rotationAngle), (int)ptXYText[0], (int)ptXYText[1]); // Creating the new instance of the matrix transform.
			g2d.transform(aTNew); // The graphics takes the new transform matrix.

			g2d.drawString(strToDraw, (int)ptXYText[0], (int)ptXYText[1]);
			// The previous transform must be restored, or every later drawing on this Graphics2D
			// would be rotated too.
			g2d.setTransform(aTOld); // The graphics takes back the old transform matrix.
		}
		else { g2d.drawString(strToDraw, (int)ptXYText[0], (int)ptXYText[1]); }
	}
}
