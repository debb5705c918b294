/*
 * Finds, among a fixed array of parent columns, the entry that belongs to a given ColumnMeta.
 */
package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentColumn;

/** Columns of a load that are reached through a parent relationship. */
public class ParentLookup {
    private final ParentColumn[] parents;

    public ParentLookup(ParentColumn[] parents) {
        this.parents = parents;
    }

    public ParentColumn findParent(ColumnMeta column) {
        // Matches by identity rather than equals, so the caller must pass the same ColumnMeta
        // instance; it returns null when nothing matches or the array is empty.
        for (ParentColumn p : parents) {
            if (p.getColumn() == column) {
                return p;
            }
        }
        return null;
    }
}
