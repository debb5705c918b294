package com.welrovo.jdbc.googleanalytics4.phoenix.api.query;

/** How a request is built: with all the table's columns, or only those of the query. */
public class RequestOptions {
    /**
     * Defaults to true, so a request takes all the table's columns unless set otherwise.
     */
    private boolean useMetaColumns = true;

    public boolean isUseMetaColumns() {
        return useMetaColumns;
    }

    public void setUseMetaColumns(boolean useMetaColumns) {
        this.useMetaColumns = useMetaColumns;
    }
}
