/*
 * Checked exception that carries only a message, for MibeVex device errors.
 */
package device.mibevex;

/**
 * This class encapsulates all exceptions related to MibeVex device.
 * 
 */
public class MibeVexException extends Exception {

	private static final long serialVersionUID = 1598250230846190770L;

	public MibeVexException(String message) {
		super(message);
	}

}
