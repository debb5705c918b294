/*
 * Reads the records of one object by id, asking the web service for at most 2000 ids per retrieve
 * call and exposing the records one at a time through the SfRow base. initialize supplies the ids;
 * each read() then moves through the current batch and fetches the next batch when it runs out,
 * skipping batches that return nothing. Column metadata comes from the SfMetaField list, with
 * names optionally taken from the supplied ColumnMeta. Nested readers, aggregates and change
 * tracking are not supported and return fixed values.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.io.DataReader;
import com.welrovo.jdbc.sforce.phoenix.api.io.NestedReader;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryDescriptor;
import com.welrovo.jdbc.sforce.phoenix.api.type.AggregateFunction;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class SfRetrieveReader extends SfRow implements NestedReader, DataReader {
	static String footprint = "$Revision$";

	private static final int MAX_IDS_PER_CHUNK = 2000;

	private Object[] ids;
	private boolean isClosed;
	/**
	 * Starts at -1 so the first read() raises it to 0, which is already past the empty initial
	 * batch and triggers the first fetch.
	 */
	private int rowIndex = -1;
	/**
	 * Number of retrieve calls, used only in log text; readCount counts the rows returned.
	 */
	private int retrieveCount;
	private int readCount;
	/**
	 * Set once the ids run out or the call limit is reached, so later read() calls return false
	 * without calling the service.
	 */
	private boolean exhausted;
	/**
	 * Non-null only when FINER was loggable at construction; every log call checks it first.
	 */
	private ClientLogger logBuilder;
	private final StringBuilder logBuffer;
	private final String retrieveFieldList;
	private List<SObjectStruct> currentRows = Collections.emptyList();
	private int idOffset;
	private ColumnMeta[] metaFields;

	SfRetrieveReader(SfSession session, SfMetaObject object,
			SfMetaField[] fields, ColumnMeta[] metaFields) {
		super(session, object, fields);
		this.metaFields = metaFields;
		logBuffer = new StringBuilder();
		// Must run before logHeader, which clears logBuffer; the field list has already been
		// copied out by toString.
		retrieveFieldList = getRetrieveFieldList();
		if (session.getLogBuilder().isLoggable(Level.FINER))
			logBuilder = session.getLogBuilder();
		if (logBuilder != null && logBuilder.isLoggable(Level.FINER))
			logHeader();
	}

	SfRetrieveReader(SfSession session, QueryDescriptor queryDescriptor) {
		super(session, queryDescriptor);
		logBuffer = new StringBuilder();
		retrieveFieldList = getRetrieveFieldList();
		if (session.getLogBuilder().isLoggable(Level.FINER))
			logBuilder = session.getLogBuilder();
		if (logBuilder != null && logBuilder.isLoggable(Level.FINER))
			logHeader();
	}

	/**
	 * Joins the field names with commas in logBuffer, e.g. Id,Name for two fields.
	 */
	private String getRetrieveFieldList() {
		boolean first = true;
		for (SfMetaField fieldMeta : fields) {
			if (!first)
				logBuffer.append(',');
			else
				first = false;
			logBuffer.append(fieldMeta.getName());
		}
		return logBuffer.toString();
	}

	/**
	 * Takes the next slice of ids starting at idOffset. Example: with 4500 ids, successive calls
	 * return 2000, 2000 and 500 ids and then empty lists. Every id must be a String.
	 */
	List<String> getNextIdsChunk() {
		int remaining = ids.length - idOffset;
		int count = remaining > MAX_IDS_PER_CHUNK ? MAX_IDS_PER_CHUNK : remaining;
		ArrayList<String> ret = new ArrayList<String>(count);
		for (int i = 0; i < count; ++i)
			ret.add((String) ids[i + idOffset]);
		idOffset += count;
		return ret;
	}

	/**
	 * Must be called before read(), which uses ids.length.
	 */
	void initialize(Object[] ids) throws SfException {
		this.ids = ids;
		initializeRow(null);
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

	@Override
	public long getLastModifiedTime() throws SfException {
		return 0;
	}

	@Override
	public boolean isRowDeleted() throws SfException {
		return false;
	}

	@Override
	public boolean read() throws SfException {
		if (exhausted)
			return false;
		++rowIndex;
		if (rowIndex >= currentRows.size())
			// fetch the next chunk of ids until one returns rows
			for (;;) {
				// Stops when every id has been requested or checkWebServiceCallLimit returns true;
				// the row is cleared so no stale values remain.
				if (idOffset >= ids.length || session.checkWebServiceCallLimit()) {
					exhausted = true;
					initializeRow(null);
					return false;
				}
				++retrieveCount;
				if (logBuilder != null && logBuilder.isLoggable(Level.FINE))
					logRetrieveMore();
				List<String> idsChunk = getNextIdsChunk();
				currentRows = session.retrieve(retrieveFieldList,
						metaObject.getName(), idsChunk);
				// A chunk that returns no records is skipped rather than ending the read.
				if (!currentRows.isEmpty()) {
					rowIndex = 0;
					break;
				}
			}
		initializeRow(currentRows.get(rowIndex));
		++readCount;
		if (logBuilder != null && logBuilder.isLoggable(Level.FINEST))
			logRow();
		return true;
	}

	@Override
	public NestedReader getReader(int index) throws SfException {
		return null;
	}

	@Override
	public int getReaderCount() {
		return 0;
	}
	
	private void logHeader() {
		logBuffer.setLength(0);
		describeResultHeader(logBuffer);
		logBuilder.log(Level.FINER, logBuffer.toString());
	}

	private void describeResultHeader(StringBuilder buf) {
		buf.append("RESULT(");
		buf.append(metaObject.getName());
		buf.append(":");
		describeRowHeader(buf);
		buf.append(")");
	}

	private void logRow() {
		logBuffer.setLength(0);
		logBuffer.append("READ(");
		logBuffer.append(metaObject.getName());
		logBuffer.append(":");
		logBuffer.append(readCount);
		describeRow(logBuffer);
		logBuffer.append(")");
		logBuilder.startLogMessage(logBuffer.toString());
		logBuilder.log(Level.FINE, "row");
	}

	private void logRetrieveMore() {
		logBuilder.startLogMessage();
		logBuilder.addText("RETRIEVE(");
		logBuilder.addText(metaObject.getName());
		logBuilder.addText(":");
		logBuilder.addText(retrieveCount);
		logBuilder.addText(")");
		logBuilder.log(Level.FINE, "retrieveMore");
	}


	@Override
	public int getSqlType(int index) {
		return getMetaField(index).getSqlType();
	}

	@Override
	public int getNativeType(int index) {
		return getMetaField(index).getNativeTypeId();
	}

	@Override
	public int getPrecision(int index) {
		return getMetaField(index).getPrecision();
	}

	@Override
	public int getScale(int index) {
		return getMetaField(index).getScale();
	}

	@Override
	public int getSize(int index) {
		return getMetaField(index).getLength();
	}

	@Override
	public String getName(int index) {
		// Supplied column metadata takes precedence for names only; types, precision, scale and
		// size always come from the field metadata.
		if (metaFields != null) {
			return metaFields[index].getName();
		}
		return getMetaField(index).getName();
	}
	
	@Override
	public Object getDataForAggregatedColumn(int index, AggregateFunction function) throws SfException {
		return null;
	}

	/**
	 * Counts only the batch currently held, not all ids.
	 */
	@Override
	public int getRowCount() {
		return currentRows == null ? -1 : currentRows.size();
	}

}
