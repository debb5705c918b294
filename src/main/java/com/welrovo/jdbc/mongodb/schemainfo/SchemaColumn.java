package com.welrovo.jdbc.mongodb.schemainfo;

import com.welrovo.jdbc.mongodb.adapter.MongoDBNativeType;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.adapter.MongoDBTypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.IdentifierMapper;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseXmlWriter;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.ColumnTypeInfo;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.SchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonTypes;
import com.welrovo.jdbc.mongodb.wireprotocol.WireKey;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Represents a single document element
 */
public class SchemaColumn extends Column {

	/**
	 * Version control revision keyword.
	 */
	static String footprint = "$Revision$";

	// ================================================================================
	// All aspects of a column which bear on its maintenance.
	// ================================================================================

	private LinkedHashMap<WireKey, SchemaColumn> children;
	private SchemaColumn parent;
    private boolean generated;
    private String normalBase;

	// Attributes resulting from basic column definitions or inferences.

	/** Kinds of value seen for this field in the sampled documents: array, document, other. */
	public boolean isArray = false;
	public boolean isObject = false;
	public boolean isScalar = false;
	/** Whether the field was seen inside an array, or directly inside a document. */
	public boolean parentIsArray = false;
	public boolean parentIsObject = false;
	/** Set when the field's values are kept whole (for example as JSON) rather than expanded. */
	public boolean isComplex = false;
	/** Set when the field holds documents or arrays whose fields were not sampled. */
	public boolean hasUnknownSubStructure = false;
	public boolean nullable = false;
    public boolean unique = false;
    public boolean primaryKey = false;
    public boolean indexed = false;
    public boolean readOnly = false;

    private static final String timestampTypeName = "TIMESTAMP";



	/**
	 * construct a column from the native and simple names
	 *
	 * @param nativeName passed to the {@link Column} constructor
	 * @param name       simple name, passed to the {@link Column} constructor
	 * @param upperCase  if true, mapped names are upper cased
	 * @throws ConversionException
	 */

	public SchemaColumn(String nativeName, String name, boolean upperCase)
					throws ConversionException {
		super(nativeName, name, 22, upperCase);

	}

	/**
	 * adjust column parameter values
	 *
	 * @param sibColumn		don't forget to update this if ever the class changes
	 * @param upperCase		if true, update mapped name to upper case
	 */

	@Override
	public void copyFrom(SchemaNode sibColumn, boolean upperCase) {
		super.copyFrom(sibColumn, upperCase);
		// Only the generated flag is copied here, and normalBase is not. The argument must be a
		// SchemaColumn, or the cast throws.
		generated = ((SchemaColumn) sibColumn).generated;
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected int statIndexFor(int nativeTypeCode) {
		// Masking with 0x00ff turns a sign-extended byte code into the range 0..255 before it
		// indexes TYPE_INDEXES. For example, a code of -1 becomes 255.
		return BsonTypes.TYPE_INDEXES[nativeTypeCode & 0x00ff];
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected void initColumnStats() {
		// Slots are cleared to null. createColumnStat builds each one again on first use.
		for (int i = 0; i < statsSize; i++) {
			columnStats[i] = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected ColumnTypeInfo createColumnStat(int i) {
		// The stat's native type name comes from the type code at the same slot index.
		columnStats[i] = new ColumnTypeInfo();
		columnStats[i].setNativeTypeName(BsonTypes.typeName(BsonTypes.TYPE_CODES[i]));
		return columnStats[i];
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected void updateStat(int nativeJdbcTypeCode, ColumnTypeInfo tinfo, int width) {
		int precision = 0;
		int scale = 0;
		switch (nativeJdbcTypeCode) {
		case -1:
			precision = 11;
			scale = 0;
			break;
		case 1:
			precision = 53;
			scale = 8;
			break;
		case 2:
			width--;
			precision = width - 4;
			scale = width;
			break;
		case 3:
			// Worked example: a width of 8 gives precision 16 and scale 8.
			precision = width << 1;
			scale = width;
			break;
		case 4:
			precision = width << 1;
			scale = width;
			break;
		case 5:
		case 17:
			precision = width << 1;
			scale = width;
			break;
		case 6:
			scale = 0;
			precision = 0;
			break;
		case 7:
			precision = 24;
			scale = 12;
			break;
		case 8:
			precision = 5;
			scale = 1;
			break;
		case 9:
			precision = 23;
			scale = 8;
			break;
		case 10:
			scale = 0;
			precision = 0;
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			scale = width;
			precision = width;
			break;
		case 16:
			precision = 10;
			scale = 4;
			break;
		case 18:
			precision = 19;
			scale = 8;
			break;
		case 127:
			precision = 11;
			scale = 0;
			break;
		default:
			break;
		}

		// Adjust for repeated use in the type slot.

		if (tinfo.precision < precision)
			tinfo.precision = precision;
		if (tinfo.scale < scale)
			tinfo.scale = scale;
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected int nativeTypeCodeFor(int nativeJdbcTypeCode) {
		// Any JDBC code not listed below falls back to native code 2.
		int nativeTypeCode = 2;
		switch (nativeJdbcTypeCode) {
		case Types.LONGVARBINARY:
			nativeTypeCode = 5;
			break;
		case Types.LONGVARCHAR:
			nativeTypeCode = 2;
			break;
		case Types.CHAR:
			nativeTypeCode = 2;
			break;
		case Types.INTEGER:
			nativeTypeCode = 16;
			break;
		case Types.DOUBLE:
			nativeTypeCode = 1;
			break;
		case Types.VARCHAR:
			nativeTypeCode = 2;
			break;
		case Types.BOOLEAN:
			nativeTypeCode = 8;
			break;
		case 25:
			nativeTypeCode = 18;
			break;
		case 50:
			nativeTypeCode = 4;
			break;
		case 61:
			nativeTypeCode = 5;
			break;
		case Types.DATE:
			nativeTypeCode = 9;
			break;
		case Types.TIMESTAMP:
			nativeTypeCode = 9;
			break;
		default:
			break;
		}
		return nativeTypeCode;
	}

	// ================================================================================

	/**
	 * common scaffolding for fixup of a string which will be stored as a varchar
	 *
	 * @param mdb		current session
	 */

	private void applyVarcharType(MongoDBSession mdb) {
		// Worked example: with maxCount 10, the multiplier on and a default size of 4, length is
		// 40. Above the threshold the column becomes LONGVARCHAR with a fixed length of 16777204.
		// Otherwise it becomes VARCHAR, clamped to the session's minimum and maximum sizes.
		int length = (int) getMaxCount();
		if (mdb.getDefaultVarcharSizeMultiplier()) {
			length *= mdb.getDefaultVarcharSize();
		}
		// With the multiplier off, the threshold is tested against the raw maxCount, while the
		// VARCHAR length below is the default size alone.
		if (length > mdb.getVarcharThreshold())  {
			// make it a long varchar when the length exceeds the threshold
			mappedSqlTypeCode = Types.LONGVARCHAR;
			mappedSqlType = MongoDBTypeFactory.LONGVARCHAR_TYPE.getExternalNativeName();
			maxLength = mappedLength = 16777204;
		} else {
			// restrict length based on rules
			mappedSqlTypeCode = Types.VARCHAR;
			mappedSqlType = MongoDBTypeFactory.STRING_TYPE.getExternalNativeName();
			if (mdb.getDefaultVarcharSizeMultiplier()) {
				maxLength = mappedLength = (int)
								(getMaxCount() * mdb.getDefaultVarcharSize());
			} else {
				maxLength = mappedLength = (int) mdb.getDefaultVarcharSize();
			}
			if (mappedLength > mdb.getMaxVarcharSize()) {
				maxLength = mappedLength = mdb.getMaxVarcharSize();
			}
			// Zero and negative lengths are also pushed up to the minimum, so a VARCHAR never ends
			// with a non-positive length.
			if (mappedLength < mdb.getMinVarcharSize() ||
					mappedLength <= 0) {
				maxLength = mappedLength = mdb.getMinVarcharSize();
			}
		}

	}

	/**
	 * figure out the appropriate native type, iterating over the stats
	 * for those that are used in some way
	 *
	 * @param statIndexes	indexes into the column stat array
	 * @return false if it cannot be done in a simple 1:1
	 */

	private boolean resolveNativeType(ArrayList<Integer> statIndexes) {
		boolean retval = true;
		DataType type = null;
		int ix = 0;
		int count = statIndexes.size();
		while (retval && ix < count) {
			int statIndex = statIndexes.get(ix).intValue();
			MongoDBNativeType nctype = null;
			nctype = MongoDBNativeType.fromValue(columnStats[statIndex].getNativeTypeName());
			if (ix == 0) {
				type = nctype.getPxSqlType();
			} else {
				// Each later type is folded into the running common type, so the result depends on
				// every counted statistic.
				type = DataType.commonType(type, nctype.getPxSqlType());
			}
			++ix;
		}
		// When no statistic has a count the loop never runs, and the type falls back to VarChar.
		if (type == null) {
			type = DataType.VarChar;
		}

		if (retval) {
			mappedSqlTypeCode = type.getSqlType();
			MongoDBNativeType nctype =
							MongoDBTypeFactory.INSTANCE.getBySqlType(mappedSqlTypeCode).get(0);
			mappedSqlType = nctype.getExternalNativeName();
			nativeTypeCode = BsonTypes.typeCodeOf(mappedSqlType);
			maxLength = nctype.getLengthOrPrecision();
			mappedLength = new Integer(maxLength);
		}
		return retval;
	}

	/** Sets the native type name the column is mapped with (written as mappedNativeTypeName). */
	public void setTypeName(String typeName) {
		mappedNativeTypeName = typeName;
	}

	/**
	 * assign a value for sql type
	 *
	 * @param sqlTypeCode		from java.sql.types codes
	 */

	public void setSqlType(int sqlTypeCode) {
		mappedSqlTypeCode = sqlTypeCode;
	}

	/**
	 * Binds the column to the session it was sampled in: its type is resolved there.
	 */
	@Override
	public void bindRow(AbstractSqlExecutor sa) {
		resolveType(sa);
	}

	/**
	 * After binding, the children are resolved in the same session.
	 */
	@Override
	public void releaseRow(AbstractSqlExecutor sa) {
		resolveChildren(sa);
	}

	/**
	 * figure out the appropriate native type, iterating over the stats
	 * for those that are used in some way
	 *
	 * @param mdb		current session
	 */

	public void resolveType(AbstractSqlExecutor mdb) {
		MongoDBSession mongoSession =
						(MongoDBSession) mdb;
		ArrayList<Integer> statIndexes = new ArrayList<Integer>();

		// There's a formal statistic for each of the bson types.

		ColumnTypeInfo statistic = null;
		// Only statistics that exist and have a nonzero count are counted. The null type, code
		// 10, is excluded, so it never decides the mapping alone.
		for (int ix = 0; ix < columnStats.length; ++ix) {
			statistic = columnStats[ix];
			if (null != statistic
							&& 0 < statistic.getCount()
							&& !BsonTypes.typeName(BsonTypes.TYPE_NULL).equals
							(statistic.getNativeTypeName())) {
				statIndexes.add(Integer.valueOf(ix));
			}
		}
		// Exactly one type in use maps directly. Both zero types and several types fall through to
		// the common-type resolution.
		switch (statIndexes.size()) {

			// If there is exactly one type in use for this field, make it that type
		case 1:

			int statIndex = statIndexes.get(0).intValue();
			String nativeTypeName = columnStats[statIndex].getNativeTypeName();
			nativeTypeCode = BsonTypes.typeCodeOf(nativeTypeName);
			MongoDBNativeType nativeType =
							MongoDBNativeType.fromValue(nativeTypeName);
			mappedSqlTypeCode = nativeType.getSqlType();

			// Native type ids 11 and 2 are tested before native codes 255 and 127, so a type
			// matching both takes the id branch.
			if (11 == nativeType.getNativeTypeId()) {
				mappedSqlType = "TIMESTAMP";
				maxLength = nativeType.getLengthOrPrecision();
				mappedLength = new Integer(maxLength);
			} else if (2 ==
							nativeType.getNativeTypeId() ) {
				mappedSqlType = MongoDBTypeFactory.OBJECTID_TYPE.getExternalNativeName();
				maxLength = nativeType.getLengthOrPrecision();
				mappedLength = new Integer(maxLength);
			} else if (255 == nativeTypeCode) {
                // This branch sets only the lengths, and "{$minKey:1}" gives 11. mappedSqlType
                // keeps whatever value it already held.
                maxLength = "{$minKey:1}".length();
                mappedLength = new Integer(maxLength);
            } else if (127 == nativeTypeCode) {
                // "{$maxKey:1}" also gives a length of 11.
                maxLength = "{$maxKey:1}".length();
                mappedLength = new Integer(maxLength);
            } else if (Types.VARCHAR == mappedSqlTypeCode) {
				applyVarcharType(mongoSession);
			} else {
				mappedSqlType =
								MongoDBTypeFactory.INSTANCE.getBySqlType(mappedSqlTypeCode).get(0).getExternalNativeName();
				maxLength = nativeType.getLengthOrPrecision();
				mappedLength = new Integer(maxLength);
			}
			break;

			// Otherwise, try to resolve to a common type
		default:

			if (!resolveNativeType(statIndexes)) {
				mappedSqlType = "VARCHAR";
				mappedSqlTypeCode = Types.VARCHAR;
				nativeTypeCode = nativeTypeCodeFor(mappedSqlTypeCode);
				maxLength = mongoSession.getVarcharThreshold();
				mappedLength = new Integer(maxLength);
				applyVarcharType(mongoSession);
			}
			break;
		}
	}

	/**
	 * apply the mapped (SQL) name
	 *
	 * @param name		the base mapped name
	 * @param mdb		current session
	 */

	@Override
	public void applyMappedName(String name, AbstractSqlExecutor mdb) {
		setMappedName(formatIdentifier(name, mdb));
	}

	/**
	 * format, applying session transforms
	 *
	 * @param name		base name, known unique
	 * @param mdb		for lead, upper case transforms, etc...
	 *
	 * @return string name, repackaged if need be
	 */

	private static String formatIdentifier(String name, AbstractSqlExecutor mdb) {
		name = IdentifierMapper.fixLeadingUnderscore(name,
						((MongoDBSession) mdb).getLeadingUnderscoreReplacement());
		if (((MongoDBSession) mdb).getUpperCaseIdentifiers()) {
			name = name.toUpperCase();
		}
		return name;
	}

	/**
	 * Resolve the type of each child column, recurse into it and add it
	 * as a child column.
	 *
	 * @param mdb		current session
	 */

	public void resolveChildren(AbstractSqlExecutor mdb) {
		if (null == children) {
			return;
		}
		// Iterating over a copy keeps the loop valid if resolving or adding a child changes the
		// children map.
		ArrayList<SchemaColumn> temp =
						new ArrayList<SchemaColumn>(children.values());
		for (SchemaColumn child : temp) {
			// Each child's type is resolved before its descendants, and the child is added only
			// once its whole subtree has been resolved.
			child.resolveType(mdb);
			child.resolveChildren(mdb);
			addChildColumn(child);
		}
	}

	/**
	 * Wraps base method; First step of bi-directional linkage
	 *
	 * @param parent	Parent Column of this one
	 */

	@Override
	public void setParentColumn(Column parent) {
		// The argument must be a SchemaColumn, or the cast throws.
		this.parent = (SchemaColumn) parent;
	}

	/**
	 * Access parent column, if applicable
	 *
	 * @return parent column, if it exists
	 */

	public SchemaColumn getParent() {
		return parent;
	}

	/**
	 * formula for normalizing subobjects to the base
	 *
	 * @param normalBase	How to normalize, if the column is an object
	 */

	public void setNormalBase(String normalBase) {
		this.normalBase = normalBase;
	}

	public String getNormalBase() {
		return normalBase;
	}

	/**
	 * Get a map of all the schemacolumn children
	 *
	 * @return map of child schemacolumns
	 */

	public LinkedHashMap<WireKey, SchemaColumn> getChildMap() {
		// The map is created lazily. After this call resolveChildren no longer returns early; it
		// iterates an empty map instead.
		if (null == children) {
			children = new LinkedHashMap<WireKey, SchemaColumn>();
		}
		return children;
	}

	/**
	 * Get a List of all the schemacolumn children
	 *
	 * @return List of child schemacolumns
	 */

	public List<SchemaColumn> getChildList() {
		// This returns a new list, so changes to it do not affect the children map.
		return new ArrayList<SchemaColumn>(getChildMap().values());
	}

	/**
	 * @return true if the column is an array
	 */

	public boolean hasKey() {
		return isArrayMember;
	}

	/**
	 * Check whether ALL entries for this array are just key names with no values
	 *
	 * @return true if all entries have no values
	 */

	private boolean isKeyOnly() {
		// This is true only for an array member whose every stat other than the one for code 4 is
		// missing or zero. An array member with no counts at all therefore counts as key-only.
		if (!hasKey()) {
			return false;
		}
		int statIndex = 0;
		boolean notAllKeys = false;
		while (!notAllKeys && statIndex < statsSize) {
			if (statIndex != statIndexFor(4)
							&& null != columnStats[statIndex]
							&& 0 < columnStats[statIndex].getCount()) {
				notAllKeys = true;
			}
			++statIndex;
		}
		return !notAllKeys;
	}

	/**
	 * Check whether some entries for this array hold values besides keys. This
	 * is similar to {@link SchemaColumn#isKeyOnly()}
	 *
	 * @return true if some entry holds a value other than a key
	 */

	private boolean hasNonKeyColumns() {
		int statIndex = 0;
		// Slots for codes 4 and 3 are ignored. Unlike isKeyOnly, this does not require the column
		// to be an array.
		while (statIndex < statsSize) {
			if (statIndex != statIndexFor(4) &&
							statIndex != statIndexFor(3)) {
				if (null != columnStats[statIndex] && 0 < columnStats[statIndex].getCount()) {
					return true;
				}
			}
			++statIndex;
		}
		return false;
	}

	/**
	 * maintain some key information
	 * <p>Maintain:
	 * <ul>
	 * <li>arrayness</li>
	 * </ul></p>
	 *
	 * @param fieldIndex    index into the array of colstats
	 * @param position      field position where this node occurs
	 */

	@Override
	public void recordValue(int fieldIndex, int position) {

		// The array flag is set before the base statistic update and is never cleared here.
		if (4 == fieldIndex) {
			isArrayMember = true;
		}
		super.recordValue(fieldIndex, position);
	}

    @Override
    public boolean isRowIdColumn() {
        return rowIdColumn;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean gen) {
        this.generated = gen;
    }

    public boolean isGeneratedRowId() {
        return generated && rowIdColumn;
    }

    private Column createGeneratedIdColumn(MongoDBSession mdb,
                                           Table normalTable)
                    throws ConversionException
    {
        // Worked example: a simple name "tags" gives "TAGS_GENERATED_ID".
        String generatedName =  getSimpleName().toUpperCase() + "_GENERATED_ID";
        SchemaColumn genColumn = (SchemaColumn)
                        mdb.createSchemaToolColumn(generatedName, generatedName);
        genColumn.setGenerated(true);
        genColumn.applyMappedName(generatedName, mdb);
        genColumn.setVisible(true);
        genColumn.setUseNativeName(false);
        genColumn.setRowIdColumn(true);
        genColumn.setPrimaryKeyCol(true);
        // The mapped name and flags are set before resolveType, and the column is added to the
        // table only once fully configured.
        genColumn.resolveType(mdb);
        normalTable.addColumn(genColumn);
        return genColumn;
    }

	/**
     * Subdocuments with one key member get flattened. Those with multiple keys
     * cause a new child table to be generated.
     * <p>NOTE: the {@link Table#isNativeType()} flag informs us which ID name should be
     * chained down to the child from: the classic "_id" for native dbs or the SQL RowId
     * from normal dbs.</p>
     *
     * @param mdb               current session
     * @param schema            schema owning the tables
     * @param nativeTable       table holding this column
     * @param childCols         child columns of this column
     * @param level             maximum depth, -1 for unlimited
     * @param usedColumns       keeps track of chosen names
     * @return the list which will need to be added to the calling table, whether
     * it's repeated or not.
     * @throws ConversionException
     */

	@Override
	public ArrayList<Table> buildColumns(AbstractSqlExecutor mdb,
                                               Schema schema,
                                               Table nativeTable,
                                               List<Column> childCols,
                                               int level,
                                               HashSet<String> usedColumns)
            throws ConversionException {
        ArrayList<Table> tables = new ArrayList<Table>();
        // Recursion starts at level 0 with an empty ancestor stack. The level parameter is passed
        // as maxDepth, where -1 means unlimited.
        addColumnMappings(tables, level, 0, (MongoDBSession) mdb,
                schema, nativeTable, childCols, new Stack<Column>(), usedColumns);
        return tables;
	}

	/**
     * generate all the modified or expanded column names for a column, from
     * this level through the children, repeatedly invoking for each level
     * <p>NOTE: this processes <b>only</b> this level and all those below. To handle
     * multiple columns in the same table, a recursion or loop must drive this,
     * probably from buildColumns()</p>
     *
     * @param intoTables
     * @param maxDepth
     * @param level
     * @param mdb
     * @param schema
     * @param nativeTable
     * @param childCols
     * @param processed
     * @param usedColumns
     * @throws ConversionException
     */

    private void addColumnMappings(ArrayList<Table> intoTables,
                                   int maxDepth, int level,
                                   MongoDBSession mdb,
                                   Schema schema,
                                   Table nativeTable,
                                   List<Column> childCols,
                                   Stack<Column> processed,
                                   HashSet<String> usedColumns
    )
            throws ConversionException {
		// Level is raised before any work, so the first call from buildColumns runs at level
		// 1. This is compared against maxDepth further down.
		++level;
        // Worked example: a table mapped as "ORDERS" and a field "items" give "ORDERS_items", or
        // "ORDERS_ITEMS" when upperCase is set.
        String normalName = nativeTable.getMappedName() + "_" + formatIdentifier(getSimpleName(), mdb);
        if (upperCase) {
            normalName = normalName.toUpperCase();
        }

        // Make a link column for the parent table from its row id column.

        SchemaColumn parentLink = null;
        // Only the first row-id column of the parent table becomes the link. Without one, no child
        // table is produced at all.
        for (Column candidate : nativeTable.getColumns()) {
            if (candidate.isRowIdColumn()) {
                parentLink = (SchemaColumn)
                        mdb.createSchemaToolColumn(
                                candidate.getNativeName(), candidate.getSimpleName());
                parentLink.copyFrom(candidate, true);

                // Formulate the link to the parent table

                if (nativeTable.isNativeType()) {
                    parentLink.setForeignKey(
                            schema.getNativeName() + "." + nativeTable.getNativeName(),
                            candidate.getNativeName());
                } else if (parentLink.isGenerated()) {
                    parentLink.setForeignKey(
                            schema.getNativeName() + "." + nativeTable.getMappedName(),
                            candidate.getMappedName());
                } else {
                    parentLink.setForeignKey(
                            schema.getNativeName() + "." + nativeTable.getMappedName(),
                            candidate.getNativeName());
                }
                break;
            }
        }
        if (null == parentLink) {
            return;
        }

        // The normalized name of the identifier column in the child table will
        // have its name preceded by the mapped name of the parent table.

        String idName = formatIdentifier("_ID", mdb);
        // If the formatted "_ID" still starts with an underscore it is appended directly, for
        // example "ORDERS" + "_ID". Otherwise an underscore is inserted so the two parts stay
        // separated.
        if (idName.charAt(0) == '_') {
            parentLink.setMappedName(nativeTable.getMappedName() + idName);
        } else {
            parentLink.setMappedName(nativeTable.getMappedName() + "_" + idName);
        }

        if (parentLink.isGenerated()) {
            parentLink.setNativeName(parentLink.getMappedName(), false);
        }
        parentLink.setUseNativeName(false);
        parentLink.setVisible(true);

        // Look for a pre-existing table with the required normalized name.

        boolean needsTable = true;
        Table childTable = null;
        for (Table tableCandidate: intoTables) {
            if (tableCandidate.getMappedName().equals(normalName)) {
                childTable = tableCandidate;
                break;
            }
        }
        // A table with the same mapped name is reused only when one of its columns already carries
        // the same foreign key table and column. If it does not, a second table with the same
        // mapped name is created.
        if (null != childTable) {

            // Reuse the table only if it already links to the same parent.

            List<Column> childCandidates = childTable.getColumns();
            String parentTableNativeName = parentLink.getForeignKeyTable();
            String parentTableNativeColumn = parentLink.getForeignKeyColumn();
            if (null != parentTableNativeName &&
                    null != parentTableNativeColumn) {
                for (Column candidate : childCandidates) {
                    if (needsTable &&
                            parentTableNativeName.equals(candidate.getForeignKeyTable()) &&
                            parentTableNativeColumn.equals(candidate.getForeignKeyColumn())) {
                        needsTable = false;
                    }
                }
            }
        }
        SchemaColumn childColumn = null;
        if (needsTable) {
            childTable = new NormalizedSchemaNode(
                    nativeTable.getNativeName(), schema, null, upperCase);
            childTable.setMappedName(formatIdentifier(normalName, mdb));
            childTable.setUseNativeName(false);
            childTable.setNativeType(false);
            childTable.addColumn(parentLink);

            // The column defining entry into the table...

            childColumn = (SchemaColumn) mdb.createSchemaToolColumn(getNativeName(), getSimpleName());
            childColumn.copyFrom(this, false);
            childColumn.applyMappedName(getSimpleName(), mdb);
            childColumn.setVisible(true);
            childColumn.setUseNativeName(false);

            // Ensure the table contains all references required for nesting through
            // the depth

            if (!processed.isEmpty()) {
                for (Column nestMember : processed) {
                    Column linkFrom = mdb.createSchemaToolColumn(
                            nestMember.getNativeName(), nestMember.getSimpleName());
                    linkFrom.copyFrom(nestMember, false);
                    linkFrom.applyMappedName(childTable.uniqueColumnName(
                            formatIdentifier(nestMember.getSimpleName() + "_NEST", mdb)),
                            mdb);
                    linkFrom.setVisible(false);
                    linkFrom.setDerived(true);
                    linkFrom.setUseNativeName(false);
                    if (4 == nestMember.getNativeTypeCode()) {
                        linkFrom.setNormalizedArray(true);
                    }
                    childTable.addColumn(linkFrom);
                    if (null != usedColumns) {
                        usedColumns.add(linkFrom.getDefaultNativeName());
                    }
                }
            }
        } else {

            // Reuse the existing column for this field in the table.

            String simpleName = upperCase ? getSimpleName().toUpperCase() : getSimpleName();
            // When reusing a table, the column is matched by mapped name against the simple name.
            // If nothing matches, childColumn stays null.
            for (Column tableColumn : childTable.getColumns()) {
                if (simpleName.equals(tableColumn.getMappedName())) {
                    childColumn = (SchemaColumn) tableColumn;
                    break;
                }
            }
        }

        // A key-only column is a glorified foreign key, simply a list of fields
        // that point at other tables.

        if (isKeyOnly()) {

            // A key-only array gets normal base "<path>.#" and norm type 2. The generated id
            // column then takes over the row-id and primary-key roles from the parent link.
            if (needsTable) {
                ((NormalizedSchemaNode) childTable).setNormalBase(
                        getDefaultNativeName() + ".#");
                ((NormalizedSchemaNode) childTable).setNormType(2);

                // Generated mainid. Save the native path to the parent.

                ((SchemaColumn) createGeneratedIdColumn(mdb, childTable)).
                        setNormalBase(getNativeName());

                // Lower the modifiers on the parent link definition. It is no longer
                // the exclusive primary key.

                parentLink.setPrimaryKeyCol(false);
                parentLink.setRowIdColumn(false);

                childColumn.attachColumn(this);
                childColumn.resolveType(mdb);
                childColumn.setNormalizedArray(true);

                // Hide the column only if all the entries have children of their own

                boolean allHaveChildren = true;
                // If there are no child columns, allHaveChildren stays true and the column is
                // hidden.
                List<Column> checks = getChildColumns();
                for (Column check : checks) {
                    if (!check.hasChildColumns()) {
                        allHaveChildren = false;
                        break;
                    }
                }
                if (allHaveChildren) {
                    childColumn.setVisible(false);
                    childColumn.setDerived(true);
                }
                childTable.addColumn(childColumn);
                if (null != usedColumns) {
                    usedColumns.add(childColumn.getDefaultNativeName());
                }
            }

            // Join the children of each column at this level which has children.

            for (Column column : childCols) {
                if (column.hasChildColumns()) {
                    addJoinedColumns(intoTables, maxDepth, level, mdb, schema, childTable,
                            (SchemaColumn) column, column.getChildColumns(), null, this,
                            processed, usedColumns);
                }
            }
            // After the joins, any "_id" column in a new table loses its row-id and primary-key
            // flags, leaving the generated id as the only key.
            if (needsTable) {
                List<Column> colsInAll = childTable.getColumns();
                for (Column checkDerived : colsInAll) {
                    if (checkDerived.getNativeName().equals("_id")) {
                        checkDerived.setRowIdColumn(false);
                        checkDerived.setPrimaryKeyCol(false);
                    }
                }
            }
            setNormalizedArray(true);

        } else {

            // Normal cases, the members aren't all keys.

            ((NormalizedSchemaNode) childTable).setNormalBase(getDefaultNativeName());
            ((NormalizedSchemaNode) childTable).setNormType(1);

            // Use the first array ascendant (or its array parent) as the
            // normal base of the parent link.

            if (null != childColumn) {
                Column current = childColumn;
                // This walks upward to the first ancestor with native code 4, and uses its parent
                // instead when that parent is also code 4. If no such ancestor exists, the link
                // gets no normal base here.
                do {
                    if (4 == current.getNativeTypeCode()) {
                        if (current.getParentColumn() != null &&
                                4 == current.getParentColumn().getNativeTypeCode()) {
                            parentLink.setNormalBase(current.getParentColumn().getNativeName());
                        } else {
                            parentLink.setNormalBase(current.getNativeName());
                        }
                        break;
                    }
                    current = current.getParentColumn();
                } while (null != current);
            } else {
                parentLink.setNormalBase(this.getNativeName());
            }

            if (!hasNonKeyColumns()) {
                childColumn.setVisible(false);
                childColumn.setDerived(true);
            }

            addNestedColumns(intoTables, mdb, schema, childTable, this, childCols,
                    maxDepth, level, processed, usedColumns);
            // The entry column is added only if nested processing did not already add a column
            // with its native name. Its mapped name is made unique first.
            if (null == childTable.getColumnByNativeName(childColumn.getNativeName())) {
                childColumn.setMappedName(childTable.uniqueColumnName(childColumn.getMappedName()));
                childTable.addColumn(childColumn);
                if (null != usedColumns) {
                    usedColumns.add(childColumn.getDefaultNativeName());
                }
            }
        }
    }

    /**
     * Pick up all the nested columns.
     *
     * @param intoTables    destination of all them tables
     * @param mdb
     * @param schema
     * @param childTable
     * @param parent
     * @param childCols
     * @param maxDepth
     * @param level
     * @param processed
     * @param usedColumns
     */

    private void addNestedColumns(ArrayList<Table> intoTables,
                                  MongoDBSession mdb,
                                  Schema schema,
                                  Table childTable,
                                  SchemaColumn parent,
                                  List<Column> childCols,
                                  int maxDepth, int level,
                                  Stack<Column> processed,
                                  HashSet<String> usedColumns
    ) {
        addChildColumns(intoTables, mdb, schema, childTable, parent, childCols,
                parent.getNativeName(), maxDepth, level, processed, usedColumns);
    }

    /**
     * Add the nested columns from the subdoc into the child table, naming them
     * by their dotted path below the skipped prefix.
     *
     * @param intoTables    destination of all them tables
     * @param mdb
     * @param schema
     * @param childTable
     * @param parent
     * @param childCols
     * @param skipPath
     * @param maxDepth
     * @param level
     * @param processed
     * @param usedColumns
     */

    private void addChildColumns(ArrayList<Table> intoTables,
                                 MongoDBSession mdb,
                                 Schema schema,
                                 Table childTable,
                                 SchemaColumn parent,
                                 List<Column> childCols,
                                 String skipPath,
                                 int maxDepth, int level,
                                 Stack<Column> processed,
                                 HashSet<String> usedColumns
    ) {
        for (Column column : childCols) {
            boolean addChildren = true;
            // Recursion into a new table happens only for columns with children, and only while
            // maxDepth is -1 or level is below maxDepth. Otherwise the column is flattened into
            // this table.
            if (column.hasChildColumns() && !((-1 != maxDepth) && (level >= maxDepth))) {
                SchemaColumn addFrom = this;
                String normalBase = childTable.getKeyColumn();
                if (null == normalBase) {
                    normalBase = "";
                }
                // When the last dotted segment of the table's parent path is "#", the parent of
                // this column is pushed instead of this column. A null path is treated as empty.
                normalBase = normalBase.substring(normalBase.lastIndexOf('.') + 1);
                if (normalBase.equals("#")) {
                    addFrom = this.getParent();
                }
                // Push and pop stay paired around the recursive call, so the stack holds exactly
                // the ancestors of the column being processed.
                processed.push(addFrom);
                ((SchemaColumn) column).addColumnMappings(intoTables, maxDepth, level,
                        mdb, schema, childTable, column.getChildColumns(), processed, usedColumns);
                processed.pop();
                addChildren = false;
            } else {
                addColumn(mdb, parent, column, childTable, skipPath, usedColumns, true);
            }
            // A flattened column's own children are flattened too, with the same skipPath, so
            // their names stay relative to the same prefix.
            if (addChildren && column.hasChildColumns()) {
                addChildColumns(intoTables, mdb, schema, childTable,
                        (SchemaColumn) column, column.getChildColumns(), skipPath,
                        maxDepth, level, processed, usedColumns);
            }
        }
    }


    /**
     * Add a column into a table
     *
     * @param mdb
     * @param parent        the relative parent
     * @param addMe         column to graft into the table
     * @param childTable    table to receive the column
     * @param skipPath      remove this much from the front of column's native name
     * @param usedColumns   keep track of chosen names
     * @param visible
     */


    static void addColumn(MongoDBSession mdb, SchemaColumn parent, Column addMe,
                          Table childTable,
                          String skipPath,
                          HashSet<String> usedColumns,
                          boolean visible) {
        SchemaColumn childColumn = (SchemaColumn)
                mdb.createSchemaToolColumn(addMe.getNativeName(), addMe.getSimpleName());
        childColumn.copyFrom(addMe, true);
        childColumn.setVisible(visible);
        childColumn.setUseNativeName(false);
        String fullNative = parent.getNativeName();
        String normalName = null;
        // Worked example: skipPath "a", parent native name "a.b.c" and simple name "d" give
        // "b_c_d". When the parent name is no longer than skipPath, the simple name alone is used.
        if (fullNative.length() > skipPath.length()) {
            normalName = fullNative.substring(skipPath.length() + 1).replace(".", "_");
            normalName = normalName + '_' + addMe.getSimpleName();
        } else {
            normalName = addMe.getSimpleName();
        }
        childColumn.applyMappedName(normalName, mdb);
        boolean isUnique = true;
        // A column whose mapped and simple names both match an existing one is not added.
        // usedColumns must not be null here, since it is not checked.
        for (Column candidate: childTable.getColumns()) {
            if (candidate.getMappedName().equals(childColumn.getMappedName()) &&
                    candidate.getSimpleName().equals(childColumn.getSimpleName())) {
                isUnique = false;
                break;
            }
        }
        if (isUnique) {
            childTable.addColumn(childColumn);
            usedColumns.add(childColumn.getDefaultNativeName());
        }
    }

    /**
     * previous name, defining the parent table, is a prefix of the child.
     * Adds a copy of the column, named by its path below the parent, linked
     * from the parent's parent.
     *
     * @param parent
     */

    static void addLinkedColumn(SchemaColumn parent, Column addMe, String prefix,
                                MongoDBSession mdb, SchemaColumn parentsParent,
                                Table childTable, HashSet<String> usedColumns,
                                boolean visible) {
        String fullNameBase = parent.getDefaultNativeName();
        // addMe's default native name must start with the parent's name plus a separator
        // character. Example: parent "a.b" and column "a.b.c.d" give "c_d", or "p_c_d" with prefix
        // "p".
        String remainder = addMe.getDefaultNativeName().substring(fullNameBase.length() + 1);
        remainder = remainder.replace(".", "_");
        if (null != prefix) {
            remainder = prefix + "_" + remainder;
        }

        // Include the parent.

        Column childColumn = mdb.createSchemaToolColumn(
                addMe.getNativeName(), addMe.getSimpleName());
        childColumn.copyFrom(addMe, false);
        childColumn.setUseNativeName(false);
        childColumn.applyMappedName(remainder, mdb);
        childColumn.setVisible(visible);
        childColumn.setArrayMember(true);
        ((SchemaColumn) childColumn).linkColumn(parentsParent);
        ((SchemaColumn) childColumn).resolveType(mdb);
        boolean isUnique = true;
        for (Column candidate: childTable.getColumns()) {
            if (candidate.getMappedName().equals(childColumn.getMappedName()) &&
                    candidate.getSimpleName().equals(childColumn.getSimpleName())) {
                isUnique = false;
                break;
            }
        }
        if (isUnique) {
            childTable.addColumn(childColumn);
            usedColumns.add(childColumn.getDefaultNativeName());
         }
    }

    /**
     *
     * @param intoTables
     * @param maxDepth
     * @param level
     * @param mdb
     * @param schema
     * @param childTable
     * @param parent
     * @param childCols
     * @param mappedName
     * @param parentsParent
     * @param processed
     * @param usedColumns
     * @throws ConversionException
     */

    private void addJoinedColumns(ArrayList<Table> intoTables,
                                  int maxDepth, int level,
                                  MongoDBSession mdb,
                                  Schema schema,
                                  Table childTable,
                                  SchemaColumn parent,
                                  List<Column> childCols,
                                  String mappedName,
                                  SchemaColumn parentsParent,
                                  Stack<Column> processed,
                                  HashSet<String> usedColumns
    )
            throws ConversionException {
        for (Column column : childCols) {
            // This uses the same depth rule as addChildColumns: recurse only when maxDepth is -1
            // or level is below it.
            if (column.hasChildColumns() && (-1 == maxDepth || level < maxDepth)) {
                processed.push(this);
                ((SchemaColumn) column).
                        addColumnMappings(
                                intoTables, maxDepth, level, mdb, schema, childTable, column.getChildColumns(), processed, usedColumns);
                processed.pop();
                continue;
            }

            // Include the parent

            addLinkedColumn(parent, column, mappedName, mdb, parentsParent, childTable, usedColumns, true);
            if (column.getChildColumns().isEmpty()) {
                continue;
            }

            addJoinedColumns(intoTables, maxDepth, level, mdb, schema, childTable, (SchemaColumn) column, column.getChildColumns(),
                    mappedName, parentsParent, processed, usedColumns);
        }
    }

	/**
	 * drill down through the children, accumulating all the columns and
	 * their statistics
	 *
	 * @param fromColumn     original source
	 */

	@Override
	public void linkColumn(Column fromColumn) {

		// First, clear out any existing stats
		for (int ix = 0; ix < statsSize; ++ix) {
			if (null != getColumnStat(ix)) {
				getColumnStat(ix).setCount(0);
			}
		}

		// start the loop
		SchemaColumn source = (SchemaColumn) fromColumn;
		for (Column child : source.getChildColumns()) {
			// Worked example: a source named "a" and this column named "a.b.c" give skipIndex 2
			// and remainder "b.c", which splits into "b" and "c". Only remainders with at least
			// two segments look for matches. This column's native name must be longer than the
			// source's name plus one.
			int skipIndex = source.getNativeName().length() + 1;
			String remainder = getNativeName().substring(skipIndex);
			String[] bits = remainder.split("\\.", 2);
			if (2 == bits.length) {
				for (Column subcolumn : child.getChildColumns()) {
					((SchemaColumn) subcolumn).markReferencing(skipIndex, bits[1], this);
				}
			}
		}
	}

	private void markReferencing(int skipIndex, String matchPath, Column coolColumn) {
		int foundPos = getNativeName().indexOf('.', skipIndex);
		if (0 <= foundPos) {
			++foundPos;
			// A match needs the part after the first dot at or past skipIndex to equal matchPath
			// exactly. Example: "a.x.c" with skipIndex 2 leaves "c". With no such dot the search
			// stops, and children are not visited.
			if ((getNativeName().length() - foundPos) == matchPath.length() && getNativeName().endsWith(matchPath)) {
				coolColumn.addChildColumn(this);
				return;
			}
			if (hasChildColumns()) {
				for (Column branch : childColumns) {
					((SchemaColumn) branch).markReferencing(skipIndex, matchPath, coolColumn);
				}
			}
		}
	}

	/**
	 * Add all the kids + info
	 *
	 * @param column    source of the children
	 */

	@Override
	public void attachColumn(Column column) {

		// First, clear out any existing stats
		for (int ix = 0; ix < statsSize; ++ix) {
			if (null != getColumnStat(ix)) {
				getColumnStat(ix).setCount(0);
			}
		}
		for (Column child : column.getChildColumns()) {
			addChildColumn(child);
		}
	}

	// --------------------------------------------------------------------------------

	/**
	 * read element attributes from the stream
	 *
	 * @param xmlReader		parser input
	 */

	@Override
	public void readXmlExtras(XMLStreamReader xmlReader)
					throws XMLStreamException {
		// A missing "generated" attribute reads as false, and a missing normalBase as null. This
		// matches writeXmlExtras, which omits both in that state.
		generated = getAttributeValue(xmlReader, null, "generated", false);
		normalBase = xmlReader.getAttributeValue(null, "normalBase");
	}

	/**
	 * add attributes which are necessary when embedding in the catalog
	 *
	 * @param xmlWriter		wrapper around insertable to catalog stream writer
	 */

	@Override
	public void writeXmlExtras(BaseXmlWriter xmlWriter)
					throws XMLStreamException {
		// Only a true value is written, which keeps the default case out of the catalog.
		if (generated) {
			xmlWriter.writeBooleanAttributeLocal("generated", true);
		}
		if (null != normalBase) {
			xmlWriter.writeAttribute("normalBase", normalBase);
		}
	}

	// --------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected void computeNativeName(Table sibTable) {
		SchemaColumn column = this.parent;
		if (null == column) {
			String parentName = getParentFieldRef();
			if (null == parentName || null == sibTable) {
				resolvedName = getSimpleName();
				return;
			}
			// A lookup failure is not propagated; the name falls back to the simple name.
			try {
				column = (SchemaColumn) sibTable.findColumn(parentName, true);
			} catch (ConversionException cx) {
				resolvedName = getSimpleName();
				return;
			}
		}
		if (null != column) {
			// The "#" segment is the same one used for key-only normal bases, so names of key-only
			// children resolve to "<parent path>.#".
			if (column.isKeyOnly()) {
				resolvedName =
								column.getDefaultNativeName() + "." + "#";
			} else {
				resolvedName =
								column.getDefaultNativeName() + "." + getSimpleName();
			}
			return;
		}
		resolvedName = getSimpleName();
	}

    /**
     * Expand the child columns of this column into normalized tables, hiding
     * this column once its children have been moved out.
     *
     * @param sibSession
     * @param schema
     * @param table
     * @param level
     * @param normalizedTables
     * @param normalizedArrayColumns
     */

	@Override
	public void expandTables(AbstractSqlExecutor sibSession,
	                           Schema schema,
	                           Table table,
	                           int level,
	                           ArrayList<Table> normalizedTables,
	                           HashSet<String> normalizedArrayColumns) {
        setUseNativeName(false);
        // Because the set is created here when null, the later null check always passes and this
        // column's native name is always recorded.
        if (null == normalizedArrayColumns) {
            normalizedArrayColumns = new HashSet<String>();
        }

        if (!getChildColumns().isEmpty()) {

            ArrayList<Table> mappedTables = buildColumns(sibSession, schema, table, getChildColumns(), level, normalizedArrayColumns);
            if (null != mappedTables) {
                for (Table createTable : mappedTables) {
                    // Tables created under a hidden schema or hidden table get all their columns
                    // hidden.
                    if (!schema.isVisible() || !table.isVisible()) {
                        createTable.setColumnsVisible(false);
                    }
                    normalizedTables.add(createTable);
                }
            }
            // Once its children have moved into normalized tables, this column is hidden and its
            // child list is reset.
            setVisible(false);
            resetChildColumns();
        }
        if (null != normalizedArrayColumns) {
            normalizedArrayColumns.add(this.getDefaultNativeName());
        }
    }

	/**
	 * bring the bounds inside
	 *
	 * @param index    this is the widest yet
	 */

	public void widenBounds(int index) {
		// cachedPrecision keeps the smallest index seen and ordinalPosition the largest.
		if (null == cachedPrecision || cachedPrecision > index) {
			cachedPrecision = index;
		}
		if (ordinalPosition < index) {
			ordinalPosition = index;
		}
	}

    /**
     * Return a linkage to the overall column container, if there is one
     *
     * @return parent instance
     */

    @Override
    public Column getParentColumn() {
        return getParent();
    }
}
