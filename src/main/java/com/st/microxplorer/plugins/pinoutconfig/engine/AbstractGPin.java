/*
 * Wraps one MCU Pin as an abstract graphical pin for the pinout view. Subclasses supply
 * hit-testing through contains and painting through drawPin. Most queries and edits are passed
 * straight to the wrapped Pin, and signal names are turned into plain strings for display.
 * Overloads that take a pin name treat the wrapped pin as a CompoundPin and act on the sub-pin
 * with that exact name. Local fields hold only display state: geometry, alternate and moved
 * highlighting, and blinking.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractGPin {
    /**
     * Geometry for subclasses' contains and drawPin. Nothing in this class assigns these fields.
     */
    protected int x, y, height, width;
    protected Pin  pin;
    protected boolean alternatePin = false;
    protected boolean alternatePinBlock = false;
    protected boolean movedPinBlock = false;
    protected boolean blinking = false;

    /**
     * Captured once in the constructor, so later changes to the Pin's power status are not seen by
     * isPowerPin or getValue.
     */
    protected boolean PowerPin = false;

    protected double scaleOnX=-1;


    public AbstractGPin(Pin pinparam){
        pin = pinparam;
        PowerPin=pin.isPowerPin();
    }

    Pin getPin(){
        return pin;
    }

    public boolean isPowerPin(){
        return PowerPin;
    }

    public boolean isAlternatePin() {
        return alternatePin;
    }

    public boolean isSingleMapped(){

        // A free pin never counts as single-mapped, even if the Pin would report it so.
        return !pin.isFree() && pin.isSingleMapped();

    }

    /**
     * This requires the wrapped pin to be a CompoundPin, otherwise the cast throws
     * ClassCastException. Names match exactly and case-sensitively, and an unknown name gives
     * false.
     */
    public boolean isSingleMapped(String strName){
        for (Pin subPin : ((CompoundPin) pin).getListofPins()) {
            if (subPin.getName().compareTo(strName) == 0){
                return !subPin.isFree() && subPin.isSingleMapped();
            }
        }
        return false;
    }

    public boolean isReservedPin() {
        return pin.isReservedPin();
    }

    public boolean isMonoIOPin() {
        return pin.isMonoIOPin();
    }

    public boolean isMapped(){

        // Mapped means the Pin's current mapped-signal string is non-empty.
        return !pin.getMappedSignal().isEmpty();

    }

    public boolean isMapped(String strName){
        for (Pin subPin : ((CompoundPin) pin).getListofPins()) {
            if (subPin.getName().compareTo(strName) == 0){
                return !subPin.getMappedSignal().isEmpty();
            }
        }
        return false;
    }

    public boolean isAlternatePinBlock() {
        return alternatePinBlock;
    }

    protected boolean isLocked() {
        return pin.isLocked();
    }

    protected boolean isStacked() {
        return pin.isStacked();
    }


    public abstract boolean contains(int x, int y);

    public String getName(){
        return pin.getName();
    }

    public HashMap<String, List<String>> getSignals() {
        return pin.getSignalsMap();
    }

    public String getLabel() {
        return pin.getPinLabel();
    }

    /**
     * Returns a fresh list on each call, so callers may change it without touching the Pin.
     */
    public List<String> getMappedSignals(){
        List<String>signalNames =new ArrayList<String>();
        List<Signal>signals=pin.getMappedSignals();
        for (Signal sig : signals) {
            signalNames.add(sig.getName());
        }
        return signalNames;
    }

    public List<String> getMappedSignals(String strSinglePinName){
        List<String>signalNames =new ArrayList<String>();
        List<Signal>signals=pin.getMappedSignals(strSinglePinName);
        for (Signal sig : signals) {
            signalNames.add(sig.getName());
        }
        return signalNames;
    }

    /**
     * A power pin always reports the single value "Power" instead of its signals.
     */
    public List<String> getValue(){
        List<String> strValue;
        if(PowerPin) {
            strValue = new ArrayList<String>();
            strValue.add("Power");
        }else{
            strValue=getMappedSignals();
        }
        return strValue;
    }

    public List<String> getValue(String strSinglePinName){
        List<String> strValue;
        if(PowerPin) {
            strValue = new ArrayList<String>();
            strValue.add("Power");
        }else{
            strValue=getMappedSignals(strSinglePinName);
        }
        return strValue;
    }
    public List<String> 	getBlockOfPins(){
        // The signal being moved is taken to be the pin's current mapped signal.
        String  sigBeingMoved = pin.getMappedSignal();
        return pin.getPinBlock(sigBeingMoved);
    }

    public List<ArrayList<String>> getAlternateBlocks(String destinationPin){
        String  sigBeingMoved = pin.getMappedSignal();
        // With no mapped signal there is nothing to move, so an empty list is returned without
        // asking the Pin.
        if(!sigBeingMoved.isEmpty()) {
            return pin.getAlternateBlocks(destinationPin, sigBeingMoved);
        }else{
            return new ArrayList<ArrayList<String>>();
        }

    }

    public List<String> getAlternatePins(){
        String  sigBeingMoved = pin.getMappedSignal();
        List<String> listOfAlternatePins ;
        if(!sigBeingMoved.isEmpty()) {
            listOfAlternatePins=pin.getListOfAlternatePins(sigBeingMoved);
        }else{
            listOfAlternatePins=new ArrayList<String>();
        }
        return listOfAlternatePins;
    }

    /**
     * Moves the current mapped signal to the given block. Unlike the queries above, it does not
     * check for an empty signal first.
     */
    public void moveToBlock(ArrayList<String> blockOfPins) {
        String  sigBeingMoved = pin.getMappedSignal();
        pin.moveSignal(sigBeingMoved,blockOfPins);
    }

    /**
     * Builds one display string per mapped signal and mode. For example, label L, signal S and
     * non-boolean parent mode P with mode M give " [L] S (P M)". The Set drops exact duplicates,
     * and its iteration order is unspecified.
     */
    public Set<String> getMappedSignalModeConfigs(){
        Set<String> configs =new HashSet<String>();
        List<Mode> modes;
        List<Signal>signals=pin.getMappedSignals();
        String strSignalLabel;
        for (Signal sig : signals) {
            modes=sig.getMappedModes();
            strSignalLabel="";
            String subnodeName;
            // The label prefix is added only when the pin has a non-empty label.
            if(!pin.getPinLabel().isEmpty()){
                strSignalLabel=" ["+pin.getPinLabel()+"] ";
            }
            // A signal with no mapped mode shows the pin's GPIO mode when one is set, and "(no
            // mode)" otherwise.
            if(modes.isEmpty()){
                // check if GPIO:
                if(pin.isMappedWithGPIO()){
                    // get Gpio setting:
                    String value=pin.getGPIOMode();
                    if(value!=null){
                        configs.add(strSignalLabel+sig.getName()+" ("+value+")");
                    }else{
                        configs.add(strSignalLabel+sig.getName()+" (no mode)");
                    }
                }else{
                    configs.add(strSignalLabel + sig.getName()+" (no mode)");
                }

            }else {
                for(Mode mode: modes){
                    subnodeName="";
                    // When the grandparent mode is a forefather mode, its name followed by ":" is
                    // put before the mode text.
                    if(mode.getParentMode().getParentMode().isForeFatherMode()){
                        subnodeName=mode.getParentMode().getParentMode().getName()+":";
                    }
                    // Non-boolean parents show "parent mode". Boolean parents show the mode's
                    // shrunk name if the parent is shrunk, or else only the parent's name.
                    if(!mode.getParentMode().isBoolean()){
                        configs.add(strSignalLabel+sig.getName()+" ("+subnodeName+mode.getParentMode().getName()+" "+mode.getName()+")");
                    }else{
                        if(mode.getParentMode().isShrunk()){
                            configs.add(strSignalLabel+sig.getName()+" ("+subnodeName+mode.getShrunkName()+")");
                        }else{
                            configs.add(strSignalLabel + sig.getName() + " (" + subnodeName + mode.getParentMode().getName() + ")");
                        }
                    }
                }
            }
        }
        return configs;
    }

    public abstract void drawPin(Graphics2D g);

    public void setPinAsAlternate( boolean setMode) {
        alternatePin=setMode;
    }

    public void setPinAsBlockAlternate( boolean alternate) {
        alternatePinBlock=alternate;
    }

    public void setPinAsBlockMoved(boolean moved) {
        movedPinBlock=moved;
    }

    /*
    * Unset the signal from the specific gpin
    * */
    public void resetSignal(String strSinglePinName) {
        pin.unsetSignalApiGPin(strSinglePinName);
    }
    public void resetSignal(String strSinglePinName,String signal) {
        pin.unsetSignalApiGPin(strSinglePinName,signal);
    }

    public void setSignal(String signal) { pin.setSignal(signal); }

    public void setSignal(String strSinglePinName, String signal) { pin.setSignal(strSinglePinName, signal); }

    /**
     * This only stores the flag. Acting on it is left to subclasses.
     */
    public void setPinBlinking(boolean b) {
        blinking=b;
    }
}
