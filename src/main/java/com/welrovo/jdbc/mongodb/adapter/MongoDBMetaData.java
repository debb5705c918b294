/*
 * Native metadata adapter for the MongoDB driver. Its type queries are answered by indexing into
 * MongoDBTypeFactory, and column precision and scale are derived from each field's type.
 * Initialization scans the server for schemas and tables. For each included table it rebuilds
 * columns from the stored native metadata map when that table is known there, and scans the
 * collection otherwise. Tables with no columns are dropped. Packages are then rebuilt from the
 * collected schemas.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Table;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Collation;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.CollationMarkers;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonTypes;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MongoDBMetaData extends NativeMetadataAdapter {

	private static String footprint = "$Revision$";

	/**
	 * Parent type id used for top-level columns. It matches the object-parent marker that
	 * recreateColumnCollectionFromNativeFile checks.
	 */
	public static final int ROOT_LEVEL = 3;

	public static final String NAMESPACE_URI = "http://driver-vendor.example/cloud/native/mongodb";

	public static final String NAMESPACE_PREFIX2 = "m";

	public static final String SIMPLE_MODE = "simple";

	/**
	 * Created on the first initialization and cleared, not replaced, on later ones.
	 */
	private ArrayList<Schema> schemas;
	static final Collation defaultTextType = CollationMarkers.textCollation();
	static final Collation defaultBinaryType = CollationMarkers.binaryCollation();
	private String databaseVersion = null;

	public static final String ROW_ID_COLUMN_NAME = "_id";

	MongoDBMetaData(MetaDatabase database, AbstractPhoenixDriver driver, ConfigOptions options) {
		super(database, driver, options);
	}

	@Override
	protected void persistNativeAttributes(XMLStreamWriter out) throws XMLStreamException {
		out.writeNamespace(NAMESPACE_PREFIX2, NAMESPACE_URI);
	}

	@Override
	protected MetaPackage createNativePackage() {
		return new MongoDBMetaPackage(this);
	}

	@Override
	public int getNativeTypeCount() {
		return MongoDBTypeFactory.INSTANCE.getCount();
	}

	@Override
	public String getNativeTypeName(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getExternalNativeName());
	}

	@Override
	public int getTypeIdCount() {
		return (MongoDBTypeFactory.INSTANCE.getCount());
	}

	/**
	 * Type ids equal the internal indexes into MongoDBTypeFactory, so the id for index 5 is 5.
	 */
	@Override
	public int getTypeId(int index) {
		return (index);
	}

	@Override
	public String getTypeName(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getExternalNativeName());
	}

	@Override
	public int getTypeSqlType(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getSqlType());
	}

	@Override
	public Integer getTypePrecision(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getJDBCPrecision());
	}

	@Override
	public Integer getTypeNullable(int internalIndex) {
		// Maps the type's nullable flag to 1 or 0.
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).isNullable() ? 1 : 0);
	}

	@Override
	public String getTypeCreateParams(int internalIndex) {
		return (null);
	}

	@Override
	public Boolean getTypeCaseSensitive(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).isCaseSensitive());
	}

	@Override
	public Boolean getTypesUnsignedAttribute(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getUnsignedAttributes());
	}

	@Override
	public Boolean getTypeFixedPrecScale(int internalIndex) {
		return (Boolean.FALSE);
	}

	@Override
	public Boolean getTypeAutoIncrement(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).isAutoIncrement());
	}

	@Override
	public String getTypeLocalName(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getInternalNativeName());
	}

	@Override
	public Integer getTypeMinScale(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getMinScale());
	}

	@Override
	public Integer getTypeMaxScale(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getMaxScale());
	}

	@Override
	public Integer getTypeNumPrecRadix(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getPrecisionRadix());
	}

	@Override
	public Integer getTypeRank(int internalIndex) {
		return (MongoDBTypeFactory.INSTANCE.getType(internalIndex).getRank());
	}

	@Override
	public Integer getColumnPrecision(BaseMetaField column) {
		int precision = 0;

		int nativeTypeIndex = column.getNativeTypeId();

		// The type's precision source picks the result. Source 1 uses the column's declared
		// precision, 2 uses its length, and 3 returns the type's fixed length or precision
		// directly. Source 0 or any other value leaves 0.
		switch (MongoDBTypeFactory.INSTANCE.getType(nativeTypeIndex).getPrecisionSource()) {
		case 1:
			precision = column.getPrecision();
			break;

		case 2:
			precision = column.getLength();
			break;

		case 3:
			return (MongoDBTypeFactory.INSTANCE.getType(nativeTypeIndex).getLengthOrPrecision());

		case 0:
			break;
		}

		return (NumberFactory.toInteger(precision));
	}

	@Override
	public Integer getColumnScale(BaseMetaField column) {
		// Only DECIMAL, INTEGER, DOUBLE, code 25 and TIMESTAMP report the column's scale; every
		// other SQL type yields null.
		switch (column.getSqlType()) {
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.DOUBLE:
		case 25:
		case Types.TIMESTAMP:
			return (NumberFactory.toInteger(column.getScale()));

		case Types.LONGNVARCHAR:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.NUMERIC:
		case Types.SMALLINT:
		case Types.REAL:
		case Types.VARCHAR:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.BLOB:
		case Types.CLOB:
		default:
			return (null);
		}
	}

	@Override
	public int getExpectedVersion() {
		return (3);
	}

	@Override
	public String getRowIdColumnName() {
		return ("_id");
	}

	public void setDatabaseVersion(String version) {
		this.databaseVersion = version;
	}

	@Override
	public String getDatabaseVersion() {
		return (databaseVersion);
	}

	@Override
	protected void initializeNativeMetaData(AbstractPhoenixSession session) {
		initializeNativeMetaDataWithAdditiveOption(session, false);
	}

	/**
	 * Returns the first existing schema whose package name equals the schema's name. It returns
	 * null when the array is null or has no match.
	 */
	protected MetaSchema getExistingSchemaOrNull(Schema schema, MetaSchema[] existingSchemas) {
		MetaSchema existingSchema = null;
		if (existingSchemas != null) {
			for (MetaSchema metaSchema : existingSchemas) {
				if (metaSchema.getPackage().getName().equals(schema.getName())) {
					existingSchema = metaSchema;
					break;
				}
			}
		}
		return existingSchema;
	}

	// parentTypeId 4 marks an array parent, 3 an object parent (as at the root level)
	public static void recreateColumnCollectionFromNativeFile(List<MetaField> metaFields, List<Column> columns,
			int parentTypeId, MongoDBSession session) {

		// Read once and passed to every SchemaColumn built at this level.
		boolean hasUpCases = session.getUpperCaseIdentifiers();

		Iterator<MetaField> fiter = metaFields.iterator();
		while (fiter.hasNext()) {
			MetaField mmf = fiter.next();

			// A complex field whose kind is neither UDT nor List keeps these defaults: native type
			// 0, empty type name, SQL type 0 and length 0.
			int nativeType = 0;
			String typeName = "";
			int sqlType = 0;
			int length = 0;

			String name;
			boolean isComplexField = mmf.isComplex();
			String qualifiedName = mmf.getQualifiedName();
			if (isComplexField) {

				MongoDBMetaComplexField mmcf = (MongoDBMetaComplexField) mmf;
				name = mmcf.getName();
				ComplexKind ck = mmcf.getComplexType();

				if (ck.getType() == DataType.UDT) { // Object
					nativeType = 3;
					typeName = "OBJECT";
					MongoDBNativeType nativeType2 = MongoDBTypeFactory.OBJECT_TYPE;
					sqlType = nativeType2.getSqlType();
					length = nativeType2.getLengthOrPrecision();
				} else if (ck.getType() == DataType.List) { // Array
					nativeType = 4;
					typeName = "LONGVARCHAR";
					MongoDBNativeType nativeType2 = MongoDBTypeFactory.ARRAY_TYPE;
					sqlType = nativeType2.getSqlType();
					length = nativeType2.getLengthOrPrecision();
				}
			} else {
				MongoDBMetaField d = (MongoDBMetaField) mmf;
				name = d.getSimpleName();
				nativeType = d.getNativeTypeId();
				typeName = d.getNativeTypeName();
				sqlType = d.getSqlType();
				length = d.getLength();
			}

			// Under an array parent the field's name is appended to its qualified name. Example:
			// qualified name "a.b" with name "c" gives native name "a.b.c".
			String columnNameOrPath = qualifiedName;
			if (parentTypeId == 4) {
				columnNameOrPath += "." + name;
			}

			SchemaColumn mdbCol = new SchemaColumn(qualifiedName, name, hasUpCases);

			mdbCol.setNativeName(columnNameOrPath, false);

			mdbCol.setNativeTypeCode(BsonTypes.typeCodeOf(typeName));
			mdbCol.setTypeName(typeName);
			mdbCol.setSqlType(sqlType);
			mdbCol.setMaxLength(length);
			mdbCol.setCachedPrecision(length);

			// The |= keeps any flag already set on the column. A column is scalar only when its
			// native type is not 4, 3 or 10.
			mdbCol.isArray |= nativeType == 4;
			mdbCol.isObject |= nativeType == 3;
			mdbCol.isScalar |= (nativeType != 4
					&& nativeType != 3
					&& nativeType != 10);
			mdbCol.parentIsArray = (parentTypeId == 4);
			mdbCol.parentIsObject = (parentTypeId == 3);
			mdbCol.setArrayMember(mdbCol.parentIsArray);

			// The row-id column always becomes a non-nullable primary-key column.
			if (name.equals(ROW_ID_COLUMN_NAME)) {
				mdbCol.setPrimaryKeyCol(true);
				mdbCol.nullable = false;
			}
			mdbCol.recordValue(nativeType, 1);

			columns.add(mdbCol);

			// Children are built in their own list, with this field's native type as their parent
			// type id. Object children therefore see parent 3 and array children see 4. Each child
			// is then linked to this column in both directions.
			if (isComplexField) {
				ArrayList<Column> children = new ArrayList<Column>();
				MongoDBMetaData.recreateColumnCollectionFromNativeFile(((MongoDBMetaComplexField) mmf).children(),
						children, nativeType, session);
				for (Column child : children) {
					child.setParent(mdbCol);
					mdbCol.addChild(child);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void initializeNativeMetaDataWithAdditiveOption(AbstractPhoenixSession session,
			boolean removeUnusedTables) {

		// Assumes the session passed in is a MongoDBSession.
		MongoDBSession mdbSession = (MongoDBSession) session;
		AsyncLogger logBuilder = mdbSession.getLogBuilder();

		if (logBuilder.isLoggable(Level.FINER))
			logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
					"DISC: native file not found; building one.");

		MongoDBScanner scanner = new MongoDBScanner((MongoDBSession) session);

		// When no schemas are detected, nothing is added and packages are still rebuilt, from an
		// empty list.
		ArrayList<Schema> tmpSchemas = scanner.detectSchemas();
		if (schemas == null) {
			schemas = new ArrayList<Schema>();
		} else {
			schemas.clear();
		}

		List<Table> tablesToRemove = new ArrayList<Table>();

		NativeMetaDataBase nativeMetaDatabase = null;

		if (metaDatabase.hasMetaMap())
			nativeMetaDatabase = metaDatabase.getMetaMap().getNativeMetaData();

		if (tmpSchemas != null) {

			Iterator<Schema> siter = tmpSchemas.iterator();
			while (siter.hasNext()) {
				Schema schema = siter.next();

				// When unused tables are to be removed or a native metadata map exists, the schema
				// must be loaded into the execution context. It is looked up there by its
				// upper-cased name when the session upper-cases identifiers.
				if (removeUnusedTables || null != nativeMetaDatabase) {
					ExecutionContext ec = session.getOwnerContext();
					String schemaName = schema.getName();

					if (((MongoDBSession) session).getUpperCaseIdentifiers())
						schemaName = schemaName.toUpperCase();

					if (null == ec.findSchema(schemaName))
						ec.loadSchema(session, schemaName);
				}

				Iterator<Table> titer = null;
				List<Table> tables = null;
				try {
					// The schema is added before its tables load, so it stays in the list even
					// after an authorization error. That error is only logged and leaves tables
					// null. Any other conversion error is logged and rethrown, ending
					// initialization.
					schemas.add(schema);

					if (logBuilder.isLoggable(Level.FINER))
						logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
								"DISC: retrieved table list for schema: " + schema.getName());

					tables = schema.loadTables(scanner);
				} catch (ConversionException ce) {
					if (MongoDBError.isAuthError(ce.toString())) {
						if (logBuilder.isLoggable(Level.FINER))
							logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
									"DISC: not authorized to retrieve table list for schema: " + schema.getName());
					} else {
						if (logBuilder.isLoggable(Level.FINER)) {
							logBuilder.startLogMessage(
									"DISC: error getting table list for schema: " + schema.getName());
							logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData", ce);
						}
						throw ce;
					}
				}

				MetaSchema existingSchema = null;

				// Checked against the stored metadata map so that known tables can be rebuilt from
				// it instead of being scanned.
				if (metaDatabase.hasMetaMap()) {
					MetaSchema[] existingSchemas = metaDatabase.getMetaMap().getSchemas();
					existingSchema = getExistingSchemaOrNull(schema, existingSchemas);
				}

				if (tables != null) {
					titer = tables.iterator();
					while (titer.hasNext()) {
						Table table = titer.next();
						if (schema.isIncluded() && table.isIncluded()) {
							List<Column> columns = null;
							try {
								// The table is found by name in the existing schema's package,
								// then resolved by that object's name in the native package of the
								// same schema. Its fields are rebuilt into columns at ROOT_LEVEL.
								if (nativeMetaDatabase != null && existingSchema != null) {
									MetaObject nativeTable = existingSchema.getPackage().getMetaObject(table.getName());
									if (nativeTable != null) {
										nativeTable = nativeMetaDatabase.getMetaPackage(schema.getName())
												.getMetaObject(nativeTable.getName());
										columns = new ArrayList<Column>();
										recreateColumnCollectionFromNativeFile(nativeTable.getFields(), columns,
												MongoDBMetaData.ROOT_LEVEL, (MongoDBSession) session);
										table.setColumns((ArrayList<Column>) columns);
									}
								}

								// Falls back to scanning the collection. An empty result queues
								// the table for removal whatever removeUnusedTables is.
								if (columns == null) {
									columns = table.loadColumns(scanner);
									if (columns.isEmpty()) {
										tablesToRemove.add(table);
									}
								}

								if (logBuilder.isLoggable(Level.FINER))
									logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
											"DISC: retrieved column list for table: " + schema.getName() + "."
													+ table.getName());
							} catch (ConversionException ce) {
								// As with tables, an authorization error only skips this table's
								// columns; other errors are rethrown.
								if (MongoDBError.isAuthError(ce.toString())) {
									if (logBuilder.isLoggable(Level.FINER))
										logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
												"DISC: not authorized to retrieve column list for table: "
														+ schema.getName() + "." + table.getName());
								} else {
									if (logBuilder.isLoggable(Level.FINER)) {
										logBuilder.startLogMessage("DISC: error retrieving column list for table: "
												+ schema.getName() + "." + table.getName());
										logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData", ce);
									}
									throw ce;
								}
							}

							// An empty column list from the native map is queued only when
							// removeUnusedTables is false. A scanned empty table may be queued
							// twice, which removeAll handles, since it drops every occurrence.
							if (null != columns) {
								if (columns.isEmpty()) {
									if (logBuilder.isLoggable(Level.FINER))
										logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
												"DISC: empty table found; removing from native table list: "
														+ schema.getName() + "." + table.getName());

									if (!removeUnusedTables) {
										tablesToRemove.add(table);
									}
								}
							}
						}
					}

					// Removal waits until the iteration ends, because removing from the list
					// during the loop would break titer.
					tables.removeAll(tablesToRemove);
				}
				// Cleared per schema so that one schema's removals are never applied to the next
				// one's tables.
				tablesToRemove.clear();
			}
		}
		// Built from the field, which also holds schemas whose table list could not be read.
		initializePackagesFromSchemas(schemas, scanner);
	}

	private void initializePackagesFromSchemas(ArrayList<Schema> tmpSchemas, MongoDBScanner scanner) {

		// Each schema's tables are loaded again through the scanner. Only schemas with a non-null
		// table list get a package, and the result replaces the current packages.
		int schemaCount = tmpSchemas.size();
		ArrayList<MetaPackage> newPackages = new ArrayList<MetaPackage>(schemaCount);

		for (int tmpIdx = 0; tmpIdx < schemaCount; tmpIdx++) {
			List<Table> tables = null;
			Schema mmdsch = tmpSchemas.get(tmpIdx);

			tables = (List<Table>) mmdsch.loadTables(scanner);
			if (tables != null) {
				MongoDBMetaPackage newPackage = new MongoDBMetaPackage(this);
				newPackage.initializeFromServerDefinition(tmpSchemas.get(tmpIdx), scanner);
				newPackages.add(newPackage);
			}
		}

		setPackages(newPackages);
	}
}
