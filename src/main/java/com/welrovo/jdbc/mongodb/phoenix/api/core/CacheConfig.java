/*
 * Holds the settings of one table's cache and turns them into a CREATE CACHE ON statement. Each
 * integer setting keeps a raw value in which 0 means not specified, or -1 for the refresh interval
 * and call limit. The getEffective methods swap an unset value for a default, while
 * toCreateStatement reads the raw values so that only options set explicitly are written out. The
 * own table and the referenced-table map hold TableMeta objects from one MetaMap, and remapTo
 * rebinds them to another by catalog and table name. differsFrom compares two configurations on
 * disk persistence, filter and references only, and a second group of getters exposes the same
 * values under the names the cache strategies use.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.BlobBuffer;
import com.welrovo.jdbc.mongodb.phoenix.sql.FileReader;
import com.welrovo.jdbc.mongodb.phoenix.sql.PhoenixContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration settings for a cache table, rendered as a CREATE CACHE statement by toCreateStatement.
 */
public class CacheConfig {
    static String footprint = "$Revision$";
    /**
     * PERSIST_NONE_DEFAULT and PERSIST_NONE share the value 0, the unset persist mode, which
     * getEffectivePersistMode turns into PERSIST_MEMORY.
     */
    public static final int PERSIST_NONE_DEFAULT = 0;
    public static final int REFRESH_MODE_TYPE_A = 1;
    public static final int REFRESH_MODE_TYPE_B = 2;
    public static final int PERSIST_NONE = 0;
    public static final int PERSIST_TEMPORARY = 1;
    public static final int PERSIST_MEMORY = 2;
    public static final int PERSIST_DISK = 3;
    /**
     * Initial check 0 means unset and becomes INITIAL_CHECK_FIRST_USE through
     * getEffectiveInitialCheck.
     */
    public static final int INITIAL_CHECK_NONE = 0;
    public static final int INITIAL_CHECK_FIRST_USE = 1;
    public static final int INITIAL_CHECK_ON_FIRST_CONNECT = 2;
    /**
     * Refresh mode 0 means unset; getEffectiveRefreshMode then asks the table's native metadata
     * and falls back to REFRESH_MODE_FOUR.
     */
    public static final int REFRESH_MODE_NONE = 0;
    public static final int REFRESH_MODE_ONE = 1;
    public static final int REFRESH_MODE_TWO = 2;
    public static final int REFRESH_MODE_THREE = 3;
    public static final int REFRESH_MODE_FOUR = 4;
    /**
     * In minutes: setRefreshInterval multiplies by 60000, so 720 gives 43,200,000 milliseconds.
     */
    public static final int DEFAULT_REFRESH_INTERVAL = 720;
    private static final int DEFAULT_PERSIST_MODE = PERSIST_MEMORY;
    private static final int DEFAULT_INITIAL_CHECK = INITIAL_CHECK_FIRST_USE;
    private static final int DEFAULT_REFRESH_MODE = REFRESH_MODE_FOUR;
    private static final int DEFAULT_CALL_LIMIT = 0;
    public FileReader source;
    public String filter;
    /**
     * -1 marks that no interval was given; toCreateStatement then leaves REFRESH_INTERVAL out.
     */
    private int refreshInterval = -1;
    /**
     * Starts at the default in milliseconds so getRefreshIntervalMillis has a value before
     * setRefreshInterval is ever called; only that setter keeps the two fields in step.
     */
    private long refreshIntervalMillis = DEFAULT_REFRESH_INTERVAL * 60000L;
    private int persistMode = 0;
    private int initialCheck = 0;
    private int refreshMode = 0;
    private int callLimit = -1; // none specified
    /**
     * Maps each referenced table to the key relationship used to reach it; null leaves the
     * REFERENCING clause out, while an empty map would still write REFERENCING ().
     */
    private HashMap<TableMeta, KeyMeta> referencedColumns;
    private HashMap<TableMeta, TableNode> referencedIndexes;
    public boolean enabled = true;
    private TableNode indexInfo;
    public TableMeta table;
    /**
     * Set and read only through setDirty and isDirty; copy does not carry it over, so a copy
     * starts with it false.
     */
    private boolean dirty;

    public CacheConfig(TableMeta table) {
        this.table = table;
    }

    /**
     * Looks up the own table and every referenced table by catalog and table name, and each key
     * relationship by its name. A new map replaces the old one instead of changing it in place, so
     * any copy sharing the old map keeps it as it was. Only table and referencedColumns are
     * rebound.
     */
    public void remapTo(MetaMap metaMap) {
        this.table = metaMap.getTable(table.getCatalog().getName(), table.getName());
        if (referencedColumns != null) {
            HashMap<TableMeta, KeyMeta> newMap = new HashMap<TableMeta, KeyMeta>();
            for (Map.Entry<TableMeta, KeyMeta> entry: referencedColumns.entrySet()) {
                TableMeta oldTable = entry.getKey();
                KeyMeta oldKey = entry.getValue();
                TableMeta newTable = metaMap.getTable(oldTable.getCatalog().getName(), oldTable.getName());
                KeyMeta newKey = metaMap.getRelationshipByName(oldKey.getName());
                newMap.put(newTable, newKey);
            }
            referencedColumns = newMap;
        }
    }
    /**
     * Makes a shallow copy: the two maps and indexInfo are shared with this object, so a change to
     * a map through one is seen by the other, while source and dirty are not copied and start as
     * null and false.
     */
    public CacheConfig copy() {
        CacheConfig copy = new CacheConfig(table);
        copy.filter = filter;
        copy.refreshInterval = refreshInterval;
        copy.refreshIntervalMillis = refreshIntervalMillis;
        copy.persistMode = persistMode;
        copy.initialCheck = initialCheck;
        copy.refreshMode = refreshMode;
        copy.callLimit = callLimit;
        copy.enabled = enabled;
        copy.indexInfo = indexInfo;
        copy.referencedColumns = referencedColumns;
        copy.referencedIndexes = referencedIndexes;
        return copy;
    }
    /**
     * Refresh interval, refresh and initial-check modes, call limit and enabled are ignored here.
     * Persistence counts only when one side is effectively PERSIST_DISK: unset (0) against
     * PERSIST_MEMORY gives equal effective modes, PERSIST_MEMORY against PERSIST_TEMPORARY returns
     * false, and either against PERSIST_DISK returns true.
     */
    public boolean differsFrom(CacheConfig other) {
        if (other.getEffectivePersistMode() != getEffectivePersistMode() && (other.getEffectivePersistMode() == PERSIST_DISK || getEffectivePersistMode() == PERSIST_DISK)) {
            return true;
        }
        // A null filter on one side with a non-null one on the other counts as different; equal
        // strings do not.
        if (other.filter != filter) {
            if (filter == null || !filter.equals(other.filter)) {
                return true;
            }
        }
        // Compared by reference, so two separately built maps with the same entries count as
        // different, while a copy sharing this map does not.
        if (other.referencedColumns != referencedColumns) {
            return true;
        }
        return false;
    }
    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }
    public int getRefreshMode() {
        return this.refreshMode;
    }
    /**
     * Resolves unset first to the table's native default and then, when that is also 0, to
     * REFRESH_MODE_FOUR; an explicit mode is returned unchanged.
     */
    public int getEffectiveRefreshMode() {
        if (this.refreshMode == CacheConfig.REFRESH_MODE_NONE) {
            int defaultRefreshMode = table.getMetaNative().getDefaultRefreshMode();
            if (defaultRefreshMode == 0) {
                defaultRefreshMode = CacheConfig.DEFAULT_REFRESH_MODE;
            }
            return defaultRefreshMode;
        }
        else {
            return this.refreshMode;
        }
    }
    public void setPersistMode(int persistMode) {
        this.persistMode = persistMode;
    }
    public int getPersistMode() {
        return this.persistMode;
    }
    public int getEffectivePersistMode() {
        if (this.persistMode == CacheConfig.PERSIST_NONE_DEFAULT) {
            return CacheConfig.DEFAULT_PERSIST_MODE;
        }
        else {
            return this.persistMode;
        }
    }
    public void setCallLimit(int callLimit) {
        this.callLimit = callLimit;
    }
    public int getCallLimit() {
        return this.callLimit;
    }
    public int getEffectiveCallLimit() {
        // -1 resolves to the default call limit of 0; any other value, including 0, is returned as
        // set.
        if (this.callLimit == -1) {
            return CacheConfig.DEFAULT_CALL_LIMIT;
        }
        else {
            return this.callLimit;
        }
    }
    public void setInitialCheck(int initialCheck) {
        this.initialCheck = initialCheck;
    }
    public int getInitialCheck() {
        return this.initialCheck;
    }
    public int getEffectiveInitialCheck() {
        if (this.initialCheck == CacheConfig.INITIAL_CHECK_NONE) {
            return CacheConfig.DEFAULT_INITIAL_CHECK;
        }
        else {
            return this.initialCheck;
        }
    }
    /**
     * Stores the raw minutes for toCreateStatement and precomputes milliseconds, substituting 720
     * for -1: 5 gives 300,000 and -1 gives 43,200,000.
     */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        int refreshIntervalInMinutes = refreshInterval;
        if (refreshIntervalInMinutes == -1) {
            refreshIntervalInMinutes = DEFAULT_REFRESH_INTERVAL;
        }
        this.refreshIntervalMillis = refreshIntervalInMinutes * 60000L;
    }
    public int getRefreshInterval() {
        return this.refreshInterval;
    }
    public int getEffectiveRefreshInterval() {
        if (this.refreshInterval == -1) {
            return CacheConfig.DEFAULT_REFRESH_INTERVAL;
        }
        else {
            return this.refreshInterval;
        }
    }
    long getRefreshIntervalMillis() {
        return this.refreshIntervalMillis;
    }

    public HashMap<TableMeta, KeyMeta> getReferencedColumns() {
        return referencedColumns;
    }
    public void setReferencedColumns(HashMap<TableMeta, KeyMeta> referencedColumns) {
        this.referencedColumns = referencedColumns;
    }
    public HashMap<TableMeta, TableNode> getReferencedIndexes() {
        return referencedIndexes;
    }
    public void setReferencedIndexes(HashMap<TableMeta, TableNode> referencedIndexes) {
        this.referencedIndexes = referencedIndexes;
    }
    public void setIndexInfo(TableNode indexInfo) {
        this.indexInfo = indexInfo;
    }
    public TableNode getIndexInfo() {
        return this.indexInfo;
    }
    /**
     * The own table matches by identity; any other table matches when it is a key of
     * referencedColumns, and with no map only the own table matches.
     */
    public boolean isReferenced(TableMeta tableMeta) {
        if (tableMeta == this.table) {
            return true;
        }
        if (referencedColumns != null) {
            return referencedColumns.containsKey(tableMeta);
        }
        return false;
    }

    /**
     * Reads the raw getters rather than the effective ones, so defaults stay implicit. For example
     * refreshInterval 30, persistMode PERSIST_DISK and filter x > 1 on table T, with no map, give
     * CREATE CACHE ON T REFRESH_INTERVAL 30 M PERSIST DISK FILTER (x > 1). tableName and the
     * filter are appended verbatim.
     */
    String toCreateStatement(String tableName) {
        StringBuilder sb = new StringBuilder(128);
        sb.append("CREATE").append(' ').append("CACHE").append(' ').append("ON").append(' ');
        sb.append(tableName);
        if (referencedColumns != null) {
            sb.append(' ').append("REFERENCING").append(' ').append("(");
            boolean first = true;
            // Entries come in HashMap order, which is unspecified, so the referenced tables may be
            // listed in any order; each is written as table.key, with commas between entries.
            for (Map.Entry<TableMeta, KeyMeta> entry: this.referencedColumns.entrySet()) {
                TableMeta tableMeta = entry.getKey();
                KeyMeta keyRelationship = entry.getValue();
                // The session context reached through the table's catalog decides which names
                // BlobBuffer.needsQuoting wants wrapped in double quotes.
                PhoenixContext context = tableMeta.getCatalog().getDatabase().getCatalog().getSession();
                if (!first) {
                    sb.append(", ");
                }
                else {
                    first = false;
                }
                String refTableName = tableMeta.getName();
                boolean quoteRefTableName = BlobBuffer.needsQuoting(refTableName, context);
                if (quoteRefTableName) {
                    sb.append("\"");
                }
                sb.append(refTableName);
                if (quoteRefTableName) {
                    sb.append("\"");
                }
                sb.append(".");
                String refKeyName = keyRelationship.getName();
                boolean quoteRefKeyName = BlobBuffer.needsQuoting(refKeyName, context);
                if (quoteRefKeyName) {
                    sb.append("\"");
                }
                sb.append(refKeyName);
                if (quoteRefKeyName) {
                    sb.append("\"");
                }
            }
            sb.append(")");
        }
        int refreshInterval = getRefreshInterval();
        if (refreshInterval != -1) {
            sb.append(' ').append("REFRESH_INTERVAL").append(' ').append(refreshInterval).append(' ').append("M");
        }
        int initialCheck = getInitialCheck();
        if (initialCheck != CacheConfig.INITIAL_CHECK_NONE) {
            sb.append(' ').append("INITIAL_CHECK").append(' ');
            // Any set value other than INITIAL_CHECK_ON_FIRST_CONNECT is written as FIRSTUSE.
            if (initialCheck == CacheConfig.INITIAL_CHECK_ON_FIRST_CONNECT) {
                sb.append("ONFIRSTCONNECT");
            }
            else {
                sb.append("FIRSTUSE");
            }
        }
        int persistMode = getPersistMode();
        if (persistMode != CacheConfig.PERSIST_NONE) {
            sb.append(' ').append("PERSIST").append(' ');
            // PERSIST_MEMORY and any value other than PERSIST_TEMPORARY and PERSIST_DISK are
            // written as MEMORY.
            if (persistMode == CacheConfig.PERSIST_TEMPORARY) {
                sb.append("TEMPORARY");
            }
            else if (persistMode == CacheConfig.PERSIST_DISK) {
                sb.append("DISK");
            }
            else {
                sb.append("MEMORY");
            }
        }
        // Only a disabled cache writes ENABLED FALSE; the enabled state adds nothing.
        if (!this.enabled) {
            sb.append(' ').append("ENABLED").append(' ').append("FALSE");
        }
        int callLimit = getCallLimit();
        if (callLimit != -1) {
            sb.append(' ').append("CALL_LIMIT").append(' ').append(callLimit);
        }
        int refreshMode = getRefreshMode();
        if (refreshMode != CacheConfig.REFRESH_MODE_NONE) {
            sb.append(' ').append("REFRESH_MODE").append(' ');
            // The mode is written as its number, e.g. REFRESH_MODE 4 for REFRESH_MODE_FOUR.
            sb.append(refreshMode);
        }
        if (this.filter != null) {
            sb.append(' ').append("FILTER").append(' ').append("(");
            sb.append(filter);
            sb.append(")");
        }
        return sb.toString();
    }

    public TableMeta getTable() {
        return table;
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    public boolean isDirty() {
        return dirty;
    }

    /*
     * The settings under the names the cache strategies use.
     */

    /** The object a session locks to load or refresh this cache. */
    public Object getCacheId() {
        return this;
    }

    /**
     * The strategy names map onto effective values: sync mode is the effective refresh mode and
     * refresh policy the effective initial check.
     */
    public int getSyncMode() {
        return getEffectiveRefreshMode();
    }

    public int getRefreshPolicy() {
        return getEffectiveInitialCheck();
    }

    public TableNode getPrimaryNode() {
        return getIndexInfo();
    }

    public HashMap<TableMeta, TableNode> getChildNodes() {
        return getReferencedIndexes();
    }

    /**
     * The key the cached rows of a table are kept under: its name, and the cache filter where one
     * narrows the rows, so caches of one table with other filters do not share rows.
     */
    public String cacheKeyFor(String tableName) {
        // For table orders and filter id > 5 the key is orders FILTER (id > 5); with no filter it
        // is the bare table name.
        return filter == null ? tableName : tableName + " FILTER (" + filter + ")";
    }
}
