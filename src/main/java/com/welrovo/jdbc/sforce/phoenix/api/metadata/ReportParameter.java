package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A parameter of a report or procedure, with the choices it accepts. */
public abstract class ReportParameter extends MetaElement {
    /**
     * VARCHAR unless a subclass sets another type.
     */
    protected int sqlType = java.sql.Types.VARCHAR;
    protected String defaultValue;
    protected String description;

    public int getSqlType() {
        return sqlType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    /**
     * getChoice takes an index from 0 to getChoiceCount() - 1.
     */
    public abstract int getChoiceCount();

    public abstract String getChoice(int index);
}
