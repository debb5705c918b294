/*
 * Models one column of a schema-tool table: its SQL type mapping, key and foreign-key flags,
 * parent and nested child columns, and per-type statistics slots. Each sampled value goes through
 * recordValue, which picks a slot by statIndexFor and lets the subclass update it. getMaxCount and
 * getMaxSize reduce the slots to the highest precision and scale and cache the result. readXml and
 * writeXml move the same attributes to and from a Column element, and copyFrom copies them between
 * columns. Subclasses supply the slot layout, native type codes, name resolution and the parent
 * link.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseXmlWriter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A Column represents a field or attribute of a table...
 */

public abstract class Column extends SchemaNode {

        static String footprint = "$Revision$";

        public Column(String nativeName, String mappedName,int statsSize, boolean isVisible) throws ConversionException {
		super(nativeName, isVisible);
		this.statsSize = statsSize;
		this.columnStats = new ColumnTypeInfo[statsSize];
		// Order matters: the stats array must exist before initColumnStats runs, and
		// mappedSqlTypeCode must be set from the default VARCHAR type before nativeTypeCodeFor
		// derives the native code from it.
		initColumnStats();
		mappedSqlType = defaultMappedSqlType;
		mappedSqlTypeCode = Collator.getSqlTypeCode(mappedSqlType);
		nativeTypeCode = nativeTypeCodeFor(mappedSqlTypeCode);
		this.simpleName = NameCache.intern(mappedName);
		// The parent field name starts out as this column's native name.
		parentFieldName = this.nativeName;
	}

	public String getDefaultNativeName() {
		return resolveNativeName((Table) null);
	}

	public String resolveNativeName(Table container) {
		// The name is computed once: computeNativeName must set resolvedName, and later calls
		// return that cached name whatever container they pass.
		if (null == resolvedName)
			computeNativeName(container);
		return resolvedName;
	}

	protected abstract void computeNativeName(Table container);

	public String getParentFieldNameOrDefault() {
		// For an array member that has a parent, each call overwrites the stored parent field name
		// with the column's own resolved native name.
		if (isArrayMember && getParentColumn() != null) {
			parentFieldName = getDefaultNativeName();
		}
		return parentFieldName;
	}

	public void setParentFieldName(String pfName) {
		parentFieldName = pfName;
	}

	protected Integer cachedPrecision = null;

	public Integer getCachedPrecision() {
		return cachedPrecision;
	}

	public void setCachedPrecision(int precision) {
		cachedPrecision = precision;
	}

	public int getOrdinalPosition() {
		return ordinalPosition;
	}

	public void setOrdinalPosition(int ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	protected int ordinalPosition = 0;

	protected int scale = 0;

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public boolean isNormalizedArray() {
		return isNormalizedArray;
	}

	public void setNormalizedArray(boolean isNormalized) {
		isNormalizedArray = isNormalized;
	}

	public void setArrayMember(boolean isArrayMember) {
		this.isArrayMember = isArrayMember;
	}

	public boolean isArrayMemberFlag() {
		return isArrayMember;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = new Integer(maxLength);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public long getMaxCount() {
		// Computed once as the largest precision among the non-null slots, or 0 if there are none,
		// then cached. Example: slots of precision 5, null and 12 give 12; stats recorded after
		// that first call are not reflected.
		if (null == cachedMaxCount) {
			long maxDigits = 0;
			for (ColumnTypeInfo info : columnStats) {
				if (null == info)
					continue;
				long digitCount = info.getPrecision();
				if (digitCount > maxDigits)
					maxDigits = digitCount;
			}
			cachedMaxCount = new Long(maxDigits);
		}
		return cachedMaxCount;
	}

	public long getMaxSize() {
		// Same pattern as getMaxCount, using the largest scale instead of precision.
		if (null == cachedMaxSize) {
			long maxScale = 0;
			for (ColumnTypeInfo info : columnStats) {
				if (null == info)
					continue;
				long scale = info.getScale();
				if (scale > maxScale)
					maxScale = scale;
			}
			cachedMaxSize = new Long(maxScale);
		}
		return cachedMaxSize;
	}

	public String getMappedNativeTypeName() {
		return mappedNativeTypeName;
	}

	public MetaPath getMetaPath() {
		return metaPath;
	}

	public Integer getMappedLength() {
		return mappedLength;
	}

	public void setMappedLength(int mappedLength) {
		this.mappedLength = NumberFactory
				.ofInt(mappedLength);
	}

	public int getStatsSize() {
		return statsSize;
	}

	public String getParentFieldRef() {
		return parentFieldRef;
	}

	public ColumnTypeInfo getColumnStat(int index) {
		return columnStats[index];
	}

	public ColumnTypeInfo getOrCreateColumnStat(int index) {
		// Returns the existing slot, or else whatever the subclass's createColumnStat returns for
		// that index.
		if (null != columnStats[index])
			return columnStats[index];
		return createColumnStat(index);
	}

	public void mergeStats(Column column) {
		// Only counts are merged: for each slot with a non-zero count in the other column, this
		// column's slot is created if needed and its count raised by that amount. Example: 3 here
		// and 4 there give 7. The slot's other statistics are left alone.
		for (int i = 0; i < statsSize; ++i) {
			ColumnTypeInfo mergeInfo = column.getColumnStat(i);
			if (null == mergeInfo)
				continue;
			int mergeCount = mergeInfo.getCount();
			if (0 == mergeCount)
				continue;
			ColumnTypeInfo simpleinfo = getOrCreateColumnStat(i);
			simpleinfo.setCount(simpleinfo.getCount() + mergeCount);
		}
	}

	public void setMappedSqlType(String mappedSqlType) throws ConversionException {
		this.mappedSqlType = mappedSqlType;
		// A null type name maps to VARCHAR's code instead of being looked up.
		mappedSqlTypeCode = (null == mappedSqlType)
				? Types.VARCHAR
				: Collator.getSqlTypeCode(this.mappedSqlType);
	}

	public String getMappedSqlType() {
		return mappedSqlType;
	}

	public int getMappedSqlTypeCode() {
		return mappedSqlTypeCode;
	}

	public void setNativeTypeCode(int typeCode) {
		nativeTypeCode = typeCode;
	}

	public int getNativeTypeCode() {
		return nativeTypeCode;
	}

	public boolean isPrimaryKeyCol() {
		return primaryKeyCol;
	}

	public void setPrimaryKeyCol(boolean isPrimaryKeyCol) {
		primaryKeyCol = isPrimaryKeyCol;
	}

	public boolean isRowIdColumn() {
		return rowIdColumn;
	}

	public void setRowIdColumn(boolean isRowIdColumn) {
		rowIdColumn = isRowIdColumn;
	}

	public boolean hasForeignKey() {
		// Both the table name and the column name must be non-null and non-empty.
		return null != foreignKeyTable && 0 != foreignKeyTable.length()
				&& null != foreignKeyColumn && 0 != foreignKeyColumn.length();
	}

	public String getForeignKeyTable() {
		return foreignKeyTable;
	}

	public String getForeignKeyColumn() {
		return foreignKeyColumn;
	}

	public void setForeignKey(String fkTable, String fkColumn) {
		foreignKeyTable = fkTable;
		foreignKeyColumn = fkColumn;
	}

	public void copyFrom(SchemaNode other, boolean stats) {
		Column column = (Column) other;
		mappedSqlType = column.mappedSqlType;
		mappedSqlTypeCode = column.mappedSqlTypeCode;
		if (stats) {
			// This shares the array rather than copying it: both columns then update the same
			// stats.
			shareColumnStats(column);
			ordinalPosition = column.ordinalPosition;
			cachedPrecision = column.cachedPrecision;
			nativeTypeCode = column.nativeTypeCode;
		}
		// The fields from here on are copied whether or not stats is set.
		maxLength = column.maxLength;
		mappedLength = column.mappedLength;
		mappedNativeTypeName = column.mappedNativeTypeName;
		simpleName = column.simpleName;
		rowIdColumn = column.rowIdColumn;
		primaryKeyCol = column.primaryKeyCol;
		foreignKeyTable = column.foreignKeyTable;
		foreignKeyColumn = column.foreignKeyColumn;
		this.isArrayMember = column.isArrayMember;
		this.isNormalizedArray = column.isNormalizedArray;
		this.metaPath = column.metaPath;

		// A null parent in the source column leaves this column's parent as it was.
		if (column.getParentColumn() != null) {
			this.setParentColumn(column.getParentColumn());
		}
		super.copyFrom(other);
	}

	public void shareColumnStats(Column other) {
		columnStats = other.columnStats;
	}

	protected abstract void initColumnStats();

	protected abstract ColumnTypeInfo createColumnStat(int index);

	protected abstract int statIndexFor(int mappedSqlTypeCode);

	protected abstract int nativeTypeCodeFor(int mappedSqlTypeCode);

	public abstract void bindRow(AbstractSqlExecutor sa);

	public void recordValue(int localtype, int size) {
		// The subclass maps the local type to a slot index. createColumnStat must store the new
		// slot into columnStats, because the next line reads the slot from the array and not from
		// the return value.
		int index = statIndexFor(localtype);
		if (null == columnStats[index])
			createColumnStat(index);
		ColumnTypeInfo stats = columnStats[index];
		// The count is raised before updateStat runs, so updateStat sees a count that already
		// includes this value.
		++stats.count;
		updateStat(localtype, stats, size);
	}

	protected abstract void updateStat(int localtype, ColumnTypeInfo stats,
									   int size);

	public abstract Column getParentColumn();

	public abstract void setParentColumn(Column col);

	public void readXml(XMLStreamReader xsr) throws XMLStreamException,
			ConversionException {
		isVisible = getAttributeValue(xsr, null, "visible", true);
		derived = getAttributeValue(xsr, null, "internal", false);
		mappedSqlType = NameCache.intern(xsr.getAttributeValue(null,
				"mappedSqlType"));
		// Same null-to-VARCHAR rule as setMappedSqlType.
		mappedSqlTypeCode = (null == mappedSqlType)
				? Types.VARCHAR
				: Collator.getSqlTypeCode(mappedSqlType);
		String lenString = xsr.getAttributeValue(null, "mappedLength");
		// A missing or non-numeric mappedLength throws NumberFormatException, which is caught and
		// ignored, so the field keeps its previous value.
		try {
			mappedLength = Integer.parseInt(lenString);
		} catch (NumberFormatException ne) {
		}
		mappedNativeTypeName = NameCache.intern(xsr.getAttributeValue(null,
				"mappedNativeTypeName"));
		this.parentFieldRef = NameCache.intern(xsr.getAttributeValue(null,
				"parentField"));
		rowIdColumn = getAttributeValue(xsr, null, "rowid", false);
		primaryKeyCol = getAttributeValue(xsr, null, primaryKeyColumnAttr,
				false);
		foreignKeyTable = NameCache.intern(xsr.getAttributeValue(null,
				"fkTable"));
		foreignKeyColumn = NameCache.intern(xsr.getAttributeValue(
				null, "fkColumn"));
		isNormalizedArray = getAttributeValue(xsr, null,
				isNormalizedArrayAttr, false);
		isArrayMember = getAttributeValue(xsr, null, isArrayMemberAttr,
				false);
		metaPath = MetaPath.parse(xsr.getAttributeValue(null,
				"metaPath"));

		// Subclass attributes are read while the reader still sits on the start element, before
		// the skip loop moves past it.
		readXmlExtras(xsr);

		// skip any nested elements up to the end of this Column element
		int event = xsr
				.next();
		// Skips nested elements by depth. For <Column><A><B/></A></Column>: the start of A begins
		// the inner loop at level 1, B's start takes it to 2 and B's end back to 1, and A's end
		// reaches 0. The Column end element then stops the outer loop; other events in between are
		// passed over.
		while (event != XMLStreamReader.END_ELEMENT) {
			if (event == XMLStreamReader.START_ELEMENT) {
				boolean done = false;
				int level = 1;
				while (!done) {
					event = xsr.next();
					if (event == XMLStreamReader.START_ELEMENT) {
						++level;
						continue;
					}
					if (event == XMLStreamReader.END_ELEMENT) {
						--level;
						if (0 == level)
							done = true;
					}
				}
			}
			event = xsr.next();
		}
	}

	public void writeXml(BaseXmlWriter xsw) throws XMLStreamException {
		// A container column gets a start element, which is closed at the end; every other column
		// gets an empty element that carries attributes only.
		if (isContainerElement()) {
			xsw.writeStartElement("Column");
		} else {
			xsw.writeEmptyElement("Column");
		}
		if (null != mappedName)
			xsw.writeAttribute("mappedName", mappedName);
		xsw.writeAttribute("nativeName", nativeName);
		if (null != simpleName)
			xsw.writeAttribute("simpleName", simpleName);
		xsw.writeBooleanAttributeLocal("visible", isVisible);
		if (derived)
			xsw.writeBooleanAttributeLocal("internal", derived);
		if (null != mappedNativeTypeName)
			xsw.writeAttribute("mappedNativeTypeName",
					mappedNativeTypeName);
		if (null != mappedSqlType)
			xsw.writeAttribute("mappedSqlType", mappedSqlType);
		if (null != mappedLength)
			xsw.writeIntAttributeLocal("mappedLength", mappedLength);
		if (rowIdColumn)
			xsw.writeBooleanAttributeLocal("rowid", rowIdColumn);
		if (primaryKeyCol)
			xsw.writeBooleanAttributeLocal(primaryKeyColumnAttr,
					primaryKeyCol);
		// The foreign key attributes are written only as a pair; unlike hasForeignKey, this check
		// lets empty strings through.
		if (null != foreignKeyTable && null != foreignKeyColumn) {
			xsw.writeAttribute("fkTable", foreignKeyTable);
			xsw.writeAttribute("fkColumn", foreignKeyColumn);
		}
		if (isNormalizedArray)
			xsw.writeBooleanAttributeLocal(isNormalizedArrayAttr,
					true);
		if (isArrayMember)
			xsw.writeBooleanAttributeLocal(isArrayMemberAttr, true);
		if (metaPath != null)
			xsw.writeAttribute("metaPath", metaPath.toUnescapedString());
		Column parent = this.getParentColumn();
		// A linked parent column's native name takes precedence over the parentField value read
		// from XML.
		if (parent != null) {
			xsw.writeAttribute(parentFieldAttr, parent.getNativeName());
		} else if (parentFieldRef != null) {
			xsw.writeAttribute(parentFieldAttr, parentFieldRef);
		}
		writeXmlExtras(xsw);
		if (isContainerElement())
			xsw.writeEndElement();
	}

	public void writeXmlExtras(BaseXmlWriter xsw) throws XMLStreamException {
	}

	public void readXmlExtras(XMLStreamReader xsr) throws XMLStreamException {
	}

	public void writeChildElements(BaseXmlWriter xsw)
			throws XMLStreamException {
	}

	public boolean isContainerElement() {
		return false;
	}

	public boolean hasChildColumns() {
		// True only when the list exists and holds at least one column.
		if (childColumns != null) {
			if (childColumns.isEmpty())
				return false;
			else
				return true;
		} else
			return false;
	}

	public ArrayList<Column> getChildColumns() {
		// Creates the list on first use, so even a plain read through this getter leaves a
		// non-null empty list behind.
		if (null == childColumns)
			childColumns = new ArrayList<Column>();
		return childColumns;
	}

	public void releaseRow(AbstractSqlExecutor sa) {
	}

	public void addChildColumn(Column column) {
		if (null == childColumns)
			childColumns = new ArrayList<Column>();

		childColumns.add(column);
	}

	public Column findChildByNativeName(String column) {
		return findChildRecursively(column, true);
	}

	/**
	 * A true flag compares native names, a false one mapped names. A child is searched deeper only
	 * when its own name is a prefix of the target: searching "addr.city" descends into "addr",
	 * while a nested name that does not start with its parent's name is not found.
	 */
	public Column findChildRecursively(String name, boolean nativeOrMapped) {
		if (childColumns == null)
			return null;
		for (Column other : childColumns) {
			if (nativeOrMapped) {
				if (other.getNativeName().equals(name))
					return other;
				if (other.hasChildColumns() && other.nameStartsWithNative(name)) {
					Column child = other.findChildRecursively(name, nativeOrMapped);
					if (null != child)
						return child;
				}
			} else {
				if (other.getMappedName().equals(name))
					return other;
				if (other.hasChildColumns() && other.nameStartsWithMapped(name)) {
					Column child = other.findChildRecursively(name, nativeOrMapped);
					if (null != child)
						return child;
				}
			}
		}
		return null;
	}

	boolean nameStartsWithNative(String name) {
		return name.startsWith(getNativeName());
	}

	boolean nameStartsWithMapped(String name) {
		return name.startsWith(getMappedName());
	}

	public void resetChildColumns() {
		// Hides every descendant recursively; this column's own visibility is left as it is.
		if (null == childColumns)
			return;
		for (Column child : childColumns) {
			child.setVisible(false);
			child.resetChildColumns();
		}
	}

	public abstract ArrayList<Table> buildColumns(
			AbstractSqlExecutor mongoAccess, Schema schema, Table table,
			List<Column> pathChildColumns,
			int level, HashSet<String> alreadyUsed) throws ConversionException;

	public abstract void attachColumn(Column column)
			throws ConversionException;

	public void linkColumn(Column childArrayColumn) {
	}

	public void expandTables(AbstractSqlExecutor mongoAccess,
							 Schema schema, Table table, int limit, ArrayList<Table> tables,
							 HashSet<String> ca) {
	}

	protected String mappedSqlType;
	protected int mappedSqlTypeCode;
	protected int maxLength;
	protected Integer mappedLength;
	protected String mappedNativeTypeName;
	private String simpleName;
	protected ColumnTypeInfo[] columnStats;
	private Long cachedMaxCount;
	protected Long cachedMaxSize;
	protected int statsSize;
	protected String foreignKeyTable;
	protected String foreignKeyColumn;
	public static final String primaryKeyColumnAttr = "primaryKeyCol";
	protected boolean primaryKeyCol;
	protected boolean rowIdColumn;
	public static final String isNormalizedArrayAttr = "isNormalizedArray";
	protected boolean isNormalizedArray;
	public static final String isArrayMemberAttr = "isArrayMember";
	protected boolean isArrayMember;
	protected int nativeTypeCode;
	private String parentFieldRef;
	protected MetaPath metaPath;
	protected String resolvedName;
	private String parentFieldName;
	protected ArrayList<Column> childColumns;
	protected static final String defaultMappedSqlType = "VARCHAR";

	private static final String parentFieldAttr = "parentField";

	/*
	 * The column tree: nested columns of a document field.
	 */

	/** Nested columns, in the order they were added. */
	protected final List<Column> children = new ArrayList<Column>();

	/** Native name of the column whose data this column refers to, or null. */
	public String dataRef;

	/** Whether values were seen for this column itself. */
	public boolean hasData;

	public List<Column> getChildren() {
		return getChildColumns();
	}

	public boolean hasChildren() {
		return hasChildColumns();
	}

	public void addChild(Column child) {
		addChildColumn(child);
	}

	public Column getParent() {
		return getParentColumn();
	}

	public void setParent(Column parent) {
		setParentColumn(parent);
	}

	/** Depth-first search of the nested columns for a native or mapped name. */
	public Column findChild(String name, boolean isNative) {
		// Unlike findChildRecursively, this descends into every child with no prefix check, and
		// getChildColumns gives each visited column without children an empty list.
		for (Column child : getChildColumns()) {
			if (name.equals(isNative ? child.getNativeName() : child.getMappedName()))
				return child;
			Column nested = child.findChild(name, isNative);
			if (nested != null)
				return nested;
		}
		return null;
	}

	public boolean childNativeNameMatches(String name) {
		return findChild(name, true) != null;
	}

	public boolean childMappedNameMatches(String name) {
		return findChild(name, false) != null;
	}

	/** Copies the native description (and the statistics when asked) from the other column. */
	public void copyNativeFrom(Column other, boolean stats) {
		copyFrom(other, stats);
	}

	/** The column's name as resolved in the given table. */
	public String getNameIn(Table table) {
		return resolveNativeName(table);
	}

	/** Number of type statistics slots. */
	public int getTypeInfoCount() {
		return getStatsSize();
	}
}
