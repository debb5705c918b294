package com.welrovo.jdbc.googleanalytics4.phoenix.api;

/** What holds packages of tables. */
public interface MetaContainer {
    /**
     * MetaDataSource matches the name exactly and answers null where none.
     */
    MetaPackage getPackage(String name);
}
