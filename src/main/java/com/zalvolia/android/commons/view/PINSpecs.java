/*
 * Serializable, ordered list of PINSpecEntry steps, with helpers that locate an entry and move to
 * its neighbour.
 */
package com.zalvolia.android.commons.view;

import java.io.Serializable;
import java.util.ArrayList;

public class PINSpecs implements Serializable {

    private ArrayList<PINSpecEntry> entries = new ArrayList<PINSpecEntry>();

    public ArrayList<PINSpecEntry> getEntries() {
        return entries;
    }

    public void setEntries(final ArrayList<PINSpecEntry> entries) {
        this.entries = entries;
    }

    public int size() {
        return entries.size();
    }

    public PINSpecEntry get(final int i) {
        return entries.get(i);
    }

    public boolean isLastOne(final PINSpecEntry entry) {
        // indexOf compares with equals, which PINSpecEntry does not override, so lookup is by
        // identity. On an empty list any entry counts as last, because -1 equals size minus 1.
        return entries.indexOf(entry) == (entries.size() - 1);
    }

    public boolean isFirstOne(final PINSpecEntry entry) {
        return entries.indexOf(entry) == 0;
    }

    public PINSpecEntry nextEntry(final PINSpecEntry currentEntry) {
        // Stays on the current entry at the end. For an entry not in a non-empty list the index is
        // -1, so this returns the first entry.
        if (isLastOne(currentEntry)) return currentEntry;
        return entries.get(entries.indexOf(currentEntry) + 1);
    }

    public PINSpecEntry prevEntry(final PINSpecEntry currentEntry) {
        // Returns the entry unchanged both when it is first and when it is not in the list.
        if (entries.indexOf(currentEntry) <= 0) return currentEntry;
        return entries.get(entries.indexOf(currentEntry) - 1);
    }
}
