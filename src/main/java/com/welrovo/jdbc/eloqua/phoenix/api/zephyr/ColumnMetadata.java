package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.NativeMetaData;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.type.TypeHandler;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column described by an attribute string ",type,flags,path,key=value,...": the type name (with
 * an optional size, "text(1000)"), flag letters (n not null, r read-only, p primary key, u unique,
 * A array, I case-sensitive), the name of the field in the service's JSON (the column name where
 * empty) and further attributes such as depth, query, id, true/false, search and select.
 */
public class ColumnMetadata extends MetaColumn {
	/**
	 * Used when the table's package gives no factory, and for the "text" fallback when a type name
	 * is unknown.
	 */
	private static final TypeFactory<DataType> DEFAULT_TYPES = new DefaultTypeFactory(null);
	private final DataType type;
	private final int size;
	private final String flags;
	private final String path;
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public ColumnMetadata(MetaObject table, String name, String attrs) {
		super(table, name);
		// The -1 keeps trailing empty fields. attrs starts with a comma, so parts[0] is empty:
		// ",long,np,contactId" gives type long, flags "np" and path contactId.
		String[] parts = attrs.split(",", -1);
		// A missing or empty type field reads as text.
		String typeName = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : "text";
		this.flags = parts.length > 2 ? parts[2] : "";
		this.path = parts.length > 3 && !parts[3].isEmpty() ? parts[3] : name;
		for (int i = 4; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			// Parts with no '=' or an empty key are dropped, and a later duplicate key overwrites
			// an earlier one.
			if (eq > 0) {
				attributes.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
		}
		DataType t = types(table).getType(typeName);
		this.type = t != null ? t : DEFAULT_TYPES.getType("text");
		int open = typeName.indexOf('('), close = typeName.indexOf(')');
		// The size comes from the parentheses, so "text(1000)" gives 1000; otherwise it is the
		// type's precision, which is 4000 for text. Text inside the parentheses that is not a
		// number throws NumberFormatException.
		this.size = open > 0 && close > open ? Integer.parseInt(typeName.substring(open + 1, close).trim()) : type.getPrecision();
	}

	@SuppressWarnings("unchecked")
	private static TypeFactory<DataType> types(MetaObject table) {
		// A null table, package, metadata or factory falls back to the default types.
		NativeMetaData md = table == null || table.getPackage() == null ? null : table.getPackage().getMetaData();
		return md == null || md.getFactory() == null ? DEFAULT_TYPES : (TypeFactory<DataType>) md.getFactory().getTypeFactory();
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String getProperty(String key) {
		return attributes.get(key);
	}

	public String getPath() {
		return path;
	}

	@Override
	public DataType getDataType() {
		return type;
	}

	public DataType getType() {
		return type;
	}

	public DataType getValue() {
		return type;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public boolean isNullable() {
		return flags.indexOf('n') < 0;
	}

	@Override
	public boolean isUpdatable() {
		return flags.indexOf('r') < 0;
	}

	public boolean isArray() {
		return flags.indexOf('A') >= 0;
	}

	public boolean isCaseSensitive() {
		return flags.indexOf('I') >= 0;
	}

	/** 0 for the primary key, 1 for a unique column, -1 for others. */
	public int getIndexType() {
		// p wins where a column has both p and u.
		return flags.indexOf('p') >= 0 ? 0 : flags.indexOf('u') >= 0 ? 1 : -1;
	}

	public TypeHandler getTypeHandler() {
		return TypeHandler.INSTANCE;
	}

	/** A value as the service writes it in a filter. */
	public String formatValue(Object value, Session session) {
		// A BigDecimal is written plainly, so 1E+3 gives "1000"; a TimestampValue gives epoch
		// seconds without nanos; anything else gives String.valueOf, so null gives "null".
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof TimestampValue) {
			return Long.toString(((TimestampValue) value).getSeconds());
		}
		return String.valueOf(value);
	}

}
