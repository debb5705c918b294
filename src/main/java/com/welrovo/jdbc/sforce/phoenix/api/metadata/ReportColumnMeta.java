/*
 * Describes a report result column's SQL type, size, nullability and default through read-only
 * getters; subclasses fill in the values.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A result column of a report. */
public abstract class ReportColumnMeta extends MetaElement {
    /**
     * Until a subclass sets them, a column is a nullable VARCHAR with precision and scale 0.
     */
    protected int sqlType = java.sql.Types.VARCHAR;
    protected int precision;
    protected int scale;
    protected boolean nullable = true;
    protected String defaultValue;
    protected String description;

    public int getSqlType() {
        return sqlType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
