package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.lib.HashMappedList;
import org.hsqldb.lib.HsqlArrayList;
import org.hsqldb.lib.LongDeque;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.Navigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;

/**
 * The running state of a session: its transaction settings, savepoints, the statement being run
 * and the argument values it reads. A routine call pushes the state and runs in a fresh one, and
 * pops it back when it returns.
 */
public class SessionContext {

    /**
     * One shared empty array, so no argument list is ever null.
     */
    private static final Object[] NO_VALUES = new Object[0];

    final Session session;

    public Boolean autoCommit = Boolean.FALSE;
    public boolean readOnlyFlag;

    /** set while no statement that needs a commit of its own may run */
    public boolean forceCommitFlag;

    /** the nesting of routine calls; 0 outside any */
    public int depth;

    public int maxRows;

    /** the rows the running statement has passed on */
    public int rowCount;
    public Number lastResult;

    /** the diagnostics of the last statement: state, number, row count */
    public Object[] updateCounts = new Object[3];

    public Statement currentStatement;

    /** the parameter values of the statement being run */
    public Object[] dynamicArguments = NO_VALUES;

    /** the arguments and local variables of the routine being run */
    public Object[] routineArguments = NO_VALUES;
    public Object[] routineVariables = NO_VALUES;

    /** the savepoints by name, in the order they were set, each with its place in the log */
    public Savepoints savepoints = new Savepoints();

    /** the commit id at each savepoint, in the order of savepoints */
    public SavepointLog savepointLog = new SavepointLog();

    private HsqlArrayList stack;

    /** the statement being run, as its parts read it */
    public Statement context;

    /** the statement that runs a row action on a result the client holds */
    public RowActionStatement rowStore = new RowActionStatement();

    /** the queue of an asynchronous fetch the request runs in, null for none */
    public AsyncResultQueue batchTask;

    /** the cursors open in the running statement, by their cursor id */
    private RowCursor[] cursors = new RowCursor[4];

    /** the row each table of the running statement is on */
    private final java.util.IdentityHashMap<Object, Object[]> currentRows =
            new java.util.IdentityHashMap<Object, Object[]>();

    SessionContext(Session session) {
        this.session = session;
    }

    /** the values the next statement reads for its parameters */
    public void bindArgs(Object[] args) {
        // A null argument list becomes the empty array.
        dynamicArguments = args == null ? NO_VALUES : args;
    }

    /** keeps a cursor the running statement opened, so its rows can be read by its id */
    public void register(RowCursor cursor) {
        int id = cursor.getCursorId();
        // The array grows to id + 4 when the id is past its end. With length 4 and id 9, it grows
        // to 13.
        if (id >= cursors.length) {
            cursors = java.util.Arrays.copyOf(cursors, id + 4);
        }
        cursors[id] = cursor;
    }

    public RowCursor getCursor(int id) {
        // An id past the array gives null rather than an exception.
        return id < cursors.length ? cursors[id] : null;
    }

    /** sets the row the table is on; null when the table is left */
    public void setCurrentRow(Object range, Object[] row) {
        // Removing rather than storing null lets getCurrentRow fall back to the cursor.
        if (row == null) {
            currentRows.remove(range);
        } else {
            currentRows.put(range, row);
        }
    }

    /** the row the table is on: the one set, else that of its open cursor */
    public Object[] getCurrentRow(Object range) {
        Object[] row = currentRows.get(range);
        // Only a CursorInfo range falls back to its cursor, and any other key with no row set
        // gives null.
        if (row == null && range instanceof CursorInfo) {
            RowCursor cursor = getCursor(((CursorInfo) range).cursorId);
            row = cursor == null ? null : cursor.getCurrentValues();
        }
        return row;
    }

    /** a new list for the row changes of the running statement */
    public Navigator getRowNavigator() {
        return new Navigator(session);
    }

    /** keeps the current state and starts a fresh one for a routine call */
    public void push() {
        if (stack == null) {
            // The stack is made on the first push, and 32 slots hold four calls of eight entries.
            stack = new HsqlArrayList(32, true);
        }
        // Eight entries go on per call, and pop takes them off in exactly the reverse order. A
        // change to one must be matched in the other.
        stack.add(dynamicArguments);
        stack.add(routineArguments);
        stack.add(routineVariables);
        stack.add(savepoints);
        stack.add(savepointLog);
        stack.add(autoCommit);
        stack.add(Integer.valueOf(maxRows));
        stack.add(currentStatement);

        // The routine starts with no savepoints, autocommit off and no row limit. The arguments,
        // variables and statement stay until the caller replaces them.
        savepoints = new Savepoints();
        savepointLog = new SavepointLog();
        autoCommit = Boolean.FALSE;
        maxRows = 0;
        depth++;
    }

    /** gives back the state push kept */
    public void pop() {
        currentStatement = (Statement) stack.remove(stack.size() - 1);
        maxRows = ((Integer) stack.remove(stack.size() - 1)).intValue();
        autoCommit = (Boolean) stack.remove(stack.size() - 1);
        savepointLog = (SavepointLog) stack.remove(stack.size() - 1);
        savepoints = (Savepoints) stack.remove(stack.size() - 1);
        routineVariables = (Object[]) stack.remove(stack.size() - 1);
        routineArguments = (Object[]) stack.remove(stack.size() - 1);
        dynamicArguments = (Object[]) stack.remove(stack.size() - 1);
        // depth is counted, not stacked, so each push must meet one pop.
        depth--;
    }

    /** savepoint names in the order they were set */
    public static class Savepoints extends HashMappedList {

        /**
         * The position of the name in the order savepoints were set.
         */
        public int indexOf(Object name) {
            return getIndex(name);
        }
    }

    /** the options a table of a statement is read with */
    public static class SessionOptions {

        final Session session;

        public SessionOptions(Session session) {
            this.session = session;
        }
    }

    public static class SavepointLog extends LongDeque {

        public long removeAt(int index) {
            return remove(index);
        }
    }
}
