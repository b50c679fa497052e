/*
 * Work run on the AppContext thread pool through runTask.
 */
package wavemanager;

public interface ITask {
	void run();
}
