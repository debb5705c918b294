package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** Base of a part's report parameters. */
public abstract class ParameterBase extends ReportParameter {
    /**
     * Only subclasses construct it; it adds nothing to ReportParameter.
     */
    protected ParameterBase() {
    }
}
