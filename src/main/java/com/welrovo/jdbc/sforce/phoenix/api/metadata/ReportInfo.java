package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A report or procedure shown as a stored procedure. */
public abstract class ReportInfo extends MetaElement {
    /**
     * Null until setDescription is called.
     */
    protected String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
