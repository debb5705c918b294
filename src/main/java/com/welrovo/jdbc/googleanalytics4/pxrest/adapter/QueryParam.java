package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

/** A value a request takes: from the query options or from a condition of the query. */
public class QueryParam {
    private final String name;
    private final String value;

    /**
     * Name and value are fixed at creation. A null value makes getJsonValue return null.
     */
    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
