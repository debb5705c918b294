/*
 * Builds and keeps a driver's native types. Each new... method fixes the JDBC kind and default
 * precision, and define passes the resulting definition to the subclass's createType. The product
 * is stored under its numeric id and under its external name. copyType derives an unregistered
 * variant of a type that is already registered, and the getters look types up again by id or by
 * external name. A type must be defined before it is copied or fetched, because lookups of unknown
 * ids return null.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native types of a driver, by id and by external name. The new... methods define a type of
 * the given JDBC kind and register what createType makes of it.
 */
public abstract class AbstractTypeFactory<N extends BaseNativeType> extends TypeDefinition<N> {
	/**
	 * Indexed by native type id; ids that were never defined leave null gaps.
	 */
	private final List<N> types = new ArrayList<>();
	/**
	 * A later type with the same external name replaces the earlier entry here, while the id list
	 * keeps both.
	 */
	private final Map<String, N> byExternalName = new HashMap<>();

	public abstract N createType(TypeDefinition typeDef);

	private N define(int id, String name, String externalName, int jdbcType, int precision, int scale,
			TypeAccessor<?, ?, ?> accessor, Object options) {
		N type = createType(new TypeDefinition<N>(id, name, externalName, jdbcType, precision, scale, accessor, options));
		// Grows the list with nulls until index id exists. With 3 entries and id 6 it appends four
		// nulls and then sets position 6. A negative id makes set throw IndexOutOfBoundsException.
		while (types.size() <= id) {
			types.add(null);
		}
		// Redefining an id replaces the earlier type at that position.
		types.set(id, type);
		byExternalName.put(externalName, type);
		return type;
	}

	private static int length(Long length, int dflt) {
		// Null means no length was given, so the default applies. Larger values are capped at
		// Integer.MAX_VALUE before narrowing, so 5000000000L becomes 2147483647 rather than a
		// wrapped int.
		return length == null ? dflt : (int) Math.min(Integer.MAX_VALUE, length);
	}

	public N newBigInt(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Object options) {
		return define(id, name, externalName, Types.BIGINT, 19, 0, accessor, options);
	}

	public N newInteger(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Object options) {
		return define(id, name, externalName, Types.INTEGER, 10, 0, accessor, options);
	}

	public N newBoolean(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Object options) {
		return define(id, name, externalName, Types.BOOLEAN, 1, 0, accessor, options);
	}

	public N newDate(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Object options) {
		return define(id, name, externalName, Types.DATE, 10, 0, accessor, options);
	}

	public N newDouble(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Object options) {
		return define(id, name, externalName, Types.DOUBLE, 15, 0, accessor, options);
	}

	public N newDecimal(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Long precision,
			Integer scale, Object options) {
		// Precision defaults to 38 and scale to 0 when they are not given.
		return define(id, name, externalName, Types.DECIMAL, length(precision, 38), scale == null ? 0 : scale, accessor,
				options);
	}

	public N newTimestamp(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, int fraction,
			Object options) {
		// Precision is the display width: 19 characters without fractional seconds, and otherwise
		// 20 plus the fraction digits for the point and digits. A fraction of 3 gives precision 23
		// and scale 3.
		return define(id, name, externalName, Types.TIMESTAMP, fraction == 0 ? 19 : 20 + fraction, fraction, accessor,
				options);
	}

	public N newVarChar(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Object collation,
			Long length, Object options) {
		// An unknown length defaults to 255.
		return define(id, name, externalName, Types.VARCHAR, length(length, 255), 0, accessor, options);
	}

	public N newLongVarChar(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor,
			Object collation, Long length, Object options) {
		// Without a length the precision is Integer.MAX_VALUE, as in newLongVarBinary.
		return define(id, name, externalName, Types.LONGVARCHAR, length(length, Integer.MAX_VALUE), 0, accessor, options);
	}

	public N newLongVarBinary(int id, String name, String externalName, TypeAccessor<?, ?, ?> accessor, Long length,
			Object options) {
		return define(id, name, externalName, Types.LONGVARBINARY, length(length, Integer.MAX_VALUE), 0, accessor,
				options);
	}

	/**
	 * A type like fromId with another length (and scale), not registered: for fields whose
	 * length differs from their type's.
	 */
	public N copyType(int fromId, int newId, Long length, Integer scale, Object options) {
		// fromId must name a registered type, because getType returns null otherwise.
		N from = getType(fromId);
		TypeInfo t = from.getTypeTemplate();
		// Each null argument falls back to the template's value: length to its precision, scale to
		// its scale and options to its options. The names, JDBC kind and accessor come from the
		// template. The result is put into neither types nor byExternalName.
		return createType(new TypeDefinition<N>(newId, t.getName(), t.getExternalNativeName(), t.getJDBCType(),
				length(length, t.getJDBCPrecision()), scale == null ? t.getScale() : scale, t.getAccessor(),
				options == null ? t.getOptions() : options));
	}

	public N getType(int id) {
		// Out-of-range ids, negative ones included, give null rather than an exception.
		return id >= 0 && id < types.size() ? types.get(id) : null;
	}

	public N getTypeByExternalNativeName(String name) {
		return byExternalName.get(name);
	}

	/**
	 * Equals the highest defined id plus one, counting null gaps, not the number of defined types.
	 */
	public int getCount() {
		return types.size();
	}
}
