/*
 * Describes one contiguous run of slices with its attenuation, port and id. Entries sort by start
 * slice, compare equal on start slice and slice count alone, and test overlap on inclusive slice
 * ranges. A null or empty id marks a gap, and the id "last" marks the sentinel.
 */
package device.mibevex.filter;

/**
 * Grid entry represents one control band/segment in a grid filter.
 */
public class GridEntry implements Comparable<GridEntry> {

    /**
     * Start slice/channel
     */
    public int startSlice;

    /**
     * Number of slice in this entry
     */
    public int sliceCount;

    /**
     * Attn, in dB
     */
    public float attenuation;

    /**
     * Port number
     */
    public int port;

    /**
     * Id used for identify entry in grid; empty means gap
     */
    public String id;

    protected GridEntry() {
    }

    /**
     * Grid entry constructor
     *
     * @param id       Id (1~256)
     * @param start    Start channel/slice
     * @param count    Number of slices
     * @param port     Port number
     * @param attn     Attn, in dB
     */
    public GridEntry(String id, int start, int count, int port, float attn) {
        startSlice = start;
        sliceCount = count;
        attenuation = attn;
        this.port = port;
        this.id = id;
    }

    /**
     * Grid entry constructor to copy another grid entry object into this grid entry
     *
     * @param e GridEntry object be copied from
     */
    public GridEntry(GridEntry e) {
        startSlice = e.startSlice;
        sliceCount = e.sliceCount;
        attenuation = e.attenuation;
        port = e.port;
        id = e.id;
    }

    @Override
    public int compareTo(GridEntry entry) {
        // Orders by start slice only, which is what Collections.sort in GridConfig relies on.
        if (entry.startSlice > startSlice) {
            return -1;
        } else if (entry.startSlice < startSlice) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GridEntry) {
            GridEntry e = (GridEntry) obj;
            // Id, port and attenuation are ignored, so list removal by equals matches any entry
            // over the same slices.
            return (e.startSlice == startSlice) && (e.sliceCount == sliceCount);
        } else {
            return false;
        }
    }

    /**
     * Is this grid entry overlap with another entry
     *
     * @param entry Other entry
     * @return Overlap or not
     */
    public boolean isOverlapWith(GridEntry entry) {
        int a = startSlice, b = startSlice + sliceCount - 1;
        int A = entry.startSlice, B = entry.startSlice + entry.sliceCount - 1;

        // Ranges [a, b] and [A, B] are inclusive and overlap when an end of one lies inside the
        // other; for example, slices 1-4 and 4-6 overlap at 4, while 1-4 and 5-6 do not.
        if ((a <= A && A <= b) || (a <= B && B <= b)) {
            return true;
        } else if ((A <= a && a <= B) || (A <= b && b <= B)) {
            return true;
        }

        return false;
    }

    /**
     * Get end slice number/id
     *
     * @return End slice
     */
    public int getEndSlice() {
        return startSlice + sliceCount - 1;
    }

    /**
     * Is this grid entry a gap entry
     *
     * @return True if this is a gap
     */
    public boolean isGap() {
        return (id == null || id.length() == 0);
    }

    /**
     * Is this grid entry beyond grid (last entry)
     *
     * @return Is last entry
     */
    public boolean isLastEntry() {
        return (id != null && id.equals("last"));
    }
}
