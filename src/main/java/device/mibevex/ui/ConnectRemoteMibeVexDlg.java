/*
 * Modal dialog that lets the user pick or type a remote MibeVex URL, offering earlier entries
 * from RemoteConnectionHistory. The constructor builds the layout, then initDialog wires the
 * buttons and places the window. Both buttons record the choice in isApplySelected, then hide and
 * dispose the dialog. Because it is modal, setVisible(true) blocks until the dialog closes, after
 * which the caller reads isApplySelected and getURL.
 */
package device.mibevex.ui;

import device.mibevex.RemoteConnectionHistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class ConnectRemoteMibeVexDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JButton applyButton;
	private JButton cancelButton;
	private JComboBox fURL;

	public ConnectRemoteMibeVexDlg() {
		setBounds(0, 0, 418, 160);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new TitledBorder(null, "Remote MibeVex Location", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Column 0 and row 0 are left empty as margins, putting the label and combo box on row 1
		// in columns 1 and 2; the trailing zero entries and MIN_VALUE weights absorb extra space.
		gbl_contentPanel.columnWidths = new int[]{57, 79, 189, 0, 0};
		gbl_contentPanel.rowHeights = new int[]{18, 0, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblNewLabel = new JLabel("MibeVex URL");
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
			gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
			gbc_lblNewLabel.gridx = 1;
			gbc_lblNewLabel.gridy = 1;
			contentPanel.add(lblNewLabel, gbc_lblNewLabel);
		}
		{
			// History entries fill the drop-down; initDialog later makes it editable so a new URL
			// can also be typed.
			fURL = new JComboBox(RemoteConnectionHistory.getHistory().getList().toArray(new String[]{}));
			GridBagConstraints gbc_fURL = new GridBagConstraints();
			gbc_fURL.insets = new Insets(0, 0, 5, 5);
			gbc_fURL.fill = GridBagConstraints.HORIZONTAL;
			gbc_fURL.gridx = 2;
			gbc_fURL.gridy = 1;
			contentPanel.add(fURL, gbc_fURL);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				applyButton = new JButton("Apply");
				applyButton.setActionCommand("Apply");
				buttonPane.add(applyButton);
				// Pressing Enter in the dialog activates Apply.
				getRootPane().setDefaultButton(applyButton);
			}
			{
				cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// setup dialog window
		initDialog();
	}

	private void initDialog() {
		// Closing the window by its frame control leaves isApplySelected at false, the same
		// outcome as Cancel.
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isApplySelected = true;
				setVisible(false);
				dispose();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isApplySelected = false;
				setVisible(false);
				dispose();
			}
		});
		fURL.setEditable(true);

		setModal(true);
		setResizable(false);
		setTitle("Connect Remote MibeVex");
		setIconImage(IconManager.getImage("WaveManager.png"));

		// center relative to the main window
		Point mainlocation = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension mainsize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		// getSize returns the 418 by 160 set by setBounds in the constructor, so the dialog's
		// center lands on the main frame's center.
		setLocation(new Point(mainlocation.x + mainsize.width / 2 - getSize().width / 2, mainlocation.y + mainsize.height / 2 - getSize().height / 2));

	}

	private boolean isApplySelected = false;

	public boolean isApplySelected() {
		return isApplySelected;
	}

	public String getURL() {
		// getSelectedItem returns null when the combo box is empty and nothing was entered; that
		// gives an empty URL.
		return Objects.toString(fURL.getSelectedItem(), "");
	}
}
