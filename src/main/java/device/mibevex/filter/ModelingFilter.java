/*
 * Reads the device's current settings back as a filter profile. update() queries the
 * MibeVexDevice at 0.001 THz steps over its frequency range and stores each point whose query
 * returns a non-negative code. toWSPFilter passes that profile as text to a new WSPFilter.
 */
package device.mibevex.filter;

import device.mibevex.MibeVexDevice;

import javax.xml.bind.annotation.XmlElement;

public class ModelingFilter extends AbstractFilter {

    protected MibeVexDevice fMibeVex;

    @XmlElement(name = "Port")
    protected int fPort;

    protected float fStart, fStop;

    protected boolean isModelingEnabled = true;

    protected ModelingFilter() {
    }

    public ModelingFilter(MibeVexDevice mibevex, int port) {
        super(mibevex.getStartFrequency(), mibevex.getStopFrequency());

        fMibeVex = mibevex;
        fPort = port;
    }

    @Override
    public int update() {
        int i = 0;
        fStart = fMibeVex.getStartFrequency();
        fStop = fMibeVex.getStopFrequency();
        clearUCFXEntries();

        float[] phase = new float[1];
        float[] attn = new float[1];
        int[] port = new int[1];
        // One query at the start frequency with 2000 + fPort sets the flag, which is true only
        // when that query returns 0.
        isModelingEnabled = (fMibeVex.getFrequencyPointSetting(fStart, attn, phase, port, 2000 + fPort) == 0);

        // Frequency is recomputed from the index so float error does not accumulate; the
        // one-element arrays act as out-parameters reused by every query.
        for (float freq = fStart; freq <= fStop; i++, freq = fStart + i * 0.001f) {
            int rc = fMibeVex.getFrequencyPointSetting(freq, attn, phase, port, 1000);
            if (rc >= 0) {
                addUCFXEntry(freq, attn[0], phase[0], port[0]);
            }
        }

        return i;
    }

    public WSPFilter toWSPFilter() {
        WSPFilter wspfilter = new WSPFilter(getStartFrequency(), getStopFrequency());
        wspfilter.loadWSPText(getUCFXString());
        return wspfilter;
    }

    public boolean isModelingEnabled() {
        return isModelingEnabled;
    }
}
