/*
 * Adds phase, delay, dispersion and repeat settings to the basic filter view. It reads from and
 * writes to the parent model's advanced function filter. Every getter returns a neutral default
 * when that filter is null.
 */
package device.mibevex.ui;

import device.mibevex.WavelengthUtil;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.PhaseType;

public class AdvancedFilterViewModel extends BasicFilterViewModel
{
	public AdvancedFilterViewModel(MibeVexViewModel model)
	{	super(model);
	}
	
	@Override
	public FunctionFilter getFilter()
	{	return fParentModel.getAdvancedFilter();
	}
	
	/**
	 * Inputs arrive in the current display unit. In nm mode they are converted to THz before
	 * setupFilter, then the filter is rebuilt and listeners are notified.
	 */
	public void updateFilter(String shape,
			float center,float bandwidth,
			float attn,int port,boolean isFullSpectrum,float window,
			String phasetype,float phasevalue,float delayvalue,float dispersionvalue,
			boolean isrepeat,float repeatinterval,int repeattimes)
	{	
		FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	FilterType type = getFilterType(shape);
			if(isNM() == true)
			{	bandwidth = (float)WavelengthUtil.BandwidthNM2THz(center, bandwidth);
				repeatinterval = (float)WavelengthUtil.BandwidthNM2THz(center, repeatinterval);
				window = (float)WavelengthUtil.BandwidthNM2THz(center, window);
				center = (float)WavelengthUtil.NM2THz(center);
			}
			functionFilter.setupFilter(type,center,bandwidth,attn,0,port,window,isNM());
			functionFilter.setWindowed(!isFullSpectrum);
			if(type == FilterType.UCF)
			{	fParentModel.setUCFSelection(shape,functionFilter);
			}
			
			// An unrecognised phasetype string sets a null phase type on the filter.
			PhaseType ptype = PhaseType.getPhaseType(phasetype);
			
			functionFilter.setPhaseType(ptype);
			functionFilter.setPhaseValue(phasevalue);
			functionFilter.setDelayValue(delayvalue);
			functionFilter.setDispersionValue(dispersionvalue);
			
			functionFilter.setRepeat(isrepeat);
			functionFilter.setRepeatInterval(repeatinterval);
			functionFilter.setRepeatTimes(repeattimes);
			
			// update has to run before the notify call, so listeners see the rebuilt table.
			functionFilter.update();
			fParentModel.notifyFilterUpdate();
		}
	}
	
	/**
	 * The repeat limits are stored in THz; getMinRepeat and getMaxRepeat convert them for nm
	 * display.
	 */
	public double getMinRepeat0()
	{	return 0.009990;
	}
	
	public double getMaxRepeat0()
	{	return 10.000001;
	}
	
	public double getMinRepeat()
	{	if(isNM() == true)
		{	return WavelengthUtil.BandwidthTHz2NM(this.getStopFrequency0(), getMinRepeat0());
		}
		return getMinRepeat0();
	}
	
	public double getMaxRepeat()
	{	if(isNM() == true)
		{	return WavelengthUtil.BandwidthTHz2NM(this.getStopFrequency0(), getMaxRepeat0());
		}
		return getMaxRepeat0();
	}
	
	public String getPhaseType()
	{	FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return PhaseType.toString(functionFilter.getPhaseType());
		}
		return null;
	}
	
	public double getPhaseValue()
	{	FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return functionFilter.getPhaseValue();
		}
		return 0;
	}
	
	public double getDelayValue()
	{	FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return functionFilter.getDelayValue();
		}
		return 0;
	}
	
	public double getDispersionValue()
	{	FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return functionFilter.getDispersionValue();
		}
		return 0;
	}
	
	public boolean isRepeatFilter()
	{	FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return functionFilter.isRepeat();
		}
		return false;
	}
	
	public double getRepeatInterval0()
	{	// in THz
		FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return functionFilter.getRepeatInterval();
		}
		return 0;
	}
	
	public double getRepeatInterval()
	{	if(isNM() == true)
		{	return WavelengthUtil.BandwidthTHz2NM(this.getCenterFrequency0(),getRepeatInterval0());
		}
		return getRepeatInterval0();
	}
	
	public int getRepeatTimes()
	{	FunctionFilter functionFilter = getFilter();
		if(functionFilter != null)
		{	return functionFilter.getRepeatTimes();
		}
		// Without a filter the repeat count reads as 1, not 0.
		return 1;
	}
}
