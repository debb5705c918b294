package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

/**
 * A navigator over the rows the engine makes for a statement.
 */
public abstract class BaseNavigator extends ParameterBatch {

    protected BaseNavigator() {
    }
}
