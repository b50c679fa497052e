/*
 * Stand-in for a remote MibeVex extension (the outside code that reaches units over a network,
 * which can't be had here). connect takes URLs such as "mibevex://host/123456": the digits at the
 * end are the unit's serial number. The driver it returns is a stand-in unit that keeps the filter
 * it is given and gives it back. A predefined filter has no UCFX text, so after one getCurrentFilter
 * returns null; after a later loadFilter it returns that UCFX.
 */
package remote;

import device.mibevex.IMibeVexDriver;
import device.mibevex.IMibeVexRemote;
import device.mibevex.MibeVexRemoteException;
import device.mibevex.MibeVexStatus;

public class SimpleRemoteMibeVex implements IMibeVexRemote {

	@Override
	public IMibeVexDriver connect(String url) throws MibeVexRemoteException {
		String sno = url == null ? "" : url.replaceAll("^.*?(\\d+)/?$", "$1");
		if (url == null || !url.contains("://") || !sno.matches("\\d+")) {
			throw new MibeVexRemoteException("Can't use URL: " + url);
		}
		return new Driver(sno);
	}

	static class Driver implements IMibeVexDriver {
		private final String fSNO;
		private String fFilter = null;

		Driver(String sno) {
			fSNO = sno;
		}

		public String getSNO() {
			return fSNO;
		}

		public String getMibeVexLabel() {
			return "Remote " + fSNO;
		}

		public synchronized int loadFilter(String name, String ucfx) {
			fFilter = ucfx;
			return 0;
		}

		public synchronized int loadPredefinedFilter(String name, int type, float center, float bandwidth, float attn, int port) {
			fFilter = null;
			return 0;
		}

		public synchronized String getCurrentFilter() {
			return fFilter;
		}

		public MibeVexStatus getStatus() {
			return MibeVexStatus.READY;
		}
	}
}
