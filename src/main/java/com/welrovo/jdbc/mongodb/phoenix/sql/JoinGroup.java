package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * The tables of a query joined to one another.
 */
public class JoinGroup {

    final TableNode[] nodes;

    JoinGroup(TableNode[] nodes) {
        // The array is kept as given, not copied.
        this.nodes = nodes;
    }
}
