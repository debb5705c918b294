/*
 * Narrows RowReader's pages to ResultPage and routes aggregate reads to an overload taking a
 * DataType.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.core.ResultPage;
import com.welrovo.jdbc.eloqua.phoenix.api.query.Query;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Aggregate;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;

/** A reader whose pages are ResultPages and whose aggregates are read by their type. */
public abstract class PagedReader extends RowReader {
	protected PagedReader(Query query, Session session) {
		super(query, session);
	}

	@Override
	protected abstract ResultPage createPage();

	@Override
	protected ResultPage page() {
		// The cast holds because super.page() returns either null or what createPage made, and
		// createPage is declared here to return a ResultPage.
		return (ResultPage) super.page();
	}

	public abstract Object getDataForAggregatedColumn(int column, DataType dataType);

	@Override
	public Object getDataForAggregatedColumn(int column, Aggregate aggregate) {
		// The Aggregate must be a DataType; any other kind throws ClassCastException here.
		return getDataForAggregatedColumn(column, (DataType) aggregate);
	}
}
