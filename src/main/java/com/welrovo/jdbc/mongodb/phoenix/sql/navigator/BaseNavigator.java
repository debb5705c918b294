package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

/**
 * A navigator over the rows the engine makes for a statement.
 */
public abstract class BaseNavigator extends ParameterBatch {

    /** the position of this block's first row in the whole result */
    protected int rowOffset;

    protected BaseNavigator() {
    }

    public void setRowOffset(int offset) {
        rowOffset = offset;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    /** writes the block's place in the result and its size to a log message the caller started */
    public void logRows(com.ellefen.portal.api.LoggerAPI log, String label) {
        if (label != null) {
            log.addText(label);
        }
        log.addLogPair("rowOffset", (Object) Integer.valueOf(rowOffset));
        log.addLogPair("rows", (Object) Integer.valueOf(getSize()));
    }
}
