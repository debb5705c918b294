package com.welrovo.jdbc.sforce.phoenix.api.io;

/** How results are fetched. */
public interface ResultSettings {
    /**
     * ConnectionDetails returns the value it was built with.
     */
    int getFetchSize();
}
