/*
 * Turns a slice grid into a sampled filter profile. The constructor sizes a GridConfig from the
 * frequency range, and update() walks the grid entries in order, sampling every 1/fDivPerTHz THz
 * from the start frequency. Slices of a real entry get its attenuation and port, gaps and samples
 * before an entry get 0 dB on port 0, and everything after the last entry up to the stop frequency
 * gets 60 dB. Cloning and XML conversion both go through JAXB marshalling of this class.
 */
package device.mibevex.filter;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * Grid filter is derived from AbstractFilter, which represents a MibeVex filter in a specific grid profile configuration.
 */
@XmlRootElement
public class GridFilter extends AbstractFilter {

	public static final String VERSION_1_0 = "1.0";
	
    @XmlElement(name = "Version", required = false)
    protected String fVersion = VERSION_1_0;

    @XmlElement()
    protected GridConfig fGridConfig;

    protected int fDivPerTHz = 1000;

    protected GridFilter() {
    }

    /**
     * GridFilter constructor
     *
     * @param startFreq Start frequency in THz
     * @param stopFreq  Stop frequency in THz
     */
    public GridFilter(float startFreq, float stopFreq) {
        super(startFreq, stopFreq);
        // The slice count must be known before the config is built; the start frequency is copied
        // into the config so its slice-to-frequency math matches this filter.
        fGridConfig = new GridConfig(getSliceNumber());
        fGridConfig.fStartFrequency = startFreq;
    }

    /**
     * @return the fGridConfig
     */
    public GridConfig getGridConfig() {
        return fGridConfig;
    }

    /**
     * @param gridConfig the gridConfig to set
     */
    public void setGridConfig(GridConfig gridConfig) {
        fGridConfig = gridConfig;
    }

    /**
     * Clear the grid entries
     */
    public void clearGridConfig() {
        // Replaces the config with a fresh one holding only the sentinel and one gap over all
        // slices.
        fGridConfig = new GridConfig(getSliceNumber());
        fGridConfig.fStartFrequency = getStartFrequency();
    }

    /**
     * Get number of slices
     *
     * @return Number of slice
     */
    private int getSliceNumber() {
        int n = 0;
        // The span divided by 0.0125 THz is truncated, then rounded to the nearest multiple of 10;
        // for example, a 4.8 THz span gives 384 and then 380. A reversed range falls back to 400.
        n = (int) ((getStopFrequency() - getStartFrequency()) / 0.0125);
        if (n < 0) {
            n = 400;
        } else {
            n = (n + 5) / 10 * 10;
        }
        return n;
    }

    @Override
    public int update() {
        clearUCFXEntries();
        int i = 0;
        float freq = 0.0f;
        float attn = 0.0f;
        float phase = 0.0f;
        int port = 0;
        for (GridEntry entry : fGridConfig.getGridEntries()) {
            // The sample index i carries over between entries, so each entry continues from where
            // the previous one stopped; the sentinel ends the walk.
            if (entry.isLastEntry()) break;
            while (true) {
                freq = (float) i / fDivPerTHz + getStartFrequency();
                // The very first sample is always 0 dB on port 0, whatever the first entry is.
                if (i == 0) {
                    attn = 0.0f;
                    port = 0;
                } else {
                    if (freq < fGridConfig.getChannelStartFrequency(entry)) {
                        attn = 0.0f;
                        port = 0;
                    } else {
                        if (freq < fGridConfig.getChannelStopFrequency(entry)) {
                            attn = entry.attenuation;
                            port = entry.port;
                        } else {
                            // A sample at or past the entry's stop frequency ends this entry
                            // without being added or counted, so the same sample is tested again
                            // against the next entry.
                            break;
                        }
                    }
                }
                i++;
                addUCFXEntry(freq, attn, phase, port);
            }
        }

        // Every sample from the end of the last real entry up to and including the stop frequency
        // is written with 60 dB.
        attn = 60.0f;
        while (true) {
            freq = (float) i / fDivPerTHz + getStartFrequency();

            if (freq > this.getStopFrequency()) {
                break;
            }

            this.addUCFXEntry(freq, attn, phase, port);
            i++;
        }

        // Returns the total number of samples written.
        return i;
    }

    /**
     * Return a cloned filter.
     *
     * @return Cloned filter (GridFilter).
     */
    public GridFilter cloneFilter() {
        GridFilter clone = null;
        try {
            StringWriter sw = new StringWriter();
            JAXBContext jaxbcontext = JAXBContext.newInstance(GridFilter.class);
            // The clone is made by marshalling to an XML string and unmarshalling it, so only
            // JAXB-mapped state carries over; any failure gives null.
            jaxbcontext.createMarshaller().marshal(this, sw);

            clone = (GridFilter) jaxbcontext.createUnmarshaller().unmarshal(new StringReader(sw.getBuffer().toString()));
        } catch (Throwable e) {
            // null is returned on error
        }
        return clone;
    }

    /**
     * Serialize grid filter to XML
     *
     * @return XML string
     */
    public String toXml() {
        String xml = null;
        try {
            StringWriter sw = new StringWriter();
            JAXBContext jaxbcontext = JAXBContext.newInstance(GridFilter.class);
            jaxbcontext.createMarshaller().marshal(this, sw);

            xml = sw.getBuffer().toString();
        } catch (Throwable e) {
            // null is returned on error
        }
        return xml;
    }

    /**
     * Deserialize xml to grid filter object
     *
     * @param xml XML string
     * @return Grid filter, null if error occurred
     */
    public static GridFilter fromXml(String xml) {
        GridFilter result = null;

        try {
            JAXBContext jaxbcontext = JAXBContext.newInstance(GridFilter.class);
            // reader without DTD and external entity support
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader reader = xif.createXMLStreamReader(new StringReader(xml));
            // Any failure, such as malformed XML, leaves result null.
            result = (GridFilter) jaxbcontext.createUnmarshaller().unmarshal(reader);
        } catch (Throwable e) {
            // null is returned on error
        }

        return result;
    }
}
