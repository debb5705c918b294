/*
 * Holds one page request for a query and collects the rows parsed from its reply. The constructor
 * builds the paged request from the query and the Pair. setResultSet must run before
 * handleResponse, because it supplies the detail whose mode picks the parser and it creates the
 * row list. handleResponse passes the reply to ResponseMapper, records the parsed count and
 * reports how many rows the list holds; getFetchSize then derives a paging status from that count.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import org.apache.http.HttpResponse;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.Pair;
import com.welrovo.jdbc.mongodb.phoenix.api.ResponseHandler2;
import com.welrovo.jdbc.mongodb.phoenix.api.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RequestLog;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

import java.util.ArrayList;

class ZephyrResponse implements ResponseHandler2 {

	private ErrorDetail detail;

	private final ZephyrQuery query;

	private ArrayList<String[]> rows;

	private final Row request;

	private boolean cancelled;

	/**
	 * -2 means no fetch size was set; getFetchSize then derives one from rowsRead.
	 */
	private int fetchSize = -2;

	private final Pair result;

	private String label = null;

	private int rowsRead = -1;

	private final int capacity;

	ZephyrResponse(ZephyrDelegate delegate, ZephyrQuery query,
			Pair result) {
		this.query = query;
		this.request = query.buildPagedQuery(delegate, result);
		this.cancelled = false;
		this.result = result;
		this.capacity = Math.min(query.getSequence(), result.getIndex());
	}

	@Override
	public void setFetchSize(int size) {
		fetchSize = size;
	}

	@Override
	public int getFetchSize() {
		// Example: with no fetch size set, rowsRead 50 and result index 100 give -1, while index
		// 50 gives -3. An explicit size, including one taken from a hasMore element, is returned
		// as it is.
		if (fetchSize == -2 && rowsRead >= 0) {
			return result.getIndex() > rowsRead ? -1 : -3;
		} else {
			return fetchSize;
		}
	}

	public void setRowsRead(int read) {
		rowsRead = read;
	}

	public int getRowsRead() {
		return rowsRead;
	}

	@Override
	public ErrorDetail getResultSet() {
		return detail;
	}

	@Override
	public void setResultSet(ErrorDetail detail) {
		this.detail = detail;
		// Each call replaces the row list and drops rows kept from an earlier page; a negative
		// capacity makes the ArrayList constructor throw IllegalArgumentException.
		this.rows = new ArrayList<String[]>(capacity);
	}

	public ZephyrQuery getQuery() {
		return query;
	}

	@Override
	public Row getRequest() {
		return request;
	}

	public ArrayList<String[]> getRows() {
		return rows;
	}

	@Override
	public Pair getResult() {
		return result;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setHandlerListener(RequestLog listener) {
	}

	@Override
	public RequestLog getHandlerListener() {
		return null;
	}

	@Override
	public int handleResponse(AbstractPhoenixSession session,
			HttpResponse httpResponse) {
		if (cancelled)
			return 0;

		int rowCount = 0;

		switch (detail.getMode()) {
		case CSV:
			rowCount = ResponseMapper.mapLabels((ZephyrConnection) session, this,
					detail);
			break;
		case JSON:
		case XML: {
			rowCount = ResponseMapper.parsePage((ZephyrConnection) session,
					this, detail, httpResponse);
			String hasMore = getQuery().getQueryMeta().getPagingHasMoreParam();

			if (hasMore != null) {
				String hasMoreString = StringUtils.getString(detail.getJson(),
						hasMore);

				// A hasMore value found in the JSON overrides the fetch size, so getFetchSize
				// returns it instead of the derived status.
				if (hasMoreString != null)
					setFetchSize(StringUtils.parseUnsignedInt(hasMoreString));
			}

			break;
		}
		case TEXT:
			rowCount = ResponseMapper.parsePage((ZephyrConnection) session,
					this, detail, httpResponse);
			break;
		case EMPTY:
		case MAP:
			break;
		default:
			if (detail.getError() != null)
				throw detail.getError();
			else
				throw session.getError().restResponseError(
						null,
						detail.getMode()
								+ " responses not handled at this time");
		}

		setRowsRead(rowCount);
		// The list size can differ from the mapper's count stored in rowsRead.
		return getRows().size();
	}

	@Override
	public AbstractResultSet getSessionHandle() {
		return query;
	}

	/** The query whose page this response holds; see getQuery. */
	public ZephyrQuery getRequestConfig() {
		return getQuery();
	}
}
