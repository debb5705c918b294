/*
 * Reads a CSV-format query result page by page, parsing each row's text into this row object and
 * into one NestedReader per nested query. A row string holds the parent columns followed by each
 * nested query's columns, and initializeRow splits it in that order. When a page runs out, read()
 * requests the next one through the session, using either min/max id ranges or fixed pages, and
 * retries with a smaller size after a poor-performing-query error. Consecutive rows that share the
 * parent id in column 0 form one parent row, whose children the nested readers walk.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.ColumnType;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvData;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvQueryResponse;
import com.welrovo.jdbc.oracleservicecloud.util.CharUtil;

import java.util.List;
import java.util.logging.Level;

public class OracleServiceCloudCSVReader extends OracleServiceCloudRow implements RowReader
{
    private boolean isClosed;
    private int queryMoreCount;
    private int rowOffset; // absolute (as opposed to rowIndex which is resultSet relative)
    /**
     * Set once no more rows can be returned; read() tests it only after applying the skip and
     * limit counts.
     */
    private boolean exhausted;
    
    private final SessionLogger logBuilder;
    private List<CsvData> resultList = null;
    /**
     * Always reset to 0, so only the first data set of each response is read.
     */
    private int resultIndex = -1;
    private CsvData currentResult = null;
    private List<String> currentRows = null;
    /**
     * Position in currentRows of the row last reached; it starts at -1 so the first increment
     * lands on 0, and each NestedReader starts its own walk from it.
     */
    private int rowIndex = -1;
    /**
     * Reused buffer that each row is copied into before parsing; it only grows, and the nested
     * readers copy into it too.
     */
    private char[] charBuffer = CharUtil.EMPTY_CHARS;

    private final OracleServiceCloudQueryInfo queryInfo;
    private final Query query;
    private final int pageSize;
    private final NestedReader[] nestedReaders;

    /**
     * Parent id of the last reported row, compared against column 0 to recognise repeat rows; -1
     * marks no row yet.
     */
    private Long currentRowId = -1L;
    /**
     * Offset just past the parent columns of the last parsed row.
     */
    private int nestedOffset = 0;

    public OracleServiceCloudCSVReader(OracleServiceCloudSession session, Query query, OracleServiceCloudQueryInfo queryInfo)
    {
        super(session, query);

        this.logBuilder = session.logger;
        this.queryInfo = queryInfo;
        this.query = query;
        // The fetch size is the page size used both to request pages and, without id paging, to
        // recognise the last page.
        this.pageSize = session.fetchSize;
        int count = query.getNestedQueryCount();
        nestedReaders = new NestedReader[count];

        for (int i=0;i<count;i++)
        {
            Query q = query.getNestedQuery(i);
            nestedReaders[i] = new NestedReader(session, q);
        }
        
        // The header is logged only at FINER and only for queries that are not flat.
        if (logBuilder != null && logBuilder.isLoggable(Level.FINER))
        {
            if (!query.isFlat())
            {
                logHeader();
            }
        }
    }
    /**
     * Must be called before read(). A null response leaves the reader closed and exhausted;
     * otherwise the first data set's rows become the current page, and all counters and offsets
     * restart at zero.
     */
    public void initialize(CsvQueryResponse CsvResponse) throws ServiceException
    {
        if (CsvResponse != null)
        {
            resultList = CsvResponse.getDataList();
            resultIndex = 0;
            // With an empty data list there is no page to read, so the reader is marked exhausted.
            if (resultIndex >= resultList.size())
            {
                exhausted = true;
            }
            else
            {
                currentResult = resultList.get(resultIndex);
                currentRows   = currentResult.getRows();
            }
        }
        else
        {
            resultList = null;
        }

        rowIndex = -1;
        queryMoreCount = 0;
        rowOffset = 0;
        nestedOffset = 0;

        // clears this row and the rows of the nested readers
        initializeRow(null, 0, 0);

        if (resultList == null)
        {
            exhausted = true;
            isClosed = true;
        }
        else
        {
            isClosed = false;
            // This recomputes exhausted from the emptiness of the data list, so the result matches
            // the earlier branch.
            exhausted = resultList.isEmpty();
        }
    }
    /**
     * Returns the characters consumed by the parent and all nested columns together. If the
     * parent's columns take 20 characters and two nested readers take 10 and 15, the readers get
     * columnOffset 20 and 30, and 45 is returned. A null value clears every reader's row and
     * leaves their columnOffset values as they were.
     */
    @Override
    protected int initializeRow(final char[] value, final int offset, final int len) throws ServiceException
    {
        final int start = offset;

        int currentOffset = offset + super.initializeRow(value, offset, len);

        nestedOffset = currentOffset;

        if (value == null)
        {
            for (NestedReader nestedReader : nestedReaders)
            {
                nestedReader.initializeRow(null, 0, 0);
            }
        }
        else
        {
            for (NestedReader nestedReader : nestedReaders)
            {
                nestedReader.columnOffset = currentOffset;
                currentOffset += nestedReader.initializeRow(value, currentOffset, len);
            }
        }

        return currentOffset - start;
    }

    private void logHeader()
    {
        logBuilder.startLogMessage();
        describeResultHeader(logBuilder);
        logBuilder.log(Level.FINER, getClass().getName()+".logHeader");
    }

    private void describeResultHeader(final SessionLogger logBuilder)
    {
        logBuilder.addSection("RESULT");

        logBuilder.addLogPair("name", metaObject.getName());

        describeRowHeader(logBuilder);

        for (final NestedReader nestedReader : nestedReaders)
        {
            nestedReader.describeResultHeader(logBuilder);
        }

        logBuilder.endSection();
    }

    private void logRow()
    {
        logBuilder.startLogMessage("READ")
            .addLogPair("name", metaObject.getName())
            .addLogPair("totalRows", Integer.valueOf(rowOffset));

        describeRow(logBuilder);

        logBuilder.log(Level.FINEST, getClass().getName()+".logRow");
    }

    private void logQueryMore()
    {
        logBuilder.startLogMessage("QUERYMORE")
            .addLogPair("name", metaObject.getName())
            .addLogPair("queryMoreCount", Integer.valueOf(queryMoreCount))
            .addLogPair("pageSize", Integer.valueOf(pageSize))
            .addLogPair("rowOffset", Integer.valueOf(rowOffset))
            .log(Level.FINE, getClass().getName()+".logQueryMore");
    }
    
    @Override
    public boolean isClosed()
    {
        return isClosed;
    }
    @Override
    public int getReaderCount()
    {
        return nestedReaders.length;
    }
    @Override
    public RowReader getReader(int pos) throws ServiceException
    {
        return nestedReaders[pos];
    }
    @Override
    public boolean isRowDeleted() throws ServiceException
    {
        return false;
    }
    @Override
    public long getLastModifiedTime() throws ServiceException
    {
      return 0;
    }
   
    @Override
    public boolean read() throws ServiceException
    {
        // A pending skip is applied to the current page first. With 250 to skip and 100 rows,
        // rowIndex moves 100 ahead and 150 remain for later pages; with 30 to skip, it moves 30
        // ahead and the count drops to 0.
        if (session.skipCount > 0)
        {
            if (session.skipCount > currentRows.size())
            {
                rowIndex += currentRows.size();
                // If we skipped all rows that we got per queryMore, we have to subtract it from skipRows
                session.setWebServiceSkipCount(session.skipCount-currentRows.size());
            }
            else
            {
                rowIndex += session.skipCount;
                session.setWebServiceSkipCount(0);
            }
        }
        if (session.limitCount > 0)
        {
            // rowOffset counts the rows already returned, so with a limit of 10 the eleventh call
            // ends reading and clears the session limit.
            if (rowOffset == session.limitCount)
            {
                exhausted = true;
                session.setWebServiceLimitCount(0);
            }
        }
       
        if (exhausted)
        {
            return false;
        }

        boolean rowFound = false;
        do
        {
            // the nestedReaders are assuming that a read attempts to move to a new row, so this is the one place
            // in the CSV case that a check needs to be made to verify that the next row has a new parent id
            // (several child rows will match the same parent id, and need to be consumed but not reported)

            rowIndex++;

            // The current page is used up, so the reader must decide whether another page exists
            // before asking the server.
            if (rowIndex >= currentRows.size())
            {
    
                if (session.minIdMaxIdPagingEnabled)
                {
                    exhausted = true;
                    // With id paging, more rows exist only while some saved key's currentId is
                    // still below its maxId.
                    for (int i=0; i< queryInfo.savedPrimaryKeyCount; i++)
                    {
                        if (queryInfo.savedPrimaryKeys[i].currentId < queryInfo.savedPrimaryKeys[i].maxId)
                        {
                            exhausted = false;
                            break;
                        }
                    }
                    if (exhausted)
                    {
                        initializeRow(null, 0, 0);
                        return false;
                    }
                }
                
                // Without id paging, a page shorter than pageSize is the last one, e.g. 400 rows
                // with a pageSize of 1000; only a full page leads to another request.
                if (!session.minIdMaxIdPagingEnabled && currentRows.size() < pageSize)
                {
                    // IN case of non minIdMax emulation and the remaining rows does not matter anymore 
                    exhausted = true;
                    initializeRow(null, 0, 0);
                    return false;
                }
                queryMoreCount++;

                if (logBuilder != null && logBuilder.isLoggable(Level.FINE))
                {
                    logQueryMore();
                }

                // The paging command is built from queryInfo and the data of the last parsed row.
                String queryMoreRequest = session.generateNativeCommandForPaging(queryInfo, pageSize, data, false);
                CsvQueryResponse CsvResponse;
                try
                {
                    CsvResponse = session.queryCSV(queryMoreRequest);
                    if (session.minIdMaxIdPagingEnabled)
                    {
                        // Consume this id
                        queryInfo.savedPrimaryKeys[0].minId = -1;
                    }
                }
                catch (ServiceException exception)
                {
                    // Only a query with a cacheSize of 1 that fails with a poor-performing-query
                    // error is retried; every other failure propagates unchanged.
                    if (queryInfo.cacheSize != 1)
                    {
                        throw exception;
                    }
                    if (!OracleServiceCloudMetaHelper.isPoorPerformingQueryError(exception))
                    {
                        throw exception;
                    }
                    if (logBuilder != null && logBuilder.isLoggable(Level.FINE))
                    {
                        logBuilder.startLogMessage().addLogPair("Server error", exception.getMessage()
                                ).log(Level.FINE, getClass().getName()+".read");
                    }
                    
                    // columnCount is cut to a truncated third on each retry, starting from
                    // pageSize the first time, with a floor of 1000. A pageSize of 5000 gives
                    // 1666, and a second failure gives 555, which is raised to 1000.
                    if (queryInfo.aggregated)
                    {
                        queryInfo.columnCount = (int)((double)queryInfo.columnCount*0.3333333333333333);
                    }
                    else
                    {
                        queryInfo.aggregated = true;
                        queryInfo.columnCount = (int)((double)pageSize*0.3333333333333333);
                    }
                    // Protect against too short pages
                    if (queryInfo.columnCount < 1000) queryInfo.columnCount = 1000;
                    
                    if (logBuilder != null && logBuilder.isLoggable(Level.FINE))
                    {
                        logBuilder.startLogMessage().addLogPair("MinIdMaxId range paging",
                                        "Enable useMinIdMaxIdRangePaging emulation with smaller page size"
                                ).log(Level.FINE, getClass().getName()+".read");
                    }
                    // Retry with smaller page size
                    queryMoreRequest = session.generateNativeCommandForPaging(queryInfo, pageSize, null, false);
                    // The retry builds its command without row data and is not caught, so a
                    // failure here propagates.
                    CsvResponse = session.queryCSV(queryMoreRequest);

                    if (session.minIdMaxIdPagingEnabled)
                    {
                        // Consume this id
                        queryInfo.savedPrimaryKeys[0].minId = -1;
                    }
                }
                // A null response ends reading and clears the row.
                if (CsvResponse == null)
                {
                    this.resultList = null;
                    this.exhausted = true;
                    this.initializeRow(null, 0,0);
                    return false;
                }
    
                this.resultList = CsvResponse.getDataList();
                this.resultIndex = 0;
                if (this.resultIndex >= this.resultList.size())
                {
                    this.exhausted = true;
                    this.initializeRow(null, 0,0);
                    return false;
                }
                this.currentResult = this.resultList.get(this.resultIndex);
                currentRows   = currentResult.getRows();
                // Without id paging an empty page ends reading. With id paging the loop goes round
                // again, and the saved-key check above decides whether another range is requested.
                if (currentRows.isEmpty())
                {
                    if (!session.minIdMaxIdPagingEnabled)
                    {
                        exhausted = true;
                        this.initializeRow(null, 0,0);
                        return false;
                    }
                    continue;
                }
                rowIndex = 0;
                // A skip left over from earlier pages applies to the new page: with 30 to skip,
                // rowIndex becomes 29, and the loop's increment then makes row 30 the first one
                // parsed.
                if (session.skipCount > 0)
                {
                    int skip = Math.min(session.skipCount, currentRows.size());
                    session.setWebServiceSkipCount(session.skipCount - skip);
                    rowIndex = skip - 1;
                    continue;
                }
            }

            String row = currentRows.get(rowIndex);

            int rowLength = row.length();
            // The buffer is replaced only when a row is longer than any row seen before.
            if (charBuffer.length < rowLength)
            {
                charBuffer = new char[rowLength];
            }
            row.getChars(0, rowLength, charBuffer, 0);

            // Parses the parent columns and every nested reader's columns from the same row text.
            this.initializeRow(charBuffer, 0, rowLength);
            // With nested queries, one parent spans several consecutive CSV rows that share its
            // id, one per child row. Only the first of them is reported; the others are passed
            // over here and read by the nested readers.
            if (nestedReaders.length > 0)
            {
                // decide if we have a new row, or are reading a repeat row
                final Long parentRowId;

                // the parent ID is always the first column
                {
                    parentRowId = (Long) data.get(0);
                }

                if (currentRowId.equals(parentRowId))
                {
                    continue;
                }

                currentRowId = parentRowId;
                rowFound = true;
            }
            else
            {
                rowFound = true;
            }
        }
        while (!rowFound);

        // Each nested reader restarts one place before rowIndex, so its first read() re-reads this
        // row and collects its child columns.
        for (NestedReader nestedReader : nestedReaders)
        {
            nestedReader.initialize();
        }

        // rowOffset is the count of returned rows that the limit check compares against.
        rowOffset++;

        if (logBuilder != null && logBuilder.isLoggable(Level.FINEST))
        {
            logRow();
        }

        return true;
    }
    @Override
    public void close() throws ServiceException
    {
        // Marks the reader closed and clears the current row data before closing the nested
        // readers.
        isClosed = true;
        this.initializeRow(null,0,0);
        isClosed = true;

        if (nestedReaders != null)
        {
            for (NestedReader nestedReader : nestedReaders)
            {
                nestedReader.close();
            }
        }
    }
    @Override
    public Object getDataForAggregatedColumn(int pos, ColumnType parameterType) throws ServiceException
    {
        return null;
    }
    
    /**
     * Walks the child rows of the parent's current row within the current page. It uses the
     * enclosing reader's currentRows, charBuffer and currentRowId, and parses only its own
     * columns, starting at the columnOffset set by the parent's initializeRow.
     */
    class NestedReader extends OracleServiceCloudRow implements RowReader
    {
        /**
         * Own position in the parent's page, separate from the parent's field of the same name.
         */
        int rowIndex;
        int nestedRowCount;
        int columnOffset;

        boolean exhausted;

        protected NestedReader(OracleServiceCloudSession session, Query query)
        {
            super(session, query);
        }
        void initialize() throws ServiceException
        {
            exhausted = false;
            rowIndex = OracleServiceCloudCSVReader.this.rowIndex-1;
            nestedRowCount = 0;
        }

        @Override
        public boolean read() throws ServiceException
        {
            if (exhausted)
            {
                return false;
            }

            this.rowIndex += 1;

            // Child rows do not continue onto the next page; the end of the page ends this
            // parent's children.
            if (this.rowIndex >= currentRows.size())
            {
                this.exhausted = true;
                return false;
            }

            String row = currentRows.get(this.rowIndex);
            int rowLength = row.length();
            if (charBuffer.length < rowLength)
            {
                charBuffer = new char[rowLength];
            }
            row.getChars(0, rowLength, charBuffer, 0);

            final Long rowId = getRowID(charBuffer, 0, rowLength);

            // A different parent id means the rows of the next parent have begun, so this reader
            // stops until initialize() is called again.
            if (!currentRowId.equals(rowId))
            {
                this.exhausted = true;
                return false;
            }

            // Only the nested columns are parsed, starting at this reader's offset computed by the parent.
            super.initializeRow(charBuffer, columnOffset, rowLength);

            // Counts the child rows read since initialize(), for logging.
            nestedRowCount++;

            if (logBuilder != null && logBuilder.isLoggable(Level.FINEST))
            {
                this.logNestedRow();
            }

            return true;
        }
        void describeResultHeader(SessionLogger logBuilder)
        {
            logBuilder.addSection("NESTED(");

            logBuilder.addText(metaObject.getName());
            logBuilder.addText(":");

            describeRowHeader(logBuilder);

            logBuilder.addText(")");

            logBuilder.endSection();
        }

        private void logNestedRow()
        {
            logBuilder.startLogMessage()
                .addText("0")
                .addText("NESTEDREAD(")
                .addText(metaObject.getName())
                .addText(":")
                .addText(String.valueOf(nestedRowCount));

            describeRow(logBuilder);

            logBuilder.addText(")").log(Level.FINER, getClass().getName()+"nested-reader");
        }
        @Override
        public void close() throws ServiceException
        {
        }
        @Override
        public int getReaderCount()
        {
            return 0;
        }
        @Override
        public RowReader getReader(int pos) throws ServiceException
        {
            return null;
        }
        @Override
        public boolean isRowDeleted() throws ServiceException
        {
            return false;
        }
        @Override
        public long getLastModifiedTime() throws ServiceException
        {
          return 0;
        }
       
        @Override
        public Object getDataForAggregatedColumn(int pos, ColumnType parameterType) throws ServiceException
        {
            return null;
        }
        @Override
        public boolean isClosed()
        {
            return false;
        }
    }
}
