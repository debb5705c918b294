package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/** Counts the comma separated groups of a node (e.g. an INSERT column or value list). */
public class CountNodesCounter extends ArgumentTokenCollector {

    /**
     * Delegates to collect; the count is whatever that method returns.
     */
    public int countGroups(SqlNode node, BaseExceptions exceptions) throws SQLException {
        return collect(node, exceptions);
    }
}
