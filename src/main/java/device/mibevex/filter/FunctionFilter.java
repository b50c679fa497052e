/*
 * Builds a sampled filter profile of attenuation, phase and port per frequency from a few
 * parameters. Settings arrive through setupFilter and the setters and are held in the JAXB-mapped
 * fields. update() clears the entries and steps from the start to the stop frequency in
 * 1/fDivPerTHz THz increments, picking values for each sample from the filter type and phase mode;
 * for the UCF type it instead loads a file and offsets it by fAttn and the phase. When both repeat
 * and window are on, repeatProfile appends shifted copies of the result. Entries change only when
 * update() runs, so settings must be made before calling it.
 */
package device.mibevex.filter;

import device.mibevex.FilterFileInfo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * UCFX based filter with standard functions which are derived from <class>AbstractFilter</class>.
 */
public class FunctionFilter extends AbstractFilter {

    @XmlElement(name = "Center")
    protected float fCenter;
    @XmlElement(name = "BandWidth")
    protected float fBandWidth;
    @XmlElement(name = "Window")
    protected float fWindow;
    @XmlElement(name = "Attn")
    protected float fAttn;
    @XmlElement(name = "Phase")
    protected float fPhase;
    @XmlElement(name = "Port")
    protected int fPort;
    @XmlElement(name = "Type")
    protected FilterType fType;

    @XmlElement(name = "IsWindowed")
    protected boolean fIsWindowed;
    @XmlElement(name = "DivPerTHz")
    protected int fDivPerTHz = 1000;

    @XmlElement(name = "UCFxFilePath")
    protected String fUCFxFilePath;
    @XmlTransient
    protected ArrayList<UCFXEntry> fUCFxEntries;


    @XmlElement(name = "PhaseType")
    protected PhaseType fPhaseType = PhaseType.PHASE;
    @XmlElement(name = "PhaseValue")
    protected float fPhaseValue;
    @XmlElement(name = "DelayValue")
    protected float fDelayValue;
    @XmlElement(name = "DispersionValue")
    protected float fDispersionValue;

    @XmlElement(name = "IsRepeat")
    protected boolean fIsRepeat;
    @XmlElement(name = "RepeatInterval")
    protected float fRepeatInterval;
    @XmlElement(name = "RepeatTimes")
    protected int fRepeatTimes = 1;

    @XmlElement(name = "IsNM")
    protected boolean fIsNM = false;

    /**
     * No-argument constructor for JAXB unmarshalling; all fields keep their defaults.
     */
    private FunctionFilter() {
    }

    /**
     * FunctionFilter constructor.
     *
     * @param startFrequency Start frequency in THz.
     * @param stopFrequency  Stop frequency in THz.
     */
    public FunctionFilter(float startFrequency, float stopFrequency) {

        super(startFrequency, stopFrequency);
        // The window is off by default, so update shapes the whole start-to-stop range until
        // setWindowed(true) is called.
        fIsWindowed = false;
    }

    /**
     * Setup function filter
     *
     * @param type      Filter profile type
     * @param center    Center frequency, in THz
     * @param bandwidth Bandwidth, in THz
     * @param attn      Attenuation, in dB
     * @param phase     user defined phase
     * @param port      Port number
     * @param window    Windows Range size
     * @param isnm      IsNM flag
     */
    public void setupFilter(FilterType type, float center, float bandwidth, float attn, float phase, int port, float window, boolean isnm) {
        // save compute parameters
        this.fType = type;
        // Only stores the values; the profile is rebuilt when update() is next called.
        this.fCenter = center;
        this.fWindow = window;
        this.fAttn = attn;
        this.fPhase = phase;
        this.fPort = port;
        this.fBandWidth = bandwidth;
        this.fIsNM = isnm;
    }

    @Override
    public int update() {

        try {
            int i = 0;
            float phase = 0.0f;
            // Drops the previous profile so a second update starts from an empty list instead of
            // adding to it.
            clearUCFXEntries();

            // Band and window edges lie symmetric about the center; for example, center 193.1 and
            // bandwidth 0.05 give a band from 193.075 to 193.125 THz.
            final float band_start = fCenter - fBandWidth / 2;
            final float band_stop = fCenter + fBandWidth / 2;
            final float window_start = fCenter - fWindow / 2;
            final float window_stop = fCenter + fWindow / 2;

            // Outside PHASE mode the phase starts at 0 and is then computed in the loop below for
            // in-band samples, and for every sample of a GAUSSIAN filter.
            if (fPhaseType == PhaseType.PHASE) {
                phase = fPhaseValue;
            } else {
                phase = 0.0f;
            }

            if (fType != FilterType.UCF) {
                if (fType == FilterType.BLOCKALL || fType == FilterType.TRANSMITALL) {
                    // The 99999 cap bounds the loop; with 1000 divisions per THz it allows a span
                    // of almost 100 THz, and the usual exit is the break once freq passes the stop
                    // frequency.
                    for (i = 0; i < 99999; i++) {
                        // Frequency is recomputed from the index each time rather than
                        // accumulated, so rounding error does not build up across samples.
                        float freq = getStartFrequency() + (float) (i) / fDivPerTHz;

                        if (freq > getStopFrequency()) {
                            break;
                        }
                        // BLOCKALL writes 60 dB on port 0 everywhere; TRANSMITALL writes 0 dB on
                        // fPort.
                        this.addUCFXEntry(freq, fType == FilterType.BLOCKALL ? 60.0f : 0.0f, 0.0f, fType == FilterType.BLOCKALL ? 0 : fPort);
                    }

                } else {

                    for (i = 0; i < 99999; i++) {
                        float freq = getStartFrequency() + (float) (i) / fDivPerTHz;

                        if (freq > getStopFrequency()) {
                            break;
                        }

                        final float delta = 0.1f;
                        // A sample is kept if windowing is off or it lies in [window_start,
                        // window_stop). A sample within a tenth of a step of either edge also
                        // counts, so float rounding on an edge frequency does not drop it; at 1000
                        // divisions that tolerance is 0.0001 THz. Samples outside the window get
                        // no entry at all.
                        if ((fIsWindowed && (freq >= window_start || Math.abs(freq - window_start) < delta / fDivPerTHz) && (freq < window_stop || Math.abs(freq - window_stop) < delta / fDivPerTHz)) || !fIsWindowed) {
                            if (((freq >= band_start || Math.abs(freq - band_start) < delta / fDivPerTHz)
                                    && (freq < band_stop || Math.abs(freq - band_stop) < delta / fDivPerTHz))
                                    || fType == FilterType.GAUSSIAN) {
                                // compute value
                                if (fPhaseType == PhaseType.DELAY) {
                                    // Linear phase for a delay, -2*pi*fDelayValue*df, with df
                                    // measured from the band center, so it is zero at the center;
                                    // for example, delay 10 at df = 0.01 gives about -0.628.
                                    final double df = freq - (band_start + band_stop) / 2.0;
                                    phase = (float) (-2.0 * Math.PI * fDelayValue * df);
                                } else if (fPhaseType == PhaseType.DISPERSION) {
                                    // 299792.458 is the speed of light in km/s, which also equals
                                    // nm times THz, so C divided by a frequency in THz gives a
                                    // wavelength in nm. In 2*pi*C*D*(-ln(r) + r - 1), with r =
                                    // lamda0/lamda, the bracket is zero at r = 1 (the band center)
                                    // and positive for any other r.
                                    final double C = 299792.458;
                                    final double center = (band_start + band_stop) / 2.0;
                                    final double lamda0 = C / center;
                                    final double lamda = C / freq;
                                    phase = (float) (2.0 * Math.PI * C * fDispersionValue * (-Math.log(lamda0 / lamda) + lamda0 / lamda - 1.0));
                                }
                            }

                            // Out-of-band branch. GAUSSIAN keeps its computed slope, carrying
                            // phase and port only while the attenuation stays under 50 dB,
                            // otherwise phase 0 on port 0. BANDSTOP passes 0 dB on fPort, and
                            // every other type blocks with 60 dB on port 0.
                            if (!(freq >= band_start || Math.abs(freq - band_start) < delta / fDivPerTHz)
                                    || !(freq < band_stop || Math.abs(freq - band_stop) < delta / fDivPerTHz)) {
                                if (this.fType == FilterType.GAUSSIAN) {
                                    float gattn = computeGaussian(freq);
                                    this.addUCFXEntry(freq, gattn, gattn < 50.0f ? phase : 0.0f, gattn < 50.0f ? fPort : 0);
                                } else if (this.fType == FilterType.BANDSTOP) {
                                    this.addUCFXEntry(freq, 0.0f, 0.0f, fPort);
                                } else {
                                    this.addUCFXEntry(freq, 60.0f, 0.0f, 0);
                                }
                            } else {
                                // In-band branch. GAUSSIAN uses its curve with the phase on fPort,
                                // BANDSTOP blocks with 60 dB on port 0 while still carrying the
                                // phase, and the other types apply fAttn with the phase on fPort.
                                if (this.fType == FilterType.GAUSSIAN) {
                                    this.addUCFXEntry(freq, computeGaussian(freq), phase, fPort);
                                } else if (this.fType == FilterType.BANDSTOP) {
                                    this.addUCFXEntry(freq, 60.0f, phase, 0);
                                } else {
                                    this.addUCFXEntry(freq, fAttn, phase, fPort);
                                }
                            }
                        }
                    }
                }
            } else {
                // The UCF path reads the file text, parses it and converts it around fCenter at
                // fDivPerTHz, over either the window or the full range. Each point then gets fAttn
                // added to its attenuation and the PHASE-mode offset added to its phase, on fPort.
                FilterFileInfo filterInfo = new FilterFileInfo(fUCFxFilePath);
                String ucfxtext = filterInfo.getFilterText();
                ArrayList<UCFXEntry> tempEntries = UCFXEntry.parseUCFFilter(ucfxtext);

                ArrayList<UCFXEntry> ucfx = null;
                if (fIsWindowed) {
                    ucfx = UCFXEntry.UCFToUCFX(tempEntries, fCenter, window_start, window_stop, fDivPerTHz);
                } else {
                    ucfx = UCFXEntry.UCFToUCFX(tempEntries, fCenter, getStartFrequency(), getStopFrequency(), fDivPerTHz);
                }

                for (UCFXEntry entry : ucfx) {
                    this.addUCFXEntry(entry.frequency, entry.attn + fAttn, entry.phase + phase, fPort);
                }
            }

            if (fIsRepeat && fIsWindowed) {
                repeatProfile();
            }

            // For the UCF path i stays 0; for the generated types it is the number of frequency
            // steps taken, steps outside the window included.
            setValid(true);
            return i;
        } catch (Throwable ex) {
            setValid(false);
            return 0;
        }
    }

    /**
     * Copies the current profile into a snapshot, then appends fRepeatTimes - 1 shifted copies of
     * it. Iterating the separate snapshot keeps the appended entries from being copied again.
     */
    private void repeatProfile() {

        ArrayList<UCFXEntry> filter = new ArrayList<UCFXEntry>(ucfxentries.size() + 1);
        int i = 0;
        final int size = ucfxentries.size();
        for (i = 0; i < size; i++) {
            final UCFXEntry entry = ucfxentries.get(i);
            if (i == size - 1) {
                // The last entry's port becomes -(port + 1), so 2 becomes -3 and 0 becomes -1. The
                // entry object itself is changed, so the original profile and every copy end with
                // that value.
                entry.port = -(entry.port + 1);
            }
            filter.add(new UCFXEntry(entry.frequency, entry.attn, entry.phase, entry.port));
        }

        final float repeatInterval = getRepeatInterval();
        for (i = 1; i < fRepeatTimes; i++) {
            // Copy i is shifted by i times the interval; for example, an interval of 0.1 THz with
            // 3 repeats adds copies at +0.1 and +0.2.
            final float offset = i * repeatInterval;
            for (UCFXEntry entry : filter) {
                addUCFXEntry(entry.frequency + offset, entry.attn, entry.phase, entry.port);
            }
            // Stops after the copy whose last frequency reaches the stop frequency; that copy is
            // added in full, so entries may lie past the stop frequency.
            if (!filter.isEmpty() && offset + filter.get(filter.size() - 1).frequency >= getStopFrequency()) {
                break;
            }
        }
    }

    private float computeGaussian(float freq) {
        double n = 1.0;
        double offset = (freq - fCenter);
        // With n = 1 this is sigma = bandwidth / (2*sqrt(2*ln 2)), about bandwidth / 2.355, which
        // makes the bandwidth the full width at half maximum.
        final double sigma = fBandWidth / (2 * Math.pow(Math.pow(Math.log(2), 1 / n) * 2, 0.5));
        double value = Math.exp(-Math.pow(offset * offset / (2 * sigma * sigma), n));
        // At offset = bandwidth / 2 the value is 0.5, giving about 3.01 dB before fAttn is added;
        // the result is capped at 60 dB.
        float valuedb = (float) (-10.0 * Math.log10(value));
        valuedb += fAttn;
        return valuedb > 60.0f ? 60.0f : valuedb;
    }

    @XmlTransient
    public float getCenterFrequency() {
        return fCenter;
    }

    public void setCenterFrequency(float center) {
        fCenter = center;
    }

    @XmlTransient
    public float getBandwidth() {
        return fBandWidth;
    }

    public void setBandwidth(float bw) {
        fBandWidth = bw;
    }

    @XmlTransient
    public float getAttn() {
        return fAttn;
    }

    public void setAttn(float attn) {
        fAttn = attn;
    }

    @XmlTransient
    public int getPort() {
        return fPort;
    }

    public void setPort(int port) {
        fPort = port;
    }

    @XmlTransient
    public FilterType getType() {
        return fType;
    }

    public void setType(FilterType type) {
        fType = type;
    }

    @XmlTransient
    public float getWindow() {
        return fWindow;
    }

    @XmlTransient
    public boolean isWindowed() {
        return fIsWindowed;
    }

    public void setWindowed(boolean enable) {
        fIsWindowed = enable;
    }

    public void setUCFFile(String filepath) {
        fUCFxFilePath = filepath;
    }

    @XmlTransient
    public String getUCFxFilter() {
        return fUCFxFilePath;
    }

    @XmlTransient
    public PhaseType getPhaseType() {
        return fPhaseType;
    }

    public void setPhaseType(PhaseType phaseType) {
        this.fPhaseType = phaseType;
    }

    @XmlTransient
    public float getPhaseValue() {
        return fPhaseValue;
    }

    public void setPhaseValue(float phaseValue) {
        this.fPhaseValue = phaseValue;
    }

    @XmlTransient
    public float getDelayValue() {
        return fDelayValue;
    }

    public void setDelayValue(float delayValue) {
        this.fDelayValue = delayValue;
    }

    @XmlTransient
    public float getDispersionValue() {
        return fDispersionValue;
    }

    public void setDispersionValue(float dispersionValue) {
        this.fDispersionValue = dispersionValue;
    }

    @XmlTransient
    public boolean isRepeat() {
        return fIsRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        this.fIsRepeat = isRepeat;
    }

    @XmlTransient
    public float getRepeatInterval() {

        // Never shorter than the window, so copies do not overlap; for example, an interval of
        // 0.05 with a window of 0.1 gives 0.1.
        return fRepeatInterval >= fWindow ? fRepeatInterval : fWindow;
    }

    public void setRepeatInterval(float repeatInterval) {
        this.fRepeatInterval = repeatInterval;
    }

    @XmlTransient
    public int getRepeatTimes() {
        return fRepeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.fRepeatTimes = repeatTimes;
    }

    /**
     * Return a cloned filter.
     *
     * @return Cloned filter (FunctionFilter).
     */
    public FunctionFilter cloneFilter() {
        // Copies the settings one field at a time into a new filter over the same range. No
        // sampled entries are copied, so call update() on the clone to get its profile.
        FunctionFilter clone = new FunctionFilter(getStartFrequency(), getStopFrequency());
        clone.fCenter = this.fCenter;
        clone.fBandWidth = this.fBandWidth;
        clone.fWindow = this.fWindow;
        clone.fAttn = this.fAttn;
        clone.fPhase = this.fPhase;
        clone.fPort = this.fPort;
        clone.fType = this.fType;
        clone.fIsWindowed = this.fIsWindowed;
        clone.fDivPerTHz = this.fDivPerTHz;
        clone.fUCFxFilePath = this.fUCFxFilePath;
        clone.fPhaseType = this.fPhaseType;
        clone.fPhaseValue = this.fPhaseValue;
        clone.fDelayValue = this.fDelayValue;
        clone.fDispersionValue = this.fDispersionValue;
        clone.fIsRepeat = this.fIsRepeat;
        clone.fRepeatInterval = this.fRepeatInterval;
        clone.fRepeatTimes = this.fRepeatTimes;
        clone.fIsNM = this.fIsNM;
        return clone;
    }
}
