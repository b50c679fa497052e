/*
 * A modal Swing dialog that either adds one flex-grid channel entry to a GridConfig or edits one
 * or more existing entries. The base constructor builds every field, listener and the layout. The
 * two constructors that take portcount first then choose add or edit mode, fill the fields and
 * show the dialog. Because the dialog is modal, showing it blocks until it is hidden. Start and
 * finish slice changes run updateChannelWidth, which refreshes the width and frequency labels and
 * asks the GridConfig whether the entry fits; OK is enabled only when it does. OK commits the
 * change and sets fIsOK, which the caller reads through isOK() once the dialog closes.
 */
package device.mibevex.ui;

import device.mibevex.filter.GridConfig;
import device.mibevex.filter.GridEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class GridEntryEditor extends JDialog
{

	protected JComboBox fChannelIDField;
	protected JSpinner fStartSliceField;
	protected JSpinner fFinishSliceField;
	protected JLabel fChannelWidthField;
	protected JLabel fChannelWidthGHzField;
	protected JComboBox fPortField;
	protected JComboBox fPortField2;
	protected JSpinner fAttnField;
    
    protected JLabel fStartFrequency;
    protected JLabel fStopFrequency;

	protected JButton fOKButton;
	protected JButton fCancelButton;

	protected ImageCanvas fFlexCanvas;

	/**
	 * fLables and fInputFields are parallel lists. Label i sits on the same row as field i, and
	 * applySpringLayout relies on this pairing.
	 */
	protected ArrayList<JComponent> fLables = new ArrayList<JComponent>();
	protected ArrayList<JComponent> fInputFields = new ArrayList<JComponent>();

	/**
	 * Set by the two mode constructors. It chooses both the validation path in updateChannelWidth
	 * and the commit path of the OK button.
	 */
	protected boolean fIsAdd;

	protected GridConfig fGridConfig;

	/**
	 * Set only in edit mode. One row means a full edit checked by the GridConfig. More than one
	 * means only port and attenuation are written into each row.
	 */
	protected ArrayList<GridEntry> fRowsToModify;

	/**
	 * Set only in add mode. It supplies the initial start and end slices.
	 */
	protected GridEntry fRowToAdd;

	/**
	 * Paints its image at the top-left corner at natural size. Its preferred size equals the image
	 * size, so applySpringLayout can centre it.
	 */
	private class ImageCanvas extends JPanel
	{

		private Image fImage;

		public ImageCanvas(Image img)
		{
			fImage = img;
		}

		public void paint(Graphics g)
		{
			g.drawImage(fImage, 0, 0, null);
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(fImage.getWidth(null), fImage.getHeight(null));
		}

	}

	public GridEntryEditor(GridConfig gridConfig, int portcount)
	{
		super(AppContext.getInstance().getMainWinow().getMainFrame(), true);

		Point mainlocation = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		// The main frame's position and size are used just below to centre the fixed 280x300
		// dialog over it.
		Dimension mainsize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();

		// Set Size
		setSize(280, 300);
		// Set Location
		this.setLocation(new Point((mainlocation.x + (mainsize.width / 2) - (this.getSize().width / 2)),
		        (mainlocation.y + (mainsize.height / 2) - (this.getSize().height / 2))));

		setResizable(false);

		// Set Title
		setTitle("Flexgrid");

		// Set Icon
		this.setIconImage(IconManager.getImage("WaveManager.png"));

		// Only IDs the GridConfig reports as unused are listed. Single-row edit inserts the
		// entry's own ID at the front.
		fChannelIDField = new JComboBox();
		for (String id : gridConfig.getAllUnusedIds())
			fChannelIDField.addItem(id);

		fFlexCanvas = new ImageCanvas(IconManager.getImage("flexgrid.png"));
		this.add(fFlexCanvas);

		// Slices range from 1 to 400 in steps of 1. The finish spinner uses the same range.
		fStartSliceField = new JSpinner(new SpinnerNumberModel(1, 1, 400, 1));
		((JSpinner.DefaultEditor)fStartSliceField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
        fFinishSliceField = new JSpinner(new SpinnerNumberModel(1, 1, 400, 1));
        ((JSpinner.DefaultEditor)fFinishSliceField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
		fChannelWidthField = new JLabel("");
		fChannelWidthGHzField = new JLabel("");
		// The GHz label and the two frequency labels are added directly, not through fInputFields.
		// applySpringLayout places them beside rows 3, 1 and 2.
		this.add(fChannelWidthGHzField);

		// Large devices use a group letter plus a port number within the group
		if (portcount == 64 || portcount == 96 || portcount == 100)
		{
			// Ports per group: 16 for 64 ports, 12 for 96 and 10 for 100. The group list holds
			// BLOCK and one letter a group, and the in-group list one entry a port of the group.
			int groupsize = portcount == 64 ? 16 : (portcount == 96 ? 12 : 10);
			String[] portsels = new String[portcount / groupsize + 1];
			if (portcount == 64)
			{
				// 64 ports gives BLOCK plus letters A to D.
				for (int i = 0; i <= 4; i ++)
					portsels[i] = (i == 0) ? "BLOCK" : ("" + (char)('A' + i - 1));
			}
			else if (portcount == 96)
			{
				// 96 ports gives BLOCK plus letters A to H.
				for (int i = 0; i <= 8; i ++)
					portsels[i] = (i == 0) ? "BLOCK" : ("" + (char)('A' + i - 1));
			}
			else if (portcount == 100)
			{
			    // 100 ports gives BLOCK plus letters A to J.
			    for (int i = 0; i <= 10; i ++)
			        portsels[i] = (i == 0) ? "BLOCK" : ("" + (char)('A' + i - 1));
			}
			fPortField = new JComboBox(portsels);
			fPortField.setSelectedIndex(1);
            // The listener is added after setSelectedIndex(1), so it cannot fire while fAttnField
            // is still unassigned. Attenuation is editable only when a port other than BLOCK
            // (index 0) is chosen.
            fPortField.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent event)
                {
                    fAttnField.setEnabled(fPortField.getSelectedIndex() != 0);
                }
            });
			// The in-group list is filled 1-16 for 64 ports, 1-12 for 96 and 1-10 for 100.
			// getPort and setPort divide by its item count.
			String[] portsels2 = new String[groupsize];
			if (portcount == 64)
			{
				for (int i = 0; i < 16; i ++)
					portsels2[i] = "" + (i + 1);
			}
			else if (portcount == 96)
			{
				for (int i = 0; i < 12; i ++)
					portsels2[i] = "" + (i + 1);
			}
			else if (portcount == 100)
            {
			    for (int i = 0; i < 10; i ++)
			        portsels2[i] = "" + (i + 1);
			}
			fPortField2 = new JComboBox(portsels2);
			fPortField2.setSelectedIndex(0);
		}
		else
		{
			// Small devices use one list, where the index equals the port number and BLOCK at
			// index 0 stands for port 0.
			String[] portsels = new String[portcount + 1];
			portsels[0] = "BLOCK";
			for (int i = 1; i <= portcount; i ++)
				portsels[i] = "" + i;
			fPortField = new JComboBox(portsels);
			fPortField.setSelectedIndex(1);
            fPortField.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent event)
                {
                    fAttnField.setEnabled(fPortField.getSelectedIndex() != 0);
                }
            });
		}

		// Attenuation runs from about 0 to 20 dB in steps of 0.1. The setValue override clamps any
		// negative Double to 0 and passes it through float, so stored values have float precision.
		fAttnField = new JSpinner(new SpinnerNumberModel(0.0, -0.001f, 20.001f, 0.1f)
		{

			public void setValue(Object v)
			{
				if (v instanceof Double)
				{
					float fv = ((Double) v).floatValue();
					if (fv < 0) fv = 0;
					v = new Double(fv);
				}
				super.setValue(v);
			}

		});
		((JSpinner.DefaultEditor)fAttnField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
		((JSpinner.NumberEditor)fAttnField.getEditor()).getFormat().setMinimumFractionDigits(1);

		// Only slice changes trigger revalidation. Port and attenuation changes do not run
		// updateChannelWidth.
		ChangeListener cl = new ChangeListener()
		{

			public void stateChanged(ChangeEvent event)
			{
				updateChannelWidth();
			}

		};
		fStartSliceField.addChangeListener(cl);
		fFinishSliceField.addChangeListener(cl);

		// The order must match fLables. The first four fields (ID, start, finish, width) are the
		// ones disabled in multi-row edit.
		fInputFields.add(fChannelIDField);
		fInputFields.add(fStartSliceField);
        fInputFields.add(fFinishSliceField);
		fInputFields.add(fChannelWidthField);
		fInputFields.add(fPortField);
		fInputFields.add(fAttnField);

		fLables.add(new JLabel("Channel ID"));
		fLables.add(new JLabel("Start Slice"));
        fLables.add(new JLabel("Finish Slice"));
		fLables.add(new JLabel("Channel Width"));
		fLables.add(new JLabel("Port"));
		fLables.add(new JLabel("Attenuation"));
        
        fStartFrequency = new JLabel("");
        fStopFrequency = new JLabel("");
        this.add(fStartFrequency);
        this.add(fStopFrequency);

		for (JComponent c : fLables)
			this.add(c);
		for (JComponent c : fInputFields)
			this.add(c);

		fCancelButton = new JButton("Cancel");
		// OK reports Cancel's preferred size, so the two buttons are the same width.
		fOKButton = new JButton("OK")
		{

			public Dimension getPreferredSize()
			{
				return fCancelButton.getPreferredSize();
			}

		};
		this.add(fOKButton);
		this.add(fCancelButton);

		fOKButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				// The slice count is finish - start + 1, so start 5 and finish 8 give 4 slices. If
				// tryAddGridEntry rejects the entry, nothing is committed and the dialog stays
				// open.
				if (fIsAdd)
				{
					// add
					GridEntry entry = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice()
					        - getStartSlice() + 1, getPort(), getAttn());
					if (fGridConfig.tryAddGridEntry(entry))
					{
						fGridConfig.addGridEntry(entry);
						fIsOK = true;
						setVisible(false);
					}
				}
				else
				{
					// edit
					if (fRowsToModify.size() == 1)
					{
						GridEntry entry = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice()
						        - getStartSlice() + 1, getPort(), getAttn());
						if (fGridConfig.tryReplaceGridEntry(fRowsToModify.get(0), entry))
						{
							fGridConfig.replaceGridEntry(fRowsToModify.get(0), entry);
							fIsOK = true;
							setVisible(false);
						}
					}
					else
					{
						for (GridEntry entry : fRowsToModify)
						{
							entry.port = getPort();
							entry.attenuation = getAttn();
						}
						fIsOK = true;
						setVisible(false);
					}
				}
			}

		});
		fCancelButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				// Cancel only hides the dialog and leaves fIsOK false.
				setVisible(false);
			}

		});

		// Runs after all other components are added. applySpringLayout adds fPortField2 itself
		// when it exists.
		applySpringLayout();

	}

	public String getChannelID()
	{
		// The ID is normalised through parseInt, so "007" becomes "7". A non-numeric or null
		// selection throws NumberFormatException.
		return "" + Integer.parseInt((String) (fChannelIDField.getSelectedItem()));
	}

	public int getStartSlice()
	{
		return ((Number) fStartSliceField.getValue()).intValue();
	}
    
    public int getFinishSlice()
    {
        return ((Number) fFinishSliceField.getValue()).intValue();
    }

	public int getPort()
	{
		int port = fPortField.getSelectedIndex();
		if (fPortField2 != null)
		{
			// With groups, port = (group index - 1) * in-group item count + sub index + 1, and
			// BLOCK maps to 0. For example, 64 ports with group B (index 2) and sub index 2 gives
			// (1 * 16) + 2 + 1 = 19.
			port = ((String) fPortField.getSelectedItem()).equals("BLOCK") ? 0 : (fPortField.getSelectedIndex() - 1)
			        * fPortField2.getItemCount() + fPortField2.getSelectedIndex() + 1;
		}

		return port;
	}

	public float getAttn()
	{
		return ((Number) fAttnField.getValue()).floatValue();
	}

	public void setChannelID(String id)
	{
		fChannelIDField.setSelectedItem(id);
	}

	public void setStartSlice(int slice)
	{
		fStartSliceField.setValue(slice);
	}
    
    public void setFinishSlice(int slice)
    {
        fFinishSliceField.setValue(slice);
    }

	public void setPort(int port)
	{
		if (fPortField2 == null)
		{
			fPortField.setSelectedIndex(port);
		}
		else
		{
			// This is the inverse of getPort. The group is ceil(port / item count), so port 19
			// gives (19 + 15) / 16 = 2, which is B. The sub index is (19 - 1) % 16 = 2, which is
			// entry "3".
			fPortField.setSelectedIndex(port == 0 ? 0 : ((port + fPortField2.getItemCount() - 1) / fPortField2
			        .getItemCount()));
			fPortField2.setSelectedIndex(port == 0 ? 0 : ((port - 1) % fPortField2.getItemCount()));
		}
        // Set directly as well, because the combo's item listener does not fire when the selected
        // index stays the same.
        fAttnField.setEnabled(port != 0);
	}

	public void setAttn(float attn)
	{
		fAttnField.setValue((double) attn);
	}

	public GridEntryEditor(int portcount, GridConfig gridConfig, GridEntry gridEntry)
	{
		this(gridConfig, portcount);
		// Mode and config are assigned before setStartSlice, because the spinner listener runs
		// updateChannelWidth, which reads fIsAdd and fGridConfig.
		fIsAdd = true;
		fGridConfig = gridConfig;
		fRowToAdd = gridEntry;

		setChannelID("" + fGridConfig.getLowestUnusedID());
		setStartSlice(fRowToAdd.startSlice);
		int slicecount = fRowToAdd.getEndSlice() - fRowToAdd.startSlice + 1;
        // The initial width is capped at 16 slices. A row from slice 10 to 40 holds 31 slices, so
        // the finish is set to 10 + 15 = 25.
        setFinishSlice(slicecount > 16 ? fRowToAdd.startSlice + 15 : fRowToAdd.getEndSlice());
        setAttn(0.0f);
        updateChannelWidth();
		// Blocks here, because the dialog is modal, until OK or Cancel hides it.
		setVisible(true);
	}

	public GridEntryEditor(int portcount, GridConfig gridConfig, ArrayList<GridEntry> rows)
	{
		this(gridConfig, portcount);
		fIsAdd = false;
		fGridConfig = gridConfig;
		fRowsToModify = rows;

		GridEntry entry0 = rows.get(0);
		if (rows.size() == 1)
		{
			// The entry's own ID is inserted because the list holds only unused IDs, and
			// setChannelID needs the ID to be present.
			fChannelIDField.insertItemAt(entry0.id + "", 0);
			setChannelID(entry0.id + "");
			setStartSlice(entry0.startSlice);
            setFinishSlice(entry0.getEndSlice());
            updateChannelWidth();
		}
		else
		{
			// Multi-row edit greys the first four rows and disables the spinners and the ID combo,
			// leaving only port and attenuation editable.
			for (int i = 0; i < 4; i ++)
			{
				fLables.get(i).setForeground(Color.GRAY);
				if (fInputFields.get(i) instanceof JTextField) ((JTextField)fInputFields.get(i)).setEditable(false);
				else if (fInputFields.get(i) instanceof JComboBox) ((JComboBox)fInputFields.get(i)).setEnabled(false);
				else if (fInputFields.get(i) instanceof JSpinner) ((JSpinner)fInputFields.get(i)).setEnabled(false);
			}
		}
		// Port and attenuation start from the first row's values, in both single-row and multi-row
		// edit.
		setPort(entry0.port);
		setAttn(entry0.attenuation);
		setVisible(true);
	}

	protected void updateChannelWidth()
	{
		try
		{
			// For example, start 10 and finish 13 give 4 slices, which is 50.0 GHz at 12.5 GHz per
			// slice.
			int nslice = getFinishSlice() - getStartSlice() + 1;
			float ghz = (nslice * 12.5f);
			String text = null;
			String ghztext = "";
            
            // The channel edges come from the grid config, as in the table's frequency columns.
            GridEntry span = new GridEntry(null, getStartSlice(), nslice, 0, 0f);
            fStartFrequency.setText(String.format("%10.4f THz", fGridConfig.getChannelStartFrequency(span)));
            fStopFrequency.setText(String.format("%10.4f THz", fGridConfig.getChannelStopFrequency(span)));

			// A zero or negative width turns the label red and disables OK before any overlap
			// check is made.
			if (nslice <= 0)
			{
				text = "Negative or zero channel width";
			}
			else
			{
				if (fIsAdd)
				{
					GridEntry entry = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice()
					        - getStartSlice() + 1, getPort(), getAttn());
					if (!fGridConfig.tryAddGridEntry(entry)) text = "Channel Overlap";
				}
				else
				{
					// edit
					if (fRowsToModify.size() == 1)
					{
						GridEntry entry = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice()
						        - getStartSlice() + 1, getPort(), getAttn());
						if (!fGridConfig.tryReplaceGridEntry(fRowsToModify.get(0), entry)) text = "Channel Overlap";
					}
				}
			}
			if (text == null)
			{
				text = "" + nslice + " Slices";
				ghztext = "" + ghz + " GHz";
				fChannelWidthField.setForeground(Color.BLACK);
				fOKButton.setEnabled(true);
			}
			else
			{
				fChannelWidthField.setForeground(Color.RED);
				fOKButton.setEnabled(false);
			}
			fChannelWidthField.setText(text);
			fChannelWidthGHzField.setText(ghztext);
		}
		catch (Exception e)
		{
			// Any failure, such as an empty ID list making getChannelID throw, shows "N.A." and
			// disables OK.
			fChannelWidthField.setText("N.A.");
			fOKButton.setEnabled(false);
		}
	}

	protected void applySpringLayout()
	{
		// The canvas is centred at the top using the dialog's fixed width. Labels stack 10 px
		// apart below it, right-aligned at x = 100, and their fields start at x = 110.
		SpringLayout springlayout = new SpringLayout();
		this.setLayout(springlayout);

		int i = 0;
		int offsetX = 10;
		springlayout.putConstraint(SpringLayout.WEST, fFlexCanvas, (this.getSize().width - fFlexCanvas
		        .getPreferredSize().width) / 2, SpringLayout.WEST, this);
		springlayout.putConstraint(SpringLayout.NORTH, fFlexCanvas, 10, SpringLayout.NORTH, this);
		for (i = 0; i < fLables.size(); i ++)
		{
			JComponent c = fLables.get(i);
			springlayout.putConstraint(SpringLayout.EAST, c, offsetX + 90, SpringLayout.WEST, this);
			if (i == 0)
				springlayout.putConstraint(SpringLayout.NORTH, c, 10, SpringLayout.SOUTH, fFlexCanvas);
			else
				springlayout.putConstraint(SpringLayout.NORTH, c, 10, SpringLayout.SOUTH, fLables.get(i - 1));

			// Once the last row is reached, OK and Cancel go 25 px below it. OK ends 15 px left of
			// the dialog's centre, and Cancel starts 30 px right of OK.
			if (i == fInputFields.size() - 1)
			{
				springlayout.putConstraint(SpringLayout.NORTH, fOKButton, 25, SpringLayout.SOUTH, c);
				springlayout.putConstraint(SpringLayout.WEST, fOKButton, this.getSize().width / 2
				        - fOKButton.getPreferredSize().width - 15, SpringLayout.WEST, this);
				springlayout.putConstraint(SpringLayout.NORTH, fCancelButton, 25, SpringLayout.SOUTH, c);
				springlayout.putConstraint(SpringLayout.WEST, fCancelButton, 30, SpringLayout.EAST, fOKButton);
			}
		}
		for (i = 0; i < fInputFields.size(); i ++)
		{
			JComponent c = fInputFields.get(i);
			springlayout.putConstraint(SpringLayout.WEST, c, offsetX + 100, SpringLayout.WEST, this);
            // Plain labels align with their row label's top and stretch to x = 260. Editable
            // fields sit 2 px higher and end at x = 170, which leaves room for the side labels.
            if (c instanceof JLabel)
            {
                springlayout.putConstraint(SpringLayout.NORTH, c, 0, SpringLayout.NORTH, fLables.get(i));
                springlayout.putConstraint(SpringLayout.EAST, c, offsetX + 250, SpringLayout.WEST, this);
            }
            else
            {
                springlayout.putConstraint(SpringLayout.NORTH, c, -2, SpringLayout.NORTH, fLables.get(i));
                springlayout.putConstraint(SpringLayout.EAST, c, offsetX + 160, SpringLayout.WEST, this);
            }
            
            if (i == 1)
            {
                springlayout.putConstraint(SpringLayout.NORTH, fStartFrequency, 0, SpringLayout.NORTH, fLables.get(i));
                springlayout.putConstraint(SpringLayout.EAST, fStartFrequency, offsetX + 250, SpringLayout.WEST, this);
            }
            else if (i == 2)
            {
                springlayout.putConstraint(SpringLayout.NORTH, fStopFrequency, 0, SpringLayout.NORTH, fLables.get(i));
                springlayout.putConstraint(SpringLayout.EAST, fStopFrequency, offsetX + 250, SpringLayout.WEST, this);
            }
            else if (i == 3)
            {
                springlayout.putConstraint(SpringLayout.NORTH, fChannelWidthGHzField, 0, SpringLayout.NORTH, fLables.get(i));
                springlayout.putConstraint(SpringLayout.EAST, fChannelWidthGHzField, offsetX + 250, SpringLayout.WEST, this);
            }
		}

		// The in-group combo exists only for grouped devices. It sits 10 px right of the group
		// combo and is 60 px wide.
		if (fPortField2 != null)
		{
			this.add(fPortField2);

			springlayout.putConstraint(SpringLayout.WEST, fPortField2, 10, SpringLayout.EAST, fPortField);
			springlayout.putConstraint(SpringLayout.EAST, fPortField2, 60, SpringLayout.WEST, fPortField2);
			springlayout.putConstraint(SpringLayout.NORTH, fPortField2, 0, SpringLayout.NORTH, fPortField);
		}
	}

	/**
	 * True only after OK has committed a change, and read once the modal constructor returns.
	 */
	public boolean isOK()
	{
		return fIsOK;
	}

	public boolean fIsOK = false;

}
