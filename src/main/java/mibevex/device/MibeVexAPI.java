/*
 * Declares the Java side of the native library wsjni and stops the process if it cannot be loaded.
 * A static initializer loads the library once, when the class is first initialized, so the native
 * methods are bound before any call. Each native method returns an int code, except
 * ws_get_result_description, which returns a String. Most take a device name as their first
 * argument, and most byte buffers travel with an explicit int length. The main method initializes
 * the library and then creates one device.
 */
package mibevex.device;

import javax.swing.JOptionPane;

public class MibeVexAPI {
    static {
        // The load is wrapped because a missing or wrong-architecture library shows up as
        // UnsatisfiedLinkError, which is an Error and not an Exception.
        try {
            System.loadLibrary("wsjni");
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Failed to load mibevex library:\n" + ex.getMessage() + "\n"
                    + "Check the native directory and Java/DLL architecture.\n"
                    + "Exiting ...", "Error", JOptionPane.ERROR_MESSAGE);
            // Exiting with -1 ends the JVM, so class initialization never completes and no native
            // method can be reached unbound.
            System.exit(-1);
        }
    }

    /**
     * Result codes, zero for success and negative for failure, for comparison with the ints the
     * native methods return.
     */
    public static final int WS_SUCCESS = 0;
    public static final int WS_ERROR = -1;
    public static final int WS_INVALID_FILTERFORMAT = -32;

    /**
     * Load flags are single bits, 1 and 2 here, so they combine with bitwise OR; MIBEVEX |
     * FLEXGRID is 3.
     */
    public static final int LOADFLAG_DEFAULT = 0;
    public static final int LOADFLAG_MIBEVEX = 1;
    public static final int LOADFLAG_FLEXGRID = LOADFLAG_MIBEVEX << 1;

    public static native int ws_init(String pathIniFile);

    public static native int ws_deinit();

    public static native int ws_create_mibevex2(String  wsName, String wsID, String wsType, String driverEntry);

    public static native int ws_create_mibevex3(String wsName, String wsID, String wsType, String driverEntry, int portCount);

    public static native int ws_load_config(String wsName, String deviceIniFile);

    public static native int ws_delete_mibevex(String wsName);

    public static native int ws_open_mibevex(String wsName);

    public static native int ws_close_mibevex(String wsName);

    public static native int ws_prepare_filter(String wsName, String filterFile);

    public static native int ws_load_filter(String wsName);

    public static native int ws_load_ucfx(String wsName, String filterFile);

    public static native int ws_asyncload_filter(String wsName);

    public static native int ws_save_filter(String wsName, String filterFile);

    public static native int ws_send_command(String wsName, byte[] command, byte[] response, int[] length);

    public static native int ws_recover(String wsName, int flags);

    public static native int ws_read_sno(String wsName, byte[] sno, int length);

    public static native int ws_get_sno(String wsName, byte[] sno, int length);

    public static native int ws_get_frequencyrange(String wsName, float[] frequencyMin, float[] frequencyMax);

    public static native int ws_get_portcount(String wsName, int[] portCount);

    public static native int ws_get_partno(String wsName, byte[] partNo, int length);

    public static native int ws_get_status(String wsName);

    public static native int ws_load_firmware(String wsName, String firmwareFile);

    public static native int ws_get_ucfxtext(String wsName, byte[] text, int length);

    public static native String ws_get_result_description(int returnCode);

    public static native int ws_load_predefinedprofile(String wsName, int numOfChannels, float channelbaseNm, float channelspacingNm, float ftfPaddingNm, int predefinedProfile);

    public static native int ws_log_message(int level, String component, String msg);

    public static native int ws_list_devices(byte[] devices, int length);

    public static native int ws_compute_nextstep(String wsName);

    public static native int ws_update_currentspectrum(String wsName, int flags);

    public static native int ws_get_freqpointsetting(String wsName, float wavelength, float[] setPosition, float[] attenuation, int[] setting, int flags);

    public static native int ws_write_nvdata(String wsName, byte[] nvData, int length);

    public static native int ws_read_nvdata(String wsName, byte[] nvData, int length);

    public static void main(String args[]) {
        // The empty path goes to ws_init unchanged; each rc is only printed, so a failed init does
        // not stop the create call below.
        int rc = MibeVexAPI.ws_init("");
        System.out.println("rc=" + rc);
        rc = MibeVexAPI.ws_create_mibevex2("ws1", "", "simport", "simport");
        System.out.println("rc=" + rc);
    }
}
