package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

/** The metadata of a service as its driver describes it. */
public abstract class NativeMetaData {
    /**
     * Each driver subclass supplies the version text of its service.
     */
    public abstract String getDatabaseVersion();
}
