/*
 * Turns native package, object and field metadata into a MetaMap of schemas, tables, columns and
 * parent/child keys. The builder is set up through setMetaNative, setMetaDatabase and
 * setConfigOptions, and build() then reads the type factory, logger and naming options they store.
 * For each visible package, build names the schema and computes initial object and field names. It
 * then builds a node tree with this builder, assigns table names and then column names through the
 * nodes in nodesByObject and pendingNodeGroups, and recursively turns the tree into tables.
 * Per-package state (usedNames, nodesByObject, pendingNodeGroups) is cleared before the next
 * package. Once every schema exists, buildRelationships links tables of the same object whose
 * primary keys share a leading prefix. The protected hooks return defaults that a subclass can
 * override.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.KeywordChecker;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements NameOptions so that this builder can be passed straight to buildUniqueName, which
 * reads the case, special-character and keyword-suffix settings through that interface.
 */
public class MetaMapBuilder implements NameOptions {
	
	/** The objects which represent the source metadata that we're transforming. */
	protected MetaDatabase metaDatabase;
	/**
	 * Source of the packages that build() walks; it is set by setMetaNative.
	 */
	protected NativeMetaDataBase metaNative;
    
	/**
	 * Kept so that build() can hand it to the MetaMap it creates; the individual options are
	 * copied into fields by setConfigOptions.
	 */
	protected ConfigOptions configOptions;
	
	/**
	 * Taken from the driver context in setMetaNative; the integer, string, JSON and raw field
	 * builders need it, so setMetaNative must run before build().
	 */
	protected TypeFactory<?> typeFactory;

	/** The connection which is accessing the metadata */
	protected final AbstractPhoenixDriver context;
	
	/**
	 * The session passed to build(); the same session is handed to buildTable for type overrides
	 * and synthetic field types.
	 */
	protected AbstractPhoenixSession metaSource;

	/** Whether all source names are converted to uppercase. */
	protected boolean uppercaseIdentifiers;
	
	/** Suffix appended to names that conflict with SQL keywords; null if none is configured. */
	protected String keywordConflictSuffix;
	
	/** Whether we use 'labels' (i.e. integration names) */
	protected boolean useIntegrationNames;
	
	/** If we should use explicit meta field mappings when map ot system columns */
	protected boolean mapSystemColumnNames;
	
	/** The option that determines sanitizing special chars in the name */
	protected int specialCharBehavior;
	
	/** The column name to be used for primary key position columns */
	protected String positionName;
	
    protected int schemaDepth;

	/** Whether we qualify object names based on array normalization */
    protected int qualifyNormalizedNames;
    
    protected int flattenArrayBase;
    
    /** True to expose columns as raw json */
    protected boolean jsonColumns;
    
    protected int schemaFormat;
    
    protected int arrayNormalizationThreshold;

    protected boolean legacyVirtualKeys;	
    
	/** The metaData we are building */
	protected MetaMap metaMap;
	
	/**
	 * Set from the MetaDatabase in setMetaDatabase. build() and buildTable call it without a null
	 * check, so setMetaDatabase must run before build().
	 */
	AsyncLogger logBuilder;

	static final String keyColumnName = "key";
	static final String valueColumnName = "value";

	/** Names computed for the objects and fields of the package being built. */
	Map<MetaElement, String> finalNames;

	/**
	 * Set up the basic fields we need for building the metaData. The actual metaData is not
	 * built until build() is called.
	 */
	public MetaMapBuilder(AbstractPhoenixDriver context) {
		// Only the driver context is stored here; every other field stays at its default until the
		// setters and build() fill it in.
		this.context = context;
	}

	public MetaMapBuilder setMetaNative(NativeMetaDataBase metaNative) {
		this.metaNative = metaNative;
        // The type factory is fetched here rather than in the constructor, so it is available only
        // once this setter has been called.
        typeFactory = context.getTypeFactory();
		return this;
	}
	
    public MetaMapBuilder setMetaDatabase(MetaDatabase metaDatabase) {
        this.metaDatabase = metaDatabase;
        // The logger comes from the database object, which ties logging to that database for the
        // whole build.
        logBuilder = metaDatabase.getLogBuilder();
        return this;
    }

	public MetaMapBuilder setConfigOptions(ConfigOptions configOptions) {
		this.configOptions = configOptions;

        uppercaseIdentifiers = configOptions.getBoolean("UppercaseIdentifiers");
        useIntegrationNames = configOptions.getBoolean("UseIntegrationNames");
        mapSystemColumnNames = configOptions.getBoolean("MapSystemColumnNames");
        specialCharBehavior =  configOptions.getInteger("SpecialCharBehavior");
        schemaDepth = configOptions.getInteger("SchemaDepth");
        qualifyNormalizedNames = configOptions.getInteger("QualifyNormalizedNames");
		String keywordConflictSuffix = configOptions.getString("KeywordConflictSuffix");
		// A blank suffix is stored as null, so fixKeywordConflict and buildUniqueName only need to
		// test for null to know that keyword conflicts are left alone.
		this.keywordConflictSuffix = StringUtils.isNullOrEmpty(keywordConflictSuffix) ? null : keywordConflictSuffix;
		flattenArrayBase = configOptions.getInteger("FlattenArrayBase");
		jsonColumns = configOptions.getBoolean("JSONColumns");
		schemaFormat = configOptions.getInteger("SchemaFormat");
	    arrayNormalizationThreshold = configOptions.getInteger("ArrayNormalizationThreshold");
        legacyVirtualKeys = configOptions.getBoolean("LegacyVirtualKeys");

		// These go together, so normalize the suffix
		if (!StringUtils.isNullOrEmpty(this.keywordConflictSuffix) && uppercaseIdentifiers)
			this.keywordConflictSuffix = this.keywordConflictSuffix.toUpperCase();

		// A blank PositionName falls back to the default declared in the option template, so
		// positionName is whatever that default holds and is never blank when a default is
		// declared.
		String _positionName = configOptions.getString("PositionName");
		if (StringUtils.isNullOrEmpty(_positionName))
			_positionName = (String)configOptions.getTemplate().getDefinition("PositionName").getDefaultValue();
		positionName = _positionName;
        
		return this;
	}

	/**
	 * Empty hook that a subclass may override; build() does not call it.
	 */
	public void initialize(AbstractPhoenixSession context) {
	}
	
	/**
	 * Returning null means the system-name branch in buildOriginalFieldNamesPhase1 is never taken
	 * here, even when mapSystemColumnNames is true, unless a subclass supplies names.
	 */
	protected String getSystemNameForFieldName(MetaField field) {
		return null;
	}

	/**
	 * Default hook answer; build() does not consult it.
	 */
	protected boolean includeNormalizedSchema() {
		return true;
	}

	/**
	 * When a subclass returns true, build() calls addNativeSchema for every non-empty package
	 * before the normal schemas are built.
	 */
	protected boolean includeNativeSchema() {
		return false;
	}

	/**
	 * FieldNode for each object, looked up by build() to assign table and column names. An object
	 * can be absent, for example when it is disabled, so callers check for null. It is cleared
	 * after every package.
	 */
	Map<MetaElement, FieldNode> nodesByObject;

	{
		// Instance initializer; the map is created once per builder and reused across packages
		// through clear().
		nodesByObject = new HashMap<>();
	}


	/** Names which have already been used. Used to prevent name conflicts. */
	private final HashSet<String> usedNames = new HashSet<>();

	/**
	 * Groups of extra nodes that are named after the object nodes in build(). Like nodesByObject,
	 * they are cleared after each package.
	 */
	ArrayList<LinkedList<FieldNode>> pendingNodeGroups = new ArrayList<>();

	/**
	 * Both separators are '_'; they are kept as separate constants so that name joining and index
	 * numbering can differ.
	 */
	static final char separatorChar = '_';
	static final char indexSeparatorChar = '_';

	/**
	 * Run the complete set of steps to analyze the package and generate the metaData. Before calling
	 * this, pretty much everything is uninitialized.
	 */
	public MetaMap build(AbstractPhoenixSession metaSource) {
		// State is reset at the start, so one builder can produce a fresh MetaMap per call,
		// provided the setters have run.
		this.metaSource = metaSource;
		metaMap = new MetaMap(metaDatabase, metaNative, configOptions);
		// The mapping I/O may be absent; each package's family contexts are then null, and schema
		// names come from buildUniqueName.
		MapDatabaseIo io = metaDatabase.mapDatabaseIo;
        ArrayList<KeyMeta> keys = new ArrayList<KeyMeta>();              
        // Schema names live in their own set, separate from usedNames, which holds table names and
        // is cleared after each package.
        Set<String> _usedNames = new HashSet<>();
        int packageCount = metaNative.getPackageCount();
		ArrayList<MetaSchema> schemas = new ArrayList<MetaSchema>(packageCount);

		// Reserve the system schema names.
		_usedNames.add("INFORMATION_SCHEMA");
		// Reserving these means a package with one of these names gets a numbered schema name. For
		// example, "PUBLIC" becomes "PUBLIC_1" when special characters are kept or only dropped.
		_usedNames.add("SYSTEM_LOBS");
		_usedNames.add("PUBLIC");

		// Native schemas are added first, so they precede the normal schemas in the list handed to
		// the MetaMap.
		if (includeNativeSchema()) {
			for (int i = 0; i < packageCount; ++i) {
				MetaPackage metaPackage = metaNative.getPackage(i);
				if (metaPackage.getObjectCount() > 0)
					addNativeSchema(metaSource, metaPackage, schemas);
			}
		}

		// explicitDefault becomes true as soon as any visible package has objects. It decides
		// below whether an empty package may still yield a schema.
		boolean explicitDefault = false;
		for (int i = 0; i < packageCount; ++i) {
			MetaPackage metaPackage = metaNative.getPackage(i);
			FamilyContexts familyContexts = io == null ? null : io.getFamilyContexts(metaPackage.name);
			if (!hidePackage(metaPackage) && metaPackage.getObjectCount() > 0) {
				explicitDefault = true;
				break;
			}
		}
		for (int i = 0; i < packageCount; ++i) {
			MetaPackage metaPackage = metaNative.getPackage(i);
			FamilyContexts familyContexts = io == null ? null : io.getFamilyContexts(metaPackage.name);
			if (!hidePackage(metaPackage)) {
				// An empty package is kept only when no visible package has objects and no schema
				// exists yet. For example, with empty packages A and B, A becomes a schema and B
				// is skipped, so the map still has one schema.
				if (metaPackage.getObjectCount() != 0 ||
						(!explicitDefault && schemas.isEmpty())) { // Hide any empty schemas from customers
					MetaSchema existingSchema = null;

					String upperName = context.getDriver().toUpperCase();
					if (metaPackage.name.equals(upperName)) {
						// Search for conflicting schema that has been harvested by the integration
						for (int j = 0, jMax = schemas.size(); j < jMax && existingSchema == null; ++j) {
							MetaSchema schema = schemas.get(j);
							if (!schema.isNative() && schema.name.equals(upperName))
								existingSchema = schemas.get(j);
						}
					}
					// A mapped name from the family contexts wins and is used as is, without being
					// checked against or added to _usedNames; otherwise the name is uniquified
					// with number stripping allowed.
					MetaSchema schema = new MetaSchema(metaMap, metaPackage, metaPackage.isDefault());
					if (familyContexts != null && familyContexts.getMappedName() != null)
						schema.name = familyContexts.getMappedName();
					else
						schema.name = MetaMapBuilder.buildUniqueName(this, adjustSchemaName(metaPackage), _usedNames, true);
					schemas.add(schema);
					// Names are recomputed per package and replace the previous package's map.
					finalNames = buildInitialObjectAndFieldNames(metaPackage);
					// The package node is built with this builder as its context; the naming and
					// table passes below read the nodes reachable from it and from nodesByObject.
					FieldNode packageNode = new MetaFamilySchema(this, schema, familyContexts);
					// booked names now
					if (familyContexts != null) {
						// Names owned by the family contexts are booked before any node is named,
						// so that table names chosen below avoid them.
						familyContexts.bookNames(usedNames);
					}
					// Object nodes claim their names first, so when a pending node wants the same
					// name, the pending node is the one pushed to another name.
					for (MetaObject metaObject : metaPackage.getMetaObjects()) {
						FieldNode fieldNode = nodesByObject.get(metaObject);
						if (fieldNode != null) { // Can be missing if the object is disabled
							fieldNode.assignName(usedNames, -1);
						}
					}
					for (LinkedList<FieldNode> pendingNodes : pendingNodeGroups) {
						for (FieldNode fieldNode : pendingNodes) {
							fieldNode.assignName(usedNames, -2);
						}
					}

					// Column names are assigned only after all table names are settled. Each node
					// uses its own name set, so column names are unique within a table, not across
					// tables.
					for (MetaObject metaObject : metaPackage.getMetaObjects()) {
						FieldNode fieldNode = nodesByObject.get(metaObject);
						if (fieldNode != null) { // Can be missing if the object is disabled
							buildFinalColumnNames(fieldNode);
						}
					}
					for (LinkedList<FieldNode> pendingNodes : pendingNodeGroups) {
						for (FieldNode fieldNode : pendingNodes) {
							buildFinalColumnNames(fieldNode);
						}
					}

					// Each child of the package node yields one or more tables; nested complex
					// fields add their own tables to the same flat list.
					ArrayList<TableMeta> roots = new ArrayList<TableMeta>(packageNode.children.size());
					// A ConversionException is rethrown unchanged; any other failure while
					// building tables is wrapped as error 9621.
					try {
						for (FieldNode fieldNode : packageNode.children) {
							buildTable(fieldNode, schema, roots, metaSource);
						}
					} catch (ConversionException e) {
						throw e;
					} catch (Exception cause) {
						throw ErrorFactory2.newException(null, cause, 9621);
					}


					// The position name follows identifier case. For example, "Position" with
					// uppercase identifiers gives the suffix "_POSITION".
					String positionName = uppercaseIdentifiers ? this.positionName.toUpperCase() : this.positionName;
					String positionSuffix = separatorChar + positionName;
					HashMap<String, LinkedList<ColumnMetadata>> positionFieldsByBase = new HashMap<>();
					for (TableMeta tableMeta : roots) {
						/*
						 * Fix up names for position fields: columns are grouped by the name before the
						 * position suffix, and groups of more than one column get numbered names.
						 */
						for (ColumnMetadata columnMeta : tableMeta.getColumns()) {
							// Only system columns that are not external ids are grouped; hierarchy
							// columns are marked as external ids in buildTable and are left out.
							if (columnMeta.isSystemColumn() && !columnMeta.isExternalId()) {
								String baseName;
								// The base is the text before the last position suffix, or "" when
								// there is none. For example, "ITEMS_POSITION" has base "ITEMS".
								int index = columnMeta.name.lastIndexOf(positionSuffix);
								if (index < 0) {
									baseName = "";
								} else {
									baseName = columnMeta.name.substring(0, index);
								}
								LinkedList<ColumnMetadata> columnList = positionFieldsByBase.get(baseName);
								if (columnList == null) {
									columnList = new LinkedList<>();
									positionFieldsByBase.put(baseName, columnList);
								}
								columnList.add(columnMeta);
							}
						}
						// A single column in a group gets an unnumbered name; two or more get _1,
						// _2 and so on. For example, in table ORDERS a lone "ORDERS_POSITION"
						// becomes "POSITION", because a base equal to the table name is dropped,
						// while two columns with base "" become "POSITION_1" and "POSITION_2".
						for (Map.Entry<String, LinkedList<ColumnMetadata>> entry : positionFieldsByBase.entrySet()) {
							LinkedList<ColumnMetadata> columnList = entry.getValue();
							int suffixNumber = columnList.size() == 1 ? 0 : 1;
							int nameStart = 0;
							StringBuilder nameBuilder = new StringBuilder();
							String baseName = entry.getKey();
							if (!baseName.equals(tableMeta.name) && !baseName.isEmpty()) {
								nameBuilder.append(baseName).append(separatorChar);
							}
							nameBuilder.append(positionName);
							if (suffixNumber > 0) {
								nameBuilder.append(indexSeparatorChar);
								nameStart = nameBuilder.length();
							}
							// The number is consumed before the skip check, so a column that keeps
							// its name, or whose new name already exists in the table, still uses
							// up its number.
							for (ColumnMetadata columnMeta : columnList) {
								if (suffixNumber > 0) {
									nameBuilder.setLength(nameStart);
									nameBuilder.append(suffixNumber++);
								}
								String fixedName = nameBuilder.toString();
								if (columnMeta.name.equals(fixedName) || tableMeta.findColumn(fixedName) != null)
									continue;
								tableMeta.renameColumn(columnMeta.name, fixedName);
							}
						}
						// Groups belong to a single table, so the map is emptied before the next
						// table.
						positionFieldsByBase.clear();
					}

					// The whole dump of schema, tables and columns is built only when the finest
					// level is enabled, so it costs nothing otherwise.
					if (logBuilder.isFinestLoggable()) {
						logBuilder.startLogMessage();
						logBuilder.addText(" ________________________________________________________________________________");
						logBuilder.log(Level.FINEST, "MetaMapBuilder");
						logBuilder.startLogMessage();
						logBuilder.addText("]");
						logBuilder.log(Level.FINEST, "MetaMapBuilder");
						logBuilder.startLogMessage();
						logBuilder.addText("] ").addText(schema.toString());
						logBuilder.log(Level.FINEST, "MetaMapBuilder");
						for (TableMeta tableMeta : roots) {
							logBuilder.startLogMessage();
							logBuilder.addText("]   ").addText(tableMeta.toString());
							logBuilder.log(Level.FINEST, "MetaMapBuilder");
							for (ColumnMetadata column : tableMeta.getColumns()) {
								logBuilder.startLogMessage();
								logBuilder.addText("]     ").addText(column.toString());
								logBuilder.log(Level.FINEST, "MetaMapBuilder");
							}
						}
						logBuilder.startLogMessage();
						logBuilder.addText("]________________________________________________________________________________");
						logBuilder.log(Level.FINEST, "MetaMapBuilder");
					}

					schema.setTables(roots);

					// Reports are loaded lazily: getReportList runs only when the schema invokes
					// this loader, and a null result leaves the reports unset, as the default hook
					// does.
					schema.setReportLoader(new Runnable() {
						@Override
						public void run() {
							List<Report> reports = getReportList(schema);
							if (reports != null) {
								schema.setReports(reports);
							}
						}

					});
					// Clearing here makes the next package name its tables independently; schema
					// names stay reserved in _usedNames across packages.
					usedNames.clear();
					nodesByObject.clear();
					pendingNodeGroups.clear();
				}
			}
		}
		// Relationships are built only after every schema has its tables; the keys from all
		// schemas are collected into one list.
		metaMap.setSchemas(schemas);

		for (MetaSchema schema : schemas) {
			buildRelationships(schema, keys);
		}
		metaMap.setKeys(keys);
		return metaMap;
	}

	/**
	 * Empty hook, called by build() only when includeNativeSchema returns true.
	 */
	protected void addNativeSchema(AbstractPhoenixSession context, MetaPackage metaPackage, List<MetaSchema> schemas) {

    }

	protected BaseMetaField buildIntegerField(AbstractPhoenixSession session, FieldContainer container) {
		return buildIntegerOrStringField(container, typeFactory.getDefaultInteger(session));
	}

	protected BaseMetaField buildStringField(AbstractPhoenixSession session, FieldContainer container) {
		return buildIntegerOrStringField(container, typeFactory.getDefaultString(session));
	}

	/**
	 * The synthetic column takes the container's name and the given type's native name. It is
	 * read-only, and it is marked computed and generated, so it is not written back.
	 */
	private BaseMetaField buildIntegerOrStringField(FieldContainer container, BaseType type) {
		BaseMetaField field = container.getObject().createNativeMetaField(container, type.getExternalNativeName());
		field.name = container.getName();
		field.setCreateable(false);
		field.setUpdateable(false);
		field.setComputed(true);
		field.setGenerated(true);
		return field;
	}

	protected BaseMetaField buildJsonField(AbstractPhoenixSession context, FieldContainer container) {
		return buildRawOrJsonField(container, typeFactory.getDefaultJSON(context));
	}

	protected BaseMetaField buildRawField(AbstractPhoenixSession context, FieldContainer container) {
		return buildRawOrJsonField(container, typeFactory.getDefaultRaw(context));
	}

	/**
	 * JSON and raw columns take their create and update permissions, remark and positive JSON
	 * length from a ComplexField container. Any other container gives a read-only column with the
	 * default length, and the column is computed but not generated, and nullable.
	 */
	private BaseMetaField buildRawOrJsonField(FieldContainer container, BaseType type) {
		BaseMetaField rawField = container.getObject().createNativeMetaField(container, type.getExternalNativeName());
		rawField.name = container.getName();
		if (container instanceof ComplexField) {
			rawField.setCreateable(((ComplexField) container).isCreateable());
			rawField.setUpdateable(((ComplexField) container).isUpdateable());
			if (((ComplexField) container).getJsonFieldLength() > 0) {
				rawField.length = ((ComplexField) container).getJsonFieldLength();
			}
		} else {
			rawField.setCreateable(false);
			rawField.setUpdateable(false);
		}
		rawField.setComputed(true);
		rawField.setGenerated(false);
		rawField.setNullable(true);
		if (container instanceof ComplexField) {
			rawField.setRemark(((ComplexField) container).getRemark());
		}
		return rawField;
	}

	/**
	 * Default hook: the package name is used as is and then passed to buildUniqueName.
	 */
	protected String adjustSchemaName(MetaPackage metaPackage) {
		return metaPackage.name;
	}

	/**
	 * Recursively builds the tables and columns for the given node.
	 * @param fieldNode The FieldNode for the node where we recurse.
	 * @param schema The Schema this node goes in
	 * @param childList Output list of Root nodes we create.
	 */
	private void buildTable(FieldNode fieldNode, MetaSchema schema, ArrayList<TableMeta> childList, AbstractPhoenixSession context) {
		ColumnMetadata columnMeta;
		TableMeta tableMeta;
		// A MetaObject node becomes a root table; any other node must be a ComplexField, and its
		// table also records the owning object.
		if (fieldNode.element instanceof MetaObject) {
			tableMeta = new TableMeta(fieldNode.finalName, schema, (MetaObject)fieldNode.element, fieldNode.destiny.getPathFlag());
		} else {
			ComplexField complexField = (ComplexField) fieldNode.element;
			tableMeta = new TableMeta(fieldNode.finalName, schema, complexField.owner, complexField, fieldNode.destiny.getPathFlag());
		}
		// A mapping replaces the table's path with the mapping's own path.
		if (fieldNode.mapping != null) {
			tableMeta.mapping = fieldNode.mapping;
			tableMeta.overridePath = fieldNode.mapping.getMetaPath();
		}

		ArrayList<ColumnMetadata> columnList = new ArrayList<ColumnMetadata>(fieldNode.children.size());
		// Key ordinals are numbered from 0 within this table, in child order, as the columns are
		// added.
		int primaryKeyNumber = 0;
		for (FieldNode childNode : fieldNode.children) {
			MetaField metaField = (MetaField) childNode.element;
			// A position node produces a synthetic integer column whose path is the parent field's
			// path with index 0 and type POSITION. It is non-null and read-only.
			if (childNode.destiny == MetaPathKind.POSITION) {
				BaseMetaField field = buildIntegerField(context, metaField.getContainer());
				field.metaPath = new MetaPath(metaField.parentField.metaPath, 0, DataType.POSITION);
				field.setListPosition(true);
				field.setNullable(false);
				field.setUpdateable(false);
				field.setCreateable(false);
				columnMeta = new ColumnMetadata(childNode.finalName, tableMeta, field, columnList.size(), childNode.columnSpec);
			} else if (childNode.destiny == MetaPathKind.HIERARCHY) {
				BaseMetaField field = buildStringField(context, metaField.getContainer());
				field.metaPath = new MetaPath(metaField.parentField.metaPath, 0, DataType.HIERARCHY);
				field.setListPosition(true);
				field.setExternalId(true);
				field.setNullable(false);
				columnMeta = new ColumnMetadata(childNode.finalName, tableMeta, field, columnList.size(), childNode.columnSpec);
			} else if (childNode.destiny == MetaPathKind.JSONIFIED) {
				BaseMetaField field;
				ComplexField complexField = null;
				try {
					complexField = (ComplexField) metaField;
				} catch (ClassCastException cc) {
				    if (logBuilder.isWarningLoggable()) {
                        logBuilder.startLogMessage();
                        logBuilder.addLogPair("table", tableMeta.name);
                        logBuilder.addLogPair("column", metaField.name);
                        logBuilder.addLogPair("type", metaField.getClass().getName());
                        logBuilder.addText(" is not a complex field, so cannot be jsonified");
                        logBuilder.log(Level.WARNING, "MetaMapBuilder");
				    }
					continue;
				}
				field = buildJsonField(context, complexField);
				// With a parent, the path is rebuilt on the parent's path after skipping as many
				// leading elements as that path has. For example, parent path a.b with field path
				// a.b.c gives a.b plus c.
				field.metaPath = complexField.parentField == null ? complexField.metaPath
						: transplant(complexField.parentField.metaPath.countElements(), complexField.parentField.metaPath, complexField.metaPath);
				field.setJsonified(true);
				columnMeta = new ColumnMetadata(childNode.finalName, tableMeta, field, complexField, columnList.size(), childNode.columnSpec);
			} else if (childNode.destiny == MetaPathKind.RAWDATA) {
				// Here the field must be a ComplexField; otherwise the cast throws, and build()
				// wraps the exception as error 9621.
				ComplexField complexField = (ComplexField) metaField;
				BaseMetaField field = buildRawField(context, complexField);
				field.metaPath = (complexField.parentField == null) ? complexField.metaPath :
						transplant(complexField.parentField.metaPath.countElements(), complexField.parentField.metaPath, complexField.metaPath);
				field.setRawData(true);
				columnMeta = new ColumnMetadata(childNode.finalName, tableMeta, field, complexField, columnList.size(), childNode.columnSpec);
			} else if (metaField instanceof BaseMetaField) {
			    // A column spec on the node wins; the session's type override is consulted only
			    // when the node has none.
			    ColumnSpec overrideSpec = childNode.columnSpec;
				if (overrideSpec == null)
				    overrideSpec = context.getTypeOverride((BaseMetaField)metaField);
				
				columnMeta = new ColumnMetadata(childNode.finalName, tableMeta, (BaseMetaField) metaField, columnList.size(), overrideSpec);
				if (childNode.role == FieldRole.FIELD) {
					if (metaField.parentField != null) {
                        // Without a table base path, the field is rebased only when its path is
                        // typed and starts with the path of the parent field it resolves to.
                        if (tableMeta.basePath == null) {
                            MetaPath prefixPath = metaField.metaPath.resolve(metaField.owner, false).getParentField().metaPath;
                            if (metaField.metaPath.getType() != DataType.NONE) {
                                if (metaField.metaPath.startsWith(prefixPath)) {
                                    columnMeta.metaPath = transplant(prefixPath.countElements(), metaField.parentField.metaPath, metaField.metaPath);
                                }
                            }
						}
                        else {
                            if (!metaField.metaPath.startsWith(tableMeta.basePath)) {
                                // Rebase the path on the table's basePath when the first path elements match.
                                MetaPath prefixPath = metaField.metaPath.resolve(metaField.owner, false).getParentField().metaPath;
                                if (metaField.metaPath.startsWith(prefixPath)) {
                                    // Rebasing also requires that the field path and the table
                                    // base path begin with an element of the same name.
                                    MetaPath.MetaEntry pathElement = metaField.metaPath.iterator().next();
                                    MetaPath.MetaEntry first = tableMeta.basePath.iterator().next();
                                    if (pathElement.name.equals(first.name)) {
                                        columnMeta.metaPath = transplant(tableMeta.basePath.countElements(), tableMeta.basePath, metaField.metaPath);
                                    }
                                }
                            }
                        }
					}
				}
			} else {
				// A non-primitive field with no special kind becomes its own table in the same
				// flat list, and the current table gets no column for it.
				buildTable(childNode, schema, childList, context);
				continue;
			}
			// INHERITED falls through on purpose: such a column is marked skipped and also
			// deferred, while ADDED and APPENDED columns are only deferred.
			switch (childNode.role) {
			case INHERITED:
				columnMeta.setSkipped(true);
			case ADDED:
			case APPENDED:
			    columnMeta.setDeferred(true);
			    break;
			default:
			    break;
			}
			// buildRelationships stores each key column at the index equal to its ordinal, so
			// ordinals are kept dense by counting only the columns that receive one.
			if (childNode.role.isPrimaryKey() && !columnMeta.isExternalId()) {
				columnMeta.setPrimaryKeyOrdinal(primaryKeyNumber++);
			}
			if (logBuilder.isFineLoggable()) {
				logBuilder.startLogMessage();
				logBuilder.addLogPair("name", tableMeta.name);
				MetaPath pPath = tableMeta.getMetaPath();
				logBuilder.addLogPair("table", pPath == null ? "." : pPath.toUnescapedString());
				logBuilder.addLogPair("column", columnMeta.metaPath.toUnescapedString());
				logBuilder.log(Level.FINE, "MetaMapBuilder");
			}
			columnList.add(columnMeta);
		}

		// A table that ends up with no columns, for example when every field was skipped, is
		// logged and left out of the schema.
		if (columnList.isEmpty())	{
		    if (logBuilder.isWarningLoggable()) {
                logBuilder.startLogMessage();
                logBuilder.addText("Empty table is not being persisted")
                .addLogPair("table", tableMeta.getName());
                logBuilder.log(Level.WARNING, "MetaMapBuilder");
		    }
        } else {
            tableMeta.setColumns(columnList);
            childList.add(tableMeta);
		}
	}

	/**
	 * Copies sourcePath's elements after the first numberToSkip onto basePath. For example,
	 * skipping 2 of x.y.z onto base p gives p.z. If the skip count reaches or exceeds the source
	 * length, basePath is returned unchanged.
	 */
	static MetaPath transplant(int numberToSkip, MetaPath basePath, MetaPath sourcePath) {
		MetaPath metaPath = basePath;
		Iterator<MetaPath.MetaEntry> iter = sourcePath.iterator();
		while (numberToSkip-- > 0 && iter.hasNext()) {
			iter.next();
		}
		while (iter.hasNext()) {
			MetaPath.MetaEntry pathElement = iter.next();
			metaPath = new MetaPath(metaPath, pathElement);
		}
		return metaPath;
	}
	
	/**
	 * Tables are grouped by their source object, because relationships are only formed between
	 * tables derived from the same object.
	 */
	protected void buildRelationships(MetaSchema schema, ArrayList<KeyMeta> _keys) {
		Map<MetaObject, ArrayList<TableMeta>> tablesByObject = new HashMap<MetaObject, ArrayList<TableMeta>>();
		for (TableMeta tableMeta : schema.getTables()) {
			ArrayList<TableMeta> tableList = tablesByObject.get(tableMeta.getMetaObject());
			if (tableList == null) {
				tableList = new ArrayList<TableMeta>();
				tablesByObject.put(tableMeta.getMetaObject(), tableList);
			}
			tableList.add(tableMeta);
		}
		for (ArrayList<TableMeta> tableList : tablesByObject.values()) {
			if (tableList.size() == 1)
				continue; // Can't have a relationship if we only have one table
			ColumnMetadata[][] columnGroups = new ColumnMetadata[tableList.size()][];
			int index = -1;
			for (TableMeta tableMeta : tableList) {
				// Each table's key columns are placed by ordinal, giving arrays in key order for
				// the prefix comparison.
				columnGroups[++index] = new ColumnMetadata[tableMeta.getPrimaryKeyColumns().length];
				for (ColumnMetadata columnMeta : tableMeta.getPrimaryKeyColumns()) {
					columnGroups[index][columnMeta.getPrimaryKeyOrdinal()] = columnMeta;
				}
			}
			int numberOfGroups = tableList.size();
			// Every ordered pair is tested. The parent's whole key must be a leading prefix of the
			// child's key, compared by path. For example, a parent key [id] and a child key [id,
			// pos] give a one-field relationship; the reverse pair fails. A table with no key
			// columns has prefix size 0, which every other table matches.
			for (int parent = 0; parent < numberOfGroups; ++parent) {
				TableMeta parentTable = tableList.get(parent);
				for (int child = 0; child < numberOfGroups; ++child) {
					if (child != parent) {
						TableMeta childTable = tableList.get(child);
						MetaObject metaObject = childTable.metaObject;
						int prefixSize = columnGroups[parent].length;
						if (startsWith(columnGroups[child], columnGroups[parent]) < prefixSize)
							continue;
						ChildRelation childRelationship = metaObject.createNativeMetaChildRelationship(prefixSize);
						if (childTable.getRelationshipSource() != null)
							childRelationship.relationshipSource = childTable.getRelationshipSource();
						// Relationship name is parent, separator, child and a fixed suffix, for
						// example "ORDERS_ITEMS_ChildRelationship".
						childRelationship.setName(parentTable.getName() + separatorChar + childTable.getName() + "_ChildRelationship");
						// The child side points at the mapping when the child table has one,
						// otherwise at the object itself.
						childRelationship.setChildSource(childTable.mapping == null ? childTable.metaObject : childTable.mapping);
						for (int i = 0; i < prefixSize; ++i) {
							childRelationship.setParentField(i, (MetaField) columnGroups[parent][i].getColumnDef());
							childRelationship.setChildField(i, columnGroups[child][i].getColumnDef());
						}
						_keys.add(new KeyMeta(metaMap, childRelationship, parentTable, childTable, childTable.getPrimaryKeyColumns()));
					}
				}
			}
		}
	}

	/**
	 * Returns how many leading columns match by path. It returns 0 when the source is shorter, and
	 * the partial length when all of them match. For example, [a,b,c] against [a,x] returns 1.
	 */
	public static int startsWith(ColumnMetadata[] sourceColumns, ColumnMetadata[] partialColumns) {
		if (sourceColumns.length < partialColumns.length)
			return 0;
		for (int i = 0; i < partialColumns.length; ++i) {
			if (sourceColumns[i].metaPath.equals(partialColumns[i].metaPath))
				continue;
			return i;
		}
		return partialColumns.length;
	}

	/**
	 * Construct field names for the column tree of 'node'
	 * @param node
	 */
	private void buildFinalColumnNames(FieldNode node) {
		// The set is local, so column names only have to be unique within this node's table.
		HashSet<String> nameSet = new HashSet<String>();
		int posCount = 0;
		for (FieldNode childNode : node.children) {
			// The count is incremented before naming, so the first position child is passed 1 and
			// the second 2; other children get the current count.
			if (childNode.destiny == MetaPathKind.POSITION) {
				++posCount;
			}
			childNode.assignName(nameSet, posCount);
		}
	}

	/**
	 * Default hook: the object's own name is used.
	 */
	protected String adjustObjectName(MetaObject metaObject) {
		return metaObject.name;
	}

	/**
	 * Build table and column names for tables harvested by the integration, and for normalized
	 * tables.
	 */
	private Map<MetaElement, String> buildInitialObjectAndFieldNames(MetaPackage metaPackage) {
		int objectCount = metaPackage.getObjectCount();
		String label;
		Map<MetaElement, String> objectsAndFields = new HashMap<>();

		// Compute table names for the objects vended by the integration
		for (int whichObject = 0; whichObject < objectCount; ++whichObject) {
			MetaObject metaObject = metaPackage.getMetaObject(whichObject);
			if (!hideObject(metaObject)) {
				String name = adjustObjectName(metaObject);
				label = metaObject instanceof ApiEndpoint ? ((ApiEndpoint)metaObject).getSingularName() : null;
				if (label != null && !useIntegrationNames) {
					if (name.equalsIgnoreCase(label)) {
						objectsAndFields.put(metaObject, label);
					}
				} else {
					objectsAndFields.put(metaObject, name);
				}
				buildOriginalFieldNamesPhase1(objectsAndFields, metaObject);
			}
		}

		// The second pass gives every visible endpoint its singular name, replacing whatever phase
		// 1 stored, and then fills in the field names that phase 1 left unset.
		if (!useIntegrationNames) {
			for (int whichObject = 0; whichObject < objectCount; ++whichObject) {
				MetaObject metaObject = metaPackage.getMetaObject(whichObject);
				if (!hideObject(metaObject) && metaObject instanceof ApiEndpoint) {
					objectsAndFields.put(metaObject, ((ApiEndpoint)metaObject).getSingularName());
					buildOriginalFieldNamesPhase2(objectsAndFields, metaObject);
				}
			}
		}

		return objectsAndFields;
	}

	/**
	 * Default hook: the field's own name is used.
	 */
	protected String adjustFieldName(MetaField field) {
		return field.name;
	}

	/**
	 * Hidden fields are skipped together with all their members, since the recursion into complex
	 * fields happens only for visible fields.
	 */
	private void buildOriginalFieldNamesPhase1(Map<MetaElement, String> objectsAndFields, MetaElement owner) {
		for (MetaField field : owner instanceof ComplexField
				? ((ComplexField)owner).getMembers() : ((MetaObject)owner).getFields()) {
	        if (hideField(field))
	            continue;
			String name = adjustFieldName(field);
			String label = field.getLabel();
	        // A system name from the hook takes priority over both the label and the field's own
	        // name.
	        if (mapSystemColumnNames && getSystemNameForFieldName(field) != null) {
	            objectsAndFields.put(field, getSystemNameForFieldName(field));
	        } else if (!useIntegrationNames && label != null) {
	            // With a label and integration names off, a name is stored only when the label
	            // matches the field name ignoring case; otherwise the field is left for phase 2.
	            if (name.equalsIgnoreCase(label)) {
	                objectsAndFields.put(field, label);
	            }
	        } else {
	            objectsAndFields.put(field, name);
	        }
			if (field instanceof ComplexField)
				buildOriginalFieldNamesPhase1(objectsAndFields, (ComplexField)field);
		}
	}

	/**
	 * Assigns names to the fields that have none yet, using the label when integration names
	 * are enabled.
	 *
	 * @param objectsAndFields
	 */
	private void buildOriginalFieldNamesPhase2(Map<MetaElement, String> objectsAndFields, MetaElement owner) {
		// Phase 2 runs only when integration names are off, so fields still missing a name receive
		// adjustFieldName; existing entries are left as they are.
		for (MetaField field : owner instanceof ComplexField
				? ((ComplexField)owner).getMembers() : ((MetaObject)owner).getFields()) {
	        if (hideField(field))
	            continue;
	        if (!objectsAndFields.containsKey(field)) {
	            String label = field.getLabel();
	            if (!useIntegrationNames || label == null) {
	                objectsAndFields.put(field, adjustFieldName(field));
	            } else {
	                objectsAndFields.put(field, label);
	            }
	        }
			if (field instanceof ComplexField)
				buildOriginalFieldNamesPhase2(objectsAndFields, (ComplexField)field);
		}
	}

	/**
	 * Default hook: no reports, so the schema's report loader sets nothing.
	 */
	protected List<Report> getReportList(MetaSchema schema) {
		return null;
	}

	/**
	 * A child relationship is hidden when its child object is hidden or when any field on either
	 * side of any of its field pairs is hidden.
	 */
	protected boolean hideChildRelationship(ChildRelation childRelationship) {
		if (hideObject(childRelationship.getChildObject()))
			return true;
		int fkColCount = childRelationship.getFieldCount();
		for (int i = 0; i < fkColCount; i++) {
			if (hideField(childRelationship.getFromField(i)))
				return true;
			if (hideField(childRelationship.getToField(i)))
				return true;
		}
		return false;
	}

	/**
	 * The relationship's name is returned with identifier case applied.
	 */
	protected String getExportedKeyNameFromChildRelationship(ChildRelation childRel) {
		return fixNameCase(childRel.getName());
	}

	protected String getImportedKeyNameFromParentRelationship(ParentRelationship parentRel) {
		return fixNameCase(parentRel.getName());
	}

	/**
	 * Upper-cases only when UppercaseIdentifiers is on; the string is otherwise returned
	 * unchanged.
	 */
	protected String fixNameCase(String s) {
		return uppercaseIdentifiers ? s.toUpperCase() : s;
	}

	/**
	 * Return the name with the keyword conflict suffix appended, if needed.
	 * @param name The 'original' name where concatenation is done.
	 */
	protected String fixKeywordConflict(String name) {
		// The keyword test is made on the name before the suffix is added, and the suffixed result
		// is re-cased. For example, with uppercase on and suffix "_COL", "ORDER" becomes
		// "ORDER_COL" if KeywordChecker reports it as a keyword.
		if (KeywordChecker.isKeyword(name) && keywordConflictSuffix != null) {
			name = fixNameCase(name + keywordConflictSuffix);
		}
		return name;
	}

	/**
	 * Return the name with its case fixed and the keyword conflict suffix appended, if needed.
	 * @param name The 'original' name where concatenation is done.
	 */
	protected String fixName(String name) {
		return fixKeywordConflict(fixNameCase(name));
	}

	/**
	 * Default hook: defers to the package's own default flag.
	 */
	protected boolean isDefaultSchema(MetaPackage metaPackage) {
		return metaPackage.isDefault();
	}

	/**
	 * Default hook: no package is hidden.
	 */
	protected boolean hidePackage(MetaPackage metaPackage) {
		return false;
	}

	/**
	 * Objects that cannot be queried are hidden, so they receive no initial names and no child
	 * relationships that involve them.
	 */
	protected boolean hideObject(MetaObject metaObject) {
		return !metaObject.canQuery();
	}

	/**
	 * Default hook: no field is hidden.
	 */
	protected boolean hideField(MetaField field) {
	    return false;
	}
	
	@Override
    public int getSpecialCharBehavior() {
		return specialCharBehavior;
	}

	@Override
	public boolean useUpperCase() {
		return uppercaseIdentifiers;
	}
	
	@Override
	public String getKeywordConflictSuffix() {
		return keywordConflictSuffix;
	}

    /**
     * Matches names ending in an underscore and digits; the greedy group keeps everything before
     * the last such suffix. For example, "A_1_2" gives "A_1".
     */
    static final Pattern numberSuffixPattern = Pattern.compile("^(.+)_[0-9]+$");
	/**
	 * Return a name that doesn't conflict with any others.
	 * 'Others' means any string held in the set passed in 'usedNames'. The name returned
	 * is added to the set by this method.
	 */
	static String buildUniqueName(NameOptions appMetaData, String suggestedName, Set<String> usedNames, boolean omitNumberIfPossible) {
        String result = null;
        String building;
		boolean uppercase = appMetaData.useUpperCase();

		// 1: special characters are kept as they are
		if (appMetaData.getSpecialCharBehavior() == 1) {
			building = uppercase ? suggestedName.toUpperCase() : suggestedName;
		} else {
            if (suggestedName.isEmpty()) {
				building = Character.toString(separatorChar);
			} else {
				char[] chars = suggestedName.toCharArray();
				StringBuilder sb = new StringBuilder();
				char c = uppercase ? Character.toUpperCase(chars[0]) : chars[0];
				if (Character.isJavaIdentifierStart(c)) {
					sb.append(c);
				} else {
					sb.append(separatorChar);
					if (Character.isJavaIdentifierPart(c)) {
						sb.append(c);
					}
				}
	            for (int i = 1; i < chars.length; ++i) {
	                c = uppercase ? Character.toUpperCase(chars[i]) : chars[i];
					// With behavior 2, each run of invalid characters becomes one '_'; any other
					// behavior drops them. For example, "unit price (net)" gives "unit_price_net_"
					// under behavior 2 and "unitpricenet" otherwise.
					if (Character.isJavaIdentifierPart(c)) {
	                    sb.append(c);
					} else if (appMetaData.getSpecialCharBehavior() == 2) {
						// 2: runs of special characters become a single separator
						if (sb.charAt(sb.length() - 1) != separatorChar) {
							sb.append(separatorChar);
						}
					}
	            }
				building = sb.toString();
			}
		}
        // The keyword check always uses an upper-cased form, while the name returned keeps the
        // case of building.
        String finalName = (uppercase) ? building : building.toUpperCase();
		// If the name matches a keyword, use the 'conflict suffix', if specified, and change the name, if needed
        String conflictSuffix = appMetaData.getKeywordConflictSuffix();
        if (conflictSuffix != null && KeywordChecker.isKeyword(finalName)) {
            // The suffix is added to building, not to finalName. If the suffixed form is already
            // taken, the plain name can still be chosen below when it is free.
            String adjusted = building + conflictSuffix;
            if (!usedNames.contains(adjusted))
                result = adjusted;
        }
        // If the name conflicts, think of another
        if (result == null && !usedNames.contains(building))
            result = building;

		// On a conflict, a trailing _n is stripped. With omitNumberIfPossible, the bare base is
		// used when it is free: "ITEM_1" with "ITEM_1" taken returns "ITEM". Otherwise numbers are
		// tried from 1: with "ITEM" and "ITEM_1" taken, "ITEM" returns "ITEM_2".
		if (result == null) {
            Matcher m = numberSuffixPattern.matcher(building);
            if (m.matches()) {
                building = m.group(1);
                if (omitNumberIfPossible && !usedNames.contains(building)) {
                    result = building;
                }
            }
			int number = 1;
			while (result == null) {
                String candidate = building + separatorChar + Integer.toString(number);
				if (!usedNames.contains(candidate))
					result = candidate;
				++number;
			}
		}
		// The chosen name is recorded, so later calls with the same set cannot return it again.
		usedNames.add(result);
		return result;
	}

}
