/*
 * A Query subtype that adds nothing; it passes its table, columns, condition and paging straight
 * to Query.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;

public class SelectQuery extends Query {
	public SelectQuery(TableHandle table, ColumnHandle[] columns, ConditionExpression condition, Object paging) {
		super(table, columns, condition, paging);
	}
}
