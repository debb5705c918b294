package com.welrovo.jdbc.googleanalytics4.phoenix.api;

/** One page of a paged request: its first row, size and number. */
public interface Paging {
    /**
     * offset counts rows while page counts pages; count is the size of this page.
     */
    int offset();

    int count();

    int page();

    boolean first();
}
