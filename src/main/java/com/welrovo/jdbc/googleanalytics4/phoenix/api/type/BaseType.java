package com.welrovo.jdbc.googleanalytics4.phoenix.api.type;

/** The type of a column: a type of the service with its size settings. */
public class BaseType {
    private final TypeInfo<?> type;
    private final TypeOptions options;

    public BaseType(TypeInfo<?> type, TypeOptions options) {
        this.type = type;
        this.options = options;
    }

    public TypeInfo<?> getType() {
        return type;
    }

    public TypeOptions getOptions() {
        return options;
    }

    /** The SQL type of the column, with its size where it has one. */
    public String getSqlDefinition() {
        String sql = type.getSqlName();
        // Only VARCHAR gets a size. Null options or a size of zero or less gives VARCHAR(4000).
        return sql.equalsIgnoreCase("VARCHAR") ? sql + "(" + (options == null || options.getSize() <= 0 ? 4000 : options.getSize()) + ")" : sql;
    }
}
