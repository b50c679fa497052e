/*
 * Holds a filter as a list of UCFX points, each with a frequency, attenuation, phase and port,
 * together with the device's start and stop frequency. Points are appended through addUCFXEntry,
 * read back by index and written out by getUCFXString as tab-separated lines. Only the two
 * frequency fields carry JAXB element annotations.
 */
package device.mibevex.filter;

import device.mibevex.IFilter;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class AbstractFilter implements IFilter {
	
    @XmlElement protected
	float deviceStartFrequency, deviceStopFrequency;

	protected AbstractFilter() {}
	
    public AbstractFilter(float startFreq, float stopFreq) {
		deviceStartFrequency = startFreq;
		deviceStopFrequency = stopFreq;
	}

    public void clearUCFXEntries() {
    	ucfxentries.clear();
    }
    
    public void addUCFXEntry(float freq, float attn, float phase, int port) {
    	// Attenuation above 60 is stored as 60, so 75 becomes 60; other values, negatives
    	// included, are kept.
    	ucfxentries.add(new UCFXEntry(freq, attn>60?60:attn, phase, port));
    }

    public int getSize() {
    	return ucfxentries.size();
    }
    
    /**
     * The indexed getters accept 0 to getSize()-1; for any other index ArrayList throws
     * IndexOutOfBoundsException.
     */
    public float getFrequency(int i) {
    	return ucfxentries.get(i).frequency;
    }
    
    public float getAttn(int i) {
    	return ucfxentries.get(i).attn;
    }
    
    public float getPhase(int i) {
    	return ucfxentries.get(i).phase;
    }
    
    public int getPort(int i) {
    	return ucfxentries.get(i).port;
    }
    
    @XmlTransient
    public float getStartFrequency() {
    	return deviceStartFrequency;
    }
    
    public void setStartFrequency(float freq) {
    	deviceStartFrequency = freq;
    }
    
    @XmlTransient
    public float getStopFrequency() {
    	return deviceStopFrequency;
    }
    
    public void setStopFrequency(float freq) {
    	deviceStopFrequency = freq;
    }
    
    /**
     * Writes one line per point, so 193.1, 3.5, 0, 1 gives "193.1000\t3.500000\t0.000000\t1\n"; an
     * empty list gives an empty string.
     */
    public String getUCFXString() {
    	StringBuilder sb = new StringBuilder();
    	for(UCFXEntry entry : ucfxentries)
    		sb.append(String.format("%1$.4f\t%2$f\t%3$f\t%4$d\n", entry.frequency, entry.attn, entry.phase, entry.port));
    	return sb.toString();
    }
    
    protected boolean validFlag = true;
    
    @XmlTransient
    public boolean isValid() {
    	return validFlag;
    }

    public void setValid(boolean v) {
    	validFlag = v;
    }
    
	@Override
	public int update() {
		return 0;
	}
    
    /**
     * 6000 is only the initial capacity, not a limit.
     */
    protected ArrayList<UCFXEntry> ucfxentries = new ArrayList<UCFXEntry>(6000);
}
