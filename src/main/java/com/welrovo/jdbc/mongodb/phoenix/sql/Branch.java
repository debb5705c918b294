package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;

import java.util.List;

/**
 * The conditions a table of a query is read with: the filter its cursor tests rows against, and
 * the joins it takes part in.
 */
public class Branch {

    public FileReader filter;
    public FileReader[] extraFilters;
    JoinGroup join;
    /** the table the conditions are of */
    final CursorInfo range;

    public Branch(CursorInfo range) {
        this.range = range;
    }

    /** the filter in the adapter's query form, so the adapter selects the rows; null for none */
    public QueryColumn buildCondition(Session session) {
        // range must be a TableNode here, or the cast throws ClassCastException.
        return filter == null ? null : filter.toColumn(session, (TableNode) range);
    }

    public void attachJoin(Session session, JoinGroup group) {
        join = group;
    }

    public void detachJoin(Session session, JoinGroup group) {
        // Only the group attached is removed; detaching any other group leaves the join as it is.
        if (join == group) {
            join = null;
        }
    }

    /** the references between the tables the filter links */
    public void linkList(Session session, List<ReferenceLink> values, TableNode node) {
    }
}
