/*
 * A user action run through AppContext.handleCommand.
 */
package wavemanager;

public interface ICommand {
	void execute();
}
