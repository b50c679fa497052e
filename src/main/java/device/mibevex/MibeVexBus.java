/*
 * Most calls take the handle name given to createMibeVex and return the library's result code, and
 * 0 is treated as success. Other results come back through one-element arrays or byte buffers that
 * toString cuts at the first zero byte. The last-error pair is static, so all callers share it,
 * and both of its accessors lock on the class.
 */
package device.mibevex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import mibevex.device.MibeVexAPI;

import org.apache.log4j.Logger;

/**
 * Wraps the native MibeVexAPI: one shared instance, created on first use, initializes the
 * library once and turns the native buffers into Java values.
 */
public class MibeVexBus {
	private static Logger logger = Logger.getLogger(MibeVexBus.class);

	private static MibeVexBus fInstance = null;

	private static int fLastErrorCode = 0;
	private static String fLastErrorMessage = null;

	/**
	 * ws_init runs only here, and getInstance builds a single instance, so it runs once per
	 * process; its return code is only logged, and a failed init still yields the instance.
	 */
	private MibeVexBus() {
		int rc = MibeVexAPI.ws_init("");
		logger.info("ws_init rc=" + rc);
	}

	public static synchronized MibeVexBus getInstance() {
		if (fInstance == null) {
			fInstance = new MibeVexBus();
		}
		return fInstance;
	}

	/**
	 * Creates a handle and, when a configuration file is given, loads it; a handle whose
	 * configuration fails to load is deleted again.
	 */
	public int createMibeVex(String name, String configFile, String wsID, String driverEntry, int portCount) {
		// The configuration is loaded only after a successful create and only for a non-empty
		// path. If the load fails, the handle is deleted but the load's code is returned, not the
		// delete's: for example, create 0 then load 5 returns 5 and leaves no handle.
		int rc = MibeVexAPI.ws_create_mibevex3(name, wsID, "", driverEntry, portCount);
		if (rc == 0 && configFile != null && configFile.length() > 0) {
			rc = MibeVexAPI.ws_load_config(name, configFile);
			if (rc != 0) {
				MibeVexAPI.ws_delete_mibevex(name);
			}
		}
		logger.debug("createMibeVex name=" + name + " rc=" + rc);
		return rc;
	}

	public int deleteMibeVex(String name) {
		return MibeVexAPI.ws_delete_mibevex(name);
	}

	/**
	 * Serial numbers of the attached units, as the library lists them separated by ';'.
	 */
	public ArrayList<String> listWaveShapers() {
		ArrayList<String> result = new ArrayList<String>();
		byte[] buffer = new byte[4096];
		// For example, a buffer reading "A1;;B2 ;" gives [A1, B2], because parts are trimmed and
		// empty ones dropped; a negative rc gives an empty list.
		int rc = MibeVexAPI.ws_list_devices(buffer, buffer.length);
		if (rc >= 0) {
			for (String sno : toString(buffer).split(";")) {
				if (sno.trim().length() > 0) result.add(sno.trim());
			}
		}
		return result;
	}

	public int getPortCount(String name) {
		// The native return code is ignored; count[0] starts at 0, so a call that writes nothing
		// reports 0 ports.
		int[] count = new int[1];
		MibeVexAPI.ws_get_portcount(name, count);
		return count[0];
	}

	public float getStartFrequency(String name) {
		return getFrequencyRange(name)[0];
	}

	public float getStopFrequency(String name) {
		return getFrequencyRange(name)[1];
	}

	private float[] getFrequencyRange(String name) {
		float[] min = new float[1];
		float[] max = new float[1];
		MibeVexAPI.ws_get_frequencyrange(name, min, max);
		return new float[] {min[0], max[0]};
	}

	public String getPartNumber(String name) {
		byte[] buffer = new byte[64];
		int rc = MibeVexAPI.ws_get_partno(name, buffer, buffer.length);
		// A nonzero code gives null rather than a partial string.
		return rc == 0 ? toString(buffer) : null;
	}

	/**
	 * An empty read returns the size of the configuration stored in the unit.
	 */
	public int getConfigurationSize(String name) {
		return MibeVexAPI.ws_read_nvdata(name, new byte[0], 0);
	}

	public int readConfiguration(String name, byte[] buffer, int size) {
		return MibeVexAPI.ws_read_nvdata(name, buffer, size);
	}

	public int loadFilter(String name, String ucfx) {
		return MibeVexAPI.ws_load_ucfx(name, ucfx);
	}

	public int prepareFilter(String name, String ucfx) {
		return MibeVexAPI.ws_prepare_filter(name, ucfx);
	}

	public int updateCurrentSpectrum(String name, int flags) {
		return MibeVexAPI.ws_update_currentspectrum(name, flags);
	}

	public int loadPredefinedFilter(String name, int type, float center, float bandwidth, float attn, int port) {
		return MibeVexAPI.ws_load_predefinedprofile(name, port, center, bandwidth, attn, type);
	}

	public int getFreqencyPointSetting(String name, float freq, float[] attn, float[] phase, int[] port, int index) {
		return MibeVexAPI.ws_get_freqpointsetting(name, freq, phase, attn, port, index);
	}

	public int readSNO(String name, StringBuffer sno) {
		byte[] buffer = new byte[64];
		int rc = MibeVexAPI.ws_read_sno(name, buffer, buffer.length);
		// On failure the caller's buffer is left as it was, so only the code tells whether
		// anything was appended.
		if (rc == 0) sno.append(toString(buffer));
		return rc;
	}

	public static synchronized void setLastError(int code, String message) {
		fLastErrorCode = code;
		fLastErrorMessage = message;
	}

	public static synchronized String getErrorCodeDescription(int code) {
		// The stored message is used only while the code matches the last one set; any other code,
		// or a null message, falls back to the library's description.
		if (code == fLastErrorCode && fLastErrorMessage != null) return fLastErrorMessage;
		return MibeVexAPI.ws_get_result_description(code);
	}

	private static String toString(byte[] buffer) {
		// Takes bytes up to the first zero, or the whole buffer if there is none, as ASCII; for
		// example, {'A','B',0,'C'} gives "AB".
		int len = 0;
		while (len < buffer.length && buffer[len] != 0) len++;
		return new String(buffer, 0, len, StandardCharsets.US_ASCII);
	}
}
