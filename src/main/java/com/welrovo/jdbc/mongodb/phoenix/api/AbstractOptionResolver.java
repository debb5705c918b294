/*
 * Resolves which ApiPath options apply to a query for a session, handing each attempt to the
 * subclass's resolveWith. resolveAll tries once with an empty option map. Only if that yields null
 * does it try again with the session's default query options plus the default value of each table
 * dimension that has one. resolveFirst and selectPath reduce the outcome to its first element. The
 * class also extends QueryVisitor with empty visits, so a subclass overrides only the node types
 * it inspects.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.query.CompositeQuery;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ParameterExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.FieldExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.OrderNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.MetadataNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ArrayFetch;
import com.welrovo.jdbc.mongodb.phoenix.api.query.GroupNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ValueExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.FilterNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.OrExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryVisitor;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractOptionResolver extends QueryVisitor {

	/**
	 * Empty query options used for the first resolution attempt.
	 */
	private static final Map<String, String> initialQueryOptions = new HashMap<String, String>();

	/**
	 * Resolves the paths and returns the first one, or null if there is none.
	 */
	public final com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath resolveFirst(AbstractPhoenixSession session, com.welrovo.jdbc.mongodb.phoenix.api.query.Query query,
			Map<ColumnMetadata, Object> dimensions, com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] options, boolean required) {
		// Throws the same path error as resolveAll when required is set and nothing resolves.
		com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] ret = resolveAll(session, query, dimensions, options, required);
		return ret == null || ret.length == 0 ? null : ret[0];
	}

	/**
	 * Resolves the paths, first with empty options and then with the session's default query
	 * options; returns null if nothing was resolved.
	 */
	public final com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] resolveAll(AbstractPhoenixSession session, com.welrovo.jdbc.mongodb.phoenix.api.query.Query query,
			Map<ColumnMetadata, Object> dimensions, com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] options, boolean required) {
		com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] ret = null;
		// resolveWith has to leave this map unchanged, since the same static instance is passed on
		// every first attempt.
		ret = this.resolveWith(session, query, dimensions, options, initialQueryOptions);
		// Only a null return triggers the second attempt; an empty array from the first attempt is
		// kept and comes back as null, with no retry and no error.
		if (ret == null) {
			Map<String, String> aux = session.getDefaultQueryOptions();

			// Each dimension with a non-null default adds an entry keyed by its meta path name,
			// replacing any session default of the same name; the value comes from defaultValueOf.
			for (ColumnMetadata dim : query.getTable().getDimensions()) {
				if (dim.getDefaultValue() != null) {
					aux.put(dim.getMetaPath().getName(), defaultValueOf(dim)); // see override
				}
			}
			ret = resolveWith(session, query, dimensions, options, aux);
		}
		// An empty array is not null, so required throws only when both attempts returned null.
		if (ret == null && required) {
			throw session.getError().pathError(query.getTable(), options);
		}
		return ret == null || ret.length == 0 ? null : ret;
	}

	/**
	 * Overridable hook for the text put into the option map as a dimension's default.
	 */
	protected String defaultValueOf(ColumnMetadata dim) {
		return dim.getDefaultValue();
	}

	protected abstract com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] resolveWith(AbstractPhoenixSession session, com.welrovo.jdbc.mongodb.phoenix.api.query.Query query,
			Map<ColumnMetadata, Object> dimensions, com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] options, Map<String, String> aux);

	/**
	 * Tests for the presence of SQL wildcard or escape characters in a string.
	 */
	protected static boolean containsWildcard(String value) {
		// For example, "ORDER_ITEMS" returns true because of the underscore; a backslash counts as
		// well.
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '%' || ch == '_' || ch == '\\')
				return true;
		}
		return false;
	}

	/**
	 * All nine visit overrides in this class are empty.
	 */
	@Override
	public void visit(ValueExpression node) {
	}

	@Override
	public void visit(MetadataNode node) {
	}

	@Override
	public void visit(CompositeQuery node) {
	}

	@Override
	public void visit(OrExpression node) {
	}

	@Override
	public void visit(ArrayFetch node) {
	}

	@Override
	public void visit(FilterNode node) {
	}

	@Override
	public void visit(ParameterExpression node) {
	}

	@Override
	public void visit(GroupNode node) {
	}

	@Override
	public void visit(OrderNode node) {
	}

	@Override
	public void visit(FieldExpression node) {
	}

	/** Same as resolveFirst. */
	public final com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath selectPath(AbstractPhoenixSession session, com.welrovo.jdbc.mongodb.phoenix.api.query.Query query,
			Map<ColumnMetadata, Object> dimensions, com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath[] options, boolean required) {
		return resolveFirst(session, query, dimensions, options, required);
	}
}
