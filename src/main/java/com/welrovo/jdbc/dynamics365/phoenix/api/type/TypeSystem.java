/*
 * Keeps one SqlType per java.sql.Types code in a map that is filled once when the class loads and
 * shared through getInstance. Each type pairs its name and code with the column definition used
 * for the SQL engine. Lookups by code fall back to VARCHAR, so every code yields a type.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.type;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

/** The SQL types of the phoenix layer, by java.sql.Types code, with the SQL engine's column type. */
public class TypeSystem {
    private static final TypeSystem INSTANCE = new TypeSystem();

    public static final class SqlType {
        private final String name;
        private final int jdbcType;
        private final String definition;

        SqlType(String name, int jdbcType, String definition) {
            this.name = name;
            this.jdbcType = jdbcType;
            this.definition = definition;
        }

        public String getName() {
            return name;
        }

        public int getJdbcType() {
            return jdbcType;
        }

        /** The column type of the SQL engine. */
        public String getDefinition() {
            return definition;
        }
    }

    /**
     * Keyed by code, so a second add for the same code would replace the first; insertion order is
     * kept.
     */
    private final Map<Integer, SqlType> types = new LinkedHashMap<>();

    private TypeSystem() {
        // Lengths and precisions are fixed here for every column of a type; for instance,
        // DECIMAL(38,10) keeps ten digits after the point.
        add("VARCHAR", Types.VARCHAR, "VARCHAR(2000)");
        add("LONGVARCHAR", Types.LONGVARCHAR, "LONGVARCHAR");
        add("INTEGER", Types.INTEGER, "INTEGER");
        add("SMALLINT", Types.SMALLINT, "SMALLINT");
        add("TINYINT", Types.TINYINT, "TINYINT");
        add("BIGINT", Types.BIGINT, "BIGINT");
        add("DECIMAL", Types.DECIMAL, "DECIMAL(38,10)");
        add("DOUBLE", Types.DOUBLE, "DOUBLE");
        add("REAL", Types.REAL, "REAL");
        add("BOOLEAN", Types.BOOLEAN, "BOOLEAN");
        add("DATE", Types.DATE, "DATE");
        add("TIME", Types.TIME, "TIME");
        add("TIMESTAMP", Types.TIMESTAMP, "TIMESTAMP");
        add("LONGVARBINARY", Types.LONGVARBINARY, "VARBINARY(16M)");
    }

    private void add(String name, int jdbcType, String definition) {
        types.put(jdbcType, new SqlType(name, jdbcType, definition));
    }

    public static TypeSystem getInstance() {
        return INSTANCE;
    }

    /** The type of a java.sql.Types code; VARCHAR for codes the layer does not have. */
    public SqlType getType(int jdbcType) {
        // Codes absent from the map, such as Types.CHAR or Types.FLOAT, come back as VARCHAR with
        // VARCHAR(2000).
        SqlType t = types.get(jdbcType);
        return t != null ? t : types.get(Types.VARCHAR);
    }
}
