/*
 * Keeps the channel layout of a grid as a list of slice ranges sorted by start slice; each slice
 * is 0.0125 THz wide and slice 1 begins at fStartFrequency. Gap entries with no id fill the holes
 * between real entries, and a sentinel entry with id "last" sits just past the usable slices. Each
 * add or replace removes the gaps, inserts, sorts and then rebuilds the gaps. The try methods run
 * the same overlap check without changing the list.
 */
package device.mibevex.filter;

import java.util.ArrayList;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;

public class GridConfig {

    @XmlElement(name = "GridEntry")
    protected ArrayList<GridEntry> fEntryList = new ArrayList<GridEntry>();
    /**
     * Lower edge of slice 1 in THz; GridFilter assigns it directly after construction.
     */
    @XmlElement(name = "StartFrequency")
    protected float fStartFrequency;

    public ArrayList<GridEntry> getGridEntries() {
        return fEntryList;
    }

    public GridEntry getEntryAt(int r) {
        return fEntryList.get(r);
    }

    /**
     * No-argument constructor for JAXB.
     */
    private GridConfig() {
    }

    public GridConfig(int totalEntries) {
        // The sentinel starts one slice past the grid, so slices 1 to totalEntries stay free. With
        // 400 slices it starts at 401, and resetGaps then adds a single gap covering 1 to 400.
        fEntryList.add(new GridEntry("last", totalEntries + 1, 100, 0, 0.0f));
        resetGaps();
    }

    public GridConfig(GridConfig config) {
        fStartFrequency = config.fStartFrequency;
        for (GridEntry e : config.getGridEntries()) {
            // Each entry is copied through the GridEntry copy constructor, so changing the copy
            // leaves the source entries untouched.
            fEntryList.add(new GridEntry(e));
        }
    }

    public void resetGaps() {
        deleteAllGaps();
        insertGaps();
    }

    protected void deleteAllGaps() {
        // Gaps are collected first and removed afterwards, since removing inside the for-each loop
        // would break the ArrayList iteration. removeAll matches by GridEntry.equals, that is, by
        // start and count.
        ArrayList<GridEntry> tempList = new ArrayList<GridEntry>();
        for (GridEntry e : fEntryList) {
            if (e.isGap()) {
                tempList.add(e);
            }
        }
        fEntryList.removeAll(tempList);
    }

    protected void insertGaps() {
        // Expects a sorted list without gaps and builds a new one. It adds a gap from slice 1 if
        // the first entry starts later, and a gap between each pair that leaves slices free; for
        // example, entries at 1-4 and 9-12 get a gap starting at 5 with 4 slices.
        ArrayList<GridEntry> tempList = new ArrayList<GridEntry>();
        GridEntry e0 = null;
        for (GridEntry e : fEntryList) {
            if (e0 != null && e0.getEndSlice() + 1 < e.startSlice) {
                tempList.add(new GridEntry(null, e0.getEndSlice() + 1, e.startSlice - e0.getEndSlice() - 1, 0, 0.0f));
            } else if (e0 == null && e.startSlice != 1) {
                tempList.add(new GridEntry(null, 1, e.startSlice - 1, 0, 0.0f));
            }
            tempList.add(e);
            e0 = e;
        }
        fEntryList = tempList;
    }

    /**
     * Add an entry to grid configurations
     *
     * @param entry Grid entry to be added
     * @return True if the entry has been added
     */
    public boolean addGridEntry(GridEntry entry) {
        GridEntry entryToAdd = entry;
        for (GridEntry e : fEntryList) {
            // The new entry is rejected if it overlaps any real entry, the "last" sentinel
            // included; gaps are ignored because they only mark free slices.
            if (!e.isGap() && e.isOverlapWith(entry)) {
                entryToAdd = null;
                break;
            }
        }
        if (entryToAdd != null) {
            // Gaps are dropped before sorting and rebuilt afterwards, so they always match the new
            // layout.
            deleteAllGaps();
            fEntryList.add(entryToAdd);
            Collections.sort(fEntryList);
            insertGaps();
            return true;
        }
        return false;
    }

    /**
     * Try to add a grid entry to grid but do not modify grid
     */
    public boolean tryAddGridEntry(GridEntry entry) {
        GridEntry entryToAdd = entry;
        for (GridEntry e : fEntryList) {
            if (!e.isGap() && e.isOverlapWith(entry)) {
                entryToAdd = null;
                break;
            }
        }
        return (entryToAdd != null);
    }

    /**
     * Replace origin entry with new
     *
     * @param entry0 Origin entry
     * @param entry  New entry
     * @return True, if entry has been replaced
     */
    public boolean replaceGridEntry(GridEntry entry0, GridEntry entry) {
        GridEntry entryToAdd = entry;
        for (GridEntry e : fEntryList) {
            // The entry being replaced is skipped by identity, so the new entry may reuse any of
            // its old slices.
            if (!e.isGap() && e != entry0) {
                if (e.isOverlapWith(entry)) {
                    entryToAdd = null;
                    break;
                }
            }
        }
        if (entryToAdd != null) {
            // remove matches by equals, so the first entry with the same start and count as entry0
            // is the one removed.
            fEntryList.remove(entry0);
            fEntryList.add(entryToAdd);
            deleteAllGaps();
            Collections.sort(fEntryList);
            insertGaps();
            return true;
        }
        return false;
    }

    /**
     * Try to replace origin entry with new one but do not modify grid config
     *
     * @param entry0 Origin entry
     * @param entry  New entry
     * @return True, if entry could be replaced
     */
    public boolean tryReplaceGridEntry(GridEntry entry0, GridEntry entry) {
        GridEntry entryToAdd = entry;
        for (GridEntry e : fEntryList) {
            if (!e.isGap() && e != entry0) {
                if (e.isOverlapWith(entry)) {
                    entryToAdd = null;
                    break;
                }
            }
        }
        return (entryToAdd != null);
    }

    /**
     * Get entry from ID
     *
     * @param id ID
     * @return Entry associated with ID; null will be returned if ID not found
     */
    public GridEntry getEntryFromID(String id) {
        for (GridEntry e : fEntryList) {
            if (!e.isGap()) {
                if (e.id.equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Delete an entry from grid
     *
     * @param id ID of entry to be deleted
     * @return True, if entry has been removed
     */
    public boolean deleteEntry(String id) {
        // Removes the entry without rebuilding gaps; its slices stay uncovered until the next add,
        // replace or resetGaps.
        GridEntry entryToDel = null;

        for (GridEntry e : fEntryList) {
            if (!e.isGap() && e.id.equals(id)) {
                entryToDel = e;
                break;
            }
        }
        if (entryToDel != null) {
            fEntryList.remove(entryToDel);
            return true;
        }
        return false;
    }

    public float getChannelStartFrequency(GridEntry entry) {
        // Lower edge of the entry's first slice; for example, start frequency 191.3 and start
        // slice 5 give 191.3 + 4 * 0.0125 = 191.35 THz.
        return (float) (entry.startSlice - 1) * 0.0125f + fStartFrequency;
    }

    public float getChannelStopFrequency(GridEntry entry) {
        // Upper edge of the entry's last slice; start slice 5 with 4 slices ends at slice 8,
        // giving 191.3 + 8 * 0.0125 = 191.4 THz.
        return entry.getEndSlice() * 0.0125f + fStartFrequency;
    }

    /**
     * @return Start frequency
     */
    public float getStartFrequency() {
        return fStartFrequency;
    }

    /**
     * Get frequency span of a channel/band
     *
     * @param entry Grid entry
     * @return Frequency span of the channel/band
     */
    public float getChannelFrequencySpan(GridEntry entry) {
        return (float) entry.sliceCount * 0.0125f;
    }

    /**
     * Get lowest unused ID
     *
     * @return Lowest unused ID, in [1, 256]; -1 if all are used
     */
    public int getLowestUnusedID() {
        // IDs are the strings "1" to "256"; the first one not held by a real entry is returned.
        for (int i = 1; i <= 256; i++) {
            if (getEntryFromID("" + i) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get all unused IDs
     *
     * @return Array list contains all unused IDs
     */
    public ArrayList<String> getAllUnusedIds() {
        ArrayList<String> list = new ArrayList<String>(256);
        for (int i = 1; i <= 256; i++) {
            list.add("" + i);
        }

        for (GridEntry entry : fEntryList) {
            // Gaps have a null id and are skipped; the "last" sentinel's id is not in the list, so
            // removing it has no effect.
            if (entry.id != null) {
                list.remove(entry.id);
            }
        }
        return list;
    }

    /**
     * Check if current grid config is empty
     *
     * @return True, if this grid config is empty
     */
    public boolean isEmpty() {
        int i = 0;
        for (GridEntry entry : fEntryList) {
            // Gaps and the sentinel are not counted, so a freshly built config is empty.
            if (!entry.isGap() && !entry.isLastEntry()) {
                i++;
            }
        }
        return (i == 0);
    }
}
