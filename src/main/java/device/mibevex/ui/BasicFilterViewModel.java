/*
 * Adapts the parent MibeVexViewModel's basic FunctionFilter for a filter-settings view,
 * exposing its shape, center, bandwidth, window, attenuation and port. Values are stored in THz.
 * Each getter without a trailing 0 converts its 0-suffixed THz counterpart to nm when the parent
 * reports nm mode. updateFilter converts user input back to THz before writing it to the filter.
 * Shape names from getFilterShapeList and getSelectedFilterShape are the strings that
 * getFilterType(String) maps back to a FilterType.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexDevice;
import device.mibevex.WavelengthUtil;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;

import java.io.File;
import java.util.ArrayList;

public class BasicFilterViewModel {

	public BasicFilterViewModel(MibeVexViewModel viewmodel) {
		fParentModel = viewmodel;
	}

	/**
	 * Get a list of filter shapes aka UCF templates including predefined band pass/stop and managed
	 * UCF file
	 */
	
	public ArrayList<String> getFilterShapeList() {
		// The same list instance is cleared and refilled on each call, so a list returned earlier
		// changes too. With no basic filter, only managed UCF file names are listed. When is100S
		// holds, Band Stop and every UCF file are left out.
		FunctionFilter functionFilter = fParentModel.getBasicFilter();
		filterShapeList.clear();
		if (functionFilter != null) {
			filterShapeList.add("Band Pass");
			if (!is100S())
				filterShapeList.add("Band Stop");
			filterShapeList.add("Gaussian");
		}
		
		if (!is100S())
		for (String ucffile : listAllManagedUCFFiles()) {
			filterShapeList.add(new File(ucffile).getName());
		}

		return filterShapeList;
	}

	public double getStartFrequency0() {
		return fParentModel.getStartFrequency();
	}

	public double getStopFrequency0() {
		return fParentModel.getStopFrequency();
	}

	public double getCenterFrequency0() {
		double result = 0.0;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			result = functionFilter.getCenterFrequency();
		}
		return result;
	}

	public double getMaxBandwidth0() {
		// Used only when there is no parent model.
		double result = 10.001;
		if (fParentModel != null) {
			// The default limit is 1.2 times the device span; for example 191.0 to 196.0 THz gives
			// 5.0 × 1.2 = 6.0. The four listed model codes replace this with a fixed limit.
			result = Math.abs(fParentModel.getStartFrequency()
					- fParentModel.getStopFrequency()) * 1.2;
			int mode = fParentModel.getMibeVexModel();
			switch (mode) {
			case MibeVexDevice.MIBEVEX_100S:
			case MibeVexDevice.MIBEVEX_100M:
				result = 1.001;
				break;

			case MibeVexDevice.MIBEVEX_120S:
			case MibeVexDevice.MIBEVEX_120M:
				result = 10.001;
				break;
			}
		}
		return result;
	}

	public double getMinBandwidth0() {
		// Kept for a missing parent and for model codes not listed below.
		double result = 0.0099;
		if (fParentModel != null) {
			int mode = fParentModel.getMibeVexModel();
			switch (mode) {
			case MibeVexDevice.MIBEVEX_100S:
			case MibeVexDevice.MIBEVEX_100M:
				result = 0.0099;
				break;

			case MibeVexDevice.MIBEVEX_120S:
			case MibeVexDevice.MIBEVEX_120M:
				result = 0.9999;
				break;
			}
		}
		return result;
	}

	public double getBandwidth0() {
		double result = 0.0;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			result = functionFilter.getBandwidth();
		}
		return result;
	}

	public double getMinWindow0() {
		return 0.00999;
	}

	public double getMaxWindow0() {
		return 10.000001;
	}

	public double getStartFrequency() {
		// Start and stop swap in nm because wavelength falls as frequency rises, so the shorter
		// wavelength comes from the stop frequency.
		if (isNM())
			return WavelengthUtil.THz2NM(getStopFrequency0());
		else
			return getStartFrequency0();
	}

	public double getStopFrequency() {
		if (isNM())
			return WavelengthUtil.THz2NM(getStartFrequency0());
		else
			return getStopFrequency0();
	}

	public double getMinBandwidth() {
		if (isNM())
			return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(),
					getMinBandwidth0());
		else
			return getMinBandwidth0();
	}

	public double getMaxBandwidth() {
		if (isNM())
			return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(),
					getMaxBandwidth0());
		else
			return getMaxBandwidth0();
	}

	public double getMinWindow() {
		if (isNM())
			return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(),
					getMinWindow0());
		else
			return getMinWindow0();
	}

	public double getMaxWindow() {
		if (isNM())
			return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(),
					getMaxWindow0());
		else
			return getMaxWindow0();
	}

	public double getCenterFrequency() {
		if (isNM())
			return WavelengthUtil.THz2NM(getCenterFrequency0());
		else
			return getCenterFrequency0();
	}

	public double getBandwidth() {
		if (isNM())
			return WavelengthUtil.BandwidthTHz2NM(getCenterFrequency0(),
					getBandwidth0());
		else
			return getBandwidth0();
	}

	public int getPortCount() {
		return fParentModel.getPortCount();
	}

	public boolean isFullSpectrum() {
		boolean result = false;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			// A filter that is not windowed counts as full spectrum; with no filter the answer is
			// false.
			result = !functionFilter.isWindowed();
		}
		return result;
	}

	public void updateFilter(String shape, float center, float bandwidth,
			float attn, int port, boolean isFullSpectrum, float window) {

		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			FilterType type = getFilterType(shape);
			// Bandwidth is converted first because its conversion needs the center still in nm;
			// converting center first would pass a THz value as the reference.
			if (isNM()) {
				bandwidth = (float) WavelengthUtil.BandwidthNM2THz(center,
						bandwidth);
				center = (float) WavelengthUtil.NM2THz(center);
			}

			functionFilter.setupFilter(type, center, bandwidth, attn, 0, port,
					window, isNM());
			functionFilter.setWindowed(!isFullSpectrum);
			if (type == FilterType.UCF) {
				fParentModel.setUCFSelection(shape, functionFilter);
			}

			// update runs only after every setting, including the UCF selection, has been applied,
			// and the parent notifies listeners last.
			functionFilter.update();
			fParentModel.notifyFilterUpdate();
		}
	}

	/**
	 * Get the name of the existing filter setting
	 */
	public String getSelectedFilterShape() {

		// Stays null when there is no filter or its type is none of the four handled here.
		String result = null;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			FilterType type = functionFilter.getType();
			if (type == FilterType.BANDPASS) {
				result = "Band Pass";
			} else if (type == FilterType.BANDSTOP) {
				result = "Band Stop";
			} else if (type == FilterType.GAUSSIAN) {
				result = "Gaussian";
			} else if (type == FilterType.UCF) {
				// Only the file name of the UCF path is returned, matching the entries
				// getFilterShapeList builds from managed files.
				result = new File(functionFilter.getUCFxFilter()).getName();
			}
		}
		return result;
	}

	public double getWindowSize0() {
		double result = 0.0;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			result = functionFilter.getWindow();
		}
		return result;
	}

	public double getWindowSize() {
		if (isNM())
			return WavelengthUtil.BandwidthTHz2NM(getCenterFrequency0(),
					getWindowSize0());
		else
			return getWindowSize0();
	}

	public double getAttn() {
		double result = 0.0;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			result = functionFilter.getAttn();
		}
		return result;
	}

	public int getPort() {
		int result = 0;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			result = functionFilter.getPort();
		}
		return result;
	}

	public FilterType getFilterType() {
		// Band pass is reported when no filter exists.
		FilterType result = FilterType.BANDPASS;
		FunctionFilter functionFilter = getFilter();
		if (functionFilter != null) {
			result = functionFilter.getType();
		}
		return result;
	}

	/**
	 * @return the basic filter of the parent model, may be null
	 */
	public FunctionFilter getFilter() {
		return fParentModel.getBasicFilter();
	}

	public String[] listAllManagedUCFFiles() {
		return fParentModel.listAllManagedUCFFiles();
	}

	public boolean is100S() {
		int model = fParentModel.getMibeVexModel();
		// Only the low 20 bits are compared, so MIBEVEX_100S and MIBEVEX_100M both match, the same
		// two codes that get the smaller bandwidth limits in getMinBandwidth0 and
		// getMaxBandwidth0.
		return (model & 0x000FFFFF) == MibeVexDevice.MIBEVEX_100S;
	}

	public boolean isNM() {
		return fParentModel.isNM();
	}

	protected FilterType getFilterType(String shape) {
		// shape must be non-null. Names that match no known shape and don't end in "ucf" fall back
		// to BLOCKALL; the suffix check is case-sensitive.
		FilterType type = FilterType.BLOCKALL;
		if (shape.equals("Band Pass")) {
			type = FilterType.BANDPASS;
		} else if (shape.equals("Band Stop")) {
			type = FilterType.BANDSTOP;
		} else if (shape.equals("Gaussian")) {
			type = FilterType.GAUSSIAN;
		} else if (shape.endsWith("ucf")) {
			type = FilterType.UCF;
		}
		return type;
	}

	/**
	 * Set by the constructor and read by almost every method; only the two 0-suffixed
	 * bandwidth-limit getters check it for null.
	 */
	protected MibeVexViewModel fParentModel = null;
	private ArrayList<String> filterShapeList = new ArrayList<String>();
}
