/*
 * Status of a MibeVex device: its apply cycle (READY, APPLYING, ERROR) and its connection (READY,
 * OFFLINE).
 */
package device.mibevex;

public enum MibeVexStatus {
	UNKNOWN,
	READY,
	APPLYING,
	ERROR,
	OFFLINE
}
