/*
 * Command that connects to a remote MibeVex through the configured remote extension, then posts
 * the new driver as "addremote" on the "wsp" topic and records the URL in the history.
 */
package device.mibevex;

import javax.swing.JOptionPane;

import module.system.SystemModule;

import org.apache.log4j.Logger;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class ConnectRemoteMibeVexCmd implements ICommand {
	private static Logger logger = Logger.getLogger(ConnectRemoteMibeVexCmd.class);

	private String fURL;

	public ConnectRemoteMibeVexCmd(String url) {
		fURL = url;
	}

	@Override
	public void execute() {
		Class<? extends IMibeVexRemote> remoteClass = MibeVexGlobalConfiguration.getInstance().getRemoteExtensionClass();
		String message;
		if (remoteClass == null) {
			message = "No remote extension is configured.";
		} else {
			try {
				IMibeVexDriver driver = remoteClass.getDeclaredConstructor().newInstance().connect(fURL);
				AppContext.getInstance().postEvent(SystemModule.TOPIC_MIBEVEX, new ConnectRemoteMibeVexEvent(driver));
				RemoteConnectionHistory.getHistory().add(fURL);
				return;
			} catch (Exception e) {
				logger.error("Failed to connect remote MibeVex " + fURL, e);
				message = "Failed to connect " + fURL + ":\n" + e.getMessage();
			}
		}
		JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(), message, "WaveManager",
				JOptionPane.ERROR_MESSAGE);
	}
}
