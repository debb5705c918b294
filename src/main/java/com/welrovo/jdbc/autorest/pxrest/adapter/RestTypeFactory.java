/*
 * Keeps one fixed, unmodifiable list of ten REST column types, shared through INSTANCE, and finds
 * an entry by JDBC type number or by name. Both lookups scan the list in order and return the
 * first match; they differ only on a miss, where the number lookup throws and the name lookup
 * returns null.
 */
package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.type.TypeFactory;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The column types of the REST drivers.
 */
public class RestTypeFactory implements TypeFactory {
	/**
	 * Shared instance; the constructor is protected, so other code reaches the types through this
	 * field or a subclass.
	 */
	public static final RestTypeFactory INSTANCE = new RestTypeFactory();

	/**
	 * Only VARCHAR and VARBINARY take a size; Integer.MAX_VALUE is the precision of the types with
	 * no fixed limit.
	 */
	private final List<RestType> types = Collections.unmodifiableList(Arrays.asList(
			new RestType("INTEGER", Types.INTEGER, false, 10),
			new RestType("BIGINT", Types.BIGINT, false, 19),
			new RestType("DOUBLE", Types.DOUBLE, false, 15),
			new RestType("BOOLEAN", Types.BOOLEAN, false, 1),
			new RestType("VARCHAR", Types.VARCHAR, true, Integer.MAX_VALUE),
			new RestType("LONGVARCHAR", Types.LONGVARCHAR, false, Integer.MAX_VALUE),
			new RestType("DATE", Types.DATE, false, 10),
			new RestType("TIMESTAMP", Types.TIMESTAMP, false, 29),
			new RestType("VARBINARY", Types.VARBINARY, true, Integer.MAX_VALUE),
			new RestType("LONGVARBINARY", Types.LONGVARBINARY, false, Integer.MAX_VALUE)));

	protected RestTypeFactory() {
	}

	/** The type of a JDBC type number. */
	@Override
	public RestType getType(int typeNumber) {
		// Linear scan in list order, e.g. Types.BIGINT returns the BIGINT entry with precision 19.
		for (RestType t : types) {
			if (t.getSqlType() == typeNumber) {
				return t;
			}
		}
		// A number with no entry, such as Types.CLOB, ends here.
		throw new IllegalArgumentException("No REST type for JDBC type " + typeNumber);
	}

	/** The type of a name (any case), or null. */
	public RestType getType(String name) {
		for (RestType t : types) {
			// Case is ignored, so "varchar" finds VARCHAR; a null name matches no entry and gives
			// null.
			if (t.getTypeName().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public List<RestType> getTypes() {
		// The list is unmodifiable, so callers cannot add or remove types through it.
		return types;
	}
}
