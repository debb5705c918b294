package com.welrovo.jdbc.eloqua.phoenix.api.type;

import java.util.ArrayList;
import java.util.List;

/** The native types of a driver, by position and by name. */
public class TypeFactory<T extends DataType> {
	protected final List<T> types = new ArrayList<>();

	protected void add(T type) {
		types.add(type);
	}

	/** The type at a position in this factory. */
	public T getType(int index) {
		// An index outside the list throws.
		return types.get(index);
	}

	/** The type of a name such as "text" or "text(1000)"; null where unknown. */
	public T getType(String name) {
		int cut = name.indexOf('(');
		// The size in parentheses is ignored and case does not matter: "TEXT(1000)" finds text.
		String base = (cut < 0 ? name : name.substring(0, cut)).trim();
		for (T t : types) {
			if (t.getName().equalsIgnoreCase(base)) {
				return t;
			}
		}
		return null;
	}

	public int indexOf(DataType type) {
		return types.indexOf(type);
	}

	/** The first type that reads as a JDBC type. */
	public T getTypeInfo(int sqlType) {
		// When two types share a JDBC type, the first one added wins; a type with no match throws
		// instead of returning null.
		for (T t : types) {
			if (t.getSqlType() == sqlType) {
				return t;
			}
		}
		throw new IllegalArgumentException("No type for JDBC type " + sqlType);
	}

	public List<T> getTypes() {
		return types;
	}
}
