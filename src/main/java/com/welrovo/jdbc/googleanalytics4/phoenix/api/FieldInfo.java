package com.welrovo.jdbc.googleanalytics4.phoenix.api;

/** A field of a table as a request sees it. */
public interface FieldInfo {
    /**
     * Both the name and the default are given as text.
     */
    String getName();

    String getDefaultValue();
}
