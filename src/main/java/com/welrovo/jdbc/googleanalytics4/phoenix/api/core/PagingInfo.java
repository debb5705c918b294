package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

/** How a table's requests page: where the total count is, and the names of the offset and limit. */
public class PagingInfo {
    private final String totalCountPath;
    private final String offsetName;
    private final String limitName;

    /**
     * Stored as given and never checked, so a null name reaches whoever builds the paged request.
     */
    public PagingInfo(String totalCountPath, String offsetName, String limitName) {
        this.totalCountPath = totalCountPath;
        this.offsetName = offsetName;
        this.limitName = limitName;
    }

    public String getTotalCountPath() {
        return totalCountPath;
    }

    public String getOffsetName() {
        return offsetName;
    }

    public String getLimitName() {
        return limitName;
    }
}
