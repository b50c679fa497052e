/*
 * Holds one graph's display state and passes filter and mode queries on to the parent
 * MibeVexViewModel. That state is which ports are shown, whether phase is shown and whether the
 * simulation trace is shown. Ports are numbered from 1. Any port number above the parent's port
 * count stands for the simulation trace rather than a real port.
 */
package device.mibevex.ui;

import device.mibevex.IFilter;
import device.mibevex.MibeVexDevice;
import device.mibevex.filter.GridFilter;

public class GraphViewModel
{

	private MibeVexViewModel fParentViewModel;
	
	private boolean[] fSelectedPorts;
	
	protected boolean fIsShowPhase = true;
    
    protected boolean fIsShowSimulation = false;
    
	public GraphViewModel(MibeVexViewModel mibeVexViewModel)
	{
		fParentViewModel = mibeVexViewModel;
		
		// The array is sized once, from the parent's port count at construction, and every port
		// starts out selected.
		fSelectedPorts = new boolean[fParentViewModel.getPortCount()];
		for (int p = 0; p < fSelectedPorts.length; p ++)
			fSelectedPorts[p] = true;
	}

	public int getPortCount()
	{
		return fParentViewModel.getPortCount();
	}

	public boolean getPortSelection(int port)
	{
        // Port 1 reads index 0. A number above getPortCount(), such as count + 1, reads the
        // simulation flag instead. Port 0 or below throws.
        return (port > getPortCount()) ? fIsShowSimulation : fSelectedPorts[port - 1];
	}
    
    public boolean isShowSimuatlion()
    {
        return fIsShowSimulation;
    }

	/**
	 * Counts real ports only. The simulation flag set through setPortSelection is not included.
	 */
	public int getSelectedPortCount()
	{
		int n = 0;
		for (int p = 0; p < fSelectedPorts.length; p ++)
			if (fSelectedPorts[p]) n ++;
		return n;
	}

	public void setPortSelection(int port, boolean sel)
	{
        if (port > getPortCount())
            fIsShowSimulation = sel;
        else
            fSelectedPorts[port - 1] = sel;
	}

	public IFilter getSelectedFilter()
	{
		return fParentViewModel.getSelectedFilter();
	}

	public IFilter getCurrentFilter()
	{
		return fParentViewModel.getCurrentFilter();
	}

	public IFilter[] getModelingFilters()
	{
	    return fParentViewModel.getModelingFilters();
	}

	public boolean getIsShowPhase()
	{
		return fIsShowPhase;
	}

	public void setShowPhase(boolean isShow)
	{
		fIsShowPhase = isShow;
	}
    
    public boolean isNM()
    {
        return fParentViewModel.isNM();
    }
    
    public boolean isPhaseNeeded()
    {
        int mode = fParentViewModel.getMibeVexModel();
    	// Only the low 20 bits of the model value are tested. When they equal 100S, phase is
    	// reported as not needed, just as it is when the selected filter is a GridFilter.
    	if ((mode & 0xfffff) == MibeVexDevice.MIBEVEX_100S)
            return false;          
        
        IFilter filter = getSelectedFilter();
        if (filter instanceof GridFilter)
        {
            return false;

        }
        
        return true;
    }
    
    public boolean isModelingEabled()
    {
        return fParentViewModel.isModelingEabled();
    }

}
