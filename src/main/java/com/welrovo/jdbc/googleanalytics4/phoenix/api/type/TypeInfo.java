package com.welrovo.jdbc.googleanalytics4.phoenix.api.type;

/** A type of the service: its name, JDBC type and SQL type name, and its Java class. */
public class TypeInfo<T> {
    private final String name;
    /**
     * A java.sql.Types code. sqlName is what getSqlDefinition writes, so a VARCHAR name there gets
     * a size.
     */
    private final int jdbcType;
    private final String sqlName;
    private final Class<T> javaClass;

    public TypeInfo(String name, int jdbcType, String sqlName, Class<T> javaClass) {
        this.name = name;
        this.jdbcType = jdbcType;
        this.sqlName = sqlName;
        this.javaClass = javaClass;
    }

    public String getName() {
        return name;
    }

    public int getJdbcType() {
        return jdbcType;
    }

    public String getSqlName() {
        return sqlName;
    }

    public Class<T> getJavaClass() {
        return javaClass;
    }
}
