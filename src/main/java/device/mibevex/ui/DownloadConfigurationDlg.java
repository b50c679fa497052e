/*
 * Non-modal progress dialog, owned by the main frame, shown while a newly found MibeVex is
 * being configured. show puts an indeterminate progress bar and a wait cursor on screen. close
 * fills the bar and disposes the dialog. waitVisibleThenClose blocks the calling thread until the
 * dialog is visible before closing it, so a close requested before the dialog appears still takes
 * effect.
 */
package device.mibevex.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

/**
 * Download MibeVex Configuration File Dialog
 */
public class DownloadConfigurationDlg {

	protected JDialog dlg = new JDialog(AppContext.getInstance().getMainWinow().getMainFrame(), false);
	protected JPanel contentpane = new JPanel();
	protected JLabel textlabel;
	private JProgressBar progressbar;

	/**
	 * create Download File Dialog
	 */
	public DownloadConfigurationDlg() {

		dlg.setContentPane(contentpane);

		// make it not resizable
		dlg.setResizable(false);

		// set dialog title
		dlg.setTitle("New MibeVex Found");
		dlg.setIconImage(IconManager.getImage("WaveManager.png"));
		// set spring layout so the dialog gets its preferred size
		SpringLayout springlayout = new SpringLayout();
		contentpane.setLayout(springlayout);
		textlabel = new JLabel("Configuring MibeVex...");
		//// position textlabel
		springlayout.putConstraint(SpringLayout.NORTH, textlabel, 5, SpringLayout.NORTH, contentpane);
		springlayout.putConstraint(SpringLayout.WEST, textlabel, 5, SpringLayout.WEST, contentpane);
		contentpane.add(textlabel);
		{
			progressbar = new JProgressBar(0, 100) {
				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getPreferredSize() {
					// Fixes the bar's width at 200 pixels while keeping the look-and-feel height.
					return new Dimension(200, super.getPreferredSize().height);
				}
			};
			//// position progressbar
			springlayout.putConstraint(SpringLayout.NORTH, progressbar, 15, SpringLayout.SOUTH, textlabel);
			springlayout.putConstraint(SpringLayout.WEST, progressbar, 20, SpringLayout.WEST, textlabel);
			contentpane.add(progressbar);
		}

		contentpane.setPreferredSize(new Dimension(240, 80));
		// pack sizes the dialog from the 240 by 80 preferred size of the content pane.
		dlg.pack();

		// position relative to the main window; this runs after pack, so the offsets use the
		// packed size and the dialog is centred.
		Point mainlocation = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension mainsize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		dlg.setLocation(new Point(mainlocation.x + mainsize.width / 2 - dlg.getSize().width / 2, mainlocation.y + mainsize.height / 2
				- dlg.getSize().height / 2));
	}

	/**
	 * show dialog
	 */
	public void show() {
		progressbar.setValue(0);
		// No real progress is reported, so the bar animates instead of counting; close sets 100
		// only as a final value.
		progressbar.setIndeterminate(true);
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dlg.setVisible(true);
	}

	/**
	 * close dialog
	 */
	public void close() {
		progressbar.setValue(100);
		dlg.setVisible(false);
		dlg.dispose();
	}

	/**
	 * wait for dialog to show and then close
	 */
	public void waitVisibleThenClose() {
		// wait for dialog to show
		while (!dlg.isVisible())
			try {
				// Polls every 100 ms. An interrupt is printed and polling continues, so the caller
				// stays blocked until show has made the dialog visible, and never returns if show
				// is not called.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		// close dialog
		close();
	}
}
