/*
 * Feeds a bound QueryResult into a set of column value holders. After construction, bindResult
 * attaches the result, its metadata and the holders. next then advances the navigator one row and
 * pushes each value through the matching holder's setter, and getColumnInfo hands back a holder's
 * wrapper. close releases the navigator, through the core connection for server-side results or
 * directly otherwise, then resets the cursor.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.NavigatorWrapper;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

import java.sql.SQLException;

/**
 * Cursor over a query result that copies each fetched row into the bound
 * column values.
 */

public class ResultSetCursor extends AbstractResultSet
{
    static String footprint =
        "$Revision$";

    private QueryResult resultHandle;
    private ResultMetaData resultOptions;
    private ParameterBatch navigator;
    private int resultFlags;
    private int rowIndex;
    private boolean rowFetched;
    private ValueBase[] columns;
    DriverConnection connection;

    ResultSetCursor(BaseConnection connection)
    {
        // The connection's implConnection must be a DriverConnection; any other type fails the
        // cast here.
        this.connection = (DriverConnection) connection.implConnection;
    }    
        
    /**
     * Must be called before next; until then resultHandle is null and next returns false.
     */
    void bindResult( QueryResult result, ResultMetaData resultMetaData,
          ValueBase[] columns )
    {
        this.resultHandle = result;
        this.resultOptions = resultMetaData;
        this.columns = columns;
        this.navigator = result.getNavigator();
        // Data results in cursor mode 1 get their navigator wrapped together with the core
        // connection; other results use the navigator from the result directly.
        if((result.mode == QueryResult.DATA) &&
           (result.cursorMode == 1))
           navigator = new NavigatorWrapper(connection.coreConnection, navigator);
        this.resultFlags = result.flags;
    }

    @Override
    public void close()
    throws SQLException
    {
        super.close();
        // An unbound or already closed cursor stops after super.close. If releasing fails, the
        // converted exception is thrown before the fields below are reset.
        if(navigator == null)
            return;
        try
        {
            if(com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultFlags.isServerSide(resultFlags))
                connection.coreConnection.releaseResult(navigator.getCursorId());
            else
                navigator.release();
        } catch (SqlException sqle)
        {
            throw connection.toSqlException(sqle);
        }
        this.resultHandle = null;
        this.navigator = null;
        this.columns = null;
        this.rowFetched = false;
        this.rowIndex = 0;
    }

    @Override
    public int getType() 
    { return 2; }

    /**
     * Each call moves forward by exactly one row.
     */
    @Override
    public boolean next()
    throws SQLException
    {
        boolean success = false;
        try 
        {
            if(resultHandle == null)
                return false;
            navigator.setMetaData(resultOptions);
            success = navigator.next();
            if (success)
            { 
                Object[] values = navigator.getRow();
                // Values are copied by position into the bound holders, so each fetched row must
                // carry at least as many values as there are bound columns.
                for (int i = 0, columnCount = columns.length; i < 
                  columnCount; i++)
                    columns[i].valueSetter.setValue(values[i]);
                rowIndex++;
            }
        } catch (SqlException sqle)
        {
            throw connection.toSqlException(sqle);
        }
        return success;
    }

    @Override
    public BaseData getColumnInfo(int column, int cd) 
    throws SQLException
    {
        // Columns are 1-based, so column 1 maps to columns[0]; the cd argument is not read.
        return columns[column - 1].valueWrapper;
    }
}
