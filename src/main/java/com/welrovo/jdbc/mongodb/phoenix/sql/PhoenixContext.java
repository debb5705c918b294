package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import org.hsqldb.persist.HsqlProperties;

import java.util.logging.Logger;

/**
 * What the adapter's metadata (MetaDatabase) reads of the database that opened it: the connection
 * properties, where its files go, the current schema and the case of identifiers.
 */
public class PhoenixContext {

    /**
     * The current schema of the context, as a name.
     */
    public static class NameContext {

        /**
         * Null until set; the getter returns it as set.
         */
        NameUtil.ExecContext current;

        public NameUtil.ExecContext getExecContext() {
            return current;
        }

        public void setExecContext(NameUtil.ExecContext current) {
            this.current = current;
        }
    }

    private final Database database;
    public final HsqlProperties connectionProperties;
    public final Logger logger;
    public final NameContext nameContext = new NameContext();
    private final FileStore fileStore;
    private final String fileRootPath;
    /** 0 as given, 1 upper case, 2 lower case */
    private int identifierCase;

    /**
     * The logger is the database's own, so the context logs where the database does.
     */
    public PhoenixContext(Database database, HsqlProperties connectionProperties, String fileRootPath) {
        this.database = database;
        this.connectionProperties = connectionProperties;
        this.logger = database.logger;
        this.fileRootPath = fileRootPath;
        // The file store is built once over the same root that getFileRootPath returns.
        this.fileStore = new com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileAccess(fileRootPath);
    }

    public Database getDatabase() {
        return database;
    }

    public String getFileRootPath() {
        return fileRootPath;
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    public void setIdentifierCase(Integer identifierCase) {
        // A null case is taken as 0, identifiers as given.
        this.identifierCase = identifierCase == null ? 0 : identifierCase.intValue();
    }

    public int getIdentifierCase() {
        return identifierCase;
    }
}
