package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The catalog: the schemas and their tables. A table of the adapter's metadata (MetaDatabase) is
 * mapped into the catalog the first time it is looked up; tables created by SQL are held here.
 */
public class SchemaManager {

    /**
     * A schema of the catalog and the tables mapped or created in it.
     */
    public static class Schema extends NameManager.ExecContext implements ExecState.ExecContext {

        /** the name as SQL text takes it: quoted */
        public final String sqlName;
        /**
         * Keeps insertion order, so getTables lists tables in the order they were mapped or
         * created.
         */
        final Map<String, TableMeta> tables = new LinkedHashMap<String, TableMeta>();

        public Schema(String name) {
            super(org.hsqldb.HsqlNameManager.newInfoSchemaObjectName(name, true, org.hsqldb.SchemaObject.SCHEMA));
            this.sqlName = getStatementName();
        }

        /** a schema is its own schema path: its name */
        @Override
        public String getSchemaName() {
            return name;
        }

        /** the name of the adapter connection that serves the schema's tables: the schema's name */
        public String getConnectionName() {
            return name;
        }

        public TableMeta getTable(String tableName) {
            return tables.get(tableName);
        }

        public Iterable<TableMeta> getTables() {
            return tables.values();
        }
    }

    public static final String DEFAULT_SCHEMA = "PUBLIC";

    final Database database;
    final Map<String, Schema> schemas = new LinkedHashMap<String, Schema>();
    final Map<String, Routine> routines = new LinkedHashMap<String, Routine>();
    /** grows on each change of the catalog; statements compiled before a change are compiled again */
    public long schemaVersion;
    private long schemaTimestamp;

    public SchemaManager(Database database) {
        this.database = database;
        // PUBLIC exists from the start without the adapter's metadata listing it.
        schemas.put(DEFAULT_SCHEMA, new Schema(DEFAULT_SCHEMA));
    }

    public synchronized long getSchemaTimestamp() {
        return schemaTimestamp;
    }

    synchronized void changed() {
        schemaVersion++;
        // Version and timestamp change together under the manager's lock.
        schemaTimestamp = database.changeTracker.nextTimestamp();
    }

    /** the schema of this name, made when the adapter's metadata has it; null otherwise */
    public synchronized Schema findSchema(String name) {
        if (name == null) {
            return null;
        }
        Schema s = schemas.get(name);
        if (s == null) {
            MetaDatabase meta = database.connectionMetadata;
            // A schema is made only when the adapter lists objects under that name, matched case
            // included; unknown names add nothing.
            if (meta != null && meta.getPackageObjects(name) != null) {
                s = new Schema(name);
                schemas.put(name, s);
            }
        }
        return s;
    }

    /** the schema of this name; error 4850 (invalid schema name) when there is none */
    public Schema resolveSchema(String name) {
        Schema s = findSchema(name);
        if (s == null) {
            throw ErrorFactory.error(4850, name);
        }
        return s;
    }

    public String resolveSchemaName(String name) {
        return resolveSchema(name).name;
    }

    public Schema getDefaultSchema() {
        // Null once PUBLIC was removed by dropSchema.
        return schemas.get(DEFAULT_SCHEMA);
    }

    /**
     * The table of this name in the schema (in the default schema, or the first schema holding
     * it, when schemaName is null); null when there is none. A table of the adapter's metadata is
     * mapped on first use.
     */
    public synchronized TableMeta findTable(Session session, String tableName, String schemaName) {
        if (tableName == null) {
            return null;
        }
        if (schemaName != null) {
            Schema s = findSchema(schemaName);
            return s == null ? null : findTable(s, tableName);
        }
        // The current schema is tried first, so its table hides one of the same name in another
        // schema.
        if (session != null && session.currentSchema != null) {
            TableMeta t = findTable(session.currentSchema, tableName);
            if (t != null) {
                return t;
            }
        }
        // Then the known schemas are tried in the order they were added.
        for (Schema s : schemas.values().toArray(new Schema[0])) {
            TableMeta t = findTable(s, tableName);
            if (t != null) {
                return t;
            }
        }
        MetaDatabase meta = database.connectionMetadata;
        if (meta != null) {
            // Last, schemas of the adapter are searched in its order; the first holding the table
            // is mapped and the table mapped in it.
            for (int i = 0; i < meta.getMetaObjectCount(); i++) {
                MetaSchema ms = meta.getMetaObjectAt(i);
                if (ms.getColumnByName(tableName) != null) {
                    return findTable(findSchema(ms.getName()), tableName);
                }
            }
        }
        return null;
    }

    public TableMeta findTable(Session session, String tableName) {
        return findTable(session, tableName, null);
    }

    private TableMeta findTable(Schema s, String tableName) {
        // Tables created by SQL or mapped before are found first; the adapter is asked only on a
        // miss.
        TableMeta t = s.tables.get(tableName);
        if (t == null && database.connectionMetadata != null) {
            MetaSchema ms = database.connectionMetadata.getPackageObjects(s.name);
            com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta apiTable =
                    ms == null ? null : ms.getColumnByName(tableName);
            if (apiTable != null) {
                // The mapping is kept in the schema, so later lookups return the same
                // BoundTableRef object.
                t = new BoundTableRef(database, NameManager.newTableName(s, tableName, true), apiTable);
                s.tables.put(tableName, t);
            }
        }
        return t;
    }

    /** the table of this name; error 5501 (table not found) when there is none */
    public TableMeta getTable(Session session, String tableName) {
        return getTable(session, tableName, null);
    }

    /** the table of this name in the schema; error 5501 when there is none */
    public TableMeta getTable(Session session, String tableName, String schemaName) {
        TableMeta t = findTable(session, tableName, schemaName);
        if (t == null) {
            throw ErrorFactory.error(5501, tableName);
        }
        return t;
    }

    /** the table of a name, as the catalog holds it; null when there is none */
    public Object findObject(NameUtil.ExecContext name) {
        // A name with no schema name falls back to the search across schemas.
        return findTable(null, name.name, name.getSchemaName());
    }

    /**
     * Creates a table in the session's current schema. Error 5504 (object already exists) when the
     * schema holds a table of that name.
     */
    public synchronized TableMeta createTable(Session session, String tableName, String[] columnNames,
            Collator[] types, int[] primaryKey) {
        // Without a session or a current schema, the table goes into PUBLIC.
        Schema s = session != null && session.currentSchema != null ? session.currentSchema : getDefaultSchema();
        // The check also maps tables of the adapter's metadata, so a name the adapter has in this
        // schema cannot be created.
        if (findTable(s, tableName) != null) {
            throw ErrorFactory.error(5504, tableName);
        }
        TableMeta t = new TableMeta(database, NameManager.newTableName(s, tableName, true),
                TableMeta.TYPE_MEMORY);
        // columnNames and types are read in step; types needs at least as many entries as
        // columnNames.
        for (int i = 0; i < columnNames.length; i++) {
            boolean key = false;
            if (primaryKey != null) {
                for (int k : primaryKey) {
                    // A column is a key column when any entry of primaryKey equals its index:
                    // primaryKey {0, 2} marks columns 0 and 2.
                    key |= k == i;
                }
            }
            t.addColumn(new ColumnMeta(NameManager.newColumnName(columnNames[i], true), types[i], !key, false, null));
        }
        // The key is set after all columns exist.
        t.createPrimaryKey(primaryKey);
        s.tables.put(tableName, t);
        changed();
        return t;
    }

    /** drops a table from its schema; error 5501 when there is none */
    public synchronized void dropTable(Session session, String tableName, String schemaName) {
        TableMeta t = getTable(session, tableName, schemaName);
        // The schema comes from the table's own name, so a table found by the search across
        // schemas is removed where it lives.
        Schema s = schemas.get(t.getIdentifier().getSchemaName());
        if (s != null) {
            // A table of the adapter's metadata is only unmapped; the next lookup maps it again.
            s.tables.remove(tableName);
        }
        changed();
    }

    /** drops a schema and, with cascade, its tables */
    public synchronized void dropSchema(Session session, String name, boolean cascade) {
        Schema s = schemas.get(name);
        if (s == null) {
            throw ErrorFactory.error(4850, name);
        }
        // Without cascade, any mapped or created table blocks the drop with 5502; adapter tables
        // not yet mapped do not count.
        if (!cascade && !s.tables.isEmpty()) {
            throw ErrorFactory.error(5502, name);
        }
        // A schema of the adapter's metadata comes back on the next findSchema.
        schemas.remove(name);
        changed();
    }

    /**
     * Every table of the catalog: those created by SQL and all tables of the adapter's metadata,
     * schema by schema.
     */
    public synchronized java.util.List<TableMeta> getAllTables() {
        MetaDatabase meta = database.connectionMetadata;
        if (meta != null) {
            for (int i = 0; i < meta.getMetaObjectCount(); i++) {
                MetaSchema ms = meta.getMetaObjectAt(i);
                Schema s = findSchema(ms.getName());
                if (s != null) {
                    for (com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta t : ms.getTables()) {
                        // Each lookup maps the table into its schema, so the list below holds
                        // every adapter table.
                        findTable(s, t.getName());
                    }
                }
            }
        }
        java.util.List<TableMeta> all = new java.util.ArrayList<TableMeta>();
        for (Schema s : schemas.values()) {
            all.addAll(s.tables.values());
        }
        return all;
    }

    /** the routine of this specific name, null when the catalog has none */
    public synchronized Routine findRoutine(String specificName) {
        return routines.get(specificName);
    }

    /** registers a routine (of kind ProcedureKinds.*) in a schema, under its specific name */
    public synchronized void addRoutine(Schema schema, Routine routine, int kind) {
        // Keyed by the routine's name alone: a second routine of that name replaces the first, and
        // the schema and kind are not kept.
        routines.put(routine.name.name, routine);
        changed();
    }

    public synchronized Schema[] getSchemas() {
        // A copy, so callers can iterate it without holding the lock.
        return schemas.values().toArray(new Schema[0]);
    }
}
