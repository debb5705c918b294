package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.Accessor;

/** A reader of a query's rows; columns are those the query selects, in its order. */
public abstract class AbstractRowReader implements RowReader {
	private final Query query;
	private final Session session;

	protected AbstractRowReader(Query query, Session session) {
		this.query = query;
		this.session = session;
	}

	public MetaField getMetaField(int columnIndex) {
		// columnIndex goes unchanged to the query's select list, so it follows that list's
		// indexing.
		return query.getSelectColumn(columnIndex).getColumn();
	}

	public Accessor getAccessor(Session s, int columnIndex) {
		// The type factory comes from the session passed in, not from the one this reader was
		// built with.
		return s.getFactory().getTypeFactory().getAccessor(getMetaField(columnIndex).getDataType());
	}

	/** Whether pages may be fetched in parallel. */
	protected abstract boolean canParallelFetch();
}
