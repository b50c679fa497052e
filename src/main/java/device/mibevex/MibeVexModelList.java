/*
 * Holds a fixed table of MibeVex-family part numbers, each with a model string and a
 * description, and maps a part number to a numeric model code. One shared instance is created the
 * first time it is requested, through a holder class. Its constructor fills an insertion-ordered
 * map by calling initList. getModel then looks the part number up in that map and classifies the
 * row's model string by substring tests. parseModelList and main form a separate path: they read a
 * whitespace-separated text file and print Java put statements in the same shape as the lines in
 * initList, so the table can be regenerated from such a file.
 */
package device.mibevex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.commons.io.IOUtils;

/**
 * List of known MibeVex models, keyed by part number.
 *
 */
public class MibeVexModelList {
    /**
     * Holder class for the shared instance: the JVM initializes it, and so constructs g_object,
     * only when getInstance first reads the field. Class initialization runs once, so every caller
     * of getInstance receives the same object.
     */
    private static class MibeVexModelListSingleton {
        public final static MibeVexModelList g_object = new MibeVexModelList();
    }
    
    /**
     * Returns the shared instance, building it on the first call, which also pays the cost of
     * filling the table through initList. main creates a separate object with new, so that object
     * is not the one returned here.
     */
    public static MibeVexModelList getInstance() {
        return MibeVexModelListSingleton.g_object;
    }
    
    /**
     * One row of the table: the part number, the model string that getModel classifies, and a
     * free-text description. The fields are package-visible and can be changed through the
     * setters, so changing a row's model after loading changes what getModel later returns for
     * that part number.
     */
    static class MibeVexModel {
        String partno;
        String model;
        String desc;
        
        public MibeVexModel(String partno, String model, String desc) {
            this.partno = partno;
            this.model = model;
            this.desc = desc;
        }

        public String getPartno() {
            return partno;
        }

        public void setPartno(String partno) {
            this.partno = partno;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
        
    }
    
    /**
     * Maps a part number to its row. LinkedHashMap keeps rows in insertion order, and a put with a
     * key already present replaces the row while keeping the key's first position.
     */
    LinkedHashMap<String, MibeVexModel> modelList;
    
    /**
     * The map must exist before initList runs, because initList only calls put on it. After
     * construction, getModel can be used at once with no further setup.
     */
    protected MibeVexModelList() {
        modelList = new LinkedHashMap<String, MibeVexModel>();
        initList();
    }
    
    /**
     * Parser that prints the initList statements for the models in a file.
     * @param file path of the model list file
     * @throws FileNotFoundException 
     */
    void parseModelList(String file) throws FileNotFoundException {
        // A missing or unopenable file makes FileReader throw FileNotFoundException here, before
        // any output is printed; the exception propagates to the caller.
        BufferedReader reader = new BufferedReader(new FileReader(new File(file)));

        String line = null;
        try {
            // Each line is handled on its own. The loop ends at end of file, or on an IOException,
            // which is printed and stops the parse; statements already printed for earlier lines
            // remain.
            while ((line = reader.readLine()) != null) {
                StringBuilder partno = new StringBuilder();
                StringBuilder model = new StringBuilder();
                StringBuilder desc = new StringBuilder();
                
                int i;
                // The first token runs up to the first whitespace character and becomes the part
                // number. A line that starts with whitespace gives an empty part number, and its
                // first visible token then lands in the model instead.
                for(i = 0; i < line.length() && !Character.isWhitespace(line.charAt(i)); i++) {
                    partno.append(line.charAt(i));
                }
                // Skips the whitespace run between tokens. The index i is shared across all five
                // loops, so each scan resumes where the previous one stopped.
                for(; i < line.length() && Character.isWhitespace(line.charAt(i)); i++);
                for(; i < line.length() && !Character.isWhitespace(line.charAt(i)); i++) {
                    model.append(line.charAt(i));
                }                   
                for(; i < line.length() && Character.isWhitespace(line.charAt(i)); i++);
                // Everything left on the line becomes the description, including inner spaces and
                // any trailing whitespace, so multi-word descriptions stay whole. Example:
                // "1097198  WS-AA-1000S-ZZ-H  MIBEVEX 1000S FILTER" gives partno "1097198",
                // model "WS-AA-1000S-ZZ-H" and desc "MIBEVEX 1000S FILTER". An empty line gives
                // three empty strings.
                for(; i < line.length(); i++) {
                    desc.append(line.charAt(i));
                }
                
                // Prints rather than stores, so this object's map is left untouched. Each output
                // line is Java source shaped like an initList line, with the part number used both
                // as the map key and as the first constructor argument.
                System.out.println("modelList.put(\""+partno.toString()+"\", new MibeVexModel(\""+partno.toString()+"\",\""+model.toString()+"\",\""+desc.toString()+"\"));");
            }
        } catch (IOException e) {
                e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
    
    /**
     * Adds every known row with put and does not clear the map first. A second call therefore
     * re-puts the same keys, replacing each row with a new object without changing the order or
     * the number of entries.
     */
    public void initList() {
        modelList.put("10500001", new MibeVexModelList.MibeVexModel("10500001","WS-AA-1000E-ZZ-H","MIBEVEX 1000E PROGRAMMABLE OPTICAL FILTER, C-BAND, FC-APC CONNECTORS"));
        modelList.put("10500002", new MibeVexModelList.MibeVexModel("10500002","WS-AA-1000E-LB-H","MIBEVEX 1000E PROGRAMMABLE OPTICAL FILTER, L-BAND, FC-APC CONNECTORS"));
        modelList.put("10500003", new MibeVexModelList.MibeVexModel("10500003","WS-AA-4000E-ZZ-H","MIBEVEX 4000E MULTIPORT OPTICAL PROCESSOR, C-BAND, FC-APC CONNECTORS"));
        modelList.put("10500004", new MibeVexModelList.MibeVexModel("10500004","WS-AA-4000E-LB-H","MIBEVEX 4000E MULTIPORT OPTICAL PROCESSOR, L-BAND, FC-APC CONNECTORS"));
        modelList.put("1114034", new MibeVexModelList.MibeVexModel("1114034","WS-AA-4000E-HU-H","UPGRADE MIBEVEX 4000E HIGH-RES CONFIGURATION, C-BAND, FC-APC"));
        modelList.put("1097198", new MibeVexModelList.MibeVexModel("1097198","WS-AA-1000S-ZZ-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, C-BAND, SMALL FORM FACTOR, FC-APC CONNECTORS"));
        modelList.put("1102268", new MibeVexModelList.MibeVexModel("1102268","WS-AA-1000S-LB-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, L-BAND,HIGH-RES, FC-APC CONNECTORS"));
        modelList.put("1140712", new MibeVexModelList.MibeVexModel("1140712","WS-AA-1000S-LB-F","MIBEVEX 1000S PROGRAMMABLE FILTER, L-BAND, SMALL F. FACTOR, FC-PC CONNECTORS"));
        modelList.put("1102302", new MibeVexModelList.MibeVexModel("1102302","WS-AA-4000S-ZZ-H","MIBEVEX 4000S MULTIPORT OPTICAL PROCESSOR, C-BAND, HIGH-RES, FC-APC CONNECTORS"));
        modelList.put("1102303", new MibeVexModelList.MibeVexModel("1102303","WS-AA-4000S-LB-H","MIBEVEX 4000S MULTIPORT OPTICAL PROCESSOR, L-BAND,HIGH-RES,FC-APC CONNECTORS"));
        modelList.put("1111605", new MibeVexModelList.MibeVexModel("1111605","WS-AA-4000S-RM-H","MIBEVEX 4000S WITH RACK MOUNT KIT"));
        modelList.put("1111606", new MibeVexModelList.MibeVexModel("1111606","WS-AA-1000S-RM-H","MIBEVEX 1000S WITH RACKMOUNT KIT"));
        modelList.put("1134295", new MibeVexModelList.MibeVexModel("1134295","WS-AA-1000S-ZZ-F","MIBEVEX 1000S PROGRAMMABLE FILTER, C-BAND,SMALL F. FACTOR, FC-PC CONN"));
        modelList.put("1126428", new MibeVexModelList.MibeVexModel("1126428","WS-AA-0100S-ZZ-H","MIBEVEX 100S CHANNEL SELECTOR, C-BAND, FC-APC CONNECTORS"));
        modelList.put("1139583", new MibeVexModelList.MibeVexModel("1139583","WS-AA-0120S-ZZ-H","MIBEVEX 120S PROGRAMMABLE GAIN EQUALISER, FC-APC CONNECTORS "));
        modelList.put("1139587", new MibeVexModelList.MibeVexModel("1139587","WS-AA-1000S-XB-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, C+ L-BAND "));
        modelList.put("1139589", new MibeVexModelList.MibeVexModel("1139589","WS-AA-1000S-SP-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, SINGLE POLARISATION "));
        modelList.put("1140996", new MibeVexModelList.MibeVexModel("1140996","WS-AA-4000S-XB-H","MIBEVEX 4000S PROGRAMMABLE OPTICAL PROCESSOR, C+L BAND "));
        modelList.put("1140064", new MibeVexModelList.MibeVexModel("1140064","WS-T9-1000S-EB-H","MIBEVEX 1000S, EXTENDED BANDWIDTH, TYCO"));
        modelList.put("1142398", new MibeVexModelList.MibeVexModel("1142398","WS-AA-4000S-ZZ-F","MIBEVEX 4000S MULTIPORT OPTICAL PROCESSOR, C-BAND, HIGH-RES, FC-UPC CONNECTORS"));
        modelList.put("1148770", new MibeVexModelList.MibeVexModel("1148770","WS-AA-0100S-RM-H","MIBEVEX 100S CHANNEL SELECTOR, C-BAND, FC-APC CONNECTORS, RACK MOUNT"));
        modelList.put("1149962", new MibeVexModelList.MibeVexModel("1149962","WS-AA-0120S-RM-H","MIBEVEX 120S PROGRAMMABLE GAIN EQUALISER, FC-APC CONNECTORS, RACK MOUNT"));
        modelList.put("1116811", new MibeVexModelList.MibeVexModel("1116811","WS-AA-1000M-ZZ-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, C-BAND, FC-APC CONNECTORS"));
        modelList.put("1123167", new MibeVexModelList.MibeVexModel("1123167","WS-AA-4000M-ZZ-H","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, C-BAND, FC-APC CONNECTORS"));
        modelList.put("1123168", new MibeVexModelList.MibeVexModel("1123168","WS-AA-1000M-LB-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, L-BAND, FC-APC CONNECTORS"));
        modelList.put("1140071", new MibeVexModelList.MibeVexModel("1140071","WS-AA-1000M-ZZ-F","MIBEVEX 1000M PROGRAMMABLE FILTER, C-BAND,SMALL F. FACTOR, FC-PC CONNECTORS"));
        modelList.put("1140711", new MibeVexModelList.MibeVexModel("1140711","WS-AA-1000M-LB-F","MIBEVEX 1000M PROGRAMMABLE FILTER, L-BAND,SMALL F. FACTOR, FC-PC CONNECTORS"));
        modelList.put("1123169", new MibeVexModelList.MibeVexModel("1123169","WS-AA-4000M-LB-H","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, L-BAND, FC-APC CONNECTORS"));
        modelList.put("1132579", new MibeVexModelList.MibeVexModel("1132579","WS-AA-0120M-ZZ-H","MIBEVEX 0120M PROGRAMMABLE GAIN EQUALISER, FC-APC CONNECTORS"));
        modelList.put("1139584", new MibeVexModelList.MibeVexModel("1139584","WS-AA-0100M-ZZ-H","MIBEVEX 0100M CHANNEL SELECTOR, C-BAND, FC-APC CONNECTORS"));
        modelList.put("1139588", new MibeVexModelList.MibeVexModel("1139588","WS-AA-1000M-XB-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, C+L-BAND "));
        modelList.put("1139590", new MibeVexModelList.MibeVexModel("1139590","WS-AA-1000M-SP-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, SINGLE POLARISATION "));
        modelList.put("1140997", new MibeVexModelList.MibeVexModel("1140997","WS-AA-4000M-XB-H","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, C+L BAND "));
        modelList.put("1123383", new MibeVexModelList.MibeVexModel("1123383","WS-CD-8000M-ZZ-M","MIBEVEX 8000M PROGRAMMABLE OPTICAL PROCESSOR, C-BAND, MTP8+LC CONNECTORS"));
        modelList.put("1154911", new MibeVexModelList.MibeVexModel("1154911","WS-CD-8001M-ZZ-M","MIBEVEX 8001M PROGRAMMABLE OPTICAL PROCESSOR,C-BAND,LOW PDL,MTP8+LC CONNECTORS"));
        modelList.put("1139591", new MibeVexModelList.MibeVexModel("1139591","WS-CD-8008M-ZZ-M","MIBEVEX 8008M PROGRAMMABLE DEMUX, C-BAND, MTP8+LC CONNECTORS "));
        modelList.put("1140065", new MibeVexModelList.MibeVexModel("1140065","WS-T9-1000M-EB-H","MIBEVEX 1000M, EXTENDED BANDWIDTH, TYCO"));
        modelList.put("1142399", new MibeVexModelList.MibeVexModel("1142399","WS-AA-4000M-ZZ-F","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, C-BAND, FC-UPC CONNECTORS"));
        modelList.put("1152238", new MibeVexModelList.MibeVexModel("1152238","WS-RY-1000M-SP-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, SINGLE POLARISATION, RAYDIANCE SPEC, 25NM BW"));
        modelList.put("1139506", new MibeVexModelList.MibeVexModel("1139506","WS-AA-0100W-W3-Z","Warranty extension 100S: 3 years instead of 1 year"));
        modelList.put("1139507", new MibeVexModelList.MibeVexModel("1139507","WS-AA-0120W-W3-Z","Warranty extension 120S/M: 3 years instead of 1 year"));
        modelList.put("1139510", new MibeVexModelList.MibeVexModel("1139510","WS-AA-1000W-W3-Z","Warranty extension 1000S/M: 3 years instead of 1 year "));
        modelList.put("1139515", new MibeVexModelList.MibeVexModel("1139515","WS-AA-4000W-W3-Z","Warranty extension 4000S/M: 3 years instead of 1 year "));
        modelList.put("1132158", new MibeVexModelList.MibeVexModel("1132158","WO-AA-00400-ZZ-H","WaveSource 400 4-channel Programmable Laser Source, FC-APC Connectors"));
        modelList.put("1132159", new MibeVexModelList.MibeVexModel("1132159","WO-AA-00800-ZZ-H","WaveSource 800 8-channel Programmable Laser Source, FC-APC Connectors"));
        modelList.put("1132160", new MibeVexModelList.MibeVexModel("1132160","WO-AA-00400-LB-H","WaveSource 400/L 4-channel Programmable Laser Source, L-Band, FC-APC Connectors"));
        modelList.put("1132161", new MibeVexModelList.MibeVexModel("1132161","WO-AA-00800-LB-H","WaveSource 800/L 8-channel Programmable Laser Source, L-Band, FC-APC Connectors"));
        modelList.put("1169552", new MibeVexModelList.MibeVexModel("1169552","WS-AA-0100S-LB-H","MibeVex 100S Channel Selector, L-Band, FC-APC Connectors"));
        modelList.put("1169553", new MibeVexModelList.MibeVexModel("1169553","WS-AA-0100M-LB-H","MibeVex 100M Channel Selector, L-Band, FC-APC Connectors"));
        // This row and the one above share the model string "WS-AA-0100M-LB-H" under different
        // part numbers. Lookup is by part number, so both rows exist in the map, and getModel
        // gives both the same code.
        modelList.put("1196383", new MibeVexModelList.MibeVexModel("1196383","WS-AA-0100M-LB-H","MibeVex 100M Channel Selector, L-Band, FC-APC Connectors"));
        // MibeVex A models
        
        modelList.put("1247870", new MibeVexModelList.MibeVexModel("1247870","WS-00100A-C-S-1-AA-00","MibeVex 100A"));
        // A-series model strings put the series number with a leading zero pad and an A suffix,
        // such as 00100A or 04000A. getModel matches these through the "100A", "500A", "1000A",
        // "4000A" and "16000A" substrings. Several rows below repeat a model string under
        // different part numbers and so resolve to the same code.
        modelList.put("1247871", new MibeVexModelList.MibeVexModel("1247871","WS-00100A-C-M-1-AA-00","MibeVex 100A"));
        modelList.put("1247872", new MibeVexModelList.MibeVexModel("1247872","WS-00100A-C-R-1-AA-00","MibeVex 100A"));
        modelList.put("1247873", new MibeVexModelList.MibeVexModel("1247873","WS-00500A-C-S-1-AA-00","MibeVex 500A"));
        modelList.put("1247874", new MibeVexModelList.MibeVexModel("1247874","WS-00500A-C-M-1-AA-00","MibeVex 500A"));
        modelList.put("1247875", new MibeVexModelList.MibeVexModel("1247875","WS-00500A-C-R-1-AA-00","MibeVex 500A"));
        modelList.put("1247876", new MibeVexModelList.MibeVexModel("1247876","WS-01000A-C-S-1-AA-00","MibeVex 1000A"));
        modelList.put("1247879", new MibeVexModelList.MibeVexModel("1247879","WS-01000A-C-R-1-AA-00","MibeVex 1000A"));
        modelList.put("1247877", new MibeVexModelList.MibeVexModel("1247877","WS-01000A-C-S-2-AA-00","MibeVex 1000A"));
        modelList.put("1247878", new MibeVexModelList.MibeVexModel("1247878","WS-01000A-C-M-1-AA-00","MibeVex 1000A"));
        modelList.put("1247884", new MibeVexModelList.MibeVexModel("1247884","WS-04000A-C-S-1-AA-00","MibeVex 4000A"));
        modelList.put("1247887", new MibeVexModelList.MibeVexModel("1247887","WS-04000A-C-S-1-AA-00","MibeVex 4000A"));
        modelList.put("1247885", new MibeVexModelList.MibeVexModel("1247885","WS-04000A-C-S-1-AA-00","MibeVex 4000A"));
        modelList.put("1247886", new MibeVexModelList.MibeVexModel("1247886","WS-04000A-C-S-1-AA-00","MibeVex 4000A"));
        modelList.put("1247892", new MibeVexModelList.MibeVexModel("1247892","WS-16000A-C-S-3-AA-00","MibeVex 16000A"));
        modelList.put("1247894", new MibeVexModelList.MibeVexModel("1247894","WS-16000A-C-R-1-AA-00","MibeVex 16000A"));
        modelList.put("1247893", new MibeVexModelList.MibeVexModel("1247893","WS-16000A-C-M-3-AA-00","MibeVex 16000A"));
        modelList.put("1247880", new MibeVexModelList.MibeVexModel("1247880","WS-01000A-L-S-1-AA-00","MibeVex 1000A"));
        modelList.put("1247888", new MibeVexModelList.MibeVexModel("1247888","WS-04000A-L-S-1-AA-00","MibeVex 4000A"));
        modelList.put("1247881", new MibeVexModelList.MibeVexModel("1247881","WS-01000A-L-M-1-AA-00","MibeVex 1000A"));
        modelList.put("1247889", new MibeVexModelList.MibeVexModel("1247889","WS-04000A-L-M-1-AA-00","MibeVex 4000A"));
        modelList.put("1247882", new MibeVexModelList.MibeVexModel("1247882","WS-01000A-X-S-1-AA-00","MibeVex 1000A C+L"));
        modelList.put("1247890", new MibeVexModelList.MibeVexModel("1247890","WS-04000A-X-S-1-AA-00","MibeVex 4000A C+L"));
        modelList.put("1247883", new MibeVexModelList.MibeVexModel("1247883","WS-01000A-X-M-1-AA-00","MibeVex 1000A C+L"));
        modelList.put("1247891", new MibeVexModelList.MibeVexModel("1247891","WS-04000A-X-M-1-AA-00","MibeVex 4000A C+L"));
        modelList.put("1247895", new MibeVexModelList.MibeVexModel("1247895","WS-01000A-C-S-1-AA-01","MibeVex 1000A SP"));
        modelList.put("1247896", new MibeVexModelList.MibeVexModel("1247896","WS-01000A-C-M-1-AA-01","MibeVex 1000A SP"));
        modelList.put("1247897", new MibeVexModelList.MibeVexModel("1247897","WS-01000A-Y-S-1-AA-01","MibeVex 1000A 1um"));
        modelList.put("1356852", new MibeVexModelList.MibeVexModel("1356852","WS-01000A-S-S-1-AA-00","MibeVex 1000A S"));
        modelList.put("1356853", new MibeVexModelList.MibeVexModel("1356853","WS-04000A-S-S-1-AA-00","MibeVex 4000A S"));
        modelList.put("1355979", new MibeVexModelList.MibeVexModel("1355979","WS-01000A-X-S-1-AA-00","MibeVex 1000A XL"));
        modelList.put("1354938", new MibeVexModelList.MibeVexModel("1354938","WS-04000A-X-S-1-AA-00","MibeVex 4000A XL"));
        modelList.put("1354943", new MibeVexModelList.MibeVexModel("1354943","WS-01000A-Z-S-1-AA-01","MibeVex 1000A 1um"));
        modelList.put("1354944", new MibeVexModelList.MibeVexModel("1354944","WS-01000A-Z-M-1-AA-01","MibeVex 1000A 1um"));


        // The part number is the only key, so this row is reachable only through "1202138". Its
        // model string contains "16000S", which getModel maps to the same code as the 16000A rows.
        modelList.put("1202138", new MibeVexModelList.MibeVexModel("1202138","WS-16000S-TEST","MibeVex 16000S TEST"));
    }
    
    /**
     * Builds its own instance, which fills the table, then prints put statements for the file at a
     * path resolved against the working directory. A missing file ends main with
     * FileNotFoundException.
     */
    public static void main(String[] args) throws FileNotFoundException {
        MibeVexModelList modelList = new MibeVexModelList();
        modelList.parseModelList("./doc/waveshapermodellist.txt");
    }

    // Maps a part number to its numeric model code; 0 when unknown.
    public int getModel(String partNumber)  {
        // A null part number returns the same 0 as a part number with no row, so callers cannot
        // tell the two cases apart.
        if(partNumber == null) return 0;
        
        MibeVexModel model = modelList.get(partNumber);
        if(model == null)  return 0;
        
        // The code is derived from the model string, not from the part number. Any part numbers
        // whose rows share a model string therefore share a code.
        String modelstr = model.getModel();
        
        // The tests run in order and the first matching substring wins, each keyed on a series
        // number plus its suffix letter. Example: "10500003" gives "WS-AA-4000E-ZZ-H"; the 1000E
        // test fails and the 4000E test matches, returning 2113536. "WS-AA-1000W-W3-Z" matches
        // "1000W" and returns 4096, the same code as 1000S. "WS-00100A-C-S-1-AA-00" contains
        // "100A" and returns 256. "WS-01000A-C-S-1-AA-00" has no "100A" substring, so it falls
        // through to "1000A" and returns 4096.
        if(modelstr.contains("1000E"))
            return 2101248;
        else if(modelstr.contains("4000E"))
            return 2113536;
        else if(modelstr.contains("1000S")||modelstr.contains("1000W"))
            return 4096;
        else if(modelstr.contains("4000S")||modelstr.contains("4000W"))
            return 16384;
        else if(modelstr.contains("8000S"))
            return 32768;
        else if(modelstr.contains("1000M"))
            return 1052672;
        else if(modelstr.contains("4000M"))
            return 1064960;
        else if(modelstr.contains("8000M"))
            return 1081344;
        else if(modelstr.contains("8001M"))
            return 1081345;
        else if(modelstr.contains("8008M"))
            return 1081352;
        else if(modelstr.contains("0100S")||modelstr.contains("0100W"))
            return 256;
        else if(modelstr.contains("0120S")||modelstr.contains("0120W"))
            return 288;
        else if(modelstr.contains("0100M"))
            return 1048832;
        else if(modelstr.contains("0120M"))
            return 1048864;
        else if(modelstr.contains("16000S"))
            return 90112;
        else if(modelstr.contains("100A"))
            return 256;
        else if(modelstr.contains("500A"))
            return 1280;
        else if(modelstr.contains("1000A"))
            return 4096;
        else if(modelstr.contains("4000A"))
            return 16384;
        else if(modelstr.contains("16000A"))
            return 90112;
        // Reached when no pattern matches. Example: part "1132158" has model "WO-AA-00400-ZZ-H",
        // which contains none of the tested substrings, so it returns 0, the same as an unknown
        // part number.
        return 0;
    }
}
