/*
 * Builds a Swing form for editing one filter's settings and keeps it in two-way sync with an
 * AdvancedFilterViewModel. The constructor lays out every control with SpringLayout on one
 * background panel, attaches listeners, and then calls updateView once to load the model's current
 * values. User edits reach updateModel, which reads every control and sends the whole set to the
 * view model in a single updateFilter call. Each event received through onEvent runs updateView,
 * which rewrites the controls from the model. The shared isUpdatingView flag stops the control
 * changes made by updateView from looping back into the model.
 */
package device.mibevex.ui;

import device.mibevex.filter.FilterType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.IEvent;
import wavemanager.IEventListener;

/**
 * Keeps a reference to every control because updateModel and updateView both read or write nearly
 * all of them; the protected fields are also reachable from subclasses and from the same package.
 */
public class AdvancedFilterView implements IEventListener{
	
	/**
	 * Root panel handed out by getComponent; every row on it is positioned against its north and
	 * west edges.
	 */
	protected JPanel fBackPanel;
	protected JLabel fTypeLabel;
	protected JLabel fCenterLabel;
	protected JLabel fBandwidthLabel;
	protected JLabel fAttnLabel;
	protected JLabel fPortLabel;
	protected JComboBox<String> fTypeField;
	protected JSpinner fCenterField;
	protected JSpinner fBandwidthField;
	protected JSpinner fWindowField;
	protected JSpinner fAttnField;
	/**
	 * fPortField always exists and holds BLOCK plus either single ports or port groups;
	 * fPortField2 is created only for port counts 64, 96 and 100 and stays null otherwise, and
	 * that null test selects the port encoding in updateModel and updateView.
	 */
	protected JComboBox<String> fPortField;
	protected JComboBox<String> fPortField2;
	protected JLabel fCenterUnit;
	protected JLabel fBandwidthUnit;
	protected JLabel fAttnUnit;
	protected JComboBox<String> fPhaseTypeField;	// Phase  Delay	Dispersion
	/**
	 * These three spinners share one screen slot, and updateView keeps at most one of them
	 * visible, matching the selected phase type.
	 */
	protected JSpinner fPhaseValueField;
	protected JSpinner fDelayValueField;
	protected JSpinner fDispersionValueField;
	protected JLabel fPhaseValueUnit;			// "rad"
	protected JLabel fDelayValueUnit;			// "ps", time of delay
	protected JLabel fDispersionValueUnit;		// "ps/nm"
	
	/**
	 * The repeat controls sit inside applyToPanel and are enabled only in window mode.
	 */
	protected JCheckBox fRepeatCheck;
	protected JLabel fRepeatLabelPart1;
	protected JSpinner fRepeatBandwidthField;
	protected JLabel fRepeatLabelPart2;
	protected JSpinner fRepeatTimesField;  
	protected JLabel fRepeatLabelPart3;
	
	protected JPanel applyToPanel;
	protected JRadioButton fullSpectrumButton;
	protected JRadioButton windowButton;
	protected JLabel windowCenter;
	protected JSpinner windowField;
	
	/**
	 * Set while updateView writes to the controls, so the listeners those writes fire return early
	 * in updateModel instead of sending the model's own values back to it.
	 */
	protected boolean isUpdatingView = false;
	
	/**
	 * Source of value ranges, unit, port count and current filter state, and the target of every
	 * updateFilter call.
	 */
	protected AdvancedFilterViewModel fViewModel;
	
	/**
	 * Unit flag in force when the spinner models were last built; updateView compares it with the
	 * model to detect a switch between nm and THz.
	 */
	protected boolean fisNM;
	
	/**
	 * The view model must already answer queries, because initialize reads ranges and state from
	 * it before the constructor returns.
	 */
	public AdvancedFilterView(AdvancedFilterViewModel viewmodel) {
		fViewModel = viewmodel;
		initialize();
	}
	
	/**
	 * Case-insensitive prefix test on the os.name property; a missing property counts as not
	 * Windows.
	 */
	private boolean isWindows(){
	    String osname = System.getProperty("os.name");
	    if(osname!=null)
	    	return osname.toLowerCase().startsWith("windows");
	    return false;
	}
	
	/**
	 * Order matters here: controls are built and placed, listeners are attached, and only then
	 * does updateView fill in values, so the guard flag suppresses the events from that first
	 * fill.
	 */
	private void initialize() {	
		// the coordinate offset differs between windows and linux/mac systems
		int offsetX = isWindows() ? 10 : 30, offsetY = 20;
		fBackPanel = new JPanel();
		SpringLayout springLayout = new SpringLayout();
		fBackPanel.setLayout(springLayout);
		
		// Snapshot taken before any spinner is built, so the first updateView sees no unit change
		// and keeps the models created below.
		fisNM = fViewModel.isNM();
		
		fTypeLabel = new JLabel("Filter Shape:");
		// Labels are right-aligned with their east edge at 90+offsetX, and fields start at
		// 100+offsetX, which leaves a 10 px gap; with offsetX 30 the labels end at 120 and the
		// fields begin at 130.
		springLayout.putConstraint(SpringLayout.NORTH, fTypeLabel, 0+offsetY, SpringLayout.NORTH,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fTypeLabel, 90+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fTypeLabel);
		
		fTypeField = new JComboBox<String>();
		
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fTypeField, 0,
				SpringLayout.VERTICAL_CENTER, fTypeLabel);
		springLayout.putConstraint(SpringLayout.WEST, fTypeField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fTypeField, 360+offsetX, SpringLayout.WEST,
				fBackPanel);
		
		fBackPanel.add(fTypeField);
		
		fCenterLabel = new JLabel("Center:");
		// Each row's label hangs 10 px below the previous label, and the row's field and unit are
		// vertically centred on that label.
		springLayout.putConstraint(SpringLayout.NORTH, fCenterLabel, 10, SpringLayout.SOUTH,
				fTypeLabel);
		springLayout.putConstraint(SpringLayout.EAST, fCenterLabel, 90+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fCenterLabel);
		
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max; the value
		// starts at the start frequency, so the model's start must not exceed its stop. Step is
		// 0.001 and three decimals are always shown.
		fCenterField = new JSpinner(new SpinnerNumberModel(fViewModel.getStartFrequency(),
				fViewModel.getStartFrequency(),fViewModel.getStopFrequency(), 0.001));
		((JSpinner.NumberEditor) fCenterField.getEditor()).getFormat().setMinimumFractionDigits(3);
		((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField().setHorizontalAlignment(
				SwingConstants.LEFT);
		
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterField, 0,
				SpringLayout.VERTICAL_CENTER, fCenterLabel);
		springLayout.putConstraint(SpringLayout.WEST, fCenterField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fCenterField, 200+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fCenterField);
		
		// The unit text is read once here; updateView rewrites it when the model switches units.
		fCenterUnit = new JLabel(getWavelengthUnitString());
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterUnit, 0,
				SpringLayout.VERTICAL_CENTER, fCenterLabel);
		springLayout.putConstraint(SpringLayout.WEST, fCenterUnit, 10, SpringLayout.EAST,
				fCenterField);
		fBackPanel.add(fCenterUnit);
		
		fBandwidthLabel = new JLabel("Bandwidth:");
		springLayout.putConstraint(SpringLayout.NORTH, fBandwidthLabel, 10, SpringLayout.SOUTH,
				fCenterLabel);
		springLayout.putConstraint(SpringLayout.EAST, fBandwidthLabel, 90+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fBandwidthLabel);
				
		// Range comes from the model's bandwidth limits and starts at the minimum, so min must not
		// exceed max.
		fBandwidthField = new JSpinner(new SpinnerNumberModel(fViewModel.getMinBandwidth(),  
				fViewModel.getMinBandwidth(), fViewModel.getMaxBandwidth(), 0.001));
		((JSpinner.NumberEditor) fBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(3);
		((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField().setHorizontalAlignment(
				SwingConstants.LEFT);
		
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthField, 0,
				SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
		springLayout.putConstraint(SpringLayout.WEST, fBandwidthField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fBandwidthField, 200+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fBandwidthField);
		
		fBandwidthUnit = new JLabel(getWavelengthUnitString());
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthUnit, 0,
				SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
		springLayout.putConstraint(SpringLayout.WEST, fBandwidthUnit, 10, SpringLayout.EAST,
				fBandwidthField);
		fBackPanel.add(fBandwidthUnit);
		
		fAttnLabel = new JLabel("Attenuation:");
		springLayout.putConstraint(SpringLayout.NORTH, fAttnLabel, 10, SpringLayout.SOUTH,
				fBandwidthLabel);
		springLayout.putConstraint(SpringLayout.EAST, fAttnLabel, 90+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fAttnLabel);
		
		// Fixed range of 0 to 50 dB in 0.1 steps, starting at 1; unlike the frequency spinners it
		// does not depend on the model.
		fAttnField = new JSpinner(new SpinnerNumberModel(1, 0, 50, 0.1));
		((JSpinner.NumberEditor) fAttnField.getEditor()).getFormat().setMinimumFractionDigits(2);
		((JSpinner.DefaultEditor) fAttnField.getEditor()).getTextField().setHorizontalAlignment(
				SwingConstants.LEFT);
		
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnField, 0,
				SpringLayout.VERTICAL_CENTER, fAttnLabel);
		springLayout.putConstraint(SpringLayout.WEST, fAttnField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fAttnField, 200+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fAttnField);
		
		fAttnUnit = new JLabel("dB");
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnUnit, 0,
				SpringLayout.VERTICAL_CENTER, fAttnLabel);
		springLayout.putConstraint(SpringLayout.WEST, fAttnUnit, 10, SpringLayout.EAST,
				fAttnField);
		fBackPanel.add(fAttnUnit);
		
		fPortLabel = new JLabel("Port:");
		springLayout.putConstraint(SpringLayout.NORTH, fPortLabel, 10, SpringLayout.SOUTH,
				fAttnLabel);
		springLayout.putConstraint(SpringLayout.EAST, fPortLabel, 90+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fPortLabel);
		
		// Port counts 64, 96 and 100 get a group combo plus a second combo; every other count gets
		// one combo.
		if(fViewModel.getPortCount() != 64 && fViewModel.getPortCount() != 96
				&& fViewModel.getPortCount() != 100){
			ArrayList<String> portlist = new ArrayList<String>();
			// The loop runs from 0 to portCount inclusive, so the list holds portCount+1 entries
			// with BLOCK at index 0, and the selected index equals the port number.
			for(int i=0; i<=fViewModel.getPortCount(); i++){
				// For 19 ports, i = 1..3 produce the letters B, C and D, and i = 4..19 produce the
				// number 66+i-1-68 = i-3, so i = 4 shows 1 and i = 19 shows 16.
				if(fViewModel.getPortCount() == 19){
					if(i <= 3){
						portlist.add(i==0 ? "BLOCK" : ((char)(66+i-1)) + ""); 
					} else {
						portlist.add((i==0 ? "BLOCK" : (66+i-1-68) + ""));
					}
				} else
					portlist.add((i==0 ? "BLOCK" : i+""));
			}
			// The single-combo layout is 100 px wide, from 100+offsetX to 200+offsetX.
			fPortField = new JComboBox<String>(portlist.toArray(new String[0]));
			springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
					SpringLayout.VERTICAL_CENTER, fPortLabel);
			springLayout.putConstraint(SpringLayout.WEST, fPortField, 100+offsetX, SpringLayout.WEST,
					fBackPanel);
			springLayout.putConstraint(SpringLayout.EAST, fPortField, 200+offsetX, SpringLayout.WEST,
					fBackPanel);
			fBackPanel.add(fPortField);
		} else {
			// Two-combo layout: the first combo picks BLOCK or a group, the second picks a
			// position within that group, and updateModel combines the two indices into one port
			// number.
			ArrayList<String> portlist = new ArrayList<String>();
			if(fViewModel.getPortCount() == 64){
				// 64 ports: BLOCK followed by groups A to D, five entries.
				for(int i=0; i<=4; i++){
					portlist.add( (i==0 ? "BLOCK" : ((char)(65+i-1)) + "")); //A,B,C,D
				}
			} else if(fViewModel.getPortCount() == 96){
				// 96 ports: BLOCK, A to D, then for i = 5..8 the char code 65+i-1-68+48 yields '1'
				// at i = 5 up to '4' at i = 8, nine entries.
				for(int i=0; i<=8; i++){
					if(i <= 4){
						portlist.add( (i==0 ? "BLOCK" : ((char)(65+i-1)) + "")); //A,B,C,D
					} else {
						portlist.add( (i==0 ? "BLOCK" : ((char)(65+i-1-68+48)) + "")); //digits from 1
					}
				}				
			} else if(fViewModel.getPortCount() == 100){
				// 100 ports: the same pattern up to i = 10, so the digit groups run '1' to '6',
				// eleven entries.
				for(int i=0; i<=10; i++){
					if(i <= 4){
						portlist.add( (i==0 ? "BLOCK" : ((char)(65+i-1)) + "")); //A,B,C,D
					} else {
						portlist.add( (i==0 ? "BLOCK" : ((char)(65+i-1-68+48)) + "")); //digits from 1
					}
				}				
			}
			
			// Narrowed to 50 px so the second combo fits next to it at 160+offsetX.
			fPortField = new JComboBox<String>(portlist.toArray(new String[0]));
			springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
					SpringLayout.VERTICAL_CENTER, fPortLabel);
			springLayout.putConstraint(SpringLayout.WEST, fPortField, 100+offsetX, SpringLayout.WEST,
					fBackPanel);
			springLayout.putConstraint(SpringLayout.EAST, fPortField, 150+offsetX, SpringLayout.WEST,
					fBackPanel);
			fBackPanel.add(fPortField);
			
			// Second lists: 64 gives "1".."16" (16 items), 96 gives "5".."16" (12 items), 100
			// gives "7".."16" (10 items). Groups times items equals the port count: 4×16, 8×12,
			// 10×10. Only the item count and the selected index enter the port arithmetic, never
			// the text.
			ArrayList<String> portlist2 = new ArrayList<String>();
			if(fViewModel.getPortCount() == 64){
				for(int i=1; i<=16; i++){
					portlist2.add(i + "");
				}
			} else if(fViewModel.getPortCount() == 96 ){
				for(int i=1; i<=12; i++){
					portlist2.add((i+4) + "");
				}
			} else if(fViewModel.getPortCount() == 100 ){
				for(int i=1; i<=10; i++){
					portlist2.add((i+6) + "");
				}
			}
			
			fPortField2 = new JComboBox<String>(portlist2.toArray(new String[0]));
			springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField2, 0,
					SpringLayout.VERTICAL_CENTER, fPortField);
			springLayout.putConstraint(SpringLayout.WEST, fPortField2, 160+offsetX, SpringLayout.WEST,
					fBackPanel);
			springLayout.putConstraint(SpringLayout.EAST, fPortField2, 210+offsetX, SpringLayout.WEST,
					fBackPanel);
			fBackPanel.add(fPortField2); 
		}
		
		
		// The phase type combo sits in the label column, its east edge at 90+offsetX, and acts as
		// the label of the value row beside it.
		fPhaseTypeField = new JComboBox<String>(new String[] {"Phase", "Delay", "Dispersion"});
		springLayout.putConstraint(SpringLayout.NORTH, fPhaseTypeField, 10, SpringLayout.SOUTH,
				fPortLabel);
		springLayout.putConstraint(SpringLayout.EAST, fPhaseTypeField, 90+offsetX, SpringLayout.WEST,
				fBackPanel);  
		fBackPanel.add(fPhaseTypeField);
		
		// Set before any listener is attached, so this fires no updateModel; a value absent from
		// the three items leaves the selection unchanged in this non-editable combo.
		fPhaseTypeField.setSelectedItem(fViewModel.getPhaseType());

		// Phase range is about ±2π radians in 0.01 steps, starting at 1.
		fPhaseValueField = new JSpinner(new SpinnerNumberModel(1, -6.283185307179586, 6.283185307179586, 0.01));
		((JSpinner.NumberEditor) fPhaseValueField.getEditor()).getFormat().setMinimumFractionDigits(2);
		((JSpinner.DefaultEditor) fPhaseValueField.getEditor()).getTextField().setHorizontalAlignment(
				SwingConstants.LEFT);
		
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPhaseValueField, 0,
				SpringLayout.VERTICAL_CENTER, fPhaseTypeField);
		springLayout.putConstraint(SpringLayout.WEST, fPhaseValueField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fPhaseValueField, 200+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fPhaseValueField);
		// Starts hidden; updateView shows it only when the phase type is "Phase".
		fPhaseValueField.setVisible(false);
		
		fPhaseValueUnit = new JLabel("rad");  
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPhaseValueUnit, 0,
				SpringLayout.VERTICAL_CENTER, fPhaseValueField);
		springLayout.putConstraint(SpringLayout.WEST, fPhaseValueUnit, 10, SpringLayout.EAST,
				fPhaseValueField);
		fBackPanel.add(fPhaseValueUnit);
		fPhaseValueUnit.setVisible(false);
		
		///// delay
		fDelayValueField = new JSpinner(new SpinnerNumberModel(1, -50, 50, 0.01));
		((JSpinner.NumberEditor) fDelayValueField.getEditor()).getFormat().setMinimumFractionDigits(2);
		((JSpinner.DefaultEditor) fDelayValueField.getEditor()).getTextField().setHorizontalAlignment(
				SwingConstants.LEFT);
		
		// Delay spinner runs from -50 to 50 in 0.01 steps and shares the phase spinner's slot.
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fDelayValueField, 0,
				SpringLayout.VERTICAL_CENTER, fPhaseTypeField);
		springLayout.putConstraint(SpringLayout.WEST, fDelayValueField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fDelayValueField, 200+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fDelayValueField);
	
		fDelayValueField.setVisible(false);
		
		fDelayValueUnit = new JLabel("ps");
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fDelayValueUnit, 0,
				SpringLayout.VERTICAL_CENTER, fDelayValueField);
		springLayout.putConstraint(SpringLayout.WEST, fDelayValueUnit, 10, SpringLayout.EAST,
				fDelayValueField);
		fBackPanel.add(fDelayValueUnit);
		fDelayValueUnit.setVisible(false);
		///// end of delay
		
		///// Dispersion
		fDispersionValueField = new JSpinner(new SpinnerNumberModel(1, -200.01, 200.01, 0.01));
		((JSpinner.NumberEditor) fDispersionValueField.getEditor()).getFormat().setMinimumFractionDigits(2);
		((JSpinner.DefaultEditor) fDispersionValueField.getEditor()).getTextField().setHorizontalAlignment(
				SwingConstants.LEFT);
		
		// Dispersion spinner runs from -200.01 to 200.01 in the same slot.
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fDispersionValueField, 0,
				SpringLayout.VERTICAL_CENTER, fPhaseTypeField);
		springLayout.putConstraint(SpringLayout.WEST, fDispersionValueField, 100+offsetX, SpringLayout.WEST,
				fBackPanel);
		springLayout.putConstraint(SpringLayout.EAST, fDispersionValueField, 200+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(fDispersionValueField);
		fDispersionValueField.setVisible(false);
		
		fDispersionValueUnit = new JLabel("ps/nm");  
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, fDispersionValueUnit, 0,
				SpringLayout.VERTICAL_CENTER, fDispersionValueField);
		springLayout.putConstraint(SpringLayout.WEST, fDispersionValueUnit, 10, SpringLayout.EAST,
				fDispersionValueField);
		fBackPanel.add(fDispersionValueUnit);
		fDispersionValueUnit.setVisible(false);
		
		/////////////////////////////
		// Set the applyto panel params
		applyToPanel = new JPanel();
		// A titled sub-panel with its own SpringLayout; its children are placed against
		// applyToPanel, not fBackPanel.
		applyToPanel.setBorder(BorderFactory.createTitledBorder(" Apply Over  "));
		SpringLayout springLayout2 = new SpringLayout();
		applyToPanel.setLayout(springLayout2);
		
		// Placed 10 px below the phase row, with its left edge 30 px right of the label column.
		springLayout.putConstraint(SpringLayout.NORTH, applyToPanel, 10, SpringLayout.SOUTH,
				fPhaseTypeField);
		springLayout.putConstraint(SpringLayout.WEST, applyToPanel, offsetX+30, SpringLayout.WEST,
				fBackPanel);
		// The right edge differs by platform: 390 on Windows (380+10) and 450 elsewhere (420+30).
		springLayout.putConstraint(SpringLayout.EAST, applyToPanel, isWindows() ? 380 + offsetX : 420+offsetX, SpringLayout.WEST,
				fBackPanel);
		fBackPanel.add(applyToPanel);
		/////////////////////////////
		// Now add everything to the applyto panel		
		fullSpectrumButton = new JRadioButton("Full Spectrum");
		springLayout2.putConstraint(SpringLayout.NORTH, fullSpectrumButton, 0, SpringLayout.NORTH,
				applyToPanel);
		springLayout2.putConstraint(SpringLayout.WEST, fullSpectrumButton, 10, SpringLayout.WEST,
				applyToPanel);
		applyToPanel.add(fullSpectrumButton);
		
		windowButton = new JRadioButton("Window");
		springLayout2.putConstraint(SpringLayout.NORTH, windowButton, 0, SpringLayout.SOUTH,
				fullSpectrumButton);
		springLayout2.putConstraint(SpringLayout.WEST, windowButton, 0, SpringLayout.WEST,
				fullSpectrumButton);
		applyToPanel.add(windowButton);
		
		// Window size range comes from the model and starts at its minimum, so min must not exceed
		// max.
		windowField = new JSpinner(new SpinnerNumberModel(fViewModel.getMinWindow(),fViewModel.getMinWindow(), fViewModel.getMaxWindow(), 0.001));
		((JSpinner.NumberEditor) windowField.getEditor()).getFormat().setMinimumFractionDigits(3);
		((JSpinner.DefaultEditor) windowField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, windowField, 0, SpringLayout.VERTICAL_CENTER, windowButton);
		springLayout2.putConstraint(SpringLayout.WEST, windowField, 0, SpringLayout.EAST, windowButton);
		applyToPanel.add(windowField);
		
		// Placeholder text; in window mode updateView replaces the dots with the actual centre
		// value.
		windowCenter = new JLabel( getWavelengthUnitString() + ", Centred at ... " + getWavelengthUnitString());
		windowCenter.setHorizontalAlignment(SwingConstants.LEADING);
		applyToPanel.add(windowCenter);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, windowCenter, 0, SpringLayout.VERTICAL_CENTER, windowButton);
		springLayout2.putConstraint(SpringLayout.WEST, windowCenter, 0, SpringLayout.EAST, windowField);
		
		// The ButtonGroup keeps at most one of the two radios selected.
		ButtonGroup group = new ButtonGroup();
		group.add(fullSpectrumButton);
		group.add(windowButton);
		// end of the applyto panel
		
		// repeat filter 
		fRepeatCheck = new JCheckBox();
		// The repeat row sits 5 px below the window button and is indented 30 px from it.
		applyToPanel.add(fRepeatCheck);
		springLayout2.putConstraint(SpringLayout.NORTH, fRepeatCheck, 5, SpringLayout.SOUTH,
				windowButton);
		springLayout2.putConstraint(SpringLayout.WEST, fRepeatCheck, 30, SpringLayout.WEST,
				windowButton);
		
		fRepeatLabelPart1 = new JLabel("And repeat every");
		applyToPanel.add(fRepeatLabelPart1);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatLabelPart1, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
		springLayout2.putConstraint(SpringLayout.WEST, fRepeatLabelPart1, 0, SpringLayout.EAST, fRepeatCheck);
		
		// Repeat interval range comes from the model, in 0.01 steps with two decimals.
		fRepeatBandwidthField = new JSpinner(new SpinnerNumberModel(fViewModel.getMinRepeat(), fViewModel.getMinRepeat(), fViewModel.getMaxRepeat(), 0.01));
		((JSpinner.NumberEditor) fRepeatBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(2);
		((JSpinner.DefaultEditor) fRepeatBandwidthField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
		
		applyToPanel.add(fRepeatBandwidthField);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatBandwidthField, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
		springLayout2.putConstraint(SpringLayout.WEST, fRepeatBandwidthField, 3, SpringLayout.EAST, fRepeatLabelPart1);
		// Tying the east edge to its own west edge fixes the width at 65 px regardless of
		// preferred size.
		springLayout2.putConstraint(SpringLayout.EAST, fRepeatBandwidthField, 65, SpringLayout.WEST, fRepeatBandwidthField);
		
		fRepeatLabelPart2 = new JLabel( getWavelengthUnitString()+", for ");
		applyToPanel.add(fRepeatLabelPart2);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatLabelPart2, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
		springLayout2.putConstraint(SpringLayout.WEST, fRepeatLabelPart2, 3, SpringLayout.EAST, fRepeatBandwidthField);
		
		// An integer model, so repeat times stays a whole number from 1 to 200.
		fRepeatTimesField = new JSpinner(new SpinnerNumberModel(1, 1, 200, 1));
		((JSpinner.DefaultEditor) fRepeatTimesField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
		
		applyToPanel.add(fRepeatTimesField);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatTimesField, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
		springLayout2.putConstraint(SpringLayout.WEST, fRepeatTimesField, 10, SpringLayout.EAST, fRepeatLabelPart2);
		// Fixed at 40 px wide, the same way as the interval spinner.
		springLayout2.putConstraint(SpringLayout.EAST, fRepeatTimesField, 40, SpringLayout.WEST, fRepeatTimesField);
		
		// Last piece of the repeat row. Next, the panel's preferred height is set to 1.5 times the
		// three rows' summed heights, for example (23+23+24)*15/10 = 105; the preferred width of 0
		// is overridden by the west and east springs set above.
		fRepeatLabelPart3 = new JLabel("times");
		applyToPanel.add(fRepeatLabelPart3);
		springLayout2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatLabelPart3, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
		springLayout2.putConstraint(SpringLayout.WEST, fRepeatLabelPart3, 3, SpringLayout.EAST, fRepeatTimesField);
		// end repeat filter 
		
		// resize the apply to panel
		applyToPanel.setPreferredSize(new Dimension(0, ( fullSpectrumButton.getPreferredSize().height
				+ windowButton.getPreferredSize().height
				+ fRepeatCheck.getPreferredSize().height)*15/10) );

		/////////////////////////////
		fTypeField.addItemListener(new ItemListener() {				
			// A combo fires DESELECTED for the old item and SELECTED for the new one, so reacting
			// only to SELECTED sends one update per user change.
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if( evt.getStateChange() == ItemEvent.SELECTED ) {
					updateModel();
				} else if( evt.getStateChange() == ItemEvent.DESELECTED ) {
				}
			}
		});

		// The port combo feeds updateModel the same way; in two-combo mode this is the group
		// choice.
		fPortField.addItemListener(new ItemListener() {				
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if( evt.getStateChange() == ItemEvent.SELECTED ) {
					updateModel();
				} else if( evt.getStateChange() == ItemEvent.DESELECTED ) {
				}
			}
		});		
		
		// Null in the single-combo layout, so the listener is attached only when the second combo
		// exists.
		if(fPortField2 != null){
		fPortField2.addItemListener(new ItemListener() {				
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if( evt.getStateChange() == ItemEvent.SELECTED ) {
					updateModel();
				} else if( evt.getStateChange() == ItemEvent.DESELECTED ) {
				}
			}
		});	}
		
		fPhaseTypeField.addItemListener(new ItemListener() {				
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if( evt.getStateChange() == ItemEvent.SELECTED ) {
					updateModel();
				} else if( evt.getStateChange() == ItemEvent.DESELECTED ) {
				}
			}
		});
		
		// Spinner ChangeListeners fire on each committed value change, arrow clicks included; each
		// one resends the complete filter state, not just the changed field.
		fPhaseValueField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		fDelayValueField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		fDispersionValueField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		fAttnField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		fCenterField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		fBandwidthField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();	
			}
		});
		
		windowField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		// Sends an update only when the model is still in window mode, so clicking the radio that
		// is already selected sends nothing. updateModel derives the mode from windowButton, which
		// the group has just cleared.
		fullSpectrumButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if( !fViewModel.isFullSpectrum() ){
					updateModel();
				}
			}
		});
		
		// Mirror of the full-spectrum handler: it acts only when the model is currently full
		// spectrum.
		windowButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if( fViewModel.isFullSpectrum() ){
					updateModel();
				}
			}
		});
		
		// A press on empty background moves keyboard focus to the panel, taking it away from any
		// field being edited.
		fBackPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				fBackPanel.grabFocus();
			}
		});
		
		// The checkbox uses an action listener, so it fires once per user click.
		fRepeatCheck.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateModel();
			}
		});
		
		fRepeatBandwidthField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		fRepeatTimesField.addChangeListener(new ChangeListener() {				
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		
		// Runs after every listener exists; the isUpdatingView guard keeps this first fill from
		// calling updateFilter.
		updateView();
	}
	
	/**
	 * Reads every control and sends them together; the phase, delay and dispersion values are all
	 * sent whichever one is visible, and nothing is validated here beyond the spinners' own
	 * bounds.
	 */
	public void updateModel(){
		// Returns early while updateView is writing to the controls, which breaks the
		// view-to-model-to-view loop.
		if( isUpdatingView ) { return; }
		
		// Spinner values are Doubles narrowed to float, so digits beyond float precision are
		// dropped before they reach the model.
		float center = ((Number) fCenterField.getValue()).floatValue();
		float bandwidth = ((Number) fBandwidthField.getValue()).floatValue();
		float attn = ((Number) fAttnField.getValue()).floatValue();
		
		String phasetype = (String)fPhaseTypeField.getSelectedItem();
		float phasevalue = ((Number) fPhaseValueField.getValue()).floatValue();
		float delayvalue = ((Number) fDelayValueField.getValue()).floatValue();
		float dispersionvalue = ((Number) fDispersionValueField.getValue()).floatValue();
		
		boolean isrepeat = fRepeatCheck.isSelected();
		float repeatinterval = ((Number) fRepeatBandwidthField.getValue()).floatValue();
		int repeattimes = ((Number) fRepeatTimesField.getValue()).intValue();
		
		float window = ((Number) windowField.getValue()).floatValue();
		
		int port=0;
		
		// Single combo: BLOCK is 0 and any other index is the port itself. Two combos: port =
		// (group index - 1) × items in second combo + second index + 1. With 64 ports, group B
		// (index 2) and item index 3 give 1×16+3+1 = 20.
		if(fPortField2 == null)
			port = (fPortField.getSelectedItem().equals("BLOCK") ? 0 : fPortField.getSelectedIndex());
		else
			port = (fPortField.getSelectedItem().equals("BLOCK") ? 0 : ((fPortField.getSelectedIndex()-1)*fPortField2.getItemCount()+fPortField2.getSelectedIndex()+1));
		
		String shape = ((String) fTypeField.getSelectedItem());
		// Full spectrum is assumed whenever the window radio is not selected, including when
		// neither radio is.
		boolean isFullSpectrum = (!windowButton.isSelected());
		fViewModel.updateFilter(shape, center, bandwidth, attn, port, isFullSpectrum, window, 
				phasetype, phasevalue, delayvalue, dispersionvalue, isrepeat, repeatinterval, repeattimes);
	}
	
	/**
	 * The panel to embed; all controls live inside it.
	 */
	public Component getComponent(){
		return fBackPanel;
	}
	
	/**
	 * Label, field and unit are enabled or greyed together so the row reads as one unit.
	 */
	private void enableBandwithInput(boolean isEnable){
		fBandwidthLabel.setEnabled(isEnable);
		fBandwidthField.setEnabled(isEnable);
		fBandwidthUnit.setEnabled(isEnable);
	}
	
	private void enableAttnInput(boolean isEnable){
		fAttnLabel.setEnabled(isEnable);
		fAttnField.setEnabled(isEnable);
		fAttnUnit.setEnabled(isEnable);
	}
	
	/**
	 * Only the label and the first combo are toggled here.
	 */
	private void enablePortInput(boolean isEnable){
		fPortLabel.setEnabled(isEnable);
		fPortField.setEnabled(isEnable);	
	}	
	
	////////////////////////////////////////////////////////////////////////
	private String getWavelengthUnitString(){
		// Reads the unit from the model on every call, so it follows the model even before fisNM
		// catches up.
		return fViewModel.isNM() ? "nm" : "THz";
	}
	////////////////////////////////////////////////////////////////////////
	private void updateView(){		
		// Rewrites the controls from the model. The flag is set first, because every setValue,
		// setSelectedItem and removeAllItems below fires listeners that would otherwise call
		// updateModel.
		isUpdatingView = true;		
		
		// The shape list is rebuilt from the model on every refresh, and the selection is restored
		// further down.
		ArrayList<String> shapelist = fViewModel.getFilterShapeList();
		fTypeField.removeAllItems();
		for(String item:shapelist){
			fTypeField.addItem(item);
		}
				
		///////////////
		if( fisNM != fViewModel.isNM() ) {
			// On a unit switch, the unit labels are rewritten and the spinner models are rebuilt
			// with the model's new ranges; each rebuilt model starts at its minimum until the
			// values are restored below.
			fisNM = fViewModel.isNM();
			fCenterUnit.setText( getWavelengthUnitString() );
			fBandwidthUnit.setText( getWavelengthUnitString() );	
			fRepeatLabelPart2.setText(getWavelengthUnitString()+", for");
			
			// setModel replaces the spinner's default editor, so the fraction digits and left
			// alignment must be applied again to the new editor.
			fCenterField.setModel(new SpinnerNumberModel(fViewModel.getStartFrequency(),
					fViewModel.getStartFrequency(),fViewModel.getStopFrequency(), 0.001));
			((JSpinner.NumberEditor) fCenterField.getEditor()).getFormat().setMinimumFractionDigits(3);
			((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField().setHorizontalAlignment(
					SwingConstants.LEFT);
				
			fBandwidthField.setModel(new SpinnerNumberModel(fViewModel.getMinBandwidth(),  
					fViewModel.getMinBandwidth(), fViewModel.getMaxBandwidth(), 0.001));
			((JSpinner.NumberEditor) fBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(3);
			((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField().setHorizontalAlignment(
					SwingConstants.LEFT);
			
			windowField.setModel(new SpinnerNumberModel(fViewModel.getMinWindow(),
					fViewModel.getMinWindow(), fViewModel.getMaxWindow(), 0.001));
			((JSpinner.NumberEditor) windowField.getEditor()).getFormat().setMinimumFractionDigits(3);
			((JSpinner.DefaultEditor) windowField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
			
			fRepeatBandwidthField.setModel(new SpinnerNumberModel(fViewModel.getMinRepeat(), fViewModel.getMinRepeat(), fViewModel.getMaxRepeat(), 0.01));
			((JSpinner.NumberEditor) fRepeatBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(2);
			((JSpinner.DefaultEditor) fRepeatBandwidthField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
			
		}
		///////////////

		fTypeField.setSelectedItem(fViewModel.getSelectedFilterShape());
		
		// Values are written through the models while the guard is set, so the resulting change
		// events are ignored.
		fCenterField.getModel().setValue(fViewModel.getCenterFrequency());
		fBandwidthField.getModel().setValue(fViewModel.getBandwidth());
		windowField.getModel().setValue(fViewModel.getWindowSize());
		
		
		fAttnField.getModel().setValue(fViewModel.getAttn());
		
		// Inverse of the encoding in updateModel: the group index is port divided by the item
		// count, rounded up, and the sub index is the remainder. With 64 ports, port 20 gives
		// (20+15)/16 = 2, which is group B, and (20-1)%16 = 3, which is "4"; port 0 selects BLOCK.
		if(fPortField2  == null)
			fPortField.setSelectedIndex(fViewModel.getPort());
		else {
			fPortField.setSelectedIndex(fViewModel.getPort()==0 ? 0 : (fViewModel.getPort()+fPortField2.getItemCount()-1)/fPortField2.getItemCount());
			if(fViewModel.getPort() != 0)
				fPortField2.setSelectedIndex((fViewModel.getPort()-1)%fPortField2.getItemCount());
		}
		
		String phaseType = fViewModel.getPhaseType();
		// A null phase type leaves the combo and the visibility of all three value spinners
		// unchanged.
		if(phaseType != null){
			fPhaseTypeField.setSelectedItem(phaseType);
			
			if( phaseType.equals("Phase")){
				// Switches only when the target spinner is hidden, so repeated refreshes with the
				// same type do not toggle visibility again.
				if( !fPhaseValueField.isVisible() ){
					fPhaseValueField.setVisible(true);
					fDelayValueField.setVisible(false);
					fDispersionValueField.setVisible(false);
					
					fPhaseValueUnit.setVisible(true);
					fDelayValueUnit.setVisible(false);
					fDispersionValueUnit.setVisible(false);			
				}
			} else if( phaseType.equals("Delay")){
					if( !fDelayValueField.isVisible() ){
						fPhaseValueField.setVisible(false);
						fDelayValueField.setVisible(true);
						fDispersionValueField.setVisible(false);
						
						fPhaseValueUnit.setVisible(false);
						fDelayValueUnit.setVisible(true);
						fDispersionValueUnit.setVisible(false);			
					}
				} else if( phaseType.equals("Dispersion")){
					if( !fDispersionValueField.isVisible() ){
						fPhaseValueField.setVisible(false);
						fDelayValueField.setVisible(false);
						fDispersionValueField.setVisible(true);
						
						fPhaseValueUnit.setVisible(false);
						fDelayValueUnit.setVisible(false);
						fDispersionValueUnit.setVisible(true);			
					}
				}
			// All three stored values are written back whatever type is shown, so switching types
			// later shows each value as last stored.
			fPhaseValueField.getModel().setValue(fViewModel.getPhaseValue());
			fDelayValueField.getModel().setValue(fViewModel.getDelayValue());
			fDispersionValueField.getModel().setValue(fViewModel.getDispersionValue());
		} 

		fRepeatCheck.setSelected(fViewModel.isRepeatFilter());
		fRepeatBandwidthField.getModel().setValue(fViewModel.getRepeatInterval());
		fRepeatTimesField.getModel().setValue(fViewModel.getRepeatTimes());
		
		// Repeat controls are enabled only in window mode; the labels are greyed through their
		// foreground colour.
		boolean enableRepeat = !fViewModel.isFullSpectrum();
		fRepeatCheck.setEnabled(enableRepeat);
		fRepeatBandwidthField.setEnabled(enableRepeat);
		fRepeatTimesField.setEnabled(enableRepeat);
		fRepeatLabelPart1.setForeground( enableRepeat ? Color.BLACK : Color.GRAY );
		fRepeatLabelPart2.setForeground( enableRepeat ? Color.BLACK : Color.GRAY );
		fRepeatLabelPart3.setForeground( enableRepeat ? Color.BLACK : Color.GRAY );
		
		// In this mode attenuation and port are locked, the full-spectrum radio is forced on and
		// disabled, and the window controls are greyed.
		if( fViewModel.is100S() ){
			// Attn and port disabled, always applied over the full spectrum
			this.enableAttnInput(false);
			this.enablePortInput(false);

			fullSpectrumButton.setForeground( Color.BLACK );
			fullSpectrumButton.setSelected(true);
			fullSpectrumButton.setEnabled(false);
			windowButton.setEnabled(false);
			windowCenter.setForeground( Color.GRAY );
			windowField.setEnabled(false);
			windowCenter.setText( "  " + getWavelengthUnitString() + ", Centred at ... " + getWavelengthUnitString() +"     ");
	
		} else {

			// Each radio is set explicitly from the model's full-spectrum flag.
			fullSpectrumButton.setSelected( fViewModel.isFullSpectrum() );
			windowButton.setSelected( !fViewModel.isFullSpectrum());

			if( !fViewModel.isFullSpectrum() ){
				windowCenter.setForeground( Color.BLACK );
				windowField.setEnabled(true);
				// The centre is formatted to three decimals and the padding from the width of 10
				// is trimmed, so 193.1 appears as "193.100".
				double center = fViewModel.getCenterFrequency();
				windowCenter.setText( "  " + getWavelengthUnitString() + ", Centred at "+(String.format("%10.3f", center)).trim() + " " + getWavelengthUnitString());
			} else {
				windowCenter.setForeground( Color.GRAY );
				windowField.setEnabled(false);
				windowCenter.setText( "  " + getWavelengthUnitString() + ", Centred at ... " + getWavelengthUnitString() +"     ");
			}
			
			// Bandwidth input is disabled for the UCF filter type and enabled for all other types.
			this.enableBandwithInput(fViewModel.getFilterType() != FilterType.UCF);
			
			// Attenuation is disabled when the first combo shows BLOCK or the filter type is
			// BANDSTOP; a null selection counts as not blocked.
			boolean isBlock = fPortField.getSelectedItem() != null && fPortField.getSelectedItem().equals("BLOCK");
			this.enableAttnInput(!isBlock && (fViewModel.getFilterType() != FilterType.BANDSTOP));
			
		}	

		
		// Cleared last, so user edits after this point reach the model again.
		isUpdatingView = false;
	}
	

	/**
	 * Every event triggers a full refresh, whatever its kind; the event itself is not inspected.
	 */
	@Override
	public void onEvent(IEvent event) {
		updateView();
	}	 
	
}
