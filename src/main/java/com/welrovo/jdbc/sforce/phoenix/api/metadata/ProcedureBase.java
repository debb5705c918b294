package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** Base of a part's reports and procedures. */
public abstract class ProcedureBase extends MetaRoutine {
    /**
     * Only subclasses construct it; it adds nothing to MetaRoutine.
     */
    protected ProcedureBase() {
    }
}
