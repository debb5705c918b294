package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** Base of a part's report columns. */
public abstract class ColumnBase extends ReportColumnMeta {
    /**
     * Protected so only subclasses build it; it adds nothing to ReportColumnMeta.
     */
    protected ColumnBase() {
    }
}
