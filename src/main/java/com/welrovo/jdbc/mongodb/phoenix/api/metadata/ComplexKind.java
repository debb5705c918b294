package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.Arrays;

import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

/** The complex kind enum. */
public enum ComplexKind {
	MAP(DataType.Map),
	
	LIST(DataType.List),
	
	TUPLE(DataType.Tuple),
	
	UDT(DataType.UDT),
	
	SET(DataType.Set),
	
	VARIANT(DataType.Variant);
	
	/** The data type. */
	private final DataType type;
	
	private static volatile ComplexKind valueCache[] = null;
	
	private ComplexKind(DataType type) {
		this.type = type;
	}
	
	/** @return the data type */
	public DataType getType() {
		return type;
	}
	
	/** @return the ordinal of the data type */
	public int getTypeOrdinal() {
		return type.ordinal();
	}
	
	/** Returns the complex kind of a data type ordinal, or null if there is none. */
	public static ComplexKind fromOrdinal(int ordinal) {
		// Filled lazily; a data type ordinal with no complex kind maps to null, and an ordinal
		// past the table returns null.
		if (valueCache == null) {
			synchronized (ComplexKind.class) {
				if (valueCache == null) {
					ComplexKind cache[] = new ComplexKind[DataType.COUNT];
					Arrays.fill(cache, null);
					for (ComplexKind k : ComplexKind.values())
						cache[k.type.ordinal()] = k;
					valueCache = cache;
				}
			}
		}
		return ordinal < valueCache.length ? valueCache[ordinal] : null;
	}

	/** Same as fromOrdinal. */
	public static ComplexKind fromType(int typeOrdinal) {
		return fromOrdinal(typeOrdinal);
	}

	/** Same as getTypeOrdinal. */
	public int getTypeId() {
		return getTypeOrdinal();
	}
}
