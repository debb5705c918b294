package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import org.hsqldb.types.Type;

import java.util.HashMap;

/**
 * A SQL type by name, as a session's type registry knows it.
 */
public class SqlType {

    public final String name;
    public final Collator type;

    public SqlType(String name, Collator type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The types a session knows by name: the engine's built-in types.
     */
    public static class TypeRegistry {

        /**
         * Filled on demand by find; keys are upper-case names.
         */
        final HashMap<String, SqlType> byName = new HashMap<String, SqlType>();
        /**
         * Snapshot taken by getTypeRegistry. Names found later go into byName but not into this
         * array.
         */
        public SqlType[] types;

        /** the type of this name (as a type name of SQL), null when there is none */
        public SqlType find(String name) {
            // Lookup ignores case: "varchar" and "VARCHAR" share one entry. A null name throws
            // NullPointerException.
            SqlType t = byName.get(name.toUpperCase());
            if (t == null) {
                int code = Type.getTypeNr(name.toUpperCase());
                // Integer.MIN_VALUE is taken as no such type name; nothing is cached then and null
                // is returned.
                if (code != Integer.MIN_VALUE) {
                    t = new SqlType(name.toUpperCase(), Collator.ofType(code));
                    byName.put(t.name, t);
                }
            }
            return t;
        }
    }

    private static final String[] BUILT_IN = {"CHARACTER", "VARCHAR", "CLOB", "BINARY", "VARBINARY", "BLOB",
            "BOOLEAN", "TINYINT", "SMALLINT", "INTEGER", "BIGINT", "DECIMAL", "NUMERIC", "REAL", "FLOAT",
            "DOUBLE", "DATE", "TIME", "TIMESTAMP"};

    public static TypeRegistry getTypeRegistry(Session session) {
        TypeRegistry r = new TypeRegistry();
        for (String n : BUILT_IN) {
            r.find(n);
        }
        // Order follows the HashMap, not BUILT_IN.
        r.types = r.byName.values().toArray(new SqlType[0]);
        return r;
    }
}
