package com.welrovo.jdbc.googleanalytics4.phoenix.api.query;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;

/** A query as it runs: its table and request options. */
public interface QueryExecution {
    /**
     * QueryModel returns the table its query was built on.
     */
    TableDescriptor getMetaObject();

    RequestOptions getRequestOptions();
}
