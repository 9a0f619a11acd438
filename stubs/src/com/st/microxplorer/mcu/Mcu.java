/* Stand-in for the host application: the MCU model (pins, signals, IPs and modes, contexts) read from the stand-in MCU database. */
package com.st.microxplorer.mcu;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;

/** An MCU read from a database file (format in data/mcu/README.txt); its changes are fired as "EventMcu..." events with this Mcu as the source. */
public class Mcu {
	private final String name;
	private final String packageName;
	/** Package pins in database order (compound pins included, pads of compound pins not). */
	private final List<Pin> pins = new ArrayList<Pin>();
	/** Positions in database order: the drawing order of the package pins. */
	private final List<String> slots = new ArrayList<String>();
	private final Map<String, Signal> signals = new LinkedHashMap<String, Signal>();
	private final Map<String, IP> ips = new LinkedHashMap<String, IP>();
	private final List<Context> contexts = new ArrayList<Context>();
	private final List<Mode> variants = new ArrayList<Mode>();
	private final Map<String, String> lgaMapping = new LinkedHashMap<String, String>();
	private TZService tzService;
	private boolean keepUserPlacement;

	private Mcu(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	// ------------------------------------------------------------------ database

	private static File getDatabaseDir() {
		return new File(MicroXplorer.getDataBaseInstallationPath() + "mcu");
	}

	/** The MCU names of the database, sorted. */
	public static List<String> getDatabaseMcuNames() {
		List<String> l = new ArrayList<String>();
		File[] files = getDatabaseDir().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".mcu")) {
					l.add(f.getName().substring(0, f.getName().length() - 4));
				}
			}
		}
		Collections.sort(l);
		return l;
	}

	/** A fresh Mcu read from the database (not made current). */
	public static Mcu load(String mcuName) {
		File f = new File(getDatabaseDir(), mcuName + ".mcu");
		if (!f.isFile()) {
			throw new IllegalArgumentException("Unknown MCU: " + mcuName);
		}
		try {
			return parse(f);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Cannot read " + f + ": " + ex.getMessage(), ex);
		}
	}

	/** The Mcu of "no project": no pins, no IPs. */
	public static Mcu createEmpty() {
		return new Mcu("", "");
	}

	private static Mcu parse(File f) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			line = line.replaceFirst("#.*", "").trim();
			if (!line.isEmpty()) {
				lines.add(line.split("\\s+"));
			}
		}
		String mcuName = f.getName().replaceFirst("\\.mcu$", "");
		String pkg = "";
		for (String[] t : lines) {
			if (t[0].equals("mcu") && t.length > 1) {
				mcuName = t[1];
			} else if (t[0].equals("package") && t.length > 1) {
				pkg = t[1];
			}
		}
		Mcu mcu = new Mcu(mcuName, pkg);
		CompoundPin compound = null;
		for (String[] t : lines) {
			String kw = t[0];
			if (kw.equals("pin")) {
				need(t, 4, f);
				Pin p = new Pin(mcu, t[1], t[2], t[3]);
				mcu.addOffered(p, t, 4);
				mcu.pins.add(p);
				mcu.slots.add(t[1]);
				compound = null;
			} else if (kw.equals("compound")) {
				need(t, 3, f);
				compound = new CompoundPin(mcu, t[1], t[2]);
				mcu.pins.add(compound);
				mcu.slots.add(t[1]);
			} else if (kw.equals("sub")) {
				need(t, 3, f);
				if (compound == null) {
					throw new IOException(f + ": 'sub' without 'compound'");
				}
				Pin p = new Pin(mcu, compound.position, t[1], t[2]);
				p.owner = compound;
				mcu.addOffered(p, t, 3);
				compound.pads.add(p);
			} else if (kw.equals("reserved")) {
				need(t, 2, f);
				Pin p = mcu.getPin(t[1]);
				if (p != null) {
					p.reserved = true;
				}
			} else if (kw.equals("core")) {
				String longName = join(t, 1);
				mcu.contexts.add(new Context(longName.replaceAll("[^A-Za-z0-9]", ""), longName, false, false));
			} else if (kw.equals("context")) {
				need(t, 5, f);
				mcu.contexts.add(new Context(t[1], join(t, 4), Boolean.parseBoolean(t[2]), Boolean.parseBoolean(t[3])));
			} else if (kw.equals("tz")) {
				mcu.tzService = new TZService();
			} else if (kw.equals("ip")) {
				need(t, 4, f);
				String kind = t.length > 4 ? t[4] : "peripheral";
				String group = t[2].replace('_', ' ');
				IP ip;
				if (kind.equals("service")) {
					ip = new Service(mcu, t[1], group, t[3]);
				} else if (kind.equals("thirdparty")) {
					ip = new ThirdPartySw(mcu, t[1], group, t[3]);
				} else {
					ip = new IP(mcu, t[1], group, t[3]);
				}
				mcu.ips.put(t[1], ip);
			} else if (kw.equals("mode") || kw.equals("flag")) {
				boolean flag = kw.equals("flag");
				need(t, flag ? 3 : 4, f);
				IP ip = mcu.ips.get(t[1]);
				if (ip == null) {
					throw new IOException(f + ": mode of an unknown IP " + t[1]);
				}
				Mode param = ip.getParameter(t[2], flag);
				Mode value = new Mode(mcu, flag ? t[2] : t[3], ip.getInstanceName(), param, false, false);
				for (int i = flag ? 3 : 4; i < t.length; i++) {
					value.addSignal(t[i]);
					mcu.signal(t[i]);
				}
			} else if (kw.equals("variant")) {
				need(t, 3, f);
				int bar = 2;
				while (bar < t.length && !t[bar].equals("|")) {
					bar++;
				}
				String display = bar < t.length - 1 ? join(t, bar + 1) : t[1];
				Mode v = new Mode(mcu, display, "", null, true, true);
				v.setInternalName(t[1]);
				for (int i = 2; i < bar; i++) {
					String[] pair = t[i].split(":");
					if (pair.length == 2) {
						v.swaps.add(pair);
					}
				}
				mcu.variants.add(v);
			} else if (kw.equals("lga")) {
				need(t, 3, f);
				mcu.lgaMapping.put(t[1], t[2]);
			}
		}
		return mcu;
	}

	private static void need(String[] t, int n, File f) throws IOException {
		if (t.length < n) {
			throw new IOException(f + ": incomplete line '" + join(t, 0) + "'");
		}
	}

	private static String join(String[] t, int from) {
		return String.join(" ", Arrays.asList(t).subList(from, t.length));
	}

	private void addOffered(Pin p, String[] t, int from) {
		if ("I/O".equals(p.getType())) {
			p.offered.add(Signal.GPIO_INPUT);
			p.offered.add(Signal.GPIO_OUTPUT);
			p.offered.add(Signal.GPIO_ANALOG);
		}
		for (int i = from; i < t.length; i++) {
			p.offered.add(t[i]);
		}
		for (String s : p.offered) {
			signal(s);
		}
	}

	private Signal signal(String n) {
		Signal s = signals.get(n);
		if (s == null) {
			s = new Signal(this, n);
			signals.put(n, s);
		}
		return s;
	}

	/** The LGA pad number -> grid position table of the database file. */
	public Map<String, String> getLGAMapping() {
		return lgaMapping;
	}

	// ------------------------------------------------------------------ events

	/** Fires to MxSystem's listeners, with this Mcu as source, when this Mcu is the current one. */
	void fire(String event, Object oldValue, Object newValue) {
		if (MxSystem.getMxMcu() == this) {
			MxSystem.getMxSystem().fireMcuEvent(new PropertyChangeEvent(this, event, oldValue, newValue));
		}
	}

	// ------------------------------------------------------------------ description

	public String getName() {
		return name;
	}

	public String getPackage() {
		return packageName;
	}

	/** Package pins (compound pins and the power pad included), in position order. */
	public List<Pin> getPins() {
		List<Pin> l = new ArrayList<Pin>(pins);
		l.sort((a, b) -> slots.indexOf(a.position) - slots.indexOf(b.position));
		return l;
	}

	/** The pins drawn around/under the package: all but the exposed power pad. */
	public List<Pin> getOuterPins() {
		List<Pin> l = new ArrayList<Pin>();
		for (Pin p : getPins()) {
			if (!"Pad".equals(p.getType())) {
				l.add(p);
			}
		}
		return l;
	}

	public List<Pin> getMappedPins() {
		List<Pin> l = new ArrayList<Pin>();
		for (Pin p : getPins()) {
			if (!p.isFree()) {
				l.add(p);
			}
		}
		return l;
	}

	/** Package pins and the pads of compound pins. */
	List<Pin> getAllPins() {
		List<Pin> l = new ArrayList<Pin>();
		for (Pin p : getPins()) {
			l.add(p);
			if (p instanceof CompoundPin) {
				l.addAll(((CompoundPin) p).pads);
			}
		}
		return l;
	}

	/** The pins that carry signals: plain pins and the pads of compound pins. */
	List<Pin> getPhysicalPins() {
		List<Pin> l = new ArrayList<Pin>();
		for (Pin p : getPins()) {
			l.addAll(p.physical());
		}
		return l;
	}

	/** A package pin or a pad of a compound pin (the first one when names repeat, e.g. VSS); null if none. */
	public Pin getPin(String pinName) {
		for (Pin p : pins) {
			if (p.getName().equals(pinName)) {
				return p;
			}
			if (p instanceof CompoundPin) {
				for (Pin pad : ((CompoundPin) p).pads) {
					if (pad.getName().equals(pinName)) {
						return pad;
					}
				}
			}
		}
		return null;
	}

	public Signal getSignal(String signalName) {
		return signals.get(signalName);
	}

	/** The number of pins drawn on the package. */
	public int getPinNumber() {
		return getOuterPins().size();
	}

	public boolean hasAPowerPad() {
		for (Pin p : pins) {
			if ("Pad".equals(p.getType())) {
				return true;
			}
		}
		return false;
	}

	public List<Context> getContexts() {
		return new ArrayList<Context>(contexts);
	}

	public Context getContext(String ctxName) {
		for (Context c : contexts) {
			if (c.getName().equals(ctxName)) {
				return c;
			}
		}
		return null;
	}

	public TZService getTZService() {
		return tzService;
	}

	public IP getIP(String instanceName) {
		return instanceName == null ? null : ips.get(instanceName);
	}

	public List<IP> getListOfIP() {
		return new ArrayList<IP>(ips.values());
	}

	public List<String> getAllThirdPartyIp() {
		List<String> l = new ArrayList<String>();
		for (IP ip : ips.values()) {
			if (ip instanceof ThirdPartySw) {
				l.add(ip.getInstanceName());
			}
		}
		return l;
	}

	/** IP groups in database order. */
	public List<String> getGroups() {
		Set<String> s = new LinkedHashSet<String>();
		for (IP ip : ips.values()) {
			s.add(ip.getIPGroup());
		}
		return new ArrayList<String>(s);
	}

	public List<IP> getGroupIPs(String group) {
		List<IP> l = new ArrayList<IP>();
		for (IP ip : ips.values()) {
			if (ip.getIPGroup().equals(group)) {
				l.add(ip);
			}
		}
		return l;
	}

	/** One per IP that is not a software service or pack. */
	public List<Peripheral> getPeripherals() {
		List<Peripheral> l = new ArrayList<Peripheral>();
		for (IP ip : ips.values()) {
			if (!(ip instanceof Service) && !(ip instanceof ThirdPartySw)) {
				l.add(new Peripheral(ip));
			}
		}
		return l;
	}

	public Collection<Mode> getVariants() {
		return new ArrayList<Mode>(variants);
	}

	// ------------------------------------------------------------------ pin edits

	void userSetSignal(Pin p, String sigName) {
		Signal s = signals.get(sigName);
		if (s == null || !p.offered.contains(sigName) || p.mapped.contains(s) || !p.okToUsePin(s)) {
			return;
		}
		placeSignal(p, s);
		fire("EventMcuChangePin", null, s);
	}

	/** Maps the signal on the pin: off any other pin (but GPIO signals), replacing the pin's signals unless stacked. */
	private void placeSignal(Pin p, Signal s) {
		if (p.owner != null && p.owner.standard) {
			for (Pin pad : p.owner.pads) {
				if (pad != p) {
					pad.mapped.clear();
				}
			}
		}
		if (!s.isIOSignal()) {
			for (Pin q : getPhysicalPins()) {
				if (q != p && q.mapped.remove(s) && q.isFree()) {
					unlockIfFree(q);
				}
			}
		}
		if (!p.isStacked()) {
			p.mapped.clear();
		}
		p.mapped.add(s);
	}

	private void unlockIfFree(Pin q) {
		Pin outer = q.owner != null ? q.owner : q;
		if (outer.isFree()) {
			outer.locked = false;
		}
	}

	/** Removes one signal (or all when sigName is null) from the pin. */
	void userUnsetSignal(Pin p, String sigName) {
		if (p.mapped.isEmpty()) {
			return;
		}
		Signal first = p.mapped.get(0);
		if (sigName == null) {
			p.mapped.clear();
		} else {
			Signal s = signals.get(sigName);
			if (s == null || !p.mapped.remove(s)) {
				return;
			}
			first = s;
		}
		unlockIfFree(p);
		fire("EventMcuChangePin", null, first.getIpName());
	}

	/** Moves the signal from the pin to the first pin of the block offering it; a pinned signal stays pinned. */
	void moveSignal(Pin from, String sigName, List<String> block) {
		Signal s = signals.get(sigName);
		if (s == null || block == null) {
			return;
		}
		Pin source = null;
		for (Pin p : from.physical()) {
			if (p.mapped.contains(s)) {
				source = p;
			}
		}
		if (source == null) {
			return;
		}
		for (String n : block) {
			Pin outer = getPin(n);
			Pin target = outer == null ? null : outer.physicalOffering(sigName);
			if (target != null && target != source) {
				boolean wasLocked = from.isLocked();
				source.mapped.remove(s);
				unlockIfFree(source);
				placeSignal(target, s);
				if (wasLocked) {
					(target.owner != null ? target.owner : target).locked = true;
				}
				fire("EventMcuChangePin", null, s);
				return;
			}
		}
	}

	// ------------------------------------------------------------------ modes

	/**
	 * Sets or clears a mode. Setting clears the other values of the same parameter, then maps
	 * each signal not mapped yet on the first free pin offering it; without keep-user-placement a
	 * pin holding only signals set by hand (not pinned) may be taken when no pin is free.
	 * Clearing unmaps the signals no other set mode uses, except on pinned pins.
	 */
	public void setMode(Mode mode, boolean enable) {
		if (mode == null || mode.isVariant() || !mode.getChildren().isEmpty()) {
			return;
		}
		if (enable) {
			Mode param = mode.getParentMode();
			if (param != null && !param.isBoolean()) {
				for (Mode other : param.getChildren()) {
					if (other != mode && other.isSet()) {
						other.setSet(false);
						releaseSignals(other, mode);
					}
				}
			}
			mode.setSet(true);
			for (String sn : mode.getSignalNames()) {
				Signal s = signals.get(sn);
				if (s != null && s.getMappedPin() == null) {
					Pin p = choosePin(sn);
					if (p != null) {
						placeSignal(p, s);
					}
				}
			}
		} else {
			if (!mode.isSet()) {
				return;
			}
			mode.setSet(false);
			releaseSignals(mode, null);
		}
		fire("EventMcuChangeMode", null, mode);
	}

	private Pin choosePin(String sn) {
		for (Pin p : getPhysicalPins()) {
			Pin outer = p.owner != null ? p.owner : p;
			if (p.offered.contains(sn) && !p.isReservedPin() && outer.isFree()) {
				return p;
			}
		}
		if (p0(sn) != null && !keepUserPlacement) {
			return p0(sn);
		}
		return null;
	}

	/** A pin offering the signal whose signals were all set by hand (no set mode) and that is not pinned. */
	private Pin p0(String sn) {
		for (Pin p : getPhysicalPins()) {
			if (!p.offered.contains(sn) || p.isReservedPin() || p.isLocked()) {
				continue;
			}
			boolean byHand = true;
			for (Signal m : p.mapped) {
				if (!m.getMappedModes().isEmpty()) {
					byHand = false;
				}
			}
			if (byHand) {
				return p;
			}
		}
		return null;
	}

	/** Unmaps the mode's signals that no set mode uses (nor keep), except on pinned pins. */
	private void releaseSignals(Mode mode, Mode keep) {
		for (String sn : mode.getSignalNames()) {
			Signal s = signals.get(sn);
			if (s == null || !s.getMappedModes().isEmpty() || (keep != null && keep.usesSignal(sn))) {
				continue;
			}
			Pin p = s.getMappedPin();
			if (p != null && !p.isLocked()) {
				p.mapped.remove(s);
			}
		}
	}

	/** Clears every mode; the signals stay only on pinned pins. */
	public void disableAllPeripherals() {
		for (IP ip : ips.values()) {
			for (Mode m : ip.getModes()) {
				if (m.isSet()) {
					m.setSet(false);
					releaseSignals(m, null);
				}
			}
		}
		fire("EventMcuDisableAllPeripherals", null, Boolean.TRUE);
	}

	/** Clears every mode and every pin (signals, pinning, stacking, labels, reservations). */
	public void clearPinout() {
		for (IP ip : ips.values()) {
			for (Mode m : ip.getModes()) {
				m.setSet(false);
			}
		}
		for (Pin p : getAllPins()) {
			p.mapped.clear();
			p.locked = false;
			p.stacked = false;
			p.label = "";
			p.assignedContext = null;
		}
		if (tzService != null) {
			tzService.clear();
		}
		fire("EventMcuDisableAllPeripherals", null, Boolean.TRUE);
	}

	/** Unmaps the signals set by hand that no set mode uses (GPIO signals stay). */
	public void clearSingleMappedSignals() {
		for (Pin p : getPhysicalPins()) {
			for (Signal s : new ArrayList<Signal>(p.mapped)) {
				if (!s.isIOSignal() && s.getMappedModes().isEmpty()) {
					p.mapped.remove(s);
				}
			}
			unlockIfFree(p);
		}
		fire("EventMcuChangePin", null, "");
	}

	/** GPIO pins (not reserved) mapped with a GPIO signal. */
	public int getUsedGPIO() {
		return countGPIO(true);
	}

	/** GPIO pins (not reserved) with nothing mapped. */
	public int getFreeGPIO() {
		return countGPIO(false);
	}

	private int countGPIO(boolean used) {
		int n = 0;
		for (Pin p : getPhysicalPins()) {
			if (p.isGPIOPin() && !p.isReservedPin() && (used ? p.isMappedWithGPIO() : p.isFree())) {
				n++;
			}
		}
		return n;
	}

	public void enableKeepUserPlacement(boolean enable) {
		if (keepUserPlacement == enable) {
			return;
		}
		keepUserPlacement = enable;
		fire("EventMcuChangeKeepUser", Boolean.valueOf(!enable), Boolean.valueOf(enable));
	}

	public boolean isKeepUserPlacementEnabled() {
		return keepUserPlacement;
	}

	// ------------------------------------------------------------------ variants, compounds

	/** Sets or clears a variant: swaps the positions of its pairs of pins. */
	public void synchroVariant(String internalName, boolean set) {
		for (Mode v : variants) {
			if (v.getInternalName().equals(internalName) && v.isSet() != set) {
				v.setSet(set);
				swap(v);
				fire("EventMcuVariantChanged", null, v);
			}
		}
	}

	private void swap(Mode v) {
		for (String[] pair : v.swaps) {
			Pin a = getPin(pair[0]);
			Pin b = getPin(pair[1]);
			if (a != null && b != null && a.owner == null && b.owner == null) {
				String pos = a.position;
				a.position = b.position;
				b.position = pos;
			}
		}
	}

	/** A compound pin with several pads used is in extended mode. */
	public void updateAllCompoundsMode() {
		for (Pin p : pins) {
			if (p instanceof CompoundPin && ((CompoundPin) p).hasSeveralPinsActive()) {
				((CompoundPin) p).standard = false;
			}
		}
	}

	// ------------------------------------------------------------------ pin state: project file and undo copies

	/** Pins are keyed by name, or by position for names that repeat (power pins). */
	private String key(Pin p) {
		int n = 0;
		for (Pin q : getAllPins()) {
			if (q.getName().equals(p.getName())) {
				n++;
			}
		}
		return "pin." + (n > 1 ? p.getName() + "@" + p.position : p.getName()) + ".";
	}

	/** Writes the MCU part of a project: mcu, pins, modes, variants, compounds, TrustZone, keep-user-placement. */
	public void writeProjectState(Properties props) {
		props.setProperty("mcu", name);
		props.setProperty("keepUserPlacement", String.valueOf(keepUserPlacement));
		for (Pin p : getAllPins()) {
			String k = key(p);
			List<String> l = new ArrayList<String>();
			for (Signal s : p.mapped) {
				l.add(s.getName());
			}
			put(props, k + "signal", !l.isEmpty(), String.join(",", l));
			put(props, k + "label", !p.label.isEmpty(), p.label);
			put(props, k + "locked", p.locked, "true");
			put(props, k + "stacked", p.stacked, "true");
			put(props, k + "context", p.assignedContext != null, p.assignedContext == null ? "" : p.assignedContext.getName());
			put(props, k + "usage", p instanceof CompoundPin && !((CompoundPin) p).standard, "extended");
		}
		if (tzService != null) {
			for (Map.Entry<String, Boolean> e : tzService.getSecureResources().entrySet()) {
				props.setProperty("pin." + e.getKey() + ".secure", String.valueOf(e.getValue()));
			}
		}
		for (IP ip : ips.values()) {
			List<String> l = new ArrayList<String>();
			for (Mode m : ip.getModes()) {
				if (m.isSet()) {
					l.add(m.getName());
				}
			}
			put(props, "mode." + ip.getInstanceName(), !l.isEmpty(), String.join(",", l));
		}
		List<String> l = new ArrayList<String>();
		for (Mode v : variants) {
			if (v.isSet()) {
				l.add(v.getInternalName());
			}
		}
		put(props, "variants", !l.isEmpty(), String.join(",", l));
	}

	private static void put(Properties props, String key, boolean when, String value) {
		if (when) {
			props.setProperty(key, value);
		}
	}

	/** Sets the state that writeProjectState wrote (other keys are ignored). Fires nothing; true if a variant moved pins. */
	public boolean readProjectState(Properties props) {
		boolean variantChanged = false;
		List<String> set = Arrays.asList(props.getProperty("variants", "").split(","));
		for (Mode v : variants) {
			if (v.isSet() != set.contains(v.getInternalName())) {
				v.setSet(!v.isSet());
				swap(v);
				variantChanged = true;
			}
		}
		for (Pin p : getAllPins()) {
			String k = key(p);
			p.mapped.clear();
			for (String sn : props.getProperty(k + "signal", "").split(",")) {
				if (p.offered.contains(sn) && signals.containsKey(sn)) {
					p.mapped.add(signals.get(sn));
				}
			}
			p.label = props.getProperty(k + "label", "");
			p.locked = Boolean.parseBoolean(props.getProperty(k + "locked"));
			p.stacked = Boolean.parseBoolean(props.getProperty(k + "stacked"));
			p.assignedContext = getContext(props.getProperty(k + "context"));
			if (p instanceof CompoundPin) {
				((CompoundPin) p).standard = !"extended".equals(props.getProperty(k + "usage"));
			}
		}
		for (IP ip : ips.values()) {
			set = Arrays.asList(props.getProperty("mode." + ip.getInstanceName(), "").split(","));
			for (Mode m : ip.getModes()) {
				m.setSet(set.contains(m.getName()));
			}
		}
		if (tzService != null) {
			tzService.clear();
			for (String k : props.stringPropertyNames()) {
				if (k.startsWith("pin.") && k.endsWith(".secure")) {
					tzService.addSecureResource(k.substring(4, k.length() - 7), Boolean.parseBoolean(props.getProperty(k)));
				}
			}
		}
		keepUserPlacement = Boolean.parseBoolean(props.getProperty("keepUserPlacement", String.valueOf(keepUserPlacement)));
		return variantChanged;
	}

	/** A copy of the pin and mode state (what the undo manager keeps). */
	public Object storeConfiguration() {
		Properties c = new Properties();
		writeProjectState(c);
		return c;
	}

	/** Puts back a copy made by storeConfiguration; fires EventMcuRestorePinOut (and EventMcuVariantChanged if the pins moved). */
	public void restoreConfiguration(Object config) {
		if (readProjectState((Properties) config)) {
			fire("EventMcuVariantChanged", null, "restore");
		}
		fire("EventMcuRestorePinOut", null, "restore");
	}

	/** Overwrites a copy made by storeConfiguration with the current state. */
	public void updateConfiguration(Object config) {
		((Properties) config).clear();
		writeProjectState((Properties) config);
	}

	// ------------------------------------------------------------------ CSV

	/**
	 * Writes one line per pin (pads of compound pins on their own lines): Position, Name, Type,
	 * Signal (mapped signals, blank-separated), Label, and with withAltFunctions the other
	 * signals the pin offers. False on a write error.
	 */
	public boolean csvDump(String path, boolean withAltFunctions) {
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
			out.print("Position,Name,Type,Signal,Label");
			out.print(withAltFunctions ? ",Alternate Functions\r\n" : "\r\n");
			for (Pin outer : getPins()) {
				for (Pin p : outer.physical()) {
					StringBuilder sig = new StringBuilder();
					for (Signal s : p.mapped) {
						sig.append(sig.length() > 0 ? " " : "").append(s.getName());
					}
					out.print(csv(p.getPosition()) + "," + csv(p.getName()) + "," + csv(p.getType()) + ","
							+ csv(sig.toString()) + "," + csv(outer.getPinLabel()));
					if (withAltFunctions) {
						StringBuilder alt = new StringBuilder();
						for (String s : p.offered) {
							if (!Signal.isGPIOName(s) && !p.holds(s)) {
								alt.append(alt.length() > 0 ? " " : "").append(s);
							}
						}
						out.print("," + csv(alt.toString()));
					}
					out.print("\r\n");
				}
			}
			return !out.checkError();
		} catch (IOException ex) {
			return false;
		}
	}

	private static String csv(String s) {
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

	@Override
	public String toString() {
		return name;
	}
}
