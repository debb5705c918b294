package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil.ExecContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.IntKeyMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.LongIntMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.LongKeyMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.StringLongMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

/**
 * StatementCache
 * Cache to hold parsed statements, to prevent from parsing/recompiling the same SQL multiple times.
 */
public final class StatementCache {

    /**
     * Supplies the schema manager and change tracker whose timestamps decide when a cached
     * statement is stale.
     */
    private Database context;

    // key is the hash code of the statement's schema, inner key is the SQL and inner value the statement id
    private IntKeyMap statementsByHash;

    /**
     * Maps statement id to its Statement; an id stays here until release drops its last
     * reference.
     */
    private LongKeyMap entriesById;

    /**
     * Reference count per statement id; a missing id counts as 1 in release and as 0 in acquire.
     */
    private LongIntMap refCounts;

    /**
     * Last id handed out; ids start at 1, so -1 can mean "no id" everywhere.
     */
    private long nextId;

    StatementCache(Database context) {
        this.context = context;

        statementsByHash = new IntKeyMap();
        entriesById = new LongKeyMap();
        refCounts = new LongIntMap();
        nextId = 0;
    }

    /**
     * Drops every cached statement without closing any of them, and restarts ids at 1.
     */
    synchronized void reset(){
        statementsByHash.clear();
        entriesById.clear();
        refCounts.clear();
        nextId = 0;
    }

    /**
     * @return auto incremented id
     */
    private long allocateId() {
        nextId += 1;
        return nextId;
    }

    /**
     * Returns -1 when neither the schema hash nor the SQL is known, which store reads as "allocate
     * a new id".
     */
    private long lookupId(ExecContext context, String sql) {
        StringLongMap statements = (StringLongMap) statementsByHash.get(context.hashCode());
        if (statements == null) {
            return -1;
        }
        return statements.get(sql, -1);
    }

    /**
     * @param session session to use if the statement needs to be revalidated.
     */
    public synchronized Statement getById(Session session, long statementId) {
        // Unknown or already released ids give null rather than an error.
        Statement entry = (Statement) entriesById.get(statementId);
        if (entry == null) {
            return null;
        }
        // if someone else increased the schema's timestamp so we need to revalidate.
        if (entry.getCompileTimestamp() < context.schemaManager.getSchemaTimestamp()) {
            entry = revalidate(session, entry);
            if (entry == null) {
                // A statement that no longer compiles compatibly is released here, so one
                // reference is dropped on the caller's behalf.
                release(statementId);
                return null;
            }
            // The recompiled statement replaces the old one under the same id, but the old one is
            // not closed.
            entriesById.put(statementId, entry);
        }
        return entry;
    }

    public synchronized Statement getOrCreate(Session session, Statement entry) {
        long id = entry.getId();
        Statement currentEntry = (Statement) entriesById.get(id);
        // the entry has already been cached.
        if (currentEntry != null) {
            // An id already in the cache goes through getById so a stale entry is revalidated and
            // replaced.
            return getById(session, id);
        } else {
            currentEntry = entry;
            if (entry.getCompileTimestamp() < context.schemaManager.getSchemaTimestamp()) {
                // the schema changed since the statement was compiled, so recompile it.
                currentEntry = revalidate(session, entry);
                if (currentEntry == null) {
                    release(id);
                    return null;
                }
            }
            // A fresh, uncached entry is returned as is and is not stored.
            return currentEntry;
        }
    }

    /**
     * Recompiles a statement whose schema has changed since it was compiled.
     * The result and parameter metadata of the new statement must match the old ones,
     * and the generated column settings of the old statement are copied if it has them.
     *
     * @param session session used to recompile; its current schema is restored afterwards.
     * @param oldStatement old cached statement that can't be used any more.
     *
     * @return new statement or null if recompile failed.
     */
    private Statement revalidate(Session session, Statement oldStatement) {
        // remember the session's current schema to restore it afterwards
        ExecContext oldContext = session.getCurrentSchema();
        // Any failure during recompiling, including errors, makes the caller treat the statement
        // as unusable.
        Statement newStatement;
        try {
            ExecContext schema = oldStatement.getSchema();
            int expectedResultType = oldStatement.getResultType();
            // Without a schema the statement is recompiled in whatever schema the session
            // currently has.
            if (schema != null) {
                session.setSchema(schema.name);
            }
            // Read before recompiling because only the old statement holds the generated column
            // settings.
            boolean hasValidatedBatch = oldStatement.getGeneratedColumnInfo() != null;
            newStatement = session.compile(oldStatement.getSql(), expectedResultType);
            newStatement.setResultType(expectedResultType);

            // the result metadata must still be compatible.
            if (!oldStatement.describeResult().isCompatibleWith(newStatement.describeResult())) {
                return null;
            }
            // the parameter metadata must still be compatible.
            if (!oldStatement.describeParams().isCompatibleWith(newStatement.describeParams())) {
                return null;
            }
            // Stamped only after both compatibility checks pass, so a rejected statement never
            // looks current.
            newStatement.setCompileTimestamp(context.changeTracker.getCurrentTimestamp());
            // copy the generated column settings if the old statement has them.
            if (hasValidatedBatch) {
                // Assumes that a statement with generated column info is a BaseCommand; otherwise
                // the cast throws and the method returns null.
                BaseCommand command = (BaseCommand) oldStatement;
                newStatement.setGeneratedColumns(command.generatedColumnMode, command.generatedColumnSpec);
            }
            return newStatement;
        } catch (Throwable x) {
            return null;
        } finally {
            session.setCurrentSchema((SchemaManager.Schema) oldContext);
        }
    }

    /**
     * @param id id of the statement to cache. -1 in order to allocate a new id.
     */
    private long store(long id, Statement creator) {
        // Only new ids are registered by SQL text; reusing an id keeps its existing hash entry.
        if (id < 0) {
            id = allocateId();
            // Keys by the statement's own schema, which lookupId matches with the session's
            // current schema hash.
            int connHash = creator.getSchema().hashCode();
            StringLongMap inner = (StringLongMap) statementsByHash.get(connHash);
            if (inner == null) {
                inner = new StringLongMap();
                statementsByHash.put(connHash, inner);
            }
            inner.put(creator.getSql(), id);
        }
        creator.setId(id);
        creator.setCompileTimestamp(context.changeTracker.getCurrentTimestamp());
        entriesById.put(id, creator);
        return id;
    }

    /**
     * Each call undoes one acquire; the entry is only removed and closed when the count drops to 1
     * or below.
     */
    synchronized void release(long id) {
        if (id == -1) {
            return;
        }
        int counter = refCounts.get(id, 1);

        if (counter > 1) {
            refCounts.put(id, counter - 1);
            return;
        }

        // An id with no cached entry still has its counter cleared.
        Statement creator = (Statement) entriesById.remove(id);

        if (creator != null) {
            // Remove the entry from statementsByHash before closing creator.
            int connHash = creator.getSchema().hashCode();
            ((StringLongMap) statementsByHash.get(connHash)).remove(creator.getSql());
            // Closing happens after both maps forget the entry, so no lookup can return a closed
            // statement.
            creator.close();
        }

        refCounts.remove(id);
    }

    /**
     * @param queryResult request carrying the SQL, the expected result type and the generated column settings.
     * @return an entry updated with respect to changes in the schema.
     */
    synchronized Statement acquire(Session session, QueryResult queryResult) throws Throwable {
        int expectedResultType = queryResult.getExpectedResultType();
        Statement entry = null;
        String sql = queryResult.getSql();
        // For a cached id whose result type differs, the id is reset to -1 so a separate entry is
        // stored, and the SQL key then points to the new id.
        long id =  lookupId(session.currentSchema, sql);
        if (id >= 0) {
            entry = (Statement) entriesById.get(id);
            if (entry != null) {
                if (entry.getResultType() != expectedResultType) {
                    entry = null;
                    id = -1;
                }
            }
        }
        if (entry == null || !entry.isValid()
                // if someone else increased the schema's timestamp so we need to revalidate.
                || entry.getCompileTimestamp() < context.schemaManager.getSchemaTimestamp()) {
            // In pure pass-through mode the SQL is not compiled locally but sent as-is to the
            // current connection's executor.
            if (session.database.connectionMetadata.isPurePassthrough()) {
                entry = new MetadataStatement(null, sql, session.getIoByName(session.getCurrentSchema().getConnectionName()));
            } else {
                entry = session.compile(sql, expectedResultType);
            }
            entry.setResultType(expectedResultType);

            // A stale or invalid entry keeps its id, so existing holders of that id see the
            // replacement.
            id = store(id, entry);
        }
        int counter = refCounts.get(id, 0);
        counter++;
        refCounts.put(id, counter);

        // These settings are written onto the shared entry on every acquire, so the last caller's
        // settings win.
        entry.setGeneratedColumns(queryResult.getGeneratedColumnMode(), queryResult.getGeneratedColumnSpec());
        return entry;
    }
}
