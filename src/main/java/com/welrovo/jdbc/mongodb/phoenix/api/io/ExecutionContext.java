/*
 * Holds the executors of one adapter, a stack of call governors, and the warnings raised while no
 * session owns the context. Executors sit in a list, reached by position, and in a map keyed by
 * name. Schemas are kept in the same map as tables. pushCallGovernor and popCallGovernor swap the
 * active governor in nested pairs. The limit, depth and count setters act only on the governor on
 * top. Warnings go to the owner session when there is one. Otherwise they are buffered, at most
 * ten of them, until setOwnerSession or drainWarnings takes them.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.Adapter;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.WarningList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/** Implementation of the Adapter interface */
public class ExecutionContext implements IoService {
    static String footprint = "$Revision$";

    /**
     * Keeps insertion order for getTable(int) and findTable. An executor added twice appears here
     * twice.
     */
    private final ArrayList<AbstractSqlExecutor> tables = new ArrayList<AbstractSqlExecutor>();

    /**
     * Adding under a name that is already present replaces the map entry, while the list keeps the
     * old executor.
     */
    private final HashMap<String, AbstractSqlExecutor> tablesByName = new HashMap<String, AbstractSqlExecutor>();

    private CallGovernor callGovernor = new CallGovernor();

    private Session ownerSession;

    private final Logger logger;

    WarningList recentWarnings;

    public ExecutionContext(String adapterName) {
        logger = Logger.getLogger("datadirect.cloud.adapter." + adapterName);
    }

    public void addTable(AbstractSqlExecutor table, String name) {
        tables.add(table);
        tablesByName.put(name, table);
    }

    public AbstractSqlExecutor getTableByName(String name) {
        return tablesByName.get(name);
    }

    /** The session serving the schema of that name; null when the schema is not loaded. */
    public AbstractSqlExecutor findSchema(String schemaName) {
        // Schema names and table names share one key space, so a schema can shadow a table of the
        // same name and the other way round.
        return tablesByName.get(schemaName);
    }

    /** Lets the session serve the schema of that name too, as the map's schemas are at open. */
    public void loadSchema(AbstractSqlExecutor session, String schemaName) {
        addTable(session, schemaName);
    }

    /**
     * Matches on the executor's own metadata name, not the key it was registered under. It returns
     * the first match in insertion order.
     */
    public AbstractSqlExecutor findTable(String name) {
        int size = tables.size();
        for (int ix = 0; ix < size; ix++) {
            AbstractSqlExecutor sqtable = tables.get(ix);
            if (sqtable.metaMap.getName().equals(name)) {
                return sqtable;
            }
        }
        return null;
    }

    public AbstractSqlExecutor getTableFor(TableMeta table) {
        // Looks up by the name of the table's catalog, so the executor must have been registered
        // under that catalog name.
        String name = table.getCatalog().getName();
        return tablesByName.get(name);
    }

    @Override
    public int getTableCount() {
        return tables.size();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public AbstractSqlExecutor getTable(int index) {
        return tables.get(index);
    }

    @Override
    public void setOwnerSession(Session connection) {
        // The session is set first so that each addWarning below hands the buffered warning to the
        // new session instead of buffering it again.
        ownerSession = connection;
        if (connection != null) {
            SqlException[] warnings = drainWarnings();
            for (SqlException warning : warnings) {
                addWarning(warning);
            }
        }
    }

    @Override
    public Session getOwnerSession() {
        return ownerSession;
    }

    @Override
    public Object pushCallGovernor(int limit, int maxDepth) {
        // The previous governor goes back to the caller as an opaque token. Passing that token to
        // popCallGovernor restores it, so nested pushes must be popped in reverse order.
        CallGovernor chain = callGovernor;
        callGovernor = new CallGovernor();
        callGovernor.setLimit(limit);
        callGovernor.setMaxDepth(maxDepth);
        return chain;
    }

    @Override
    public void popCallGovernor(Object chain) {
        // The token must be the object pushCallGovernor returned, or the cast fails.
        callGovernor = (CallGovernor) chain;
    }

    @Override
    public CallGovernor getCallGovernor() {
        return callGovernor;
    }

    @Override
    public void setLimit(int limit) {
        callGovernor.setLimit(limit);
    }

    @Override
    public void setMaxDepth(int maxDepth) {
        callGovernor.setMaxDepth(maxDepth);
    }

    public void setCount(int count) {
        callGovernor.setCount(count);
    }

    public int getCount() {
        return callGovernor.getCount();
    }

    @Override
    public int checkServiceStmtCallLimit(int expense) throws SqlException {
        // Delegates to the executor at position 0, so at least one table must already be added.
        return getTable(0).checkServiceStmtCallLimit(expense);
    }

    @Override
    public void recordWarning(ConversionException warning) {
        // The buffer holds at most ten warnings. At size 10 the oldest one is dropped before the
        // add. If the new warning is also a duplicate, it is removed too, and the list ends with 9
        // entries.
        if (recentWarnings == null) {
            recentWarnings = new WarningList();
        } else if (recentWarnings.size() > 9) {
            recentWarnings.removeFirst();
        }
        /*
         * Need to move the warning to the end of the chain in case it's already there from a
         * previous time.
         */
        int dup = recentWarnings.indexOf(warning);
        if (dup >= 0)
            recentWarnings.remove(dup);
        recentWarnings.add(warning);
    }

    @Override
    public SqlException[] drainWarnings() {
        // Nothing has been recorded yet, so the shared empty array comes back and no buffer is
        // created.
        if (recentWarnings == null)
            return SqlException.EMPTY_WARNINGS;
        // Copying and then clearing means each warning is handed out once. Later calls return an
        // empty array until new warnings arrive.
        SqlException[] rtn = new SqlException[recentWarnings.size()];
        recentWarnings.toArray(rtn);
        recentWarnings.clear();
        return rtn;
    }

    @Override
    public void addWarning(ConversionException warning) {
        // With no session the warning is buffered, and setOwnerSession later passes it on.
        if (ownerSession != null)
            ownerSession.addWarning(warning);
        else {
            recordWarning(warning);
        }
    }

}
