package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

/** The kind of a table: a plain table, a view computed by the service, or a system table. */
public enum TableType {
    TABLE, VIEW, SYSTEM
}
