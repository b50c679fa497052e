/*
 * Starts the application: it builds the AppContext, shows the main window and handles the
 * update-check preference. A "yes" setting runs the version check on a background thread and shows
 * the update dialog on the Swing thread when a newer version is reported. An unset or empty
 * setting asks the user once, saves the answer and starts a check if they agree.
 */
package wavemanager;

import device.mibevex.MibeVexConfiguration;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WaveManagerApp {
	public WaveManagerApp() {
	}

	public void start() {
		var context = AppContext.getInstance();
		context.getMainWinow().setVisible(true);
		checkupdate(false);
	}

	public static void checkupdate(boolean flag) {
		// The flag forces a check whatever the setting is. It is used right after the user agrees.
		if( "yes".equals(MibeVexConfiguration.getInstance().getAllowUpdateCheck()) || flag) {
			new Thread( new Runnable() {
				@Override
				public void run() {
					var version = MibeVexConfiguration.getInstance().getVersion();
					String[] information = new String[1];
					String[] link = new String[1];
					String[] newver = new String[1];
					int rc = VersionChecker.testVersion(version, information, link, newver);
					// A negative result from testVersion means a newer version exists. The three
					// one-element arrays return its number, link and notes.
					if( rc < 0) {
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									WaveManagerUpdateDialog dlg =
											new WaveManagerUpdateDialog( newver[0], link[0], information[0] );
									dlg.show();
								}
							});
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}}).start();
		} else if( MibeVexConfiguration.getInstance().getAllowUpdateCheck() == null || MibeVexConfiguration.getInstance().getAllowUpdateCheck().isEmpty()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {					
					@Override
					public void run() {
						Object[] options = { "Yes", "No"};
						Object sel = JOptionPane.showOptionDialog(null, "Would you like WaveManager to\n automatically check for software updates?",  
						        "Software Update Check", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
						        null, options, options[1]);
						// showOptionDialog returns the chosen index, boxed here. Only index 0,
						// "Yes", enables checks; "No" or closing the dialog (-1) stores "no".
						if( sel.equals(0)) {
							MibeVexConfiguration.getInstance().setAllowUpdateCheck("yes");
							WaveManagerApp.checkupdate(true);
						}
						else
							MibeVexConfiguration.getInstance().setAllowUpdateCheck("no");
						// The answer is saved in both cases, so the question is not asked again.
						MibeVexConfiguration.saveConfiguration(MibeVexConfiguration.getInstance());
					}
				});
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		new WaveManagerApp().start();
	}
}
