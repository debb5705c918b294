/*
 * Checks two cursor behaviours of the catalog result sets. A filtered result set over an array of
 * string rows hands back only the rows whose columns all match the filter. A relative move on an
 * array result set that would go before the first row leaves the cursor at row 0.
 */
package com.welrovo.jdbc.mongodb.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The client-side filter of catalog rows: each key is a column, LIKE patterns where flagged. */
class ResultFilterTest {

	private static BaseData text(String s) throws Exception {
		StringValue v = new StringValue();
		v.setString(s, false, Types.VARCHAR);
		return v;
	}

	@Test
	void rowsPassOnlyWhenEveryColumnMatches() throws Exception {
		// The first row passes. The second fails S%. The third passes because _ in T_1 matches any
		// one character, so TA1 fits. The fourth fails because its third character is 2, not 1.
		String[][] rows = { { "c", "S1", "T_1" }, { "c", "X", "T_1" }, { "c", "S2", "TA1" }, { "c", "S3", "T12" } };
		BaseData[][] values = new BaseData[rows.length][3];
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < 3; c++) {
				values[r][c] = text(rows[r][c]);
			}
		}
		ColumnList meta = new ColumnList();
		for (int c = 0; c < 3; c++) {
			meta.addColumn(new ColumnInfo(Types.VARCHAR));
		}
		// catalog (no filter), schema LIKE 'S%', table LIKE 'T_1'
		ResultFilter filter = new ResultFilter(new int[] { 1, 2, 3 }, new Object[] { null, "S%", "T_1" },
				new boolean[] { false, true, true }, false);
		FilteredResultSet filtered = new FilteredResultSet();
		filtered.setDelegate(new DataArrayResultSet(values));
		filtered.setResultMeta(meta);
		filtered.setResultSet(filter);

		List<String> passed = new ArrayList<String>();
		// Row numbers start at 1 and the loop ends at the first number validateRow rejects. Column
		// numbers are 1-based as in the filter, so 2 and 3 are the schema and table values.
		for (int row = 1; filtered.validateRow(row); row++) {
			passed.add(filtered.getColumnInfo(2, Types.VARCHAR).getString() + "."
					+ filtered.getColumnInfo(3, Types.VARCHAR).getString());
		}
		assertEquals("[S1.T_1, S2.TA1]", passed.toString());
	}

	@Test
	void relativeMoveBackPastTheFirstRowEndsBeforeIt() throws Exception {
		BaseData[][] values = new BaseData[10][1];
		for (int r = 0; r < values.length; r++) {
			values[r][0] = text("r" + (r + 1));
		}
		DataArrayResultSet rows = new DataArrayResultSet(values);
		// From row 2, a move of -5 would reach row -3. Instead the cursor stops before the first
		// row, getRow reports 0, and relative returns false.
		rows.absolute(2);
		assertFalse(rows.relative(-5));
		assertEquals(0, rows.getRow());
	}
}
