/*
 * Holds a named pick list's entries in the order they were added.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** The allowed values of a pick list field. */
public class OptionSet {
    private String name;
    private final List<PickListEntry> entries = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addEntry(PickListEntry entry) {
        entries.add(entry);
    }

    /**
     * Returns the live list, not a copy, so changes to it change this set.
     */
    public List<PickListEntry> getEntries() {
        return entries;
    }
}
