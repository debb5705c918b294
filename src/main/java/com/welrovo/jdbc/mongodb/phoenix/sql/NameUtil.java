package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.HsqlNameManager;
import org.hsqldb.HsqlNameManager.HsqlName;

/**
 * Names of the engine's schema objects.
 */
public final class NameUtil {

    private NameUtil() {
    }

    /**
     * A name of a schema object (collation, table, index ...), holding the engine's name.
     */
    public static final class ExecContext {

        private final HsqlName name;

        public ExecContext(HsqlName name) {
            this.name = name;
        }

        public HsqlName getHsqlName() {
            return name;
        }

        public String getName() {
            return name.name;
        }

        public String getStatementName() {
            return name.getStatementName();
        }

        public int getType() {
            return name.type;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ExecContext && name.equals(((ExecContext) other).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name.name;
        }
    }

    /**
     * A name for an object of the given schema-object type that belongs to no schema.
     */
    public static ExecContext newContext(String name, boolean isQuoted, int type) {
        return new ExecContext(HsqlNameManager.newInfoSchemaObjectName(name, isQuoted, type));
    }
}
