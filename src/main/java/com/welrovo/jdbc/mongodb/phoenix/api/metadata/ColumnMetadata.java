package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ColumnSource;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataTable;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ElementFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ValueSource;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.convert.Converter;
import com.welrovo.jdbc.mongodb.phoenix.convert.RawConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.ToStringConverter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.CaseSensitiveType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation;

/**
 * Extended column metadata.
 * The extended metadata contains also a JDBC type accessor, column converter
 * and metadata path.
 */
public class ColumnMetadata extends MetaElement implements ValueSource {
	/** The owner table. */
	private final TableMeta table;
	
	/** Column definition. */
	private final BaseMetaField column;
	
	/** Parent field. */
	private final ComplexField parentField;
	
	/** The column ordinal index. */
	private int index;
	
	/** The column type. */
	private final DataType pxSqlType;
	
	private AggregateSpec typeTemplate;
	
	/** The external primary key oridinal. */
	private int primaryKeyOrdinal;
	
	/** The column flags. */
	private int flags;
	
	/** The normalized field path. */
	MetaPath metaPath;
	
	/** The value converter. */
	private Converter<?> converter;
	
	/**
	 * Builds a top-level column: no parent field, and the primary key ordinal comes from the
	 * specification when one is given.
	 */
	public ColumnMetadata(String name, TableMeta table, BaseMetaField column, int index, ColumnSpec spec) {
		this.name = name;
		this.table = table;
		this.column = column;
		this.index = index;
		this.parentField = null;
		
		BaseColumn c = (BaseColumn) column;
		flags = computeFlags(c);
		
		// The path is resolved before the type information, but it reads this.flags, so the flags
		// must already be computed above.
		metaPath = resolveMetaPath(column, spec);
		
		TypeFactory<?> typeFactory = typeFactoryOf(table);
		
		// extract the information from the specification
		short nativeTypeId = nativeTypeIdOf(c, spec);
		long precision = precisionOf(typeFactory, c, spec);
		short scale = scaleOf(c, spec);
		Collation collation = collationOf(c);
		
		// manufacture the accessor type template to represent the column element
		BaseType base = typeFactory.copyType(
				nativeTypeId, nativeTypeId, Long.valueOf(precision), Integer.valueOf(scale), null, collation);
		// Precision and scale are boxed into the template here; getPrecision and getScale read
		// them back from it, not from the column.
		this.typeTemplate = base.getTypeTemplate();
		// The SQL type must be set before createConverter, which falls back to its default
		// converter.
		this.pxSqlType = typeOf(typeFactory, c, spec);
		this.converter = createConverter();
		this.primaryKeyOrdinal = primaryKeyOf(c, spec);
	}
	
	/**
	 * Builds a column nested under a complex parent field; unlike the top-level constructor, the
	 * primary key ordinal always comes from the column, never from the specification.
	 */
	public ColumnMetadata(String name, TableMeta table, BaseMetaField column, ComplexField parentField, int index, ColumnSpec spec) {
		this.name = name;
		this.table = table;
		this.column = column;
		this.index = index;
		this.parentField = parentField;
		
		BaseColumn c = (BaseColumn) column;
		flags = computeFlags(c);
		metaPath = resolveMetaPath(column, spec);
		
		// resolve the type factory of the owning table
		TypeFactory<?> typeFactory = typeFactoryOf(table);
		
		// extract the information from the specification
		short nativeTypeId = nativeTypeIdOf(c, spec);
		long precision = precisionOf(typeFactory, c, spec);
		short scale = scaleOf(c, spec);
		Collation collation = collationOf(c);
		
		// manufacture the accessor type template to represent the column element
		BaseType base = typeFactory.copyType(
				nativeTypeId, nativeTypeId, Long.valueOf(precision), Integer.valueOf(scale), null, collation);
		this.typeTemplate = base.getTypeTemplate();
		this.pxSqlType = typeOf(typeFactory, c, spec);
		this.converter = createConverter();
		this.primaryKeyOrdinal = c.getPrimaryKeyOrdinal();
	}
	
	private TypeFactory<?> typeFactoryOf(TableMeta table) {
		return table.catalog.database.catalog.factory.getTypeFactory();
	}
	
	/** Computes the meta element flags. */
	private int computeFlags(BaseColumn c) {
		int flags = ((BaseMetaField) c).getColumnFlags();
		
		// mark columns that carry an expression
		if (c.getExpression() != null)
			flags |= 0x2000;
		
		return flags;
	}
	
	/**
	 * Resolves the normalized field path. The result is dependent on the
	 * normalization hint. A path is resolved by following the path specified by
	 * the column or column specification, according to the raw data and
	 * jsonified normalization flags.
	 * 
	 * @param c
	 *            the base column
	 * @param spec
	 *            the column specification, can be <code>null</code>
	 * @return the resolved meta path
	 */
	private MetaPath resolveMetaPath(MetaField c, ColumnSpec spec) {
		// A specification path wins unless the column is an upgrade; a null spec or a spec without
		// a path also falls back to the column's own path.
		MetaPath metaPath = spec != null && spec.metaPath != null && !c.isUpgrade() ? spec.metaPath
				: c.metaPath;
		
		// normalization bits: raw data (0x4000) or jsonified (0x8000)
		switch (this.flags & 0xc000) {
		case 0x4000: {
			if (isVariantComplex(metaPath))
				return metaPath;
			
			// Appends a Raw entry unless the path already ends in a variant holding a complex
			// element.
			return new MetaPath(metaPath, DataType.Raw);
		}
		case 0x8000: {
			// return the path if it ends with a variant element followed by a
			// complex element
			if (isVariantComplex(metaPath))
				return metaPath;
			
			return new MetaPath(metaPath, DataType.JSON);
		}
		}
		
		return metaPath;
	}
	
	/**
	 * Tests if the path ends with a variant element followed by a complex
	 * element.
	 */
	private boolean isVariantComplex(MetaPath metaPath) {
		// Only the last two entries matter; with a one-entry path prevType stays null and the
		// result is false. An empty path would leave type null and fail.
		DataType prevType = null, type = null;
		for (MetaPath.MetaEntry e : metaPath) {
			prevType = type;
			type = e.type;
		}
		
		return prevType == DataType.Variant && type.isComplex();
	}
	
	private static short primaryKeyOf(BaseColumn c, ColumnSpec spec) {
		if (spec != null)
			return (short) spec.getPrimaryKeyOrdinal();
		return (short) c.getPrimaryKeyOrdinal();
	}
	
	private static short nativeTypeIdOf(BaseColumn c, ColumnSpec spec) {
		if (spec != null)
			return (short) spec.getNativeTypeId();
		
		return (short) c.getNativeType().getNativeTypeId();
	}
	
	/**
	 * A positive specification scale wins. For strings the scale slot carries case sensitivity as
	 * 1 or 0 rather than a numeric scale.
	 */
	private static short scaleOf(BaseColumn c, ColumnSpec spec) {
		if (spec != null && spec.getScale() > 0)
			return (short) spec.getScale();
		
		if (c.getNativeType().isString())
			return c.isCaseSensitive() ? (short) 1 : 0;
		
		return (short) c.scale;
		
	}
	
	/**
	 * A positive specification length wins; otherwise the native type picks where precision comes
	 * from, defaulting to the registered JDBC precision.
	 */
	private static int precisionOf(TypeFactory<?> typeFactory, BaseColumn c, ColumnSpec spec) {
		if (spec != null && spec.getLength() > 0)
			return spec.getLength();
		
		// 1: precision taken from the column precision, 2: from the column length
		switch (c.getNativeType().getPrecisionSource()) {
		case 1:
			return c.getPrecision();
		case 2:
			return c.getLength();
		}
		
		return typeFactory.getType(c.getNativeTypeId()).getJDBCPrecision();
	}
	
	private static Collation collationOf(BaseColumn c) {
		return c.hsqlType instanceof CaseSensitiveType
				? ((CaseSensitiveType) c.hsqlType).getCollation() : null;
	}
	
	/**
	 * Creates a converter that converts the accessor value to any supported
	 * object based on the column's data type.
	 */
	private Converter<?> createConverter() {
		// The normalization bits override the type: raw data yields raw values, jsonified yields
		// strings.
		switch (this.flags & 0xc000) {
		case 0x4000:
			return RawConverter.getInstance();
			
		case 0x8000:
			return ToStringConverter.getInstance();
		}
		
		return this.pxSqlType.getDefaultConverter();
	}
	
	private static DataType typeOf(TypeFactory<?> typeFactory, BaseColumn c, ColumnSpec spec) {
		if (spec != null)
			return typeFactory.getType(spec.getNativeTypeId()).getPxSqlType();
		
		return c.getNativeType().getPxSqlType();
	}
	
	/**
	 * @return the table metadata that owns this column
	 */
	public TableMeta getTable() {
		return table;
	}
	
	/**
	 * Checks if this is the jsonified flavor of the column.
	 * 
	 * @return <code>true</code> if jsonified
	 */
	@Override
	public boolean isJsonified() {
		return (flags
				& 0xc000) == 0x8000;
	}
	
	/**
	 * Checks if this is the raw data flavor of the column.
	 * 
	 * @return <code>true</code> if raw data
	 */
	@Override
	public boolean isRawData() {
		return (flags & 0xc000) == 0x4000;
	}
	
	/**
	 * Checks if the column is flagged as a system column.
	 * 
	 * @return <code>true</code> if it is a system column
	 */
	@Override
	public boolean isSystemColumn() {
		return (flags & 0x10000) != 0;
	}
	
	/**
	 * Marks the column as deferred.
	 * 
	 * @param deferred
	 *            true if deferred
	 */
	public void setDeferred(boolean deferred) {
		// Clears the deferred bit, then sets it again only when requested, leaving all other flags
		// as they were.
		flags = (flags & ~0x20000)
				| (deferred ? 0x20000 : 0);
	}
	
	/**
	 * 
	 * @return true if deferred
	 */
	public boolean isDeferred() {
		return (flags & 0x20000) != 0;
	}
	
	public void setSkipped(boolean skipped) {
		flags = (flags & ~0x80000)
				| (skipped ? 0x80000 : 0);
	}
	
	public boolean isSkipped() {
		return (flags & 0x80000) != 0;
	}
	
	/** @see com.welrovo.jdbc.mongodb.phoenix.api.data.ValueSource#getPxSqlType2() */
	@Override
	public DataType getPxSqlType2() {
		return this.pxSqlType;
	}
	
	/** @return the jdbc sql type */
	public int getSqlType() {
		return column.getSqlType();
	}
	
	/**
	 * @return the metadata path of the column
	 */
	public MetaPath getMetaPath() {
		return metaPath;
	}
	
	/**
	 * @return the column definition
	 */
	public BaseMetaField getColumnDef() {
		return column;
	}
	
	/**
	 * @return the owner table metadata
	 */
	public TableMeta getOwnerTable() {
		return table;
	}
	
	/**
	 * 
	 * @return the case sensitivity
	 */
	public boolean isCaseSensitive() {
		return getTypeTemplate2() instanceof CaseSensitiveType && (
				(CaseSensitiveType) getTypeTemplate2()).getCollation()
						.isCaseSensitive();
	}
	
	/** @return the precision */
	public int getPrecision() {
		return getTypeTemplate2().getJDBCPrecision();
	}
	
	public ComplexField getParentField() {
		return parentField;
	}
	
	/** @return the scale */
	public int getScale() {
		return getTypeTemplate2().getJDBCScale();
	}
	
	public int getJdbcPrecision() {
		return getTypeTemplate2().getJDBCPrecision();
	}
	
	/**
	 * @return the column index
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * @return the native type name
	 */
	public String getNativeTypeName() {
		return column.getNativeTypeName();
	}
	
	public short getShortTypeId() {
		return (short) getTypeTemplate2().getNativeTypeId();
	}
	
	public String getExternalNativeName2() {
		return typeFactoryOf(table).getType(getTypeTemplate2().getNativeTypeId())
				.getExternalNativeName();
	}
	
	public int getNativeTypeId() {
		return column.getNativeTypeId();
	}
	
	/**
	 * @return <code>true</code> if the column is nullable
	 */
	public boolean isNullable() {
		return column.isNullable();
	}
	
	/**
	 * @return <code>true</code> if the column is an external identity field
	 */
	public boolean isExternalId() {
		return column.isExternalId();
	}
	
	/**
	 * @return <code>true</code> if the column's value is generated
	 */
	public boolean isGenerated() {
		// The generated flag counts only for a single-column primary key or a system column.
		return column.isGenerated()
				&& (table.getPrimaryKeyColumns().length == 1 || isSystemColumn());
	}
	
	public boolean canHandleAggregate(int aggregateType) {
		return column.canHandleAggregate(aggregateType);
	}
	
	public boolean canFilterOperator(int filterOperator) {
		return column.canFilterOperator(filterOperator);
	}
	
	public boolean isSameColumn(ColumnMetadata mappedColumn) {
		// Needs both the name and the underlying definition to match, so two aliases of the same
		// definition differ.
		return (name.equals(mappedColumn.name)
				&& column.isSame(mappedColumn.column));
	}
	
	/**
	 * @return the default value expression
	 */
	public String getDefaultValue() {
		return column.getDefaultValue();
	}
	
	/**
	 * @return the primary key ordinal of the column, or a negative value if
	 *         the column is not part of the key
	 */
	@Override
	public int getPrimaryKeyOrdinal() {
		return primaryKeyOrdinal;
	}
	
	public void setPrimaryKeyOrdinal(int primarykeyOrdinal) {
		this.primaryKeyOrdinal = primarykeyOrdinal;
	}
	
	/**
	 * @return the column remark
	 */
	public String getRemark() {
		return column.getRemark();
	}
	
	/**
	 * Sets the column index.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * @return <code>true</code> if the column is computed
	 */
	public boolean isComputed() {
		return column.isComputed();
	}
	
	/** @return the flag indicating whether the column belongs to the table path */
	public boolean belongsToTablePath() {
		// False whenever the table has no override path.
		return table.overridePath != null
				&& metaPath.startsWith(table.overridePath);
	}
	
	/**
	 * @return <code>true</code> if the column has an expression
	 */
	public boolean hasExpression() {
		return (flags & 0x2000) == 0x2000;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(table.name).append('.').append(this.name);
		
		int pko = primaryKeyOrdinal;
		if (pko >= 0)
			sb.append(isDeferred() ? '&' : '*').append(pko);
		
		sb.append("(").append(column.getNativeTypeName()).append(')');
		
		if (metaPath != null)
			sb.append(" [").append(metaPath.toUnescapedString()).append(']');
		
		return sb.toString();
	}
	
	/**
	 * Sets the converter resolved for this column.
	 */
	
	public void setConverter(Converter<?> converter) {
		this.converter = converter;
	}
	
	/**
	 * Converts the data element to a value, according to the column metadata,
	 * session parameters and the column converter.
	 * 
	 * @param session
	 *            the session context
	 * @param element
	 *            the data element to convert
	 * @return the value
	 */
	@Override
	public Object readValue(AbstractPhoenixSession session, DataElement element) {
		return converter.convert(session, this, element, getPrecision(), getScale());
	}
	
	/**
	 * Converts the data element to a value, according to the column metadata,
	 * session parameters and the supplied column converter.
	 * 
	 * @param session
	 *            the session context
	 * @param converter
	 *            the converter to use for element to value conversion
	 * @param element
	 *            the value to convert
	 * @return the value
	 */
	
	public <T> T readValueWith(AbstractPhoenixSession session,
			Converter<T> converter, Object element) {
		// Wraps the raw object in an element typed with this column's SQL type so the supplied
		// converter sees the same input shape as readValue.
		return converter.convert(session, this,
				ElementFactory.instance.create(getName(), pxSqlType, element),
				getPrecision(), getScale());
	}
	
	/**
	 * 
	 * @return the type accessor template, suitable for type matching and basic
	 *         operations.
	 */
	public AggregateSpec getTypeTemplate2() {
		return typeTemplate;
	}
	
	/**
	 * 
	 * @return the type accessor of the column's native type.
	 */
	public TypeAccessor<?, ?, ?> getAccessor2() {
		return typeFactoryOf(table).getType(getShortTypeId()).getAccessor();
	}
	
	@Override
	public DataTable getTableSource() {
		return this.getTable();
	}
	
	@Override
	public ColumnSource getColumnSource() {
		return this.getColumnDef();
	}

	/*
	 * The same properties under the names the row readers use.
	 */

	public DataType getColumnType() {
		return getPxSqlType2();
	}

	public BaseMetaField getField() {
		return getColumnDef();
	}

	public boolean isExpression() {
		return hasExpression();
	}

	/** Position and hierarchy columns; see isSystemColumn. */
	public boolean isPositional() {
		return isSystemColumn();
	}

	/** A column read from the document root rather than from below the table's path. */
	public boolean isRootColumn() {
		return !belongsToTablePath();
	}
}
