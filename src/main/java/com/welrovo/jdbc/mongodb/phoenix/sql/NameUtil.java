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
    public static class ExecContext {

        private final HsqlName hsqlName;
        public final String name;
        /** the schema the object belongs to, null for objects of no schema */
        public ExecContext schema;

        public ExecContext(HsqlName hsqlName) {
            this.hsqlName = hsqlName;
            this.name = hsqlName.name;
        }

        public HsqlName getHsqlName() {
            return hsqlName;
        }

        public String getName() {
            return name;
        }

        /**
         * Gives null, not an exception, for an object of no schema.
         */
        public String getSchemaName() {
            return schema == null ? null : schema.name;
        }

        public String getStatementName() {
            return hsqlName.getStatementName();
        }

        public int getType() {
            return hsqlName.type;
        }

        @Override
        public boolean equals(Object other) {
            // Equal only when the engine's names are equal and the schema names match; two null
            // schemas count as matching.
            return other instanceof ExecContext && hsqlName.equals(((ExecContext) other).hsqlName)
                    && java.util.Objects.equals(getSchemaName(), ((ExecContext) other).getSchemaName());
        }

        @Override
        public int hashCode() {
            // Hashes the engine's name alone. This agrees with equals, which requires equal engine
            // names, but names that differ only in schema share a hash.
            return hsqlName.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A name given in a query to a table or column (correlation name, column alias).
     */
    public static final class AliasName {

        public final String name;
        public final boolean isNameQuoted;

        public AliasName(String name, boolean isNameQuoted) {
            this.name = name;
            this.isNameQuoted = isNameQuoted;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A name for an object of the given schema-object type that belongs to no schema.
     */
    public static ExecContext newContext(String name, boolean isQuoted, int type) {
        // schema is left null; a caller that needs one sets it afterwards.
        return new ExecContext(HsqlNameManager.newInfoSchemaObjectName(name, isQuoted, type));
    }
}
