/*
 * Builds a Swing form for one filter's shape, center, bandwidth, attenuation, output port and
 * spectral extent, and keeps it in step with a BasicFilterViewModel in both directions. The
 * constructor lays out every control with a SpringLayout and attaches listeners, so any user edit
 * calls updateModel, which reads all controls and passes the full set to the view model's
 * updateFilter. In the other direction, onEvent calls updateView, which refills the controls from
 * the view model. The isUpdatingView flag stays raised for that pass so the listeners it triggers
 * do not echo the values back.
 */
package device.mibevex.ui;

import device.mibevex.filter.FilterType;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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

public class BasicFilterView implements IEventListener {

  protected JPanel fBackPanel;
  protected JLabel fTypeLabel;
  protected JLabel fCenterLabel;
  protected JLabel fBandwidthLabel;
  protected JLabel fAttnLabel;
  protected JLabel fPortLabel;
  protected JComboBox fTypeField;
  protected JSpinner fCenterField;
  protected JSpinner fBandwidthField;
  protected JSpinner fWindowField;
  protected JSpinner fAttnField;
  protected JComboBox fPortField;
  /**
   * Second port combo, created only when the port count is 64, 96 or 100 and left null otherwise.
   * Everywhere below, the null check chooses between one-selector and two-selector port numbering.
   */
  protected JComboBox fPortField2;

  protected JLabel fCenterUnit;
  protected JLabel fBandwidthUnit;
  protected JLabel fAttnUnit;
  
  protected JPanel applyToPanel;
  protected JRadioButton fullSpectrumButton;
  protected JRadioButton windowButton;
  protected JLabel windowCenter;
  protected JSpinner windowField;
  
  /**
   * True only while updateView runs; updateModel does nothing while it is set, so programmatic
   * changes to the controls are not reported back to the view model.
   */
  protected boolean isUpdatingView=false;
  protected BasicFilterViewModel fViewModel;
  /**
   * Unit the spinners were last built for; updateView compares it with the view model and rebuilds
   * the center and bandwidth spinner models only when the unit has switched between nm and THz.
   */
  protected boolean fisNM;

  public BasicFilterView(BasicFilterViewModel viewmodel) {
    fViewModel = viewmodel;
    initialize();
  }

  /**
   * A missing os.name property counts as not Windows. The result only picks the horizontal layout
   * offset.
   */
  private boolean isWindows() {
    String osname = System.getProperty("os.name");
    if (osname != null) {
      return osname.toLowerCase().startsWith("windows");
    }
    return false;
  }

  private void initialize() {
    // Every East/West constraint below is measured from the panel's West edge plus offsetX, so
    // labels right-align at 90+offsetX and fields start at 100+offsetX; each row sits 10 pixels
    // below the previous label.
    int offsetX = isWindows() ? 10 : 30;
    int offsetY = 20;
    fBackPanel = new JPanel();
    SpringLayout springlayout = new SpringLayout();
    fBackPanel.setLayout(springlayout);
    fisNM = fViewModel.isNM();

    // filter function selector
    fTypeLabel = new JLabel("Filter Shape:");
    springlayout.putConstraint(SpringLayout.NORTH, fTypeLabel, 0 + offsetY, SpringLayout.NORTH,
        fBackPanel);
    springlayout.putConstraint(SpringLayout.EAST, fTypeLabel, 90 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fTypeLabel);

    fTypeField = new JComboBox();
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fTypeField, 0,
        SpringLayout.VERTICAL_CENTER, fTypeLabel);
    springlayout.putConstraint(SpringLayout.WEST, fTypeField, 100 + offsetX, SpringLayout.WEST,
        fBackPanel);
    springlayout.putConstraint(SpringLayout.EAST, fTypeField, 360 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fTypeField);

    // filter center
    fCenterLabel = new JLabel("Center:");
    springlayout.putConstraint(SpringLayout.NORTH, fCenterLabel, 10, SpringLayout.SOUTH, fTypeLabel);
    springlayout.putConstraint(SpringLayout.EAST, fCenterLabel, 90 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fCenterLabel);

    // Range runs from start to stop frequency in whatever unit the view model reports now,
    // starting at the lower bound until updateView loads the real center; step 0.001 matches the
    // three fraction digits shown.
    fCenterField = new JSpinner(new SpinnerNumberModel(
        fViewModel.getStartFrequency(), fViewModel.getStartFrequency(),
        fViewModel.getStopFrequency(), 0.001));
    ((JSpinner.NumberEditor) fCenterField.getEditor()).getFormat()
        .setMinimumFractionDigits(3);
    ((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField()
        .setHorizontalAlignment(SwingConstants.LEFT);
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterField, 0,
        SpringLayout.VERTICAL_CENTER, fCenterLabel);
    springlayout.putConstraint(SpringLayout.WEST, fCenterField, 100 + offsetX, SpringLayout.WEST,
        fBackPanel);
    springlayout.putConstraint(SpringLayout.EAST, fCenterField, 200 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fCenterField);
    
    fCenterUnit = new JLabel(getWavelengthUnitString());
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterUnit, 0,
        SpringLayout.VERTICAL_CENTER, fCenterLabel);
    springlayout.putConstraint(SpringLayout.WEST, fCenterUnit, 10, SpringLayout.EAST,
        fCenterField);
    fBackPanel.add(fCenterUnit);

    // filter bandwidth
    fBandwidthLabel = new JLabel("Bandwidth:");
    springlayout.putConstraint(SpringLayout.NORTH, fBandwidthLabel, 10, SpringLayout.SOUTH,
        fCenterLabel);
    springlayout.putConstraint(SpringLayout.EAST, fBandwidthLabel, 90 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fBandwidthLabel);

    fBandwidthField = new JSpinner(new SpinnerNumberModel(
        fViewModel.getMinBandwidth(), fViewModel.getMinBandwidth(),
        fViewModel.getMaxBandwidth(), 0.001));
    ((JSpinner.NumberEditor) fBandwidthField.getEditor()).getFormat()
        .setMinimumFractionDigits(3);
    ((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField()
        .setHorizontalAlignment(SwingConstants.LEFT);
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthField, 0,
        SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
    springlayout.putConstraint(SpringLayout.WEST, fBandwidthField, 100 + offsetX, SpringLayout.WEST,
        fBackPanel);
    springlayout.putConstraint(SpringLayout.EAST, fBandwidthField, 200 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fBandwidthField);

    fBandwidthUnit = new JLabel(getWavelengthUnitString());
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthUnit, 0,
        SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
    springlayout.putConstraint(SpringLayout.WEST, fBandwidthUnit, 10, SpringLayout.EAST,
        fBandwidthField);
    fBackPanel.add(fBandwidthUnit);

    // filter attenuation
    fAttnLabel = new JLabel("Attenuation:");
    springlayout.putConstraint(SpringLayout.NORTH, fAttnLabel, 10, SpringLayout.SOUTH,
        fBandwidthLabel);
    springlayout.putConstraint(SpringLayout.EAST, fAttnLabel, 90 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fAttnLabel);

    // Attenuation has a fixed range of 0 to 50 dB in 0.1 steps, independent of the view model, and
    // holds 1.0 until updateView loads the model value.
    fAttnField = new JSpinner(new SpinnerNumberModel(
        1.0, 0.0, 50.0, 0.1));
    ((JSpinner.NumberEditor) fAttnField.getEditor()).getFormat()
        .setMinimumFractionDigits(2);
    ((JSpinner.DefaultEditor) fAttnField.getEditor()).getTextField()
        .setHorizontalAlignment(SwingConstants.LEFT);
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnField, 0,
        SpringLayout.VERTICAL_CENTER, fAttnLabel);
    springlayout.putConstraint(SpringLayout.WEST, fAttnField, 100 + offsetX, SpringLayout.WEST,
        fBackPanel);
    springlayout.putConstraint(SpringLayout.EAST, fAttnField, 200 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fAttnField);

    fAttnUnit = new JLabel("dB");
    springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnUnit, 0, SpringLayout.VERTICAL_CENTER,
        fAttnLabel);
    springlayout.putConstraint(SpringLayout.WEST, fAttnUnit, 10, SpringLayout.EAST, fAttnField);
    fBackPanel.add(fAttnUnit);

    // port selection
    fPortLabel = new JLabel("Port:");
    springlayout.putConstraint(SpringLayout.NORTH, fPortLabel, 10, SpringLayout.SOUTH, fAttnLabel);
    springlayout.putConstraint(SpringLayout.EAST, fPortLabel, 90 + offsetX, SpringLayout.WEST,
        fBackPanel);
    fBackPanel.add(fPortLabel);
    
    // Port counts of 64, 96 and 100 get two selectors, a group and a port within it; any other
    // count gets one combo of BLOCK followed by 1 up to the count.
    if (fViewModel.getPortCount() == 64 || fViewModel.getPortCount() == 96 || fViewModel.getPortCount() == 100) {
      ArrayList<String> portlist = new ArrayList<String>();
      // first selector: port group
      if (fViewModel.getPortCount() == 64) {
        // 64 ports: BLOCK then groups A to D, each of 16 ports labelled 1 to 16 below.
        for (int i = 0; i <= 4; i++) {
          portlist.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1));
        }
      } else if (fViewModel.getPortCount() == 96) {
        for (int i = 0; i <= 8; i++) {
          if (i <= 4) {
            portlist.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1));
          } else {
            // For i of 5 and above, 'A'+i-1-68+'0' reduces to i+44, so i=5 gives '1' and i=8 gives
            // '4'; the 96-port group list is BLOCK, A-D, 1-4, eight groups of 12 ports labelled 5
            // to 16.
            portlist.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1 - 68 + (int) '0'));
          }
        }
      } else if (fViewModel.getPortCount() == 100) {
        for (int i = 0; i <= 10; i++) {
          if (i <= 4) {
            portlist.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1));
          } else {
            // Same formula with i up to 10 gives BLOCK, A-D, 1-6: ten groups of 10 ports labelled
            // 7 to 16.
            portlist.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1 - 68 + (int) '0'));
          }
        }
      }

      // Index 0 of the group combo is BLOCK, so group index g means the g-th group; the port
      // arithmetic in updateModel and updateView depends on this.
      fPortField = new JComboBox(portlist.toArray(new String[0]));
      springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0, SpringLayout.VERTICAL_CENTER, fPortLabel);
      springlayout.putConstraint(SpringLayout.WEST, fPortField, 100 + offsetX, SpringLayout.WEST, fBackPanel);
      springlayout.putConstraint(SpringLayout.EAST, fPortField, 150 + offsetX, SpringLayout.WEST, fBackPanel);
      fBackPanel.add(fPortField);

      // second selector: port within the group
      portlist = new ArrayList<String>();
      if (fViewModel.getPortCount() == 64) {
        for (int i = 1; i <= 16; i++) {
          portlist.add("" + i);
        }
      } else if (fViewModel.getPortCount() == 96) {
        for (int i = 1; i <= 12; i++) {
          portlist.add("" + (i + 4));
        }
      } else if (fViewModel.getPortCount() == 100) {
        for (int i = 1; i <= 10; i++) {
          portlist.add("" + (i + 6));
        }
      }

      fPortField2 = new JComboBox(portlist.toArray(new String[0]));
      springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField2, 0, SpringLayout.VERTICAL_CENTER, fPortField);
      springlayout.putConstraint(SpringLayout.WEST, fPortField2, 160 + offsetX, SpringLayout.WEST, fBackPanel);
      springlayout.putConstraint(SpringLayout.EAST, fPortField2, 210 + offsetX, SpringLayout.WEST, fBackPanel);
      fBackPanel.add(fPortField2);
    }else{
      ArrayList<String> portlist = new ArrayList<String>();
      for (int i = 0; i <= fViewModel.getPortCount(); i++) {
        if(fViewModel.getPortCount()==19) {
          if (i == 0) {
            portlist.add("BLOCK");
          }else{
            if (i <= 3) {
              portlist.add("" + (char) ('B' + i - 1));
            } else {
              // Here the sum is an int, not a char, so it is appended as a number: 'B'+i-1-68
              // equals i-3, giving "1" for i=4 up to "16" for i=19. The 19-port list is therefore
              // BLOCK, B, C, D, 1-16, and the selected index still equals the port number.
              portlist.add("" + ('B' + i - 1 - 68));
            }
          }
        }else{
          portlist.add(i==0?"BLOCK":"" + i);
        }
      }
      fPortField = new JComboBox(portlist.toArray(new String[0]));
      springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
              SpringLayout.VERTICAL_CENTER, fPortLabel);
      springlayout.putConstraint(SpringLayout.WEST, fPortField, 100 + offsetX, SpringLayout.WEST,
              fBackPanel);
      springlayout.putConstraint(SpringLayout.EAST, fPortField, 200 + offsetX, SpringLayout.WEST,
              fBackPanel);
      fBackPanel.add(fPortField);
    }

    // apply panel
    applyToPanel = new JPanel();
    // Starts hidden and this class never shows it, so the Full Spectrum/Window choice appears only
    // if code with access to the protected field makes it visible.
    applyToPanel.setVisible(false);
    applyToPanel.setBorder(BorderFactory.createTitledBorder(" Apply Over  "));
    applyToPanel.setLayout(new GridBagLayout());
    springlayout.putConstraint(SpringLayout.NORTH, applyToPanel, 10, SpringLayout.SOUTH, fPortLabel);
    springlayout.putConstraint(SpringLayout.WEST, applyToPanel, 30 + offsetX, SpringLayout.WEST, fBackPanel);
    springlayout.putConstraint(SpringLayout.EAST, applyToPanel, 360 + offsetX, SpringLayout.WEST, fBackPanel);
    fBackPanel.add(applyToPanel);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.BOTH;
    fullSpectrumButton = new JRadioButton("Full Spectrum");
    applyToPanel.add(fullSpectrumButton, c);
    
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    windowButton = new JRadioButton("Window");
    applyToPanel.add(windowButton, c);
    
    // Window width spinner, default 0.1 within 0.00999 to 5.0; the label to its right shows the
    // unit and, in window mode, the center the window sits on.
    windowField = new JSpinner(new SpinnerNumberModel(
        0.1, 0.00999, 5.0, 0.001));
    ((JSpinner.NumberEditor) windowField.getEditor()).getFormat()
        .setMinimumFractionDigits(3);
    ((JSpinner.DefaultEditor) windowField.getEditor()).getTextField()
        .setHorizontalAlignment(SwingConstants.LEFT);
    c.gridx = 1;
    c.gridy = 1;
    c.weightx = 0.1;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    applyToPanel.add(windowField, c);
    
    c.gridx = 2;
    c.gridy = 1;
    c.weightx = 0.9;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    windowCenter = new JLabel("THz, Centred at ... "+getWavelengthUnitString());
    windowCenter.setHorizontalAlignment(SwingConstants.LEADING);
    applyToPanel.add(windowCenter, c);
    
    // The group makes the two buttons exclusive; updateModel derives full-spectrum mode from
    // windowButton alone.
    ButtonGroup group = new ButtonGroup();
    group.add(fullSpectrumButton);
    group.add(windowButton);
    

    // Only SELECTED events push to the model; the DESELECTED event that accompanies each selection
    // change is ignored, so one change produces one update.
    fTypeField.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
          updateModel();
        } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
        }
      }
    });

    fPortField.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
          updateModel();
        } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
        }
      }
    });
    
    if (fPortField2 != null) {
      fPortField2.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateModel();
          } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
          }
        }
      });
    }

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
    
    // An action fires even when an already selected button is clicked; comparing with the model's
    // current mode sends an update only when the choice actually changes.
    fullSpectrumButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if(!fViewModel.isFullSpectrum())
          updateModel();
      }
      
    });
    
    windowButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if(fViewModel.isFullSpectrum())
          updateModel();
      }
      
    });

    // Clicking empty panel area pulls focus out of a spinner's text field, which makes the
    // formatted field commit or revert the typed value by its default focus-lost behaviour.
    fBackPanel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        fBackPanel.grabFocus();
      }
    });

    // Listeners are already attached at this point, so the isUpdatingView guard is what keeps this
    // first refresh from calling updateFilter.
    updateView();
  }
  
  /**
   * Sends a snapshot of every control on each change rather than just the edited field, so the
   * model always receives a consistent set of values; ignored while updateView is refilling the
   * controls.
   */
  public void updateModel() {
    if(!isUpdatingView) {
      float center = ((Number) fCenterField.getValue()).floatValue();
      float bandwidth = ((Number) fBandwidthField.getValue()).floatValue();
      float attn = ((Number) fAttnField.getValue()).floatValue();
      float window = ((Number) windowField.getValue()).floatValue();
      int port=0;
      // Port 0 means BLOCK. With one combo the selected index is the port number. With two, port =
      // (group index - 1) * ports per group + sub index + 1; for 64 ports, group B (index 2) and
      // port "3" (index 2) give 1*16+2+1 = 19, and updateView maps it back to group (19+15)/16 =
      // 2.
      if (fPortField2==null)
        port = ((String)fPortField.getSelectedItem()).equals("BLOCK")?0:fPortField.getSelectedIndex();
      else
        port = ((String)fPortField.getSelectedItem()).equals("BLOCK")?0:(fPortField.getSelectedIndex()-1)*fPortField2.getItemCount()+fPortField2.getSelectedIndex()+1;
      String shape = (String) fTypeField.getSelectedItem();
      // Any state where Window is not selected, including neither button selected, counts as full
      // spectrum.
      boolean isFullSpectrum = !windowButton.isSelected();
      fViewModel.updateFilter(shape, center, bandwidth, attn, port, isFullSpectrum, window);
    }
  }

  public Component getComponent() {
    return fBackPanel;
  }

  /**
   * Label, spinner and unit are switched together so the whole row greys out as one.
   */
  private void enableBandwithInput(boolean isEnable) {
    fBandwidthLabel.setEnabled(isEnable);
    fBandwidthField.setEnabled(isEnable);
    fBandwidthUnit.setEnabled(isEnable);
  }

  private void enableAttnInput(boolean isEnable) {
    fAttnLabel.setEnabled(isEnable);
    fAttnField.setEnabled(isEnable);
    fAttnUnit.setEnabled(isEnable);
  }

  private void enablePortInput(boolean isEnable) {
    fPortLabel.setEnabled(isEnable);
    fPortField.setEnabled(isEnable);
  }
  
  private String getWavelengthUnitString(){
    return fViewModel.isNM()?"nm":"THz";
  }

  /**
   * Refills the shape list and selection, spinner values, port group, radio buttons and which
   * inputs are enabled, all from the view model, with isUpdatingView raised so events fired by
   * these setters do not reach updateFilter.
   */
  private void updateView() {
    isUpdatingView = true;
    // filter functions
    ArrayList<String> shapelist = fViewModel.getFilterShapeList();
    // The shape list is rebuilt on every refresh so it follows the model's list; the selection is
    // restored from getSelectedFilterShape further down.
    fTypeField.removeAllItems();
    for(String item: shapelist) {
      fTypeField.addItem(item);
    }
    
    // wavelength unit
    if(fisNM != fViewModel.isNM()) {
      fisNM = fViewModel.isNM();
      fCenterUnit.setText(getWavelengthUnitString());
      fBandwidthUnit.setText(getWavelengthUnitString());
      // Center and bandwidth ranges depend on the unit, so new models with the view model's
      // current bounds replace the old ones; setModel installs a fresh default editor, which is
      // why the fraction digits and alignment are applied again.
      fCenterField.setModel(new SpinnerNumberModel(fViewModel.getStartFrequency(),
          fViewModel.getStartFrequency(), fViewModel.getStopFrequency(), 0.001));
      ((JSpinner.NumberEditor) fCenterField.getEditor()).getFormat().setMinimumFractionDigits(3);
      ((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField()
          .setHorizontalAlignment(SwingConstants.LEFT);
      fBandwidthField.setModel(new SpinnerNumberModel(fViewModel.getMinBandwidth(),
          fViewModel.getMinBandwidth(), fViewModel.getMaxBandwidth(), 0.001));
      ((JSpinner.NumberEditor) fBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(3);
      ((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField()
          .setHorizontalAlignment(SwingConstants.LEFT);
    }

    // selected item
    fTypeField.setSelectedItem(fViewModel.getSelectedFilterShape());
    // center frequency
    fCenterField.getModel().setValue(fViewModel.getCenterFrequency());
    // band width
    fBandwidthField.getModel().setValue(fViewModel.getBandwidth());
    //window size
    windowField.getModel().setValue(fViewModel.getWindowSize());
    // attn
    fAttnField.getModel().setValue(fViewModel.getAttn());

    // port selection
    if (fPortField2 == null)
        fPortField.setSelectedIndex(fViewModel.getPort());
      else {
        fPortField.setSelectedIndex(fViewModel.getPort() == 0 ? 0 : (fViewModel.getPort() + fPortField2.getItemCount() - 1)
                / fPortField2.getItemCount());
        if (fViewModel.getPort() != 0)
          fPortField2.setSelectedIndex((fViewModel.getPort() - 1) % fPortField2.getItemCount());
      }

    // enable inputs
    if (fViewModel.is100S()) {
      // In this mode attenuation and port are locked, and the filter is forced to full spectrum
      // with both radio buttons and the window width disabled; the bandwidth inputs keep whatever
      // state they had.
      enableAttnInput(false);
      enablePortInput(false);
      fullSpectrumButton.setForeground(Color.BLACK);
      fullSpectrumButton.setSelected(true);
      fullSpectrumButton.setEnabled(false);
      windowButton.setEnabled(false);
      windowCenter.setForeground(Color.GRAY);
      windowField.setEnabled(false);
      windowCenter.setText("  "+getWavelengthUnitString()+", Centred at ... "+getWavelengthUnitString()+"     ");
    } else {
      fullSpectrumButton.setSelected(fViewModel.isFullSpectrum());
      windowButton.setSelected(!fViewModel.isFullSpectrum());
      if(!fViewModel.isFullSpectrum()) {
        windowCenter.setForeground(Color.BLACK);
        windowField.setEnabled(true);
        // Window mode shows the current center to three decimals in the label, e.g. 193.1 becomes
        // "193.100".
        double center = fViewModel.getCenterFrequency();
        windowCenter.setText("  "+getWavelengthUnitString()+", Centred at "+String.format("%10.3f", center).trim()+" "+getWavelengthUnitString());
      } else {
        windowCenter.setForeground(Color.GRAY);
        windowField.setEnabled(false);
        windowCenter.setText("  "+getWavelengthUnitString()+", Centred at ... "+getWavelengthUnitString()+"     ");
      }
      // Bandwidth inputs are disabled only when the filter type is UCF.
      enableBandwithInput(fViewModel.getFilterType() != FilterType.UCF);
      boolean isBlock = fPortField.getSelectedItem() == null? false:fPortField.getSelectedItem().equals("BLOCK");
      // Attenuation is disabled when the port is BLOCK or the type is BANDSTOP; a null selection
      // counts as not blocked, and with two selectors BLOCK is group index 0.
      enableAttnInput(!(isBlock || fViewModel.getFilterType() == FilterType.BANDSTOP));
    }

    // Lowered last so that edits the user makes from here on reach updateModel again.
    isUpdatingView = false;
  }
 
  /**
   * Every event triggers a full refresh; the event's contents are not inspected.
   */
  public void onEvent(IEvent event) {
    updateView();
  }
}
