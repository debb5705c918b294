package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * Defines the SKIP and LIMIT values of a query.
 */
public class RowRange {

    /**
     * A value of -1 means unset; AbstractPagedReader treats any negative skip as 0 and any
     * negative limit as unlimited.
     */
    private int limit = -1;
    private int skip = -1;

    public RowRange() {
    }

    public RowRange(int skip, int limit) {
        this.skip = skip;
        this.limit = limit;
    }

    /**
     * Sets new skip and limit parameters.
     *
     * @param skip number of rows to skip
     * @param limit number of rows to retrieve
     */
    public void setSkipAndLimit(int skip, int limit) {
        this.limit = limit;
        this.skip = skip;
    }

    /**
     * Returns the skip value.
     *
     * @return skip value
     */
    public int getSkip() {
        return skip;
    }

    /**
     * Returns the limit value.
     *
     * @return limit value
     */
    public int getLimit() {
        return limit;
    }

}
