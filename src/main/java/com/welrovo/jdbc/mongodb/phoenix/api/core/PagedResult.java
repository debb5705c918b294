/*
 * Describes one page as a block number and a block size, plus a count of rows to drop at each end.
 * After the inherited execute loads the block's rows, execute trims them to the wanted window. The
 * getters reinterpret Pair's accessors: the start row, the block number, the leading skip and the
 * end of the kept rows.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.Pair;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;

import java.util.ArrayList;

public class PagedResult extends Pair {

	private final int pageCount;
	private int leadingSkip;
	private int trailingSkip;

	public PagedResult(AbstractPhoenixSession connection, AbstractPagedReader cursor,
			AbstractResultSet plan, PagingCursor owner, int indexPages, int indexRows,
			int leadingSkip, int trailingSkip, boolean firstPage) {
		super(connection, cursor, plan, owner, firstPage, indexRows);
		this.pageCount = indexPages;
		// Negative skips become 0, so callers may pass pageEnd - rangeEnd even when the window
		// ends past the block.
		this.leadingSkip = Math.max(0, leadingSkip);
		this.trailingSkip = Math.max(0, trailingSkip);
	}

	@Override
	public int getCount() {
		// The first absolute row of the block, for example block 3 of size 50 starts at row 150.
		return pageCount * index;
	}

	@Override
	public int getLastIndex() {
		return pageCount;
	}

	@Override
	public int getTotalRows() {
		return leadingSkip;
	}

	@Override
	public int getRowLimit() {
		// The exclusive end of kept rows within the block, for example 50 - 10 keeps rows up to
		// 39.
		return index - trailingSkip;
	}

	public int getTrailingSkip() {
		return trailingSkip;
	}

	@Override
	public void onStart() {
		// Clearing both skips makes execute keep every fetched row.
		leadingSkip = 0;
		trailingSkip = 0;
	}

	@Override
	protected void execute() {
		super.execute();
		if (rows != null && (leadingSkip > 0 || trailingSkip > 0)) {
			ArrayList newRows = rows;
			// A short last page holds fewer rows than the block size.
			int end = Math.min(newRows.size(), index - trailingSkip);
			// For block size 50 with skips 5 and 10, 50 rows keep 5..39 and a short page of 20
			// keeps 5..19. The min keeps the start no greater than the end when fewer rows arrive
			// than the leading skip.
			rows = new ArrayList(newRows.subList(Math.min(leadingSkip, end), end));
		}
	}
}
