package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.NativePackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaOptions;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;

import java.math.BigDecimal;

/**
 * A column over a field of a service resource, described as ",type,flags,,name=value,...": type as
 * the type factory reads it; flags n (not null), p (primary key), r (read from the service) and e
 * (a key of an ancestor resource, filled from the path rather than read); options such as
 * pathkey, finderList and queryable.
 */
public class Column extends com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.Column implements PathField {
	private final Table table;
	private final String name;
	private final String typeSpec;
	private final String flags;
	private final PMetaOptions options;
	private DataType dataType;

	/**
	 * Splitting with limit -1 keeps empty parts, so type, flags and options stay at parts 1, 2 and
	 * 3 on. ",decimal(10.2),np,,pathkey=true" gives type decimal(10.2), flags np, and options from
	 * part 3 on. Part 0 is not read, and a missing type means string.
	 */
	public Column(Table table, String name, String description) {
		this.table = table;
		this.name = name;
		String[] parts = description.split(",", -1);
		this.typeSpec = parts.length > 1 ? parts[1] : "string";
		this.flags = parts.length > 2 ? parts[2] : "";
		// Each option part is followed by a comma, the empty part 3 included: the example above
		// gives ",pathkey=true,".
		StringBuilder opts = new StringBuilder();
		for (int i = 3; i < parts.length; i++) {
			opts.append(parts[i]).append(',');
		}
		this.options = new PMetaOptions(opts.toString());
	}

	@Override
	public String getName() {
		return name;
	}

	/** The member name of the field in the service's records. */
	public String getPath() {
		return name;
	}

	@Override
	public PObjMetaObject getTable() {
		return table;
	}

	@Override
	public Object getBinding() {
		return this;
	}

	public boolean isVirtual() {
		return flags.indexOf('e') >= 0;
	}

	/** A key of an ancestor resource, whose value comes from the path of the request. */
	public boolean isKey() {
		return isVirtual();
	}

	public boolean isPrimaryKey() {
		return flags.indexOf('p') >= 0;
	}

	/**
	 * Nullable unless the flags hold n.
	 */
	public boolean isNullable() {
		return flags.indexOf('n') < 0;
	}

	public String getProperty(String option) {
		return options.get(option);
	}

	/**
	 * Resolved on the first call and kept. The table's schema must be a NativePackage, or the cast
	 * throws ClassCastException.
	 */
	@Override
	public DataType getDataType() {
		if (dataType == null) {
			dataType = ((NativePackage) table.getSchema()).getMetaData().getFactory().getTypeFactory().getDataType(typeSpec);
		}
		return dataType;
	}

	public String getTypeName() {
		return getDataType().getSqlName();
	}

	/**
	 * BigDecimal is written without trailing zeros or exponent: 10.500 gives 10.5 and 1E+3 gives
	 * 1000. Other values go through String.valueOf, so null becomes "null".
	 */
	@Override
	public String encode(Object value, Session session) {
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		}
		return String.valueOf(value);
	}

	/**
	 * Only ancestor keys (flag e) fill a token, and the token is named after the column.
	 */
	@Override
	public String getToken() {
		return isVirtual() ? name : null;
	}

	/**
	 * The pathkey option must be exactly "true"; "TRUE" does not count.
	 */
	@Override
	public boolean isTokenized() {
		return "true".equals(getProperty("pathkey"));
	}
}
