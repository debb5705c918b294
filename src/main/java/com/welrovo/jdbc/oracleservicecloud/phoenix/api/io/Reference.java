package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AggregateColumn;

/** The parent row a row refers to through a relationship, with its own nested readers. */
public interface Reference extends Row {
	MetaRelationship getMetaNativeParentRelationship();

	/**
	 * These give the readers nested under this parent row, as RowReader does for the top row.
	 */
	int getReaderCount();

	RowReader getReader(int index) throws ServiceException;

	Object getDataForAggregatedColumn(int columnNumber, AggregateColumn column) throws ServiceException;
}
