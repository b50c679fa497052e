/*
 * Builds its table by asking the device for the setting at each 0.001 THz point from its start to
 * its stop frequency, for the channel fIndex. The result can be copied into a WSPFilter through
 * its text form.
 */
package device.mibevex.filter;

import device.mibevex.MibeVexDevice;

import javax.xml.bind.annotation.XmlElement;

public class MibeVexFilter extends AbstractFilter
{	protected MibeVexFilter()
	{
	}
	
	protected MibeVexDevice fMibeVex;
	
	@XmlElement(name="Index")
	protected int fIndex;
	
	protected float fStart;
	protected float fStop;
	
	public MibeVexFilter(MibeVexDevice mibevex,int index)
	{	super(mibevex.getStartFrequency(),mibevex.getStopFrequency());
		fMibeVex = mibevex;
		fIndex = index;
	}
	
	@Override
	public int update()
	{	int i = 0;
		
		fStart = fMibeVex.getStartFrequency();
		fStop = fMibeVex.getStopFrequency();
		
		// Clear all items in UCFX
		clearUCFXEntries();
		int rc = 0;
		
		float[] phase = new float[1];
		float[] attn = new float[1];
		int[] port = new int[1];
		// freq is recomputed from fStart each step rather than accumulated, so float rounding does
		// not drift. Points whose query returns a negative code are skipped but still counted in
		// i.
		for(float freq=fStart;freq<=fStop;freq=(fStart+0.001f*i))
		{	rc = fMibeVex.getFrequencyPointSetting(freq, attn, phase, port, fIndex);
			if(rc>=0)
			{	addUCFXEntry(freq,attn[0],phase[0],port[0]);
			}
			i++;
		}		
		return i;
	}

	/**
	 * Round-trips through text, so the copy holds only what getUCFXString writes.
	 */
	public WSPFilter toWSPFilter()
	{	WSPFilter wspfilter = new WSPFilter(getStartFrequency(),getStopFrequency());
		wspfilter.loadWSPText(getUCFXString());
		return wspfilter;
	}
	
}
