/*
 * Parses a type spec of the form name or name(size) into a DataType. The spec is trimmed and
 * lower-cased, with null meaning string. A size is p or p.s, so decimal(10.2) gives precision 10
 * and scale 2. Unknown names fall back to VARCHAR, keeping any parsed precision.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.TypeFactory;

import java.sql.Types;
import java.util.Map;

/**
 * Types of the described resources: string(n), longstring(n), integer(p), long(p), decimal(p.s),
 * double, boolean, date and datetime/timestamp; anything else is text.
 */
public class ZephyrTypeFactory extends TypeFactory<DataType> {
	/**
	 * Kept only for getConfiguration; the type mapping does not read it.
	 */
	private final Map<?, ?> configuration;

	public ZephyrTypeFactory(Map<?, ?> configuration) {
		this.configuration = configuration;
	}

	public Map<?, ?> getConfiguration() {
		return configuration;
	}

	@Override
	public DataType getDataType(String typeSpec) {
		String spec = typeSpec == null ? "string" : typeSpec.trim().toLowerCase();
		String name = spec;
		int precision = 0;
		int scale = 0;
		int open = spec.indexOf('(');
		// A ( without a closing ) leaves the whole spec as the name, which then matches no case
		// and becomes VARCHAR.
		if (open >= 0 && spec.endsWith(")")) {
			name = spec.substring(0, open);
			String size = spec.substring(open + 1, spec.length() - 1);
			int dot = size.indexOf('.');
			// Non-numeric size text throws NumberFormatException to the caller.
			precision = Integer.parseInt(dot >= 0 ? size.substring(0, dot) : size);
			scale = dot >= 0 ? Integer.parseInt(size.substring(dot + 1)) : 0;
		}
		switch (name) {
		case "string":
			return new DataType("VARCHAR", Types.VARCHAR, precision, 0);
		case "longstring":
			return new DataType("LONGVARCHAR", Types.LONGVARCHAR, precision, 0);
		case "integer":
			return new DataType("INTEGER", Types.INTEGER, precision, 0);
		case "long":
			return new DataType("BIGINT", Types.BIGINT, precision, 0);
		case "decimal":
			return new DataType("DECIMAL", Types.DECIMAL, precision, scale);
		// double and float ignore any size.
		case "double":
		case "float":
			return new DataType("DOUBLE", Types.DOUBLE, 0, 0);
		case "boolean":
			return new DataType("BOOLEAN", Types.BOOLEAN, 0, 0);
		case "date":
			return new DataType("DATE", Types.DATE, 0, 0);
		case "datetime":
		case "timestamp":
			return new DataType("TIMESTAMP", Types.TIMESTAMP, 0, 0);
		default:
			return new DataType("VARCHAR", Types.VARCHAR, precision, 0);
		}
	}
}
