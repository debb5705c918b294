package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;

import java.util.Iterator;
import java.util.List;

/**
 * A join of two tables of a query along a key of the adapter's metadata (a parent table and the
 * child table that refers to it), which the adapter may read as one nested query.
 */
public class ReferenceLink {

    public final TableNode leftSide;
    public final TableNode rightSide;
    public final KeyMeta relation;

    public ReferenceLink(TableNode leftSide, TableNode rightSide, KeyMeta relation) {
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.relation = relation;
    }

    /**
     * Removes from links and returns the first link of source: with fromLeft, one whose left side
     * is source, else one whose right side is source; null when there is none.
     */
    public static ReferenceLink takeJoin(List<ReferenceLink> links, TableSource source, boolean fromLeft) {
        // A null list has no links.
        if (links == null) {
            return null;
        }
        for (Iterator<ReferenceLink> it = links.iterator(); it.hasNext();) {
            ReferenceLink link = it.next();
            // Sides are compared by identity, so the same node object must be passed, not an equal
            // one.
            if ((fromLeft ? link.leftSide : link.rightSide) == source) {
                // Removing through the iterator keeps the loop valid. The list must support
                // removal, and each call takes one link, so repeated calls walk all links of a
                // source.
                it.remove();
                return link;
            }
        }
        return null;
    }
}
