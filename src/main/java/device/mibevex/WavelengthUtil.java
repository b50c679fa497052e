/*
 * Converts between optical frequency in THz and wavelength in nm with C in km/s, so 193 THz gives
 * about 1553.3 nm; band widths are treated as symmetric in wavelength around the center.
 */
package device.mibevex;

public class WavelengthUtil {

	public static final double C = 299792.458;	// speed of light

	// NM = speed of light / THz
	public static double THz2NM(double thz) {
		return C/thz;
	}

	// THz = speed of light / NM
	public static double NM2THz(double nm) {
		return C/nm;
	}

	// wavelength bandwidth of a band of width thz centered at centerthz
	public static double BandwidthTHz2NM(double centerthz, double thz) {
		// The inverse of BandwidthNM2THz: solves thz = C·Δλ/(λc²−Δλ²/4) for Δλ, where λc =
		// C/centerthz.
		return (Math.sqrt(1d+(thz*thz)/(centerthz*centerthz))-1d)*2d*C/thz;
	}

	// THz = speed of light / NM2 - speed of light/NM1
	public static double BandwidthNM2THz(double center, double nm) {
		return NM2THz(center-(nm*0.5d))-NM2THz(center+(nm*0.5d));
	}

	/**
	 * The lower-frequency edge, that is, the long-wavelength end of that symmetric band.
	 */
	public static double NMBandStartTHz(double centerthz, double thz) {
		double bwnm = BandwidthTHz2NM(centerthz, thz);
		return NM2THz(THz2NM(centerthz)+(bwnm*0.5d));
	}

	/**
	 * The upper-frequency edge, that is, the short-wavelength end.
	 */
	public static double NMBandStopTHz(double centerthz, double thz) {
		double bwnm = BandwidthTHz2NM(centerthz, thz);
		return NM2THz(THz2NM(centerthz)-(bwnm*0.5d));
	}

	public static void main(String[] args) {
		System.out.println(BandwidthTHz2NM(193, 0.01));
		System.out.println(BandwidthTHz2NM(195, 0.01));
	}
}
