/*
 * Shows a modal Options dialog for editing four directory paths and an update-check flag held in
 * the shared MibeVexConfiguration. The constructor builds the panels, wires each Browse button
 * to a directory chooser, lays everything out, centres the dialog over the main frame and then
 * loads current values through updateUI. Apply copies the text fields and checkbox back through
 * updateConfig and saves the configuration. Cancel only hides the dialog. The label, field and
 * button lists are matched by index, so their orders must stay aligned.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexConfiguration;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class MibeVexOptionDialog
{
	protected JDialog dlg;
	protected JPanel contentpane;
	
	protected JPanel fDirConfigPanel;
	/**
	 * The three lists are parallel: entry i of each is the label, text field and Browse button of
	 * one row (0 Config, 1 UCF, 2 WSP, 3 Flexgrid), and both the browse handler and the layout
	 * rely on that.
	 */
	protected ArrayList<JComponent> fLables = new ArrayList<JComponent>();
	protected ArrayList<JComponent> fInputFields = new ArrayList<JComponent>();
	protected ArrayList<JComponent>	fButtons = new ArrayList<JComponent>();
	
	protected JTextField fConfigText;
	protected JTextField fUCFText;
	protected JTextField fWSPText;
	protected JTextField fGridText;
	
	protected JCheckBox fCheckupdate;
	
	protected JButton fApplyButton;
	protected JButton fCancelButton;
	
	public MibeVexOptionDialog()
	{
		// Modal and owned by the main frame, so show() blocks until Apply or Cancel hides the
		// dialog.
		dlg = new JDialog(AppContext.getInstance().getMainWinow().getMainFrame(), true);
		contentpane = new JPanel();
		dlg.setContentPane(contentpane);
		dlg.setResizable(false);
		dlg.setTitle("Options");
		dlg.setIconImage(IconManager.getImage("WaveManager.png"));
		
		fDirConfigPanel = new JPanel();
		fDirConfigPanel.setBorder(BorderFactory.createTitledBorder("Directory Configurations"));
		contentpane.add(fDirConfigPanel);
		
		fLables.add(new JLabel("Config"));
		fLables.add(new JLabel("UCF"));
		fLables.add(new JLabel("WSP"));
		fLables.add(new JLabel("Flexgrid"));
		for(JComponent c : fLables)
		{
			fDirConfigPanel.add(c);
		}
		
		// The initial checked state is replaced by updateUI at the end of the constructor.
		fCheckupdate = new JCheckBox("Enable Update Check", true);
		fCheckupdate.setHorizontalTextPosition(SwingConstants.LEFT);
		contentpane.add(fCheckupdate);

		fConfigText = new JTextField();
		fUCFText = new JTextField();
		fWSPText = new JTextField();
		fGridText = new JTextField();
		
		fInputFields.add(fConfigText);
		fInputFields.add(fUCFText);
		fInputFields.add(fWSPText);
		fInputFields.add(fGridText);
		
		for(JComponent c : fInputFields)
		{
			((JTextField)c).setEditable(false);
			fDirConfigPanel.add(c);
		}
		
		fButtons.add(new JButton("Browse"));
		fButtons.add(new JButton("Browse"));
		fButtons.add(new JButton("Browse"));
		fButtons.add(new JButton("Browse"));
		for(JComponent c : fButtons)
		{
			fDirConfigPanel.add(c);
			((JButton)c).addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					// One shared listener per button finds its row by identity; the field at the
					// same index in fInputFields receives the chosen path.
					for(int i = 0; i < fButtons.size(); i++)
					{
						if (fButtons.get(i) == e.getSource())
						{
							JTextField txtfield = (JTextField)fInputFields.get(i);
							int response = JOptionPane.YES_OPTION;
							// Repeats the chooser until an existing directory is chosen, the
							// chooser is cancelled, no file is returned, or the user dismisses the
							// follow-up prompt.
							do
							{
								JFileChooser fc = new JFileChooser();
								int returnVal = 1;
								fc.setDialogType(JFileChooser.OPEN_DIALOG);
								fc.setDialogTitle("Choose Directory");
								fc.setApproveButtonText("Select");
								// Files stay selectable, so choosing a plain file reaches the
								// prompt below instead of being blocked inside the chooser.
								fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
								fc.setCurrentDirectory(new File(txtfield.getText()));
								returnVal = fc.showOpenDialog(AppContext.getInstance().getMainWinow().getMainFrame());
								if (returnVal == JFileChooser.APPROVE_OPTION){
									if (fc.getSelectedFile() != null)
									{
										boolean isSuccess = false;
										File dir = fc.getSelectedFile();
										// Only an existing directory is accepted; its canonical
										// path is stored, and if that lookup throws, the field
										// stays unchanged and the prompt is shown.
										if (dir.exists() && dir.isDirectory())
										{
											try {
												txtfield.setText(dir.getCanonicalPath());
												isSuccess = true;
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
										if (isSuccess)
											break;
									}
									else
									{
										break;
									}
									// User selects file
									String[] selectionValues = { "OK", "Cancel" };
									// OK is option index 0, equal to YES_OPTION, so it reopens the
									// chooser; Cancel returns 1 and closing the prompt returns -1,
									// and both end the loop.
									response = JOptionPane
											.showOptionDialog(null,
													"Please select a directory (not file).",
													"Directory Selection",
													JOptionPane.YES_NO_OPTION,
													JOptionPane.INFORMATION_MESSAGE, null,
													selectionValues, selectionValues[0]);
								}
								else
								{
									break;
								}
							}while(response == JOptionPane.YES_OPTION);
						}
					}
				}
			});
		}
		
		fApplyButton = new JButton("Apply");
		fCancelButton = new JButton("Cancel");
		contentpane.add(fApplyButton);
		contentpane.add(fCancelButton);
		
		fApplyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event)
			{
				// The configuration is written and saved before hiding; Cancel below hides without
				// touching the configuration.
				updateConfig();
				dlg.setVisible(false);
			}
		});
		fCancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event)
			{
				dlg.setVisible(false);
			}
		});
		
		// Constraints must be in place before pack() so the 480x240 preferred size is applied
		// through the layout.
		applySpringLayout();
		contentpane.setPreferredSize(new Dimension(480, 240));
		dlg.pack();
		
		Point mainlocation = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension mainsize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		// Centres on the main frame: with the frame at (100, 50) sized 800x600 and the dialog
		// 500x280, the location is (100+400-250, 50+300-140) = (250, 210).
		dlg.setLocation(new Point(mainlocation.x + mainsize.width/2 - dlg.getSize().width/2,
								  mainlocation.y + mainsize.height/2 - dlg.getSize().height/2)
					);
		
		updateUI();
	}
	
	public void show()
	{
		dlg.setVisible(true);
	}
	
	protected void updateUI()
	{
		MibeVexConfiguration config = MibeVexConfiguration.getInstance();
		fConfigText.setText(config.getWsconfigDir());
		fUCFText.setText(config.getUCFDir());
		fWSPText.setText(config.getWSPDir());
		fGridText.setText(config.getGridDir());
		// Comparing from the literal makes a null setting count as unchecked; any value other than
		// "yes" also unchecks the box.
		fCheckupdate.setSelected("yes".equals(config.getAllowUpdateCheck()));
	}
	
	protected void updateConfig()
	{
		MibeVexConfiguration config = MibeVexConfiguration.getInstance();
		config.setGridDir(fGridText.getText());
		config.setUCFDir(fUCFText.getText());
		config.setWSPDir(fWSPText.getText());
		config.setWsconfigDir(fConfigText.getText());
		config.setAllowUpdateCheck(fCheckupdate.isSelected() ? "yes" : "no");
		
		// Setters update the singleton first; saveConfiguration then persists that same instance.
		MibeVexConfiguration.saveConfiguration(config);
	}
	
	
	protected void applySpringLayout()
	{
		SpringLayout springlayout = new SpringLayout();
		contentpane.setLayout(springlayout);
		
		springlayout.putConstraint(SpringLayout.NORTH, fDirConfigPanel, 10, SpringLayout.NORTH, contentpane);
		// The directory panel runs from 10 to 150 pixels below the top, so it is 140 pixels tall,
		// with 10-pixel insets left and right.
		springlayout.putConstraint(SpringLayout.SOUTH, fDirConfigPanel, 150, SpringLayout.NORTH, contentpane);
		springlayout.putConstraint(SpringLayout.WEST, fDirConfigPanel, 10, SpringLayout.WEST, contentpane);
		springlayout.putConstraint(SpringLayout.EAST, fDirConfigPanel, -10, SpringLayout.EAST, contentpane);

		SpringLayout springlayout2 = new SpringLayout();
		fDirConfigPanel.setLayout(springlayout2);
		
		for(int i = 0; i < fLables.size(); i++)
		{
			JComponent c = fLables.get(i);
			JComponent f = fInputFields.get(i);
			JComponent b = fButtons.get(i);
			
			springlayout2.putConstraint(SpringLayout.WEST, c, 10, SpringLayout.WEST, fDirConfigPanel);
			if (i == 0)
			{
				springlayout2.putConstraint(SpringLayout.NORTH, c, 10, SpringLayout.NORTH, fDirConfigPanel);
			}
			else
			{
				// The first label sits 10 pixels below the panel top and each later label 10
				// pixels below the previous one, stacking the four rows.
				springlayout2.putConstraint(SpringLayout.NORTH, c, 10, SpringLayout.SOUTH, fLables.get(i - 1));
			}
			
			springlayout2.putConstraint(SpringLayout.WEST, f, 60, SpringLayout.WEST, fDirConfigPanel);
			springlayout2.putConstraint(SpringLayout.EAST, b, -10, SpringLayout.EAST, fDirConfigPanel);
			// Each text field stretches from 60 pixels inside the panel's left edge to 10 pixels
			// left of its Browse button, which is pinned 10 pixels from the right edge; the field
			// and button tops match the label.
			springlayout2.putConstraint(SpringLayout.EAST, f, -10, SpringLayout.WEST, b);
			springlayout2.putConstraint(SpringLayout.NORTH, f, 0, SpringLayout.NORTH, c);
			springlayout2.putConstraint(SpringLayout.NORTH, b, 0, SpringLayout.NORTH, c);
		}
		
		springlayout.putConstraint(SpringLayout.WEST, fCheckupdate, 0, SpringLayout.WEST, fDirConfigPanel);
		springlayout.putConstraint(SpringLayout.NORTH, fCheckupdate, 10, SpringLayout.SOUTH, fDirConfigPanel);
		
		
		springlayout.putConstraint(SpringLayout.EAST, fCancelButton, -10, SpringLayout.EAST, contentpane);
		springlayout.putConstraint(SpringLayout.SOUTH, fCancelButton, -10, SpringLayout.SOUTH, contentpane);
		springlayout.putConstraint(SpringLayout.EAST, fApplyButton, -10, SpringLayout.WEST, fCancelButton);
		springlayout.putConstraint(SpringLayout.SOUTH, fApplyButton, -10, SpringLayout.SOUTH, contentpane);
		
	}
}
