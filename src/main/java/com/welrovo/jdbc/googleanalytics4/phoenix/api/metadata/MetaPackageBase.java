package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

/** The map of a connection's metadata: the service's metadata it was built from. */
public class MetaPackageBase {
    /**
     * Null until setDataSource is called.
     */
    private NativeMetaData dataSource;

    public NativeMetaData getDataSource() {
        return dataSource;
    }

    public void setDataSource(NativeMetaData dataSource) {
        this.dataSource = dataSource;
    }
}
