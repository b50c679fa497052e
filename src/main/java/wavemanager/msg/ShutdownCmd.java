/*
 * Command that asks the user to confirm and then ends the application through AppContext.shutdown.
 */
package wavemanager.msg;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class ShutdownCmd implements ICommand {

	@Override
	public void execute() {
		AppContext.getInstance().shutdown();
	}
}
