/*
 * Reads the rows for a list of ids with SOQL "WHERE Id IN" queries, one query per slice of the
 * list, and follows each query's result pages. initialize must be called with the ids before read.
 * read moves one row at a time: it calls session.queryMore while the current page is not done, and
 * starts the next slice query once it is. Each record is loaded into the row state inherited from
 * SfRow. Reading ends when the ids run out or when session.checkWebServiceCallLimit returns true.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.util.List;

/**
 * Reads the rows of a list of ids with SOQL queries of the form "... WHERE Id IN (...)", a chunk
 * of ids per query, used where rows cannot be retrieved by id (deleted rows, objects without
 * retrieve). queryAll is used when the query reads deleted rows.
 */
class SfInClauseReader extends SfRow implements ResultReader {
    /**
     * Example: 450 ids are read with three queries holding 200, 200 and 50 ids.
     */
    private static final int MAX_IDS_PER_QUERY = 200;

    private final boolean queryAll;
    private final String selectList;
    private Object[] ids;
    private int idOffset;
    private SoapResultSet page;
    private int rowIndex;
    private boolean exhausted;

    SfInClauseReader(SfSession session, SelectQuery query) {
        super(session, query);
        // includeDeleted decides once whether every slice is run as query or as queryAll.
        this.queryAll = query.includeDeleted;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(session.getFieldName(fields[i]));
        }
        // With no selected fields, Id is selected instead so the query still has a select list.
        if (sb.length() == 0) {
            sb.append("Id");
        }
        this.selectList = sb.toString();
    }

    void initialize(Object[] ids) {
        // A null id list is read as empty, so the first read returns false without sending any
        // query.
        this.ids = ids == null ? new Object[0] : ids;
        this.idOffset = 0;
        this.page = null;
        // rowIndex starts at -1 because read increments it before using it.
        this.rowIndex = -1;
        this.exhausted = false;
        this.isClosed = false;
        initializeRow(null);
    }

    private String nextQuery() {
        StringBuilder sb = new StringBuilder("SELECT ").append(selectList).append(" FROM ").append(metaObject.getName())
                .append(" WHERE Id IN (");
        int end = Math.min(ids.length, idOffset + MAX_IDS_PER_QUERY);
        for (int i = idOffset; i < end; i++) {
            if (i > idOffset) {
                sb.append(',');
            }
            // Each id goes through the string accessor's quoting and becomes a quoted literal,
            // giving for example IN ('a','b').
            sb.append(SfAccessorString.INSTANCE.toQuery(ids[i], null, null));
        }
        // Advancing idOffset here means every call consumes the next slice, so nextQuery must be
        // called only when that query is actually sent.
        idOffset = end;
        return sb.append(')').toString();
    }

    @Override
    public boolean read() throws SfException {
        if (exhausted || isClosed) {
            return false;
        }
        rowIndex++;
        // The loop also passes over pages with no records, so read returns only once it has a real
        // row or has run out of pages and ids.
        while (page == null || rowIndex >= page.getRecords().size()) {
            if (page != null && !page.isDone()) {
                page = session.queryMore(page.getQueryLocator());
            } else if (idOffset < ids.length && !session.checkWebServiceCallLimit()) {
                page = session.query(nextQuery(), queryAll);
            } else {
                // Once exhausted, every later read returns false at once until initialize resets
                // the state.
                exhausted = true;
                initializeRow(null);
                return false;
            }
            // A newly fetched page is read from its first record.
            rowIndex = 0;
        }
        List<SObjectStruct> records = page.getRecords();
        initializeRow(records.get(rowIndex));
        return true;
    }

    @Override
    public void close() throws SfException {
        isClosed = true;
        initializeRow(null);
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }
}
