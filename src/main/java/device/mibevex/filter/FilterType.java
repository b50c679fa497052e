/*
 * Shapes of a function filter; UCF takes the shape from a user configured filter file, UCFX is a
 * filter given as a point table.
 */
package device.mibevex.filter;

public enum FilterType {
	BANDPASS,
	BANDSTOP,
	GAUSSIAN,
	UCF,
	UCFX,
	BLOCKALL,
	TRANSMITALL
}
