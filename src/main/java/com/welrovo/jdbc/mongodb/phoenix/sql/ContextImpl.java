package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

import java.util.List;

/**
 * A statement that reads or changes rows of tables: its tables, parameters, and the locks it
 * takes. While it runs, the session state names it as the running context.
 */
public abstract class ContextImpl extends Statement {

    /** what the statement gives back: rows (2) or an update count (1) */
    int resultKind = org.hsqldb.StatementTypes.RETURN_COUNT;

    /** the query of a query statement */
    TableStatement table;

    /** the table a statement changes */
    TableMeta targetTable;
    NameManager.ExecContext targetName;

    /** for each value a statement writes, the table column it goes to */
    int[] columnMap;
    boolean[] updateColumns;
    boolean[] deleteColumns;

    /** the tables the statement reads */
    public CursorInfo[] cursors;

    /** the query being run */
    public SelectPlan activePlan;

    /** the queries nested in the statement */
    Subquery[] subqueries = new Subquery[0];

    /** the routines the statement calls */
    Routine[] routines = new Routine[0];

    /** the parameter markers of the statement, in text order */
    Expression[] parameters = Expression.emptyArray;

    /** the names of the objects the statement locks */
    NameManager.ExecContext[] lockedNames;

    /** a query nested in a statement */
    static class Subquery {
        TableStatement table;
    }

    ContextImpl(int type, int group, NameUtil.ExecContext schema) {
        super(type, group);
        this.schemaName = schema;
    }

    /**
     * With no arguments, the kind is an update through a cursor, in the data-change group.
     */
    ContextImpl() {
        super(org.hsqldb.StatementTypes.UPDATE_CURSOR, org.hsqldb.StatementTypes.X_SQL_DATA_CHANGE);
    }

    @Override
    public QueryResult execute(Session session) {
        // The running statement is saved and put back in finally, so a statement run inside
        // another leaves the session's context as it found it.
        Statement outer = session.state.context;
        session.state.context = this;
        // Parameters are bound before the run and set back to null after it, even when it throws,
        // so markers never keep the values of an earlier run.
        bindParameters(session.state.dynamicArguments);
        try {
            return super.execute(session);
        } finally {
            bindParameters(null);
            session.state.context = outer;
        }
    }

    /** gives the parameter markers the values of the run, null once it has ended */
    private void bindParameters(Object[] arguments) {
        for (Expression parameter : parameters) {
            ((ParameterSource) parameter).bind(arguments);
        }
    }

    /** takes the parameters met while compiling and describes them to the client */
    void bindContext(Session session, CompilerSupport.CompileContext outerContext) {
        // With no compile context the parameters stay empty and no parameter metadata is built.
        if (outerContext == null) {
            return;
        }
        List<ParameterSource> list = outerContext.parameters;
        // Marker order in the text is the order of the client's values: marker i gets value i and
        // column i of the metadata.
        parameters = list.toArray(new Expression[list.size()]);
        parameterMetaData = ResultMetaData.newParameterMetaData(parameters.length);
        for (int i = 0; i < parameters.length; i++) {
            ValueWriter column = new ValueWriter();
            column.setType(parameters[i].getDataType());
            // Whether a parameter may be null is not known when compiling.
            column.setNullability(ValueWriter.NULLABLE_UNKNOWN);
            parameters[i].column = column;
            parameterMetaData.columns[i] = column;
        }
        // Runs after every column is filled in, so the metadata is built over all of them.
        parameterMetaData.prepareData();
    }

    /** the rights check of the statement's kind; reading and writing rows take no lock here */
    void registerLocks(Session session) {
    }

    /** adds the names of the objects the statement reads to the set */
    void addLockRequests(ObjectSet set) {
        if (targetTable != null) {
            set.add(targetTable.getName());
        }
    }

    /** adds the names of the objects the statement changes to the set */
    void addUnlockRequests(ObjectSet set) {
        if (targetTable != null) {
            set.add(targetTable.getName());
        }
    }

    /** the locks the statement takes on the objects it uses */
    TableLock[] collectLocks(Session session) {
        return TableLock.emptyArray;
    }

    public ResultMetaData getParamMetaData() {
        return parameterMetaData;
    }

    @Override
    public ResultMetaData describeResult() {
        // Only a statement returning rows describes its columns; one returning an update count
        // describes none.
        return resultKind == org.hsqldb.StatementTypes.RETURN_RESULT ? getResultMetaData() : ResultMetaData.EMPTY;
    }

    @Override
    public ResultMetaData getResultMetaData() {
        return ResultMetaData.EMPTY;
    }
}
