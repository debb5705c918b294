package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.UnsupportedErrors;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AggregateColumn;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.ColumnType;

/**
 * Reads the rows of a query one by one. A reader computes aggregated columns for one of the two
 * forms of column description and hands the other form on to it.
 */
public interface RowReader extends Row {
	boolean read() throws ServiceException;

	void close() throws ServiceException;

	boolean isClosed();

	boolean isRowDeleted() throws ServiceException;

	long getLastModifiedTime() throws ServiceException;

	int getReaderCount();

	RowReader getReader(int index) throws ServiceException;

	/**
	 * Dispatches by type: an AggregateColumn goes to the overload below. Any other ColumnType
	 * fails as not supported, naming its function.
	 */
	default Object getDataForAggregatedColumn(int columnNumber, ColumnType column) throws ServiceException {
		if (column instanceof AggregateColumn) {
			return getDataForAggregatedColumn(columnNumber, (AggregateColumn) column);
		}
		throw UnsupportedErrors.notSupported("aggregate " + column.getFunction());
	}

	/**
	 * This fails unless overridden, so a reader that computes no aggregates needs no code of its
	 * own.
	 */
	default Object getDataForAggregatedColumn(int columnNumber, AggregateColumn column) throws ServiceException {
		throw UnsupportedErrors.notSupported("aggregate " + column.getFunction());
	}
}
