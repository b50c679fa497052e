/*
 * A checked exception that carries a message and, optionally, the Throwable that caused it.
 */
package device.mibevex;

public class MibeVexRemoteException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public MibeVexRemoteException(String msg) {
		super(msg);
	}
	
	public MibeVexRemoteException(String msg, Throwable e) {
		super(msg, e);
	}
	
}
