package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.sql.rights.Rights;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import org.hsqldb.persist.HsqlProperties;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * A database of the engine: its catalog over the adapter's metadata, its sessions and settings.
 * DatabaseManager keeps the open databases by id.
 */
public class Database {

    /**
     * Hands out ids of the database's objects (indexes, statements).
     */
    public static final class IdGenerator {

        private final AtomicLong next = new AtomicLong();

        public long nextId() {
            // The first id is 1, and ids stay unique across threads without a lock.
            return next.incrementAndGet();
        }
    }

    /**
     * A clock of catalog changes: statements compiled before the latest change are compiled again.
     */
    public static final class ChangeTracker {

        private long timestamp;

        public synchronized long getCurrentTimestamp() {
            return timestamp;
        }

        synchronized long nextTimestamp() {
            // The first change is stamp 1; both methods share the lock, so a read never sees a
            // half-done step.
            return ++timestamp;
        }
    }

    /**
     * Settings of the database the sessions read.
     */
    public static final class Settings {

        private int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public final int databaseId;
    final DatabaseURLType urlType;
    final String path;
    public final HsqlProperties properties;
    public final Logger logger;
    public final EventLog events;
    public final SchemaManager schemaManager;
    /** the catalog: schemas and tables; the same object as schemaManager */
    public final SchemaManager catalog;
    public final NameManager contextFactory = new NameManager();
    public final IdGenerator idGenerator = new IdGenerator();
    public final ChangeTracker changeTracker = new ChangeTracker();
    public final TransactionManager operations;
    public final LobStore lobs = new LobStore();
    public final ObjectSet sessions = new ObjectSet();
    public final SessionWatchdog watchdog = new SessionWatchdog();
    public final CheckpointTask checkpointTask = new CheckpointTask();
    private final Settings settings = new Settings();
    /** the adapter's driver and its metadata */
    public AbstractPhoenixDriver adapter;
    public MetaDatabase connectionMetadata;
    public FileStore filePersistence;
    public int defaultIsolation = 2;
    public boolean ignoreCaseDefault;
    public boolean caseSensitiveNames = true;
    public boolean readOnlyDatabase;
    public boolean translateTtiTypes;
    private int disabledFeatures;
    private int tempDirOffset;
    private long sessionIds;
    /** what the adapter's metadata reads of this database */
    public PhoenixContext phoenixContext;

    public Database(int databaseId, DatabaseURLType urlType, String path, HsqlProperties properties) {
        this.databaseId = databaseId;
        this.urlType = urlType;
        this.path = path;
        // Null properties become an empty set, so later reads need no null check.
        this.properties = properties == null ? new HsqlProperties() : properties;
        // The logger is named after the path, so each database's detail can be set on its own.
        this.logger = Logger.getLogger("datadirect.cloud.sql." + path);
        this.events = new EventLog(logger);
        this.schemaManager = new SchemaManager(this);
        // catalog and schemaManager are one object; a change through either shows in both.
        this.catalog = schemaManager;
        this.operations = new TransactionManager(this);
    }

    /**
     * Opens a session: the first one loads the adapter's metadata (the driver named by the
     * cloudadapter property); each one opens the adapter's connections for its user (clouduser)
     * and starts in the user's default schema.
     */
    public synchronized Session connect(HsqlProperties config, int timeZoneSeconds, boolean readOnly) {
        // Only the first session loads the adapter's metadata; the method is synchronized so two
        // first sessions do not both load it.
        if (connectionMetadata == null) {
            String driver = config.getProperty("cloudadapter");
            phoenixContext = new PhoenixContext(this, config, null);
            connectionMetadata = new MetaDatabase(driver, path, path);
            adapter = MetaDatabase.getFactoryFor(driver);
        }
        // Every session opens its own adapter connection over the shared metadata, with its own
        // properties.
        ExecutionContext io = connectionMetadata.open(config, phoenixContext);
        String user = config.getProperty("clouduser");
        // A missing clouduser is passed on as an empty name rather than null.
        user = user == null ? "" : user;
        SchemaManager.Schema schema = schemaManager.findSchema(connectionMetadata.getDefaultSchema(user));
        // Falls back to the default schema when the user's default is not in the catalog.
        if (schema == null) {
            schema = schemaManager.getDefaultSchema();
        }
        Rights rights = new Rights(user, true, schema, true);
        // Session ids count up from 1 within each database, under the method's lock.
        Session session = new Session(this, rights, true, readOnly, ++sessionIds,
                java.util.TimeZone.getDefault().getID(), timeZoneSeconds, io, -1);
        session.setGrantedRights(rights);
        // Added under the sessions set's own lock, the one DatabaseManager.getSession holds while
        // it searches.
        synchronized (sessions) {
            sessions.add(session);
        }
        return session;
    }

    public int getHandle() {
        return databaseId;
    }

    public String getPath() {
        return path;
    }

    public DatabaseURLType getUrlType() {
        return urlType;
    }

    public SchemaManager.Schema getDefaultCatalog() {
        return schemaManager.getDefaultSchema();
    }

    public Settings getSettings() {
        return settings;
    }

    public FileStore getFilePersistence() {
        return filePersistence;
    }

    public int defaultTempDirOffset() {
        return tempDirOffset;
    }

    /** true when the feature bit is switched off for this database */
    public boolean isFeatureDisabled(int feature) {
        // A bit mask: a value with several bits counts as disabled when any one of them is, so
        // disabled 0b0100 and feature 0b0110 give true.
        return (disabledFeatures & feature) != 0;
    }

    public void disableFeature(int feature) {
        disabledFeatures |= feature;
    }

    public String productName() {
        // Empty until the first session loads the adapter.
        return adapter == null ? "" : adapter.getDriver();
    }
}
