/*
 * Draws a microcontroller package pinout inside a scrolling viewport at an adjustable zoom, and
 * lets the user assign signals to pins, enter labels, and lock, stack, reserve or swap them. All
 * model changes arrive through propertyChange from MxSystem. A project change rebuilds the context
 * and swap-pin menus, picks and initialises an AbstractPackage subclass in loadPackage, then
 * refits the zoom. Other events only redraw the pins or refresh the search combo. Drawing and
 * hit-testing are delegated to the package object. The panel keeps the zoom factor, rotation angle
 * and view position, and converts mouse points through the package before every hit test. Rotation
 * and flip settings read by loadConfig are held in flags until the next loadPackage applies them,
 * and saveConfig writes them back as MxSystem properties.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.swing.Popup;
import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.CompoundPin;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.ContextKeyEnum;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.SharedStack;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mcu.TZService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.LGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.MultiPitchBGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.PowerPadPackage;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Implements PinSearch through startPinsSearch and stopPinsSearch. Registers itself as the wheel
 * listener in the constructor, and as an MxSystem property listener.
 */
public class PinOutPanel extends JPanel implements MouseWheelListener, PropertyChangeListener, MxSystemChangeEvents,PinSearch {
	static final Logger log= Logger.getLogger(PinOutPanel.class.getName());
	static final String thisClassSimpleName=PinOutPanel.class.getSimpleName();
	/**
	 * Both property keys carry the simple class name as a prefix. saveConfig writes them and
	 * loadConfig reads them, through MxSystem properties.
	 */
	static final String rotationAngleProperty_key = thisClassSimpleName + ".RotationAngle";
	static final String flipProperty_key = thisClassSimpleName + ".CurrentBGAView";
	
	/**
	 * loadConfig sets these four fields, and loadPackage applies them. They only take effect if
	 * loadConfig runs before the next loadPackage. resetFlags clears the two booleans when a new
	 * or loaded project starts; the stored angle and view string are then ignored until loadConfig
	 * sets the flags again.
	 */
	private boolean isRotateLoadedFromIOC = false;
	private boolean isFlipLoadedFromIOC = false;
	private int angleReadFromIoc;
	private String BGAViewReadFromIoc = "";

	private static final long serialVersionUID = 1L;

	/**
	 * Constant for Zoom In
	 */
	private final static String Menu_ZoomInCte = "Zooming in";

	/**
	 * Constant for Zoom Out
	 */
	private final static String Menu_ZoomOutCte = "Zooming out";

	/**
	 * Constant for No Zoom
	 */
	private final static String Menu_NoZoomCte = "Best fit";

	/**
	 * Constant for Rotate Clockwise
	 */
	private final static String Menu_RotateCWCte = "Rotate clockwise";

	/**
	 * Constant for Rotate Counter Clockwise
	 */
	private final static String Menu_RotateCCWCte = "Rotate counter clockwise";

	/**
	 * Constant for flip between bottom view and top view
	 */
	private final static String Menu_FlipHorizonCte = "Flip Horizontal";
	private final static String Menu_FlipVerticalCte = "Flip Vertical";

	/**
	 * Constant for ToolTips Zooming In
	 */
	private final static String ToolTips_ZoomInCte = "Zooming In";

	/**
	 * Constant for ToolTips Zooming Out
	 */
	private final static String ToolTips_ZoomOutCte = "Zooming Out";

	/**
	 * Constant for ToolTips No Zooming
	 */
	private final static String ToolTips_NoZoomCte = "Best fit";

	/**
	 * Constant for ToolTips Rotate Clockwise
	 */
	private final static String ToolTips_RotateCWCte = "Rotate 90° clockwise";

	/**
	 * Constant for ToolTips Rotate Couner Clockwise
	 */
	private final static String ToolTips_RotateCCWCte = "Rotate 90° counter clockwise";

	/**
	 * Constant for flip between bottom view and top view of package
	 */
	private final static String ToolTips_FlipHorizonCte = "Flip Horizontally between bottom view and top view";
	private final static String ToolTips_FlipVerticalCte = "Flip Vertically between bottom view and top view";
	/**
	 * Icons
	 */
	private static final Icon m_clZoomInIcon = IconsList.ZoomIn.getIcon(30);
	private static final Icon m_clZoomOutIcon = IconsList.ZoomOut.getIcon(30);

	private static final Icon m_clNoZoomIcon = IconsList.NoZoom.getIcon(30);

	private static final Icon m_clRotateCWIcon = IconsList.RotateCW.getIcon(30);
	private static final Icon m_clRotateCCWIcon = IconsList.RotateCCW.getIcon(30);
	private static final Icon m_clFlipHorizonIcon = IconsList.FlipHorizon.getIcon(30);
	private static final Icon m_clFlipVerticalIcon = IconsList.FlipVertical.getIcon(30);
	
	private static final Icon BLACKPIN_ICON = IconsList.BlackPin.getIcon(15);
	private static final Icon STACKEDPIN_ICON = IconsList.StackedPin.getIcon(15);
	private static final Icon PADLOCKPIN_ICON = IconsList.PadLockPin.getIcon(15);
	private static final Icon PADFREEPIN_ICON = IconsList.PadFreePin.getIcon(15);
	private static final Icon EXPAND_ICON = IconsList.Expand.getIcon(STGuiConst.resizeInt(15.0));

	
	/**
	 * Menu item
	 */
	private JMenuItem m_clZoomInMenu;
	private JMenuItem m_clZoomOutMenu;
	private JMenuItem m_clNoZoomMenu;
	private JMenuItem m_clRotateCWMenu;
	private JMenuItem m_clRotateCCWMenu;
	private JMenuItem m_clFlipHorizonMenu;
	private JMenuItem m_clFlipVerticalMenu;

	/**
	 * Button item
	 */
	private JButton m_clZoomInButton;
	private JButton m_clZoomOutButton;
	private JButton m_clNoZoomButton;
	private JButton m_clRotateCWButton;
	private JButton m_clRotateCCWButton;
	private JButton m_clFlipHorizonButton;
	private JButton m_clFlipVerticalButton;

	private IPluginMainPanel parentPanel;

	/**
	 * Sentinel kept in strPackName while no package is loaded. Zoom, wheel and drag handlers
	 * return early on it, and paintComponent skips drawing the package.
	 */
	private final String noConfig = "No Configuration";
	private String strPackName;
	private String strMCUName;

	private AbstractPackage mcuPackage;

	/**
	 * Scale factor applied both to the Graphics2D in paintComponent and to the package for
	 * mouse-to-drawing conversion, so the two must stay equal. It is kept at one decimal by
	 * round() after each step.
	 */
	private double drawZoom = 1.0;
	private double prettyZoom = 1.0;
	/**
	 * Unscaled drawing canvas. getPreferredSize multiplies it by drawZoom, so a zoom of 0.5 gives
	 * a 5000 by 5000 preferred size, and 1.3 gives 13000 by 13000.
	 */
	private final Dimension virtualSize = new Dimension(10000, 10000);
	/**
	 * Bounding size of the drawn package in unscaled units, as returned by computeCoordinates.
	 * fitInWindow uses it to pick the zoom, and getPinoutImage uses it to size the exported image.
	 */
	private Dimension prettySize;
	/**
	 * False only while getPinoutImage paints into its own image, so that paintComponent passes the
	 * image size to draw instead of the virtual canvas size.
	 */
	private boolean paintOnScreen = true;

	private SignalsListContainer changePinSignalWndContainer;
	private InputLabel enterLabel;
	private String strPinName;
	private List<String> listStrPinName;
	private FontMetrics fontMetrics;

	/**
	 * Last mouse release in panel coordinates. displayInputControl positions the signal list and
	 * the label editor from this point, and may shift the stored x to the left.
	 */
	private int xMouseRelease;
	private int yMouseRelease;

	private Popup popup;

	/**
	 * Stored so that loadPackage can reapply the coloring to each newly created package.
	 * mouseReleased also reads it: when false, a left click does not open the signal list.
	 */
	private boolean bWizzardMode;

	private final static String strPinDisable = "Reset_State";

	private Font font;

	private Cursor moveCursor;
	private Cursor copyCursor;

	private final double MIN_ZOOM = 0.05;

	private final String DISPLAY_LABEL_KEY = "displaylabel";

	/**
	 * The most recently constructed panel. getPinOutPanel returns it, and the right-click menu is
	 * shown relative to it.
	 */
	private static PinOutPanel cur = null;

	int outputImgWidth;
	int outputImgHeight;

	/**
	 * While true, the setCursor override ignores every call, which keeps the wait cursor during a
	 * project load. The wait cursor is set just before this becomes true, and the default cursor
	 * just after it is cleared again.
	 */
	private boolean duringLoad = false;
	/**
	 * Prefix of the display-label preference key. It is null until setPrefKey runs, and setPrefKey
	 * then rereads the preference under the real key.
	 */
	private String mainKey;
	private JCheckBox showUserLabelCBox;
	private JCheckBoxMenuItem showUserLabelMenuItem;
	private JCheckBoxMenuItem showSignalCBoxSwapMenuItem;
	private JCheckBoxMenuItem showSignalCBoxSwap_10_12MenuItem;
	private JMenu swapPins1stLevelMenu;

	/**
	 * A 500 ms timer whose tick sets timerTick and repaints. paintComponent stops it on that tick,
	 * advances the package's blink state, and restarts it only while blinking is true. The result
	 * is one blink step per paint cycle.
	 */
	private Timer blinkTimer = null;
	private boolean blinking;
	boolean timerTick;
	/**
	 * Right-click menu. Its items are shown, hidden, enabled or relabelled for each pin in
	 * PinOutMouseListener.mouseReleased before it is displayed.
	 */
	final JPopupMenu popupMenu;
	private JMenuItem pinningMenu;
	private JMenuItem stackedMenu;
	private JMenuItem contextChoiceMenu;
	private JMenuItem contextTZChoiceMenu;
	private JMenuItem contextReservationMenu;
	private JMenuItem multiplePinsMenu;
	private JMenuItem setLabel;
	/**
	 * Pin under the last right click. Every popup-menu action, including the context radio items
	 * built in propertyChange, reads this name when it fires.
	 */
	private String popupmenuPinName;
	private JPanel pinoutButtonsPane;
	protected STScrollPane  buttonsPane;
	/**
	 * Context radio items keyed by context name, with the extra key "Free" for the unreserved
	 * choice. Both maps are rebuilt on each project change, and the right-click handler uses them
	 * to preselect the current assignment.
	 */
	protected HashMap<String, JRadioButtonMenuItem>  contextChoiceMenuMap;
	protected HashMap<String, JRadioButtonMenuItem>  contextTZChoiceMenuMap;

	// the reservation listener is added only once
	private ActionListener contextReservationMenuListener = null;

	/**
	 * Rotation in degrees. loadPackage resets it to 0, and rotateListenerAction first
	 * resynchronises it from the package so that an angle applied at load time is not lost.
	 */
	private int cur_angle = 0;

	/**
	 * Cleared by any manual zoom, so that viewport resizes no longer override the user's zoom. The
	 * best-fit action and each project change set it back to true.
	 */
	protected boolean needBestFit = true;
	protected FindPanel searchPane;

	//Mode == Signal Swap
	protected List<JCheckBoxMenuItem> listOfPinSwapMenu= new ArrayList<JCheckBoxMenuItem>();
	List<Mode>  listVariants = new ArrayList<Mode>();

	/**
	 * Java runs the listener field initializers declared further down before this body, so
	 * clZoomInListener and the others are already set when initPinoutButtons attaches them. The
	 * popup menu items are created last, because only the mouse listener and propertyChange use
	 * them.
	 */
	public PinOutPanel(IPluginMainPanel parent) {
		cur = this;

		setName("PinoutPanel");

		setBackground(STGraphicChart.WhiteBG.getColor());

		strMCUName = "";
		prettySize = new Dimension(100, 100);

		Font currentFont = getFont();
		font = new Font(currentFont.getFontName(), currentFont.getStyle(), currentFont.getSize());

		// Placeholder package, so that paint and mouse handlers have a non-null target before any
		// project is loaded.
		mcuPackage = new BGAPackage();

		parentPanel = parent;

		changePinSignalWndContainer = new SignalsListContainer();
		add(changePinSignalWndContainer);

		enterLabel = new InputLabel();
		add(enterLabel);
		// The signal list and label editor are children of this panel that are positioned by hand
		// in displayInputControl. They start hidden.
		hideInputControls();

		popup = new Popup(4000, STFonts.getFONT_XSMALL_REGULAR(),
				STGraphicChart.getDarkGreyBackgroundColor(),
				STGraphicChart.getWhiteFontColor(),
				STGraphicChart.getWhiteFontColor(),
				1);
		add(popup);
		popup.hidePopup();

		strPackName = noConfig;

		pinoutButtonsPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pinoutButtonsPane.setBackground(STGraphicChart.getWhiteBackgroundColor());
		initPinoutMenuButtons();
		//store the JPanel containing the  pinoutButtons into   a scroll contained 
		buttonsPane = new STScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		buttonsPane.setViewportView(pinoutButtonsPane);
		// Reserves space under the buttons equal to the horizontal scrollbar's width at this point
		// plus 2 pixels, so the scrollbar does not cover them.
		pinoutButtonsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, buttonsPane.getHorizontalScrollBar().getWidth()+2, 0));
		initMenuAndToolbar();

		PinOutMouseListener mouseListener = new PinOutMouseListener();
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);

		addMouseWheelListener(this);

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		moveCursor = toolkit.createCustomCursor(IconsList.CursorMove.getImage(), new Point(0, 0), "MoveCursor");
		copyCursor = toolkit.createCustomCursor(IconsList.CursorCopy.getImage(), new Point(0, 0), "CopyCursor");

		// Every model change reaches the panel through this registration and propertyChange.
		MxSystem.getMxSystem().addPropertyChangeListener(this);

		blinkTimer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				timerTick = true;
				repaint();
			}
		});

		setLabel = new JMenuItem("Enter User Label");
		setLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {			
				// Made visible before setPin because setPin ends with requestFocusInWindow, and
				// focus can only be requested on a showing component.
				enterLabel.setVisible(true);
				enterLabel.setPin(popupmenuPinName);
				repaint();
			}

		});

		pinningMenu = new JMenuItem("Signal Pinning");
		pinningMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only toggles the lock flag on the model pin. The redraw comes from
				// propertyChange, which refreshes the pinout on EventMcuLockPin.
				boolean lock = MxSystem.getMxMcu().getPin(popupmenuPinName).isLocked();
				MxSystem.getMxMcu().getPin(popupmenuPinName).setLocked(!lock);
			}
		});

		stackedMenu = new JMenuItem("Pin Stacking");
		stackedMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Pin pin = MxSystem.getMxMcu().getPin(popupmenuPinName);
				boolean stacked = pin.isStacked();
				pin.setStacked(!stacked);
			}
		});

		multiplePinsMenu = new JMenuItem("Standard Mode");
		multiplePinsMenu.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {	
				// This item is made visible only for compound pins in the right-click handler,
				// which is what makes the cast hold. The handler warns first, then flips the usage
				// mode, then resets the label.
				CompoundPin compoundPin = (CompoundPin)MxSystem.getMxMcu().getPin(popupmenuPinName);
				compoundPin.displayWarning(); 
				compoundPin.setUsageMode(!compoundPin.getUsageMode());
				compoundPin.resetLabel();
			}
		});


		// A plain item used when the MCU has one context, and two submenus used when it has
		// several. propertyChange and the right-click handler decide which of them is visible.
		contextReservationMenu = new JMenuItem("Pin reservation");		
		contextChoiceMenu = new JMenu("Pin reservation");
		contextChoiceMenu.setFont(STFonts.getFONT_SUBMENU());
		contextTZChoiceMenu = new JMenu("Pin Security assignment");
		contextTZChoiceMenu.setFont(STFonts.getFONT_SUBMENU());
		popupMenu = new JPopupMenu();
		popupMenu.add(setLabel);
		popupMenu.add(pinningMenu);
		popupMenu.add(stackedMenu);			
		popupMenu.add(contextChoiceMenu);
		popupMenu.add(contextTZChoiceMenu);
		popupMenu.add(contextReservationMenu);
		popupMenu.add(multiplePinsMenu);			

	}


	/**
	 * Must be called once the panel has a parent, because getParent() is dereferenced directly.
	 * From then on every resize of that parent calls fitInWindow.
	 */
	public void setParentComponentListener(){
		this.getParent().addComponentListener(new ViewPortlListener()	);

	}



	public AbstractPackage getPackage() {
		return mcuPackage;		
	}


	public static PinOutPanel getPinOutPanel() {
		return cur;
	}

	public static String getPinResetState() {
		return strPinDisable;
	}

	public int getCurAngle() {
		return cur_angle;
	}
	public void setCurAngle(int val) {
		cur_angle = val;
	}
	public Popup getPopup(){
		return popup;
	}

	/**
	 * Chooses the package drawer by searching the package name, so the order of the checks
	 * matters. "QFPN" and "QFN" are tested before "QFP" because "QFPN" also contains "QFP". If no
	 * substring matches, mcuPackage stays null. Integer.valueOf throws NumberFormatException when
	 * the extracted pin count is not numeric.
	 */
	public void loadPackage(String strMCU, String strPackage) {
		mcuPackage = null;
		cur_angle = 0;

		// Quad flat packages split the pin count evenly over four sides: 48 pins give 12 per side.
		// The final true argument marks pins drawn inside the outline. A power pad, when the MCU
		// reports one, selects PowerPadPackage.
		if (strPackage.lastIndexOf("QFPN") != -1 || strPackage.lastIndexOf("QFN") != -1) {
			String pinNb = AbstractPackage.getNumberOfPins(strPackage);
			int iPinNb = Integer.valueOf(pinNb);
			int xPins = iPinNb / 4;
			int yPins = iPinNb / 4;

			if (MxSystem.getMxMcu().hasAPowerPad()){
				mcuPackage = new PowerPadPackage();
			}else{
				mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();				
			}

			setPackage(strMCU, strPackage, xPins, yPins, true); 
			setWizzardMode(bWizzardMode);

		} else {
			if (strPackage.lastIndexOf("QFP") != -1) {
				String pinNb = AbstractPackage.getNumberOfPins(strPackage);
				int iPinNb = Integer.valueOf(pinNb);
				int xPins = iPinNb / 4;
				int yPins = iPinNb / 4;

				mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();

				setPackage(strMCU, strPackage, xPins, yPins, false);
				setWizzardMode(bWizzardMode);
			} else {
				// Two-row packages have no pins on the x sides. For example, 20 pins give xPins 0
				// and yPins 10.
				if (strPackage.lastIndexOf("SO") != -1) {
					String pinNb = AbstractPackage.getNumberOfPins(strPackage);
					int iPinNb = Integer.valueOf(pinNb);
					int xPins = 0;
					int yPins = iPinNb / 2;

					mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();

					setPackage(strMCU, strPackage, xPins, yPins, false);
					setWizzardMode(bWizzardMode);
				} else {
					if (strPackage.lastIndexOf("BGA") != -1 || strPackage.lastIndexOf("CSP") != -1) {	
						Mcu mcu = MxSystem.getMxMcu();
						List<Pin> pins = mcu.getPins();
						boolean isMPPackage = false;
						// A ball position that starts with a digit marks a multi-pitch ball grid.
						// The first such pin ends the scan.
						for(Pin pin: pins) {
							String pinPos = pin.getPosition();
							if(Character.isDigit(pinPos.charAt(0))) {
								isMPPackage = true;	
								break;
							}
						}						
						String pinNb = AbstractPackage.getNumberOfPins(strPackage);
						int iPinNb = Integer.valueOf(pinNb);
						// Grid packages are treated as square. 100 balls give a 10 by 10 grid, and
						// a non-square count truncates, so 120 gives 10 by 10.
						int xPins = (int) Math.sqrt(iPinNb);
						int yPins = xPins;
						if(isMPPackage) {
							mcuPackage = new MultiPitchBGAPackage();
						} else {							
							mcuPackage = new BGAPackage();
						}
						setPackage(strMCU, strPackage, xPins, yPins, false);
						setWizzardMode(bWizzardMode);
						// Applies a bottom view saved in the project, once setPackage has built
						// the new package.
						if (isFlipLoadedFromIOC) {
							if (BGAViewReadFromIoc.equals("Bottom"))
								((BGAPackage) mcuPackage).flip(true);
						}
					} else {
						if (strPackage.lastIndexOf("LGA") != -1) {
							String pinNb = AbstractPackage.getNumberOfPins(strPackage);
							int iPinNb = Integer.valueOf(pinNb);
							int xPins = (int) Math.sqrt(iPinNb);
							int yPins = xPins;

							mcuPackage = new LGAPackage();

							setPackage(strMCU, strPackage, xPins, yPins, false);
							setWizzardMode(bWizzardMode);

							//check previous loaded bottom flip view, and load it again if necessnary
							if (isFlipLoadedFromIOC) {
								if (BGAViewReadFromIoc.equals("Bottom"))
									((LGAPackage) mcuPackage).flip(true);
							}
						}
					}
				}
			}


		}

		//set Rotation Angle has been read from IOC
		if (isRotateLoadedFromIOC) {
			// A saved angle overrides the 0 set at the top of this method.
			cur_angle = angleReadFromIoc;
			mcuPackage.setRotationAngle(cur_angle);
		}
	}


	public int getNumberOfPins() {
		return MxSystem.getMxMcu().getPinNumber();
	}

	public double getDrawZoom() {
		return drawZoom;
	}

	/**
	 * Also stored so that later loadPackage calls pass the same mode to each new package.
	 */
	public void setWizzardMode(boolean bSet) {
		bWizzardMode = bSet;

		mcuPackage.setColored(bSet);
		repaint();
	}

	/**
	 * Passing noConfig as both names makes setPackage reset the zoom to 1 and return before init.
	 * The current package object is kept, but paintComponent no longer draws it.
	 */
	public void unloadPackage() {
		setPackage(noConfig, noConfig, 0, 0, false);
		repaint();
	}

	public void addToMenuBar(JMenu clMenu) {
		clMenu.add(m_clZoomInMenu);
		clMenu.add(m_clNoZoomMenu);
		clMenu.add(m_clZoomOutMenu);
		clMenu.addSeparator();
		clMenu.add(m_clRotateCWMenu);
		clMenu.add(m_clRotateCCWMenu);
		clMenu.addSeparator();
		clMenu.add(m_clFlipHorizonMenu);   
		clMenu.add(m_clFlipVerticalMenu);        
	}

	public List<JMenuItem> getMenuItems() {
		List<JMenuItem> retList = new ArrayList<JMenuItem>();
		retList.add(showUserLabelMenuItem);
		retList.add(swapPins1stLevelMenu);
		return retList;
	}


	public void addToToolBar(List<JToolBar> listToolBar) {
		JToolBar signalToolBar = new JToolBar();
		signalToolBar.add(showUserLabelCBox);

		listToolBar.add(signalToolBar);


		JToolBar zoomToolBar = new JToolBar();
		zoomToolBar.add(m_clZoomInButton);
		zoomToolBar.add(m_clNoZoomButton);
		zoomToolBar.add(m_clZoomOutButton);

		listToolBar.add(zoomToolBar);

		JToolBar rotateToolBar = new JToolBar();
		rotateToolBar.add(m_clRotateCCWButton);
		rotateToolBar.add(m_clRotateCWButton);

		listToolBar.add(rotateToolBar);

		JToolBar flipToolBar = new JToolBar();
		flipToolBar.add(m_clFlipHorizonButton); 
		flipToolBar.add(m_clFlipVerticalButton);

		listToolBar.add(flipToolBar);

	}

	/**
	 * Temporarily switches to zoom 1 and lays the package out for an image 100 units larger than
	 * prettySize in each direction (800 by 600 gives 900 by 700). It then restores the zoom and
	 * the virtual-canvas layout. If the panel is not visible, paintComponent returns early and the
	 * image stays plain white.
	 */
	public RenderedImage getPinoutImage() {
		double currZoom = drawZoom;
		drawZoom = 1.0;

		outputImgWidth = prettySize.width+100;
		outputImgHeight = prettySize.height+100;

		mcuPackage.computeCoordinates(outputImgWidth, outputImgHeight);

		BufferedImage bufferedImage = new BufferedImage(outputImgWidth, outputImgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bufferedImage.createGraphics();

		g2d.setBackground(STGraphicChart.WhiteBG.getColor());
		g2d.fillRect(0, 0, outputImgWidth, outputImgHeight);

		paintOnScreen = false;
		paintComponent(g2d);
		paintOnScreen = true;
		g2d.dispose();

		drawZoom = currZoom;
		mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
		return bufferedImage;
	}

	/**
	 * Equivalent to virtualSize times drawZoom: width plus width times (zoom minus 1).
	 */
	public Dimension getPreferredSize() {
		return new Dimension((int) (virtualSize.width + (virtualSize.width * (drawZoom - 1f))),
				(int) (virtualSize.height + (virtualSize.height * (drawZoom - 1f))));
	}

	/**
	 * Each step adds 0.1 and rounds to one decimal, so 0.7 plus 0.1 (0.7999999999999999 in double)
	 * becomes 0.8. The view is then centred on the canvas centre. Zoom-in has no upper limit.
	 */
	public void zoomIn() {
		if (strPackName.compareTo(noConfig) == 0) {
			return;
		}
		if (isVisible()) {
			popup.hidePopup();
			hideInputControls();
			drawZoom += 0.1;
			drawZoom = round(drawZoom, 1);
			Dimension pref = getPreferredSize();
			Dimension extent = getParentViewport().getExtentSize();
			getParentViewport().setViewPosition(new Point((pref.width - extent.width) / 2, (pref.height - extent.height) / 2));
			revalidate();
			repaint();
			needBestFit = false;// disable the fitToWindow			

		}
	}

	/**
	 * Steps down by 0.1 with a floor of 0.1. A step is undone when the new preferred size would no
	 * longer exceed the viewport in both directions. For example, a 1000 by 800 viewport rejects
	 * zoom 0.1, because the width 1000 is not larger than 1000. Popups are hidden even when the
	 * step is undone.
	 */
	public void zoomOut() {
		if (strPackName.compareTo(noConfig) == 0) {

			return;
		}
		if (isVisible()) {

			if (drawZoom  > MIN_ZOOM) {

				double oldZoom = drawZoom;
				drawZoom -= 0.1;
				drawZoom = Math.max(0.1, drawZoom);
				drawZoom = round(drawZoom, 1);
				Dimension pref = getPreferredSize();
				Dimension extent = getParentViewport().getExtentSize();

				popup.hidePopup();
				hideInputControls();

				// check if not too Zoom Out
				if ((extent.width < pref.width) && (extent.height < pref.height)) {
					getParentViewport().setViewPosition(new Point((pref.width - extent.width) / 2, (pref.height - extent.height) / 2));
					revalidate();
					repaint();
					needBestFit = false;// disable the fitToWindow
				} else {
					drawZoom = oldZoom;
				}
			}
		}
	}

	/**
	 * Picks the largest zoom, truncated to one decimal, at which the package fits the viewport,
	 * and only while needBestFit is set. Rounding to three places before the floor keeps a product
	 * such as 3.9999999 from flooring to 3. Example: extent 900 by 700 and prettySize 2000 by 1500
	 * give min(0.4667, 0.45) = 0.45, then 4.5, floor 4, so zoom 0.4.
	 */
	public void fitInWindow() {
		if(strPackName.compareTo(noConfig) == 0) {
			drawZoom = 1;
			return;
		}
		if(!needBestFit) return;
		popup.hidePopup();
		hideInputControls();
		double oldZoom = drawZoom;
		JViewport viewport = getParentViewport();
		Dimension extent;
		try {
			extent = viewport.getExtentSize();
		} catch (Exception e) {
			// A missing viewport makes getExtentSize throw a NullPointerException, which ends the
			// method here with the zoom unchanged.
			return;
		}
		//Exceptional condition of the viewport is not full.
		if(extent.height == 0 && extent.width == 0 ){
			//postpone the calling so that ordering between fitInWindow and constructor can be changed
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					//call again when the viewport is OK
					try {
						fitInWindow();	
					} catch (Exception  e) {
						// nothing to do, no exception may escape SwingUtilities.invokeLater()
					}

				}
			});
			// The queued runnable repeats the whole method later, and queues itself again while
			// the extent is still zero.
			return;
		}

		double computedZoom = Math.min(extent.height / (double) (prettySize.height), extent.width / (double) (prettySize.width));
		computedZoom = round(computedZoom * 10, 3);
		computedZoom = Math.floor(computedZoom) / 10;
		drawZoom = Math.max(computedZoom, MIN_ZOOM);
		Dimension pref = getPreferredSize();

		// The zoom is only kept if the canvas still overflows the viewport in both directions.
		// Otherwise the previous zoom is restored and the view is only recentred. prettyZoom
		// records the accepted value.
		if ((extent.width < pref.width) && (extent.height < pref.height)) {
			log.debug("fitInWindow Computed Zoom: " + computedZoom);
			prettyZoom = computedZoom;
			centerDisplay();
		} else {
			drawZoom = oldZoom;
			centerDisplay();
		}
	}

	/**
	 * Only unit scrolling zooms. Rolling towards the user (negative rotation) zooms in by 0.1 per
	 * notch. The view position shifts by half of the size change to hold its centre: growing from
	 * 10000 to 11000 moves x by 500. A step that stops the canvas overflowing the viewport in both
	 * directions is undone.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			if (strPackName.compareTo(noConfig) == 0) {

				return;
			}
			popup.hidePopup();
			hideInputControls();
			double oldZoom = drawZoom;
			Point oldPos = getParentViewport().getViewPosition();
			Dimension oldPref = getPreferredSize();
			drawZoom -= 0.1 * e.getWheelRotation();
			drawZoom = Math.max(0.1, drawZoom);
			drawZoom = round(drawZoom, 1);

			if (drawZoom >= MIN_ZOOM) {
				Dimension pref = getPreferredSize();
				Dimension extent = getParentViewport().getExtentSize();

				if ((extent.width < pref.width) && (extent.height < pref.height)) {
					revalidate();
					repaint();
					getParentViewport().setViewPosition(
							new Point(oldPos.x + (pref.width - oldPref.width) / 2, oldPos.y + (pref.height - oldPref.height) / 2));
					needBestFit = false;// disable the fitToWindow
				} else {
					drawZoom = oldZoom;
				}
			} else {
				drawZoom = MIN_ZOOM;
			}
			log.debug("Zoom: " + drawZoom);
		}
	}

	/**
	 * Recentres each time visibility changes, so the package is in view when the panel is shown
	 * again.
	 */
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		centerDisplay();
	}

	/**
	 * Only events whose source is an Mcu or the MxSystem are handled. The enabling of the
	 * user-label checkbox at the end runs for every event. Several event names can match more than
	 * one block, and the blocks run in the order written.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		log.debug("Start propertyChange PinoutPanel : "+ evt.getPropertyName());

		if (evt.getSource() instanceof Mcu || evt.getSource() instanceof MxSystem ) {
			if (evt.getPropertyName().equals("EventMxSystemStartNewProject") 
					|| evt.getPropertyName().equals("EventMxSystemStartLoadProject")) {							
				// The wait cursor must be set before duringLoad becomes true, because the
				// setCursor override ignores calls during a load.
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				duringLoad = true;
				//resetFlags if a new project
				resetFlags();
			}			

			if (evt.getPropertyName().equals("EventMxSystemLoadProjectFail")) {							
				duringLoad = false;
			}			

			// The full rebuild order for a new project is: context menus, unload, label
			// preference, variant menus, loadPackage, refresh, forced best fit, enabling the
			// controls, and restoring the cursor. duringLoad is cleared before the default cursor
			// is set, so that call is not ignored.
			if (evt.getPropertyName().equals("EventMxSystemChangeProject")){
				//build upon the correct project
				contextTZChoiceMenu.removeAll();
				contextTZChoiceMenu.setVisible(false);
				contextChoiceMenu.removeAll();
				contextChoiceMenu.setVisible(false);
				contextReservationMenu.removeAll(); 
				contextReservationMenu.setVisible(false);


				contextChoiceMenuMap = new HashMap<String, JRadioButtonMenuItem>();
				contextTZChoiceMenuMap = new HashMap<String, JRadioButtonMenuItem>();
				//in case of virtual multi-context in mcu
				if(MxSystem.getMxMcu().getContexts().size() > 1){
					// With several contexts, the submenu offers "Free" plus one radio item for
					// each context in the GroupShortNameRT group. Each item's component name is
					// the context name, and the listener uses that name to look the context up
					// again when the item fires.
					contextChoiceMenu.setVisible(true);
					ButtonGroup groupContext = new ButtonGroup();
					ButtonGroup groupTZContext = new ButtonGroup();
					JRadioButtonMenuItem rdFree = new JRadioButtonMenuItem("Free");								
					rdFree.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e){
							// "Free" clears the assignment, then passes true for this pin to the
							// TZ service when the MCU has one.
							Pin pinCtxt = MxSystem.getMxMcu().getPin(popupmenuPinName);
							pinCtxt.setAssignedContext(null);
							TZService tzService = MxSystem.getMxMcu().getTZService();
							if (tzService != null)
								tzService.addSecureResource(pinCtxt.getName(), true);
						}
					});
					groupContext.add(rdFree);										
					contextChoiceMenu.add(rdFree);
					contextChoiceMenuMap.put("Free", rdFree);
					for(Context lContext: MxSystem.getMxMcu().getContexts()){
						if(lContext.getGroupShortName().equals(ContextKeyEnum.GroupShortNameRT.key())){
							JRadioButtonMenuItem radioCtxt = new JRadioButtonMenuItem(lContext.getLongName());
							radioCtxt.setName(lContext.getName());
							groupContext.add(radioCtxt);
							contextChoiceMenu.add(radioCtxt);
							contextChoiceMenuMap.put(lContext.getName(), radioCtxt);
							radioCtxt.addActionListener(new ActionListener(){
								@Override
								public void actionPerformed(ActionEvent e){
									String ctxtName = ((JRadioButtonMenuItem)e.getSource()).getName();
									Context lContext = MxSystem.getMxMcu().getContext(ctxtName);
									Pin pinCtxt = MxSystem.getMxMcu().getPin(popupmenuPinName);
									pinCtxt.setAssignedContext(lContext);
									// if context is secure, allow the PIN to be secure allocator
									TZService tzService = MxSystem.getMxMcu().getTZService();
									if (tzService != null)
										tzService.addSecureResource(pinCtxt.getName(), lContext.isSecure());

								}								
							});
							//in case of SO, we don't allow TZ management...
							if (lContext.isTZAvailable()) {
								// Contexts that report TZ availability also get an item under the
								// security submenu. That item only sets the assigned context and
								// does not call the TZ service.
								JRadioButtonMenuItem radioTZCtxt = new JRadioButtonMenuItem(lContext.getLongName());
								radioTZCtxt.setName(lContext.getName());
								contextTZChoiceMenu.add(radioTZCtxt);
								groupTZContext.add(radioTZCtxt);
								contextTZChoiceMenuMap.put(lContext.getName(), radioTZCtxt);
								radioTZCtxt.addActionListener(new ActionListener(){
									@Override
									public void actionPerformed(ActionEvent e){
										String ctxtName = ((JRadioButtonMenuItem)e.getSource()).getName();
										Context lContext = MxSystem.getMxMcu().getContext(ctxtName);
										Pin pinCtxt = MxSystem.getMxMcu().getPin(popupmenuPinName);
										pinCtxt.setAssignedContext(lContext);
									}

								});								
							}
						}

					}

				}else{
					contextReservationMenu.setVisible(true);
					// The single-context listener toggles the pin between context 0 and none. It
					// reads the contexts only when clicked, which is why one listener added once
					// stays correct across projects.
					if (contextReservationMenuListener == null) {
						contextReservationMenuListener = new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e){
								// action performed to reserve the pin
								Context lContext = MxSystem.getMxMcu().getContexts().get(0);
								Pin pinCtxt = MxSystem.getMxMcu().getPin(popupmenuPinName);
								if (pinCtxt.getAssignedContext() == null)
									pinCtxt.setAssignedContext(lContext);
								else
									pinCtxt.setAssignedContext(null);
							}
						};
						contextReservationMenu.addActionListener(contextReservationMenuListener);
					}
				}
				unloadPackage();

				// Uses the same key as setPrefKey, with "true" as the default, and pushes the
				// value to the package and to both controls.
				boolean isLabelUsed = Boolean.valueOf(
						ToolPreferences.getPreferencesAccessor().
						readString( mainKey + "." + DISPLAY_LABEL_KEY, "true"));
				setDisplayLabel(isLabelUsed);
				showUserLabelCBox.setSelected(isLabelUsed);
				showUserLabelMenuItem.setSelected(isLabelUsed);
				

				listVariants.clear();
				listVariants.addAll(MxSystem.getMxMcu().getVariants());

				listOfPinSwapMenu.clear();
				swapPins1stLevelMenu.removeAll();
				swapPins1stLevelMenu.setVisible(false);
				// One checkbox per MCU variant, named by the mode's internal name so that
				// ShowSignalSwapActionListener can pass it on. The swap menu becomes visible only
				// when at least one variant exists.
				for(Mode m: listVariants) {
					JCheckBoxMenuItem pinSwapMenu = new JCheckBoxMenuItem(m.getName());
					pinSwapMenu.setVisible(true);
					pinSwapMenu.setName(m.getInternalName());			
					pinSwapMenu.setSelected(m.isSet());
					pinSwapMenu.addActionListener(new ShowSignalSwapActionListener());
					listOfPinSwapMenu.add(pinSwapMenu);
					swapPins1stLevelMenu.setVisible(true);
					swapPins1stLevelMenu.add(pinSwapMenu);
				}	
				// loadPackage needs the new project's MCU, and refreshPinout and fitInWindow need
				// the loaded package, hence this order. needBestFit is forced true because an
				// earlier manual zoom would otherwise make fitInWindow return at once.
				loadPackage(MxSystem.getMxMcu().getName(), MxSystem.getMxMcu().getPackage());
				refreshPinout();
				needBestFit = true;
				fitInWindow();
				updateMenuAndToolBar(true);
				duringLoad = false;
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				searchPane.init();
				searchPane.updateComboBox();
				//force update once at the end of reading the project
				MxSystem.getMxMcu().updateAllCompoundsMode();

			}


			// Events that change signals, labels or tags also refresh the search combo's contents.
			if (evt.getPropertyName().equals("EventMcuDisableAllPeripherals")||
					evt.getPropertyName().equals("EventMcuChangeMode") ||
					evt.getPropertyName().equals("EventMcuChangePin") ||
					evt.getPropertyName().equals("EventMxSystemImportProject") ||
					evt.getPropertyName().equals("EventMcuSetPinTag") ||
					evt.getPropertyName().equals("EventMcuSetPinLabel")  ||
					evt.getPropertyName().equals("EventMcuRestorePinOut")){
				searchPane.updateComboBox();
			}
			if (evt.getPropertyName().equals("EventMcuDisableAllPeripherals")||
					evt.getPropertyName().equals("EventMcuContextChange") ||
					evt.getPropertyName().equals("EventMcuChangeMode") ||
					evt.getPropertyName().equals("EventMcuRestorePinOut") ||
					evt.getPropertyName().equals("EventMcuChangePin") ||
					evt.getPropertyName().equals("EventMcuLockPin") ||
					evt.getPropertyName().equals("EventMcuStackPin") ||
					evt.getPropertyName().equals("EventMcuChangeKeepUser") ||
					evt.getPropertyName().equals("EventMxSystemImportProject")){
				refreshPinout();
				// After a redraw, each swap checkbox is reset from its Mode's current state, using
				// the index pairing with listVariants.
				for (JCheckBoxMenuItem menu : listOfPinSwapMenu) {							
					Mode m = listVariants.get(listOfPinSwapMenu.indexOf(menu));
					menu.setSelected(m.isSet());

				}
			}

			if (evt.getPropertyName().equals("EventMcuVariantChanged"))
			{
				// A variant change can alter the outer pin set, so the pins are reassigned and the
				// coordinates and prettySize are recomputed before the redraw.
				mcuPackage.setPinOut(MxSystem.getMxMcu().getOuterPins());
				prettySize = mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
				refreshPinout();

			}
			if (evt.getPropertyName().equals("EventMxSystemCloseProject")) {

				unloadPackage();
				updateMenuAndToolBar(false);
			}
		}

		// Label display is only offered once at least one pin is mapped.
		showUserLabelCBox.setEnabled(!MxSystem.getMxMcu().getMappedPins().isEmpty());

		log.debug("End propertyChange PinoutPanel : "+ evt.getPropertyName());
	}

	/**
	 * Clearing the lists matters because setListPanel appends to whatever is already there. The
	 * next open therefore starts from an empty container.
	 */
	private void hideInputControls() {

		changePinSignalWndContainer.setVisible(false);
		enterLabel.setVisible(false);
		changePinSignalWndContainer.clearListPanel();

	}  

	/**
	 * Buttons and the menu items built in initMenuAndToolbar share the same listener objects, so
	 * both paths run identical zoom, rotate and flip code.
	 */
	private void initPinoutButtons() {
		m_clZoomInButton = new JButton(m_clZoomInIcon);
		m_clZoomInButton.setToolTipText(ToolTips_ZoomInCte);
		m_clZoomInButton.addActionListener(clZoomInListener);

		m_clNoZoomButton = new JButton(m_clNoZoomIcon);
		m_clNoZoomButton.setToolTipText(ToolTips_NoZoomCte);
		m_clNoZoomButton.addActionListener(clNoZoomListener);

		m_clZoomOutButton = new JButton(m_clZoomOutIcon);
		m_clZoomOutButton.setToolTipText(ToolTips_ZoomOutCte);
		m_clZoomOutButton.addActionListener(clZoomOutListener);

		m_clRotateCWButton = new JButton(m_clRotateCWIcon);
		m_clRotateCWButton.setToolTipText(ToolTips_RotateCWCte);
		m_clRotateCWButton.addActionListener(clRotateClockWiseListener);
		m_clRotateCWButton.setName("Rotate90CW");

		m_clRotateCCWButton = new JButton(m_clRotateCCWIcon);
		m_clRotateCCWButton.setToolTipText(ToolTips_RotateCCWCte);
		m_clRotateCCWButton.addActionListener(clRotateCounterClockWiseListener);
		m_clRotateCCWButton.setName("Rotate90CCW");

		m_clFlipHorizonButton = new JButton(m_clFlipHorizonIcon);
		m_clFlipHorizonButton.setToolTipText(ToolTips_FlipHorizonCte);
		m_clFlipHorizonButton.addActionListener(clFlipHorizonListener);
		m_clFlipHorizonButton.setName("Flip Horizontal");
		
		m_clFlipVerticalButton = new JButton(m_clFlipVerticalIcon);
		m_clFlipVerticalButton.setToolTipText(ToolTips_FlipVerticalCte);
		m_clFlipVerticalButton.addActionListener(clFlipVerticalListener);
		m_clFlipVerticalButton.setName("Flip Vertical");
		
	}

	private void initPinoutMenuButtons() {
		initPinoutButtons();

		pinoutButtonsPane.add(m_clZoomInButton);
		pinoutButtonsPane.add(m_clNoZoomButton);
		pinoutButtonsPane.add(m_clZoomOutButton);
		pinoutButtonsPane.add(m_clRotateCWButton);
		pinoutButtonsPane.add(m_clRotateCCWButton);
		pinoutButtonsPane.add(m_clFlipHorizonButton);
		pinoutButtonsPane.add(m_clFlipVerticalButton);
		// The search field sits in the same button strip, after the seven buttons. propertyChange
		// calls it on each project change.
		searchPane = new FindPanel(this);
		this.setBackground(STGraphicChart.getWhiteBackgroundColor());
		pinoutButtonsPane.add(searchPane);
	}

	public STScrollPane  getButtonsPane() { 
		return buttonsPane;
	}

	private void initMenuAndToolbar() {
		// Intialize menu item and actionListener
		m_clFlipHorizonMenu = new JMenuItem(Menu_FlipHorizonCte, m_clFlipHorizonIcon);
		// The keyboard shortcuts are Alt+H and Alt+V to flip, Ctrl+F and Ctrl+B to rotate, and
		// Alt+I, Alt+B and Alt+O to zoom in, fit and zoom out.
		m_clFlipHorizonMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK));
		m_clFlipHorizonMenu.setToolTipText(ToolTips_FlipHorizonCte);
		m_clFlipHorizonMenu.addActionListener(clFlipHorizonListener);       
		
		m_clFlipVerticalMenu = new JMenuItem(Menu_FlipVerticalCte, m_clFlipVerticalIcon);
		m_clFlipVerticalMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK));
		m_clFlipVerticalMenu.setToolTipText(ToolTips_FlipVerticalCte);
		m_clFlipVerticalMenu.addActionListener(clFlipVerticalListener);       

		m_clRotateCWMenu = new JMenuItem(Menu_RotateCWCte, m_clRotateCWIcon);
		m_clRotateCWMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		m_clRotateCWMenu.setToolTipText(ToolTips_RotateCWCte);
		m_clRotateCWMenu.addActionListener(clRotateClockWiseListener);

		m_clRotateCCWMenu = new JMenuItem(Menu_RotateCCWCte, m_clRotateCCWIcon);
		m_clRotateCCWMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
		m_clRotateCCWMenu.setToolTipText(ToolTips_RotateCCWCte);
		m_clRotateCCWMenu.addActionListener(clRotateCounterClockWiseListener);

		m_clZoomInMenu = new JMenuItem(Menu_ZoomInCte, m_clZoomInIcon);
		m_clZoomInMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK));
		m_clZoomInMenu.setToolTipText(ToolTips_ZoomInCte);
		m_clZoomInMenu.addActionListener(clZoomInListener);

		m_clNoZoomMenu = new JMenuItem(Menu_NoZoomCte, m_clNoZoomIcon);
		m_clNoZoomMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK));
		m_clNoZoomMenu.setToolTipText(ToolTips_NoZoomCte);
		m_clNoZoomMenu.addActionListener(clNoZoomListener);

		m_clZoomOutMenu = new JMenuItem(Menu_ZoomOutCte, m_clZoomOutIcon);
		m_clZoomOutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK));
		m_clZoomOutMenu.setToolTipText(ToolTips_ZoomOutCte);
		m_clZoomOutMenu.addActionListener(clZoomOutListener);
		
		// The toolbar checkbox and the menu checkbox each get their own
		// ShowUserLabelActionListener, which keeps both selected states and the stored preference
		// in step.
		showUserLabelCBox = new JCheckBox("Show User Label ");
		showUserLabelCBox.setToolTipText("Show User Label instead of Signal");
		boolean state = Boolean.valueOf(
				ToolPreferences.getPreferencesAccessor().
				readString( mainKey + "." + DISPLAY_LABEL_KEY, "true"));
		showUserLabelCBox.setSelected(state);
		showUserLabelCBox.addActionListener(new ShowUserLabelActionListener());		

		showUserLabelMenuItem = new JCheckBoxMenuItem("Show User Label ");
		showUserLabelMenuItem.setToolTipText("Show User Label instead of Signal");
		showUserLabelMenuItem.setSelected(state);
		showUserLabelMenuItem.addActionListener(new ShowUserLabelActionListener());	
		swapPins1stLevelMenu = new JMenu("Swap pins");
	}

	private void updateMenuAndToolBar(boolean bEnable) {
		m_clZoomInMenu.setEnabled(bEnable);
		m_clZoomInButton.setEnabled(bEnable);
		m_clNoZoomMenu.setEnabled(bEnable);
		m_clNoZoomButton.setEnabled(bEnable);
		m_clZoomOutMenu.setEnabled(bEnable);
		m_clZoomOutButton.setEnabled(bEnable);
		m_clRotateCWMenu.setEnabled(bEnable);
		m_clRotateCCWMenu.setEnabled(bEnable);
		m_clRotateCWButton.setEnabled(bEnable);
		m_clRotateCCWButton.setEnabled(bEnable);
		// The flip controls are first disabled in every case, and then enabled only when enabling
		// and the package is a BGAPackage or a subclass of it, which flipListenerAction's cast
		// requires.
		m_clFlipHorizonMenu.setEnabled(false);
		m_clFlipVerticalMenu.setEnabled(false);
		m_clFlipHorizonButton.setEnabled(false);
		m_clFlipVerticalButton.setEnabled(false);
		if (bEnable) {
			if (mcuPackage != null && mcuPackage instanceof BGAPackage) {
				m_clFlipHorizonMenu.setEnabled(true);
				m_clFlipVerticalMenu.setEnabled(true);
				m_clFlipHorizonButton.setEnabled(true); 
				m_clFlipVerticalButton.setEnabled(true);
			}
		}
	}

	private void updatePinoutButtonsBar(boolean bEnable) {
		m_clZoomInButton.setEnabled(bEnable);
		m_clNoZoomButton.setEnabled(bEnable);
		m_clZoomOutButton.setEnabled(bEnable);
		m_clRotateCWButton.setEnabled(bEnable);
		m_clRotateCCWButton.setEnabled(bEnable);
		m_clFlipHorizonButton.setEnabled(false);
		m_clFlipVerticalButton.setEnabled(false);
		if (bEnable) {
			if (mcuPackage != null && mcuPackage instanceof BGAPackage) {
				m_clFlipHorizonButton.setEnabled(true); 
				m_clFlipVerticalButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Order in this method: consume any blink tick, scale by drawZoom, draw, restore the
		// transform, position the input controls in unscaled panel coordinates, then rearm the
		// blink timer.
		super.paintComponent(g);

		if (!isVisible())
			return;

		// A tick from the timer stops it and advances the package's blink phase once. The timer is
		// restarted at the end of this paint if blinking is still on.
		if (timerTick) {
			blinkTimer.stop();
			timerTick = false;
			mcuPackage.timerTick();
		}

		Graphics2D g2d = (Graphics2D) g;

		g2d.setFont(font);
		if (fontMetrics == null) {
			fontMetrics = g2d.getFontMetrics();
		}

		AffineTransform aTOld = g2d.getTransform();
		g2d.scale(drawZoom, drawZoom);

		// The package receives the same zoom used for drawing, so that its later mouse-to-drawing
		// conversions match what is on screen.
		mcuPackage.setScaleFactor(drawZoom);
		if (strPackName.compareTo(noConfig) != 0) {
			if (paintOnScreen) {
				mcuPackage.draw(g2d, virtualSize.width, virtualSize.height);
			} else {
				mcuPackage.draw(g2d, outputImgWidth, outputImgHeight);
			}
		}

		g2d.setTransform(aTOld);
		if (changePinSignalWndContainer.isVisible())
			displayInputControl(changePinSignalWndContainer);
		if (enterLabel.isVisible())
			displayInputControl(enterLabel);

		if (blinking)
			blinkTimer.start();

	}

	private void displayInputControl(JPanel panel) {
		Rectangle pinoutRect = getBounds();
		// The click x is moved left by the control's width when the control would pass the panel's
		// right edge, and the moved value stays in xMouseRelease. Example: panel width 1000,
		// control width 200, click at 950 gives 750.
		if (xMouseRelease + panel.getWidth() > pinoutRect.width) {
			xMouseRelease -= (panel.getWidth());
		}
		JViewport viewport = getParentViewport();
		Dimension vportSize = viewport.getExtentSize();
		Point posView = viewport.getViewPosition();
		int posX = xMouseRelease;
		int posY = yMouseRelease;
		// Opens upward or leftward when the control would pass the bottom or right edge of the
		// visible part of the viewport. Because this runs on every paint, the placement follows
		// scrolling.
		if (yMouseRelease + panel.getHeight() > posView.y + vportSize.height) {
			posY = yMouseRelease - panel.getHeight();

		}

		if (xMouseRelease + panel.getWidth() > (posView.x + vportSize.width)) {
			posX = xMouseRelease - panel.getWidth();

		}
		Rectangle siglistRect = panel.getBounds();
		siglistRect.setLocation(posX, posY);

		panel.setBounds(siglistRect);

		if (panel instanceof SignalsListContainer) {
			for (SignalsList IndividualSigList : ((SignalsListContainer) panel).listePanel) {
				IndividualSigList.adjustSize();
			}
		}

		panel.repaint();

	}

	/**
	 * Any model refresh closes the signal list, the label editor and the tooltip popup before
	 * redrawing.
	 */
	private void refreshPinout() {
		hideInputControls();
		popup.hidePopup();
		repaint();
	}

	private Dimension getPrettySize() {
		return new Dimension((int) (prettySize.width + (prettySize.width * (drawZoom - 1f))),
				(int) (prettySize.height + (prettySize.height * (drawZoom - 1f))));
	}

	private Dimension getMcuCoreSize() {

		Dimension dimCore = mcuPackage.getMcuCoreSize();

		return new Dimension((int)(dimCore.width + (dimCore.width * (drawZoom - 1f))),
				(int)(dimCore.height + (dimCore.height * (drawZoom - 1f))));
	}

	/**
	 * Returns null when the direct parent is not a JViewport. Callers that use the result without
	 * a check rely on the panel being placed directly in a scroll pane.
	 */
	public JViewport getParentViewport() {
		JComponent parent;
		JViewport viewport = null;

		parent = (JComponent) getParent();

		if (parent instanceof JViewport) {
			viewport = (JViewport) parent;
		}

		return viewport;
	}

	/**
	 * Centres the canvas in the viewport, then offsets y by half the difference between the
	 * package's height and width at the current zoom. Example: pref 10000 by 10000, extent 1000 by
	 * 800 and package 600 by 400 give x 4500 and y (10000 - 800 - 200) / 2 = 4500. Always returns
	 * true.
	 */
	private boolean centerDisplay() {
		JViewport viewport = getParentViewport();

		if (viewport != null) {
			Dimension pref = getPreferredSize();
			Dimension extent = viewport.getExtentSize();

			Dimension pkg = getPrettySize();
			if (pkg.height > pkg.width)
				viewport.setViewPosition(
						new Point((pref.width - extent.width) / 2, (pref.height - extent.height + (pkg.height - pkg.width)) / 2));
			else {
				viewport.setViewPosition(
						new Point((pref.width - extent.width) / 2, (pref.height - extent.height - (pkg.width - pkg.height)) / 2));
			}

			repaint();
			revalidate();
		}

		return true;
	}

	private double round(double d, int decimalPlace) {
		// Goes through Double.toString so the decimal text is rounded. With ROUND_HALF_DOWN, an
		// exact half rounds toward zero: 0.25 at one place gives 0.2, and 0.26 gives 0.3.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_DOWN);
		return bd.doubleValue();
	}

	private void setPackage(String McuName, String packageName, int iNbPinOnX, int iNbPinOnY, boolean bPinInside) {
		log.info("setPackage("+McuName+","+packageName+")");
		hideInputControls();

		strMCUName = McuName;
		strPackName = packageName;

		// Both names equal to the sentinel means unloading: the zoom returns to 1 and the package
		// is neither initialised nor laid out.
		if ((McuName.compareTo(noConfig) == 0) && ((packageName.compareTo(noConfig) == 0))) {
			drawZoom = 1f;
			return;
		}

		mcuPackage.init(McuName, packageName, iNbPinOnX, iNbPinOnY, bPinInside);

		// Graphics setup, pin assignment and layout need the parent's colour manager, so without a
		// parent prettySize keeps its previous value.
		if (parentPanel != null) {
			FontMetrics fm = this.getFontMetrics(font);
			mcuPackage.initGraphics(fm, parentPanel.getColorsManager());
			mcuPackage.setPinOut(MxSystem.getMxMcu().getOuterPins());
			prettySize = mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
		}
	}

	public void setCursor(Cursor cursor) {
		if(!duringLoad)
			super.setCursor(cursor);
	}

	public void setDisplayLabel(boolean displayLabelState){
		if (mcuPackage != null){
			mcuPackage.setDisplayLabel(displayLabelState);
		}
	}

	public void setPrefKey(String viewName){
		this.mainKey = viewName;
		showUserLabelCBox.setSelected(Boolean.valueOf(ToolPreferences.getPreferencesAccessor().readString(mainKey + "." + DISPLAY_LABEL_KEY, "true")));
		showUserLabelMenuItem.setSelected(showUserLabelCBox.isSelected());
	}

	/**
	 * Single-line editor for a pin's user label. Enter and Escape both hide it. Hiding moves focus
	 * away, and focusLost then saves the text unless Escape was the last key pressed.
	 */
	public class InputLabel extends JPanel{
		private String pinName;
		private JLabel displayLabel;
		private JTextField inputLabel;
		private boolean hitEsc = false;

		public InputLabel(){
			setBorder(BorderFactory.createLineBorder(STGraphicChart.DarkGray.getColor(), 2));
			displayLabel = new JLabel();
			inputLabel = new JTextField();
			inputLabel.setPreferredSize(new Dimension(100, inputLabel.getPreferredSize().height));

			inputLabel.addKeyListener(new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					hitEsc = false;				
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						InputLabel.this.setVisible(false);
					}
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						hitEsc = true;
						InputLabel.this.setVisible(false);
					}
				}

				@Override
				public void keyReleased(KeyEvent e) {
				}      			

			});

			inputLabel.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {

				}

				@Override
				public void focusLost(FocusEvent e) {					

					// Saves only when the text differs from the current label. If setPinLabel
					// returns false, the editor is shown again and refocused, so the user must
					// correct or cancel the entry.
					if (!hitEsc && !(MxSystem.getMxMcu().getPin(pinName).getPinLabel().equals(inputLabel.getText())) ){
						if(!MxSystem.getMxMcu().getPin(pinName).setPinLabel(inputLabel.getText()))
						{
							InputLabel.this.setVisible(true);
							inputLabel.requestFocusInWindow();
						}					
					}
				}

			});

			add(displayLabel);
			add(inputLabel);
		}

		void setPin(String pin){
			pinName = pin;
			String signals = "";
			// The header lists the mapped signals followed by the pin in parentheses, for example
			// "SIG1 SIG2 (P1)". With no mapped signal it is just "(P1)".
			for (Signal signal : MxSystem.getMxMcu().getPin(pinName).getMappedSignals()){
				signals += signal.getName() + " ";
			}
			displayLabel.setText(signals + "(" + pinName + ")");

			inputLabel.setText(MxSystem.getMxMcu().getPin(pinName).getPinLabel());
			inputLabel.setCaretPosition(inputLabel.getText().length());
			// Selects the whole current label, so typing replaces it.
			inputLabel.setSelectionStart(0);
			inputLabel.setSelectionEnd(inputLabel.getText().length());
			inputLabel.requestFocusInWindow();
		}

	}


	/**
	 * Horizontal row of SignalsList panels. A compound pin gets one list per member pin, aligned
	 * at the top, and any other pin gets a single list.
	 */
	public class SignalsListContainer extends JPanel{

		List<SignalsList> listePanel= new ArrayList<SignalsList>();
		public SignalsListContainer() {

			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			setOpaque(false);
		}
		public void setListPanel(String strPinName) {
			Mcu mcu = MxSystem.getMxMcu();
			Pin pin = mcu.getPin(strPinName);
			if (pin instanceof CompoundPin) {
				for (Pin individualPin : ((CompoundPin) pin).getListofPins()) {
					SignalsList MultipleList = new SignalsList();
					MultipleList.setVisible(true);
					MultipleList.setPinName(individualPin.getName());

					MultipleList.setAlignmentY(SignalsList.TOP_ALIGNMENT);
					listePanel.add(MultipleList);
					add(MultipleList);
				}
			} else {
				SignalsList singleList = new SignalsList();
				singleList.setVisible(true);
				singleList.setPinName(strPinName);

				listePanel.add(singleList);
				add(singleList);
			}

		}

		public List <SignalsList> getListPanel() {
			return listePanel;
		}

		/**
		 * Empties each child list, then drops them all, so no stale panel stays in listePanel.
		 */
		public void clearListPanel()
		{
			for(SignalsList sigElement: listePanel){
				sigElement.removeAll();
			}
			listePanel.clear();
			this.removeAll();
		}
	}


	/**
	 * Selectable list of the signals for one physical pin. The outer strPinName is the pin that
	 * was clicked, and m_singlePinName is this list's own pin, which differs for members of a
	 * compound pin. listSelected maps each entry to whether it is currently mapped.
	 */
	public class SignalsList extends JPanel {

		private JLabel labelPinName;
		private List<String> listSignalsAnalogCompatible;
		private JList<String> listValues;    
		private HashMap<String,Boolean>listSelected = new HashMap<String,Boolean>();
		private String m_singlePinName;

		public SignalsList() {

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createLineBorder(STGraphicChart.DarkGray.getColor(), 2));

			labelPinName = new JLabel();
			listValues = new JList<String>() {
				@Override
				public String getToolTipText(MouseEvent evt) {
					// The tooltip is the pin's diagnostic text, shown only when the hovered signal
					// may not be used on the clicked pin.
					String signame = getModel().getElementAt(locationToIndex(evt.getPoint()));
					Mcu mcu = MxSystem.getMxMcu();
					Pin pin = mcu.getPin(strPinName);
					if(!pin.okToUsePin(mcu.getSignal(signame))){
						return pin.getDiagnostic();
					}
					return null;
				}
			};

			labelPinName.setOpaque(true);

			listValues.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			// The replacement selection model refuses rows that cannot be chosen, so those rows
			// cannot be highlighted.
			listValues.setSelectionModel(new DisabledItemSelectionModel());

			listValues.setCellRenderer(new ListEntryCellRenderer());

			add(labelPinName);
			add(listValues);

			// On release, a click on the reset entry clears the pin. A click on a mapped signal
			// unmaps it, clearing the whole pin when it is the only mapped signal. A click on an
			// unmapped signal maps it under a wait cursor. Every release then closes the list.
			listValues.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {

					Point point = e.getPoint();					
					if (SignalsList.this.contains(point)) {
						int idx = listValues.locationToIndex(point);																


						if (idx >= 0) {

							String strNewSelection = listValues.getModel().getElementAt(idx);
							if (strNewSelection != null) {
								// The reset entry is ignored when the pin is not resettable. Every
								// other entry passes this test.
								if(isPinResettable() || !strNewSelection.equals(strPinDisable)){
									if (strNewSelection.equals(strPinDisable)) {
										mcuPackage.resetSignalOnPin(strPinName, m_singlePinName);
									} else if (listSelected.get(strNewSelection)) {
										Pin pin = MxSystem.getMxMcu().getPin(m_singlePinName);
										if (pin.getMappedSignals().size()==1) {
											mcuPackage.resetSignalOnPin(strPinName, m_singlePinName);
										}
										else {
											mcuPackage.resetSignalOnPin(strPinName, m_singlePinName, strNewSelection);
										}
										listSelected.put(strNewSelection, false);
									} else {
	
										Cursor wCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
										Cursor dCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	
	
										// The glass pane shows the wait cursor and blocks input
										// while setSignalOnPin runs. The window type depends on
										// whether the tool runs inside Eclipse (an applet) or
										// standalone (a frame).
										if (MainPanel.IsUsedInEclipse())
										{
											((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor()).getGlassPane().setCursor(wCursor);
											((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor()).getGlassPane().setVisible(true);
										}else {
											((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setCursor(wCursor);
											((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setVisible(true);
										}
	
										mcuPackage.setSignalOnPin(strPinName, m_singlePinName, strNewSelection);
										listSelected.put(strNewSelection, true);
										if (MainPanel.IsUsedInEclipse())
										{
											((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor()).getGlassPane().setCursor(dCursor);
											((JApplet)MicroXplorer.getIMainFrame().getMainPanel().getTopLevelAncestor()).getGlassPane().setVisible(false);
										}else {
											((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setCursor(dCursor);
											((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setVisible(false);
										}
									}
								}
							}
						}		

						hideInputControls();
					} else {
						hideInputControls();
					}
				}
			});
			listValues.addMouseMotionListener(new MouseMotionListener() {

				@Override
				public void mouseDragged(MouseEvent e) {
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					int x = e.getX();
					int y = e.getY();

					// Finds the row under the pointer and shows a no-drop cursor for signals the
					// pin cannot take. If that system cursor cannot be loaded, the default cursor
					// is used.
					for (int i = 0; i < listValues.getModel().getSize(); i++) {								
						Rectangle cellBounds = listValues.getCellBounds(i, i);
						if (cellBounds != null && cellBounds.contains(x, y)) {
							// mouse is over this signal
							String signame = listValues.getModel().getElementAt(i);
							if(okToUseSignal(signame)) {
								// default cursors supports
								listValues.setCursor(Cursor.getDefaultCursor());
							} else {
								// cursor not default, must be a non-drop one, or arrow
								try {
									listValues.setCursor(Cursor.getSystemCustomCursor("LinkNoDrop.32x32"));	
								} catch(Exception ex) {
									listValues.setCursor(Cursor.getDefaultCursor());
								}
							}
							break;
						}
					}

				}
			});
		}
		/**
		 * A signal counts as activated when any mode maps it. EXTI and IO signals without modes
		 * count as activated unless this list's pin currently carries a SharedStack, in which case
		 * the stack decides.
		 */
		private boolean isSignalActivated(String pSignal) {
			Signal lSig = MxSystem.getMxMcu().getSignal(pSignal);
			if (!lSig.getMappedModes().isEmpty()) {
				//signal is activated
				return true;
			}else if (lSig.isEXTISignal()||lSig.isIOSignal()) {
				//check if Extender is activated
				Pin lPin = MxSystem.getMxMcu().getPin(m_singlePinName );
				Signal sigMaster = lPin.GetCurrentSignal();
				if (sigMaster instanceof SharedStack){
					return ((SharedStack)sigMaster).isActivated(lSig);										
				}else 	{
					return true;
				}
			}
			return  false;
		}

		public void setPinName(String strName) {
			labelPinName.setText(strName);
			Mcu mcu = MxSystem.getMxMcu();
			Pin pin = mcu.getPin(strName);
			m_singlePinName = strName;
			listSignalsAnalogCompatible = pin.getSignalsAnalogCompatible();
			
			// Builds the entries from the signals the package reports for this member pin, with
			// the reset state inserted at index 0. The renderer and the selection model both treat
			// index 0 as that entry.
			Vector<String> dataList = new Vector<String>(mcuPackage.getSignalsOnPin(strPinName).get(strName));

			dataList.add(0, strPinDisable);

			// Every entry starts as unmapped, and then the signals the package reports as mapped
			// on this pin are marked true.
			listSelected.clear();
			for (String str : dataList) {
				listSelected.put(str, false);
			}
			labelPinName.setHorizontalTextPosition(SwingConstants.LEFT);

			List<String> listStrPinValue = mcuPackage.getSignalMappedOnPin(strPinName, strName);
			for (String strPinValue : listStrPinValue) {			  

				listSelected.put(strPinValue, true);
			}

			listValues.setListData(dataList);

			// Background colour: one colour for a single mapped signal, another for any other
			// mapped state, and a third when nothing is mapped. All three come from the parent's
			// colour manager.
			if (mcuPackage.isPinMapped(strPinName, strName)) {
				if (mcuPackage.isSingleMappedPin(strPinName, strName)) {					
					labelPinName.setBackground(parentPanel.getColorsManager().getColor("PinSingleMappedColor"));
					SignalsList.this.setBackground(parentPanel.getColorsManager().getColor("PinSingleMappedColor"));					
				} else {
					labelPinName.setBackground(parentPanel.getColorsManager().getColor("PopupInUseColor"));
					SignalsList.this.setBackground(parentPanel.getColorsManager().getColor("PopupInUseColor"));
				}
			} else {
				labelPinName.setBackground(parentPanel.getColorsManager().getColor("PopupNotInUseColor"));
				SignalsList.this.setBackground(parentPanel.getColorsManager().getColor("PopupNotInUseColor"));
			}
		}

		private void adjustSize() {

			// The list is made 4 pixels narrower than the panel, matching the 2-pixel border on
			// each side. The pin label is then centred horizontally in the remaining width.
			listValues.setSize(getWidth() - 4, listValues.getHeight());

			Dimension dimPanel  = getSize();
			Dimension dimPinName = labelPinName.getSize();
			int extraSise = dimPanel.width-dimPinName.width;
			Point pt = labelPinName.getLocation();

			labelPinName.setLocation(extraSise/2, pt.y);
		}


		/**
		 * The stacked icon marks every row when the clicked pin is stacked. Otherwise
		 * analog-compatible signals get the expand icon and the rest get an empty square.
		 */
		class ListEntryCellRenderer extends JLabel implements ListCellRenderer {

			@SuppressWarnings("rawtypes")
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

				setText(value.toString());

				if (isPinStacked())
					setIcon(STACKEDPIN_ICON);
				else if (listSignalsAnalogCompatible.contains(value.toString())) {
					setIcon(EXPAND_ICON);
				} else {
					setIcon(STGuiConst.EMPTYSQUAREICON15);
				}

				// Row 0, the reset entry, is never shown as forbidden. Other rows the pin cannot
				// take are filled fuchsia.
				if (index != 0 && !okToUseSignal((String) value))
					setBackground(STGraphicChart.Fuchsia.getColor());
				else
				{
					//is a Signal
					if(isSelected || listSelected.get((String) value)) {

						// Mapped rows are light green when the signal is activated and yellow when
						// it is not. Selection colouring takes precedence over both.
						if (isSelected) {

							setBackground(listValues.getSelectionBackground());
						} else {
							if ( isSignalActivated((String) value )){
								setBackground(STGraphicChart.LightGreen.getColor());	
							}
							else{
								setBackground(STGraphicChart.Yellow.getColor());
							}
						}
					} else {
						setFont(listValues.getFont());
						setForeground(listValues.getForeground());

						// When the pin cannot be reset, the unselected reset entry gets a light
						// grey foreground.
						if (((String)value).equals(strPinDisable)   && !isPinResettable())
						{
							Font currentFont = getFont();
							setFont(new Font(currentFont.getFontName(), Font.ITALIC, currentFont.getSize()));
							setForeground(STGraphicChart.LightGray.getColor());
						}

						setBackground(listValues.getBackground());
					}
				}
				setEnabled(list.isEnabled());
				setFont(list.getFont());
				setOpaque(true);
				return this;
			}
		}

		private class DisabledItemSelectionModel extends DefaultListSelectionModel {
			@Override
			public void setSelectionInterval(int index0, int index1) {			
				// Negative indices pass through unchanged. Otherwise the reset entry needs a
				// resettable pin and any signal must pass okToUseSignal, or the selection call is
				// dropped.
				if (index0 >= 0) {
					String signame = listValues.getModel().getElementAt(index0);
					if(isPinResettable() || !signame.equals(strPinDisable)) {
						if(okToUseSignal(signame)) {
							super.setSelectionInterval(index0, index1);
						}
					}		
				} else {
					super.setSelectionInterval(index0, index1);
				}
			}
		}

		private boolean isPinResettable() {
			Mcu mcu = MxSystem.getMxMcu();
			Pin pin = mcu.getPin(strPinName);
			return pin.isResettable();
		}

	}

	public ActionListener clZoomInListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			zoomIn();
		}
	};

	private ActionListener clZoomOutListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			zoomOut();
		}
	};

	private ActionListener clNoZoomListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {

			needBestFit = true;
			fitInWindow();
		}
	};

	/**
	 * Rotates by plus or minus 90 degrees from the package's current angle. Java's % keeps the
	 * sign of the dividend, so 270 plus 90 gives 0, and 0 minus 90 gives -90, which is passed to
	 * the package as is.
	 */
	private void rotateListenerAction(int angle) {
		//check if rotate angle has been updated by load IOC, if not, we take local cur_angle
		int changedRotateAngle = mcuPackage.getRotationAngle();

		if (cur_angle != changedRotateAngle) {
			cur_angle = changedRotateAngle;
		}

		cur_angle += angle;
		cur_angle %= 360;
		mcuPackage.setRotationAngle(cur_angle);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		popup.hidePopup();
		repaint();
		revalidate();
	}

	private ActionListener clRotateClockWiseListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			rotateListenerAction(90);
		}
	};

	private ActionListener clRotateCounterClockWiseListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			rotateListenerAction(-90);
		}
	};

	/**
	 * Casts to BGAPackage. updateMenuAndToolBar enables the flip controls only when the package is
	 * one. The boolean selects a horizontal (true) or vertical (false) flip.
	 */
	private void flipListenerAction(boolean isHorizontalFlip){		
		((BGAPackage) mcuPackage).flip(isHorizontalFlip);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		popup.hidePopup();
		repaint();
		revalidate();
	}

	private ActionListener clFlipHorizonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			flipListenerAction(true);
		}
	};
	
	private ActionListener clFlipVerticalListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent clActionEvent) {
			flipListenerAction(false);
		}
	};
	

	/**
	 * Tracks three gestures. Ctrl with the left button on a pin shows where that pin's signals
	 * could move, and dropping on an alternate pin moves them. A plain drag pans the viewport. A
	 * release opens the signal list (left, in wizard mode) or the context menu (right).
	 */
	public class PinOutMouseListener implements MouseListener, MouseMotionListener {
		private boolean dragOn;
		private String pinBeingMoved;
		boolean isMapped;
		private boolean alternateShown = false;
		private boolean ctrlClicked = false;
		private int dragFromX;
		private int dragFromY;
		private int nbAlternate = 0;
		private int alternateBlock = 0;
		/**
		 * Starts at 4 so that the first drag event over an alternate pin shows a block at once (4
		 * becomes 5, which is above 4). After that, each block stays for five drag events before
		 * the next one in the cycle appears.
		 */
		private int tickCount = 4;
		@Override
		public void mouseClicked(MouseEvent e) {
		}


		/**
		 * Records the press point for panning. The package gets the current zoom before converting
		 * the point, so hit tests match the drawing. When Ctrl-click finds no alternates,
		 * ctrlClicked is set so the following release does not open the signal list.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			dragFromX = e.getX();
			dragFromY = e.getY();
			mcuPackage.setScaleFactor(drawZoom);
			double[] pt = mcuPackage.mouseCoordToDrawingCoord(dragFromX, dragFromY);		
			int x1 = (int) pt[0];
			int y1 = (int) pt[1];
			//check if signal moving case
			if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown() && (! alternateShown)) {

				if (mcuPackage.onPinLocation(x1, y1)) {

					pinBeingMoved = mcuPackage.getPinName(x1, y1);
					isMapped = mcuPackage.isPinMapped(pinBeingMoved);
					// hide all popups windows
					popup.hidePopup();
					hideInputControls();
					alternateShown = mcuPackage.showAlternatePins(pinBeingMoved);
					blinking = true;
					setCursor(moveCursor);
					if (!alternateShown)
						ctrlClicked = true;
					repaint();
				}
			}
		}

		/**
		 * Any release that ends no drag also ends a running pin search. While alternates are
		 * shown, a left release either moves the pin's signals to the alternate block under the
		 * pointer or cancels, and both paths clear every alternate highlight.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			mcuPackage.setScaleFactor(drawZoom);
			double[] pt = mcuPackage.mouseCoordToDrawingCoord(x, y);		
			int x1 = (int) pt[0];
			int y1 = (int) pt[1];

			xMouseRelease = x;
			yMouseRelease = y;

			if (!dragOn) {
				stopPinsSearch();
			}

			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (alternateShown)
				{		
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					if (mcuPackage.onAlternatePinLocation(x1, y1)) {

						mcuPackage.moveToCurrentAlternateBlock(pinBeingMoved);
					}
					mcuPackage.hideAlternatePins();
					mcuPackage.hideAlternateBlock();			
					mcuPackage.hideBlockBeingMoved();
					dragOn = false;
					alternateShown = false;

					repaint();
				}
				else {

					if (dragOn) {				
						dragOn = false;
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}

					// Outside wizard mode, and right after a Ctrl-click that showed no alternates,
					// a left release opens nothing. The flag is consumed here.
					if (!bWizzardMode || ctrlClicked) {
						ctrlClicked = false;
						return;
					}

					if (mcuPackage.onPinLocation(x1, y1)) {
						// Reserved pins never open the signal list. Other pins fill the container
						// with fresh lists, which displayInputControl places on the next paint.
						strPinName = mcuPackage.getPinName(x1, y1);
						hideInputControls();

						// Reserved Aux Pin shall not be usable
						if(mcuPackage.isReservedPin(strPinName)){
							hideInputControls();
							repaint();
							return;
						}else
						{
							changePinSignalWndContainer.setListPanel(strPinName);
							changePinSignalWndContainer.setVisible(true);
							popup.hidePopup();
						}

					} else {
						hideInputControls();
					}
					repaint();
				}
			}
			//Right Click for choice sharing pin
			else if (e.getButton() == MouseEvent.BUTTON3)
			{
				hideInputControls();
				popup.hidePopup();
				// The name is taken before the location test, but the menu only opens when the
				// point is on a pin and that pin has a mapped signal.
				popupmenuPinName = mcuPackage.getPinName(x1, y1);	
				if (mcuPackage.onPinLocation(x1, y1)) {


					if(mcuPackage.isPinMapped(popupmenuPinName)){

						if(mcuPackage.isPinLocked(popupmenuPinName)){
							pinningMenu.setText("Signal Unpinning");
							pinningMenu.setIcon(null);
						}else{
							pinningMenu.setText("Signal Pinning");
							pinningMenu.setIcon(BLACKPIN_ICON);
						}						

						// context choice is not offered for compound pins
						if(!isCompoundPin(popupmenuPinName)){
							//check if alternate signal first
							boolean bGetAlternate = false;
							// A mapped signal belonging to any mode, or an IP owner, marks the pin
							// as in use by a peripheral. Such a pin gets the security-assignment
							// menu, but only when it can be assigned. A free pin gets the
							// reservation submenu instead.
							Pin lPin = MxSystem.getMxMcu().getPin(popupmenuPinName);

							for (Signal lSignal: lPin.getMappedSignals()) {
								if (!lSignal.getModes().isEmpty()) {
									bGetAlternate= true;
									break;
								}
							}

							contextChoiceMenu.setVisible(false);
							contextReservationMenu.setVisible(false);
							contextTZChoiceMenu.setVisible(false);
							// All three context menus stay hidden with a single context, so
							// contextReservationMenu is never shown from this point.
							if(MxSystem.getMxMcu().getContexts().size() > 1){
								if ((bGetAlternate || lPin.getIPOwner()!=null))
								{	if(lPin.isPinContextAssignable()) {
									final Context lContext = lPin.getContextOwner();
									contextTZChoiceMenu.setVisible(true);
									contextTZChoiceMenuMap.get(lContext.getName()).setSelected(true);	
								}
								}else{
									Context lContext = lPin.getAssignedContext();
									contextChoiceMenu.setVisible(true);
									if (lContext==null){
										contextChoiceMenuMap.get("Free").setSelected(true);	
										contextChoiceMenu.setText("Pin Reservation");
										contextChoiceMenu.setIcon(PADFREEPIN_ICON);
									}else {
										contextChoiceMenuMap.get(lContext.getName()).setSelected(true);
										contextChoiceMenu.setText("Pin Reserved");
										contextChoiceMenu.setIcon(PADLOCKPIN_ICON);
									}
								}
							}
						}

						//Stacked pins : cannot stack/unstack (compound pins)
						if(!isCompoundPin(popupmenuPinName)){
							// Compound pins cannot be stacked or unstacked, so the stacking item
							// is hidden for them.
							if(isPinStacked(popupmenuPinName)){
								stackedMenu.setText("Pin Unstacked");					
								stackedMenu.setIcon(null);
								stackedMenu.setVisible(true);
							}
							else{
								stackedMenu.setText("Pin Stacking");					
								stackedMenu.setIcon(STACKEDPIN_ICON);
								stackedMenu.setVisible(true);
							}
						}
						else{
							stackedMenu.setVisible(false);
						}

						// Compound mode switch
						if(!isCompoundPin(popupmenuPinName)){
							multiplePinsMenu.setVisible(false);
							setLabel.setEnabled(true);
						}
						else{							

							multiplePinsMenu.setVisible(true);

							// In standard mode a compound pin can switch to extended mode. In
							// extended mode it can only switch back while at most one member pin
							// is active. Label editing is disabled in extended mode.
							if(isPinStandardMode(popupmenuPinName)){
								multiplePinsMenu.setText("Go to Extended Mode");
								multiplePinsMenu.setIcon(null);
								multiplePinsMenu.setEnabled(true);
								setLabel.setEnabled(true);
							}else{
								if(!hasCompoundSeveralPinUsed(popupmenuPinName)){
									multiplePinsMenu.setEnabled(true);
									multiplePinsMenu.setText("Back to Standard Mode");
									multiplePinsMenu.setIcon(null);
									setLabel.setEnabled(false);
								}else{
									multiplePinsMenu.setText("Back to Standard Mode");
									multiplePinsMenu.setIcon(null);
									multiplePinsMenu.setEnabled(false);
									multiplePinsMenu.setToolTipText("One signal maximum on this pin is allowed for this action");
									setLabel.setEnabled(false);
								}

							}
						}

						popupMenu.show(cur, x, y);
					}
				}
			}
		}		                                                                  


		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
			popup.hidePopup();
			repaint();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (strPackName.compareTo(noConfig) == 0) {
				return;
			}

			int DragOnX = e.getX();
			int DragOnY = e.getY();

			// Dragging with Ctrl, or while alternates are shown, updates cursors and alternate
			// blocks instead of panning.
			if (alternateShown || e.isControlDown()) {

				mcuPackage.setScaleFactor(drawZoom);
				double[] pt = mcuPackage.mouseCoordToDrawingCoord(DragOnX, DragOnY);						
				int x1 = (int) pt[0];
				int y1 = (int) pt[1];
				if (!alternateShown) {
					if (mcuPackage.onPinLocation(x1, y1)) {
						setCursor(new Cursor(Cursor.HAND_CURSOR));
					} else {
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				} else {
					if (mcuPackage.onAlternatePinLocation(x1, y1)) {
						setCursor(copyCursor);
						String pinName = mcuPackage.getPinName(x1, y1);
						// Over an alternate pin, the candidate blocks are recomputed on each drag
						// event, and the one shown rotates through them using tickCount and
						// alternateBlock.
						nbAlternate = mcuPackage.computeAlternateBlocks(pinBeingMoved, pinName);
						if (nbAlternate > 0) {
							tickCount++;
							if (tickCount > 4) {
								tickCount = 0;
								mcuPackage.showAlternateBlock(alternateBlock);
								alternateBlock++;
								if (alternateBlock == nbAlternate) {
									alternateBlock = 0;
								}
							}
							repaint();
						}
					} else {
						// Leaving the alternates resets the block cycle. For a mapped pin, the
						// first time this happens the moved block is shown and the drag is marked
						// active.
						nbAlternate = 0;
						alternateBlock = 0;
						tickCount = 4;
						if (!dragOn && isMapped) {
							dragOn = true;
							mcuPackage.showBlockBeingMoved(pinBeingMoved);
						}
						setCursor(moveCursor);
						mcuPackage.hideAlternateBlock();
						repaint();
					}
				}
			} else {
				JViewport viewport = getParentViewport();
				if (viewport != null) {
					Point org = viewport.getViewPosition();

					if (!dragOn) {
						setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						dragOn = true;
					}

					// Panning moves the view opposite to the pointer's offset from the press
					// point. A move is refused when it would push the package's core past an edge
					// of the viewport.
					int moveX = dragFromX - DragOnX;
					int moveY = dragFromY - DragOnY;

					org.x += moveX;
					org.y += moveY;

					Dimension dimCore= getMcuCoreSize();
					Dimension dimPretty = getPrettySize();

					// The margin is half the gap between package and core size. For example, a
					// 2000-wide package with a 1000-wide core gives deltaX 500.
					int deltaX = (dimPretty.width - dimCore.width) / 2;
					int deltaY = (dimPretty.height - dimCore.height) / 2;

					Point ptUpperLeft = new Point((getPreferredSize().width - getPrettySize().width) / 2, (getPreferredSize().height - getPrettySize().height) / 2);
					Point ptLowerRight = new Point(ptUpperLeft.x + getPrettySize().width, ptUpperLeft.y + getPrettySize().height);

					if (org.x > (ptLowerRight.x - deltaX))
						return;

					if (ptUpperLeft.x > (org.x + viewport.getExtentSize().width - deltaX))
						return;

					if (ptLowerRight.y < (org.y + deltaY))
						return;

					if (ptUpperLeft.y > (org.y + viewport.getExtentSize().height - deltaY))
						return;

					viewport.setViewPosition(org);
					viewport.repaint();
				}
			}
		}		

		@Override
		public void mouseMoved(MouseEvent e) {

			if(mcuPackage == null)
				return;
			int x = e.getX();
			int y = e.getY();
			mcuPackage.setScaleFactor(drawZoom);
			double[] pt = mcuPackage.mouseCoordToDrawingCoord(x, y);		
			int x1 = (int) pt[0];
			int y1 = (int) pt[1];
			// The tooltip appears only while the signal list, the context menu and the label
			// editor are all closed.
			if (mcuPackage.onPinLocation(x1, y1)) {
				setCursor(new Cursor(Cursor.HAND_CURSOR));
				if ( (!changePinSignalWndContainer.isVisible())&&(!popupMenu.isVisible())&&(!enterLabel.isVisible()))
				{
					String strPopupText = mcuPackage.getPinTooltipStatus(x1, y1);
					JViewport viewport = getParentViewport();
					// Adding the view position turns the extent into the bottom-right corner of
					// the visible area in panel coordinates. For example, an 800 by 600 extent at
					// view (4000, 4200) gives (4800, 4800), which keeps the popup inside the
					// visible area.
					Dimension screenDim = viewport.getExtentSize();
					screenDim.width += viewport.getViewPosition().x;
					screenDim.height += viewport.getViewPosition().y;
					popup.showPopup(strPopupText,x, y, screenDim);
				}
			} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				popup.hidePopup();
			}

			// Repaints on every move unless the signal list is open.
			if (!changePinSignalWndContainer.isVisible())
				repaint();
		}

		private int noXZoom(int x) {
			return (int) Math.round(x / drawZoom);
		}
	}

	public void saveConfig(){
		// Writes the package's own angle, which can differ from cur_angle until the next rotation.
		// The view property is written only for BGAPackage instances, as "Bottom" or "Top".
		MxSystem.getMxSystem().setProperty(rotationAngleProperty_key, String.valueOf(mcuPackage.getRotationAngle()));
		if (mcuPackage instanceof BGAPackage) {
			String strBGAView = ((BGAPackage)mcuPackage).isCurBottomView()? "Bottom" : "Top";
			MxSystem.getMxSystem().setProperty(flipProperty_key, strBGAView);
		}
	}

	public void loadConfig(){ 

		// A missing angle reads as -1, which leaves the rotate flag unset. Integer.valueOf throws
		// NumberFormatException on a stored value that is not numeric.
		int vReadAngle = Integer.valueOf(MxSystem.getMxSystem().getProperty(rotationAngleProperty_key, "-1"));
		if (vReadAngle != -1) {
			angleReadFromIoc = vReadAngle;
			isRotateLoadedFromIOC = true;
		}

		// Only "Bottom" raises the flag. "Top" or a missing value leaves the previous flag state,
		// which resetFlags has cleared at project start.
		String strView = MxSystem.getMxSystem().getProperty(flipProperty_key, "Null");
		if (strView.equals("Bottom")) {
			BGAViewReadFromIoc = strView;
			isFlipLoadedFromIOC = true;
		}
	}
	/**
	 * resetFlags that is expected to be called when loading a new project
	 */
	private void resetFlags () {
		isRotateLoadedFromIOC = false;
		isFlipLoadedFromIOC = false;
	}

	/**
	 * whenever viewport changes size, fit the pinout too
	 *
	 */
	protected class ViewPortlListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent e) {
			// fitInWindow returns at once after a manual zoom has cleared needBestFit, so the
			// user's zoom survives resizes.
			fitInWindow();			
		}
	}

	/**
	 * 
	 *  toggles the display of user labels instead of signals
	 *
	 */
	class ShowUserLabelActionListener implements ActionListener{
		/**
		 * Reads the checked state from whichever control fired, copies it to the package and to
		 * both controls, then stores "true" or "false" under the preference key.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean isSelected = false;
			if ( e.getSource() instanceof JCheckBoxMenuItem) {
				isSelected = ((JCheckBoxMenuItem) e.getSource()).isSelected();

			} else if ( e.getSource()instanceof JCheckBox ) {
				isSelected = ((JCheckBox) e.getSource()).isSelected();
			}
			setDisplayLabel(isSelected);			
			showUserLabelCBox.setSelected(isSelected);
			showUserLabelMenuItem.setSelected(isSelected);
			repaint();
			ToolPreferences.getPreferencesAccessor().writeString(mainKey+"."+DISPLAY_LABEL_KEY, isSelected+"");
		}
	}

	/**
	 * The source's name is the Mode internal name set in propertyChange. Checkboxes are later
	 * reset from Mode.isSet on refresh events, so the model's answer wins.
	 */
	class ShowSignalSwapActionListener implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean isSelected = false;
			if ( e.getSource() instanceof JCheckBoxMenuItem) {
				isSelected = ((JCheckBoxMenuItem) e.getSource()).isSelected();

			} else if ( e.getSource()instanceof JCheckBox ) {
				isSelected = ((JCheckBox) e.getSource()).isSelected();
			}
			String lName = ((JCheckBoxMenuItem) e.getSource()).getName();
			MxSystem.getMxMcu().synchroVariant(lName, isSelected);
		}
	}	

	/*check if the Signal can be selected.
	 *   No if it used inside the multi-mapped pins of the MCU  */
	private boolean okToUseSignal(String signame) {
		// Checks against the outer strPinName, the pin that was clicked, rather than a member of a
		// compound pin.
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(strPinName);
		return pin.okToUsePin(mcu.getSignal(signame));		
	}

	/**
	 * Uses the last left-clicked pin. The overload below takes the pin name explicitly and serves
	 * the right-click menu.
	 */
	private boolean isPinStacked() {
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(strPinName);

		return pin.isStacked();
	}

	private boolean isPinStacked(String pinName) {
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(pinName);

		return pin.isStacked();
	}

	/*
	 * Check if the pin is Compound Pin (powerPad or Dual Mode)
	 * @param pinName String Name of the pin
	 * @return Boolean True if Compound Pin
	 */
	private boolean isCompoundPin(String pinName){
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(pinName);

		return pin instanceof CompoundPin;
	}

	/*
	 * Check if the pin is in Compound Pin Standard Mode (powerPad or Dual Mode)
	 * @param pinName String Name of the pin
	 * @return Boolean mode
	 */
	private boolean isPinStandardMode(String pinName){
		// Pins that are not compound always count as standard mode.
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(pinName);

		if(pin instanceof CompoundPin){
			return ((CompoundPin) pin).getUsageMode();
		}

		return true;
	}

	/*
	 * Check if the Compound Pin has several pins used
	 * @param pinName String Name of the concerned pin
	 * @return Boolean 
	 */
	private boolean hasCompoundSeveralPinUsed(String pinName){
		// Casts directly, so the pin must be a CompoundPin. The right-click handler calls this
		// only after isCompoundPin has returned true.
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(pinName);

		return ((CompoundPin) pin).hasSeveralPinsActive();
	}

	/**
	 * Same test as SignalsList.isSignalActivated, but the SharedStack check looks at the clicked
	 * pin in strPinName instead of a member pin.
	 */
	private boolean isSignalActivated(String pSignal) {

		Signal lSig = MxSystem.getMxMcu().getSignal(pSignal);
		if (!lSig.getMappedModes().isEmpty()) {
			//signal is activated
			return true;
		}else if (lSig.isEXTISignal()||lSig.isIOSignal()) {
			//check if Extender is activated
			Pin lPin = MxSystem.getMxMcu().getPin(strPinName);
			Signal sigMaster = lPin.GetCurrentSignal();
			if (sigMaster instanceof SharedStack){
				return ((SharedStack)sigMaster).isActivated(lSig);										
			}else 	{
				return true;
			}
		}
		return  false;
	}

	public void stopPinsSearch() {
		if(mcuPackage != null) {
			mcuPackage.hideSearchPins();
		}
		blinking = false;
		// The timer is created late in the constructor, and this check covers calls made before it
		// exists.
		if(blinkTimer!=null)
			blinkTimer.stop();
		repaint();
	}

	public void startPinsSearch(List<String> pins) {
		popup.hidePopup();
		// Clears any earlier search highlight before showing the new pins. Setting blinking makes
		// the next paintComponent start the blink timer.
		stopPinsSearch();
		mcuPackage.showSearchPins(pins);
		blinking = true;
		repaint();
	}
}
