package com.welrovo.jdbc.sforce.soap.structs;

import java.util.ArrayList;
import java.util.List;

/** One page of query results: the records, the total size, and the locator of the next page. */
public class SoapResultSet {
    private final List<SObjectStruct> records = new ArrayList<>();
    /**
     * True by default, so a result built without paging data counts as the last page.
     */
    private boolean done = true;
    private String queryLocator;
    /**
     * Stays 0 until set. It can exceed the records held on one page.
     */
    private int size;

    public List<SObjectStruct> getRecords() {
        return records;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getQueryLocator() {
        return queryLocator;
    }

    public void setQueryLocator(String queryLocator) {
        this.queryLocator = queryLocator;
    }

    /** The number of records the whole query matched. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
