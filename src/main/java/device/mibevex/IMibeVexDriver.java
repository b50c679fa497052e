/*
 * Driver of a remote MibeVex, handed out by a remote extension. Every filter that is loaded on
 * the local bus is also loaded through it.
 */
package device.mibevex;

public interface IMibeVexDriver {
	String getSNO() throws MibeVexException;

	String getMibeVexLabel() throws MibeVexException;

	int loadFilter(String name, String ucfx) throws MibeVexException;

	int loadPredefinedFilter(String name, int type, float center, float bandwidth, float attn, int port) throws MibeVexException;

	/**
	 * The UCFX text of the filter on the device.
	 */
	String getCurrentFilter() throws MibeVexException;

	MibeVexStatus getStatus() throws MibeVexException;
}
