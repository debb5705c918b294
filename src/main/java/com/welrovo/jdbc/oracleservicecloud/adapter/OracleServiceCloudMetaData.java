/*
 * Native metadata for the adapter. It answers JDBC type-catalogue questions by delegating to the
 * shared OracleServiceCloudTypeFactory, gives fixed capability and refresh-mode answers, and maps
 * the service's standard object properties to column names. Building packages is handed to
 * OracleServiceCloudMetaPackageBuilder with the live session, and createNativePackage creates
 * OracleServiceCloudMetaPackage objects. The MapSystemColumnNames property, read once in the
 * constructor, chooses between two name tables: one gives SYS_ names and ROWID, the other plain
 * names and ID. getRowIdColumnName and mapStandardFieldNameToColumnName both follow that choice.
 * Type index arguments are passed unchecked to the type factory and to TYPE_ARITY.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.BaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorMessages;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage2;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudMetaData extends BaseMetaData {
	public static final String dbTypeName = "ORACLESERVICECLOUD";

	public static final int versionNumber = 5;
	public static final String namespaceUri = "http://datadirect.com/cloud/native/oracleservicecloud";
	public static final String namespacePrefix = "osc";

	public static final String customFieldPrefix = "CustomFields.";
	/**
	 * Computed once from the prefix so callers can strip it with substring; with the current
	 * prefix this is 13.
	 */
	protected static final int customFieldPrefixLength = customFieldPrefix.length();

	public static final String namespaceKey = "namespace";
	public static final String primaryObjectKey = "primaryObject";
	public static final String metaDataClassesKey = "metaDataClasses";
	public static final String metaDataAttributesKey = "metaDataAtributes";
	
	public static final String isDeprecatedKey = "isDepricated";
	public static final String maxLengthKey = "maxLength";
	public static final String maxValueKey = "maxValue";
	public static final String minValueKey = "minValue";
	public static final String patternKey = "pattern";
    public static final String usageOnCreateKey = "usageOnCreate";
    public static final String usageOnDestroyKey = "usageOnDestroy";
    public static final String usageOnGetKey = "usageOnGet";
    public static final String usageOnUpdateKey = "usageOnUpdate";
	public static final String customKey = "custom";
	public static final String qualifiedKey = "qualified";
	
	private static final String defaultIdSysColumn = "ID";

	private static final String rowIdColumn = "ROWID"; 
	
	private static final String sysLookupNameColumn = "SYS_LOOKUPNAME";
	private static final String sysCreatedTimeColumn = "SYS_CREATEDTIME";
	private static final String sysUpdatedTimeColumn = "SYS_UPDATEDTIME";
	private static final String sysCreatedByColumn = "SYS_CREATEDBYACCOUNT_ID";
	private static final String sysUpdatedByColumn = "SYS_UPDATEDBYACCOUNT_ID";
	
	private static final String idColumn = "ID";
	private static final String lookupNameColumn ="LOOKUPNAME";
	private static final String createdTimeColumn = "CREATEDTIME";
	private static final String updatedTimeColumn = "UPDATEDTIME";
	private static final String createdByColumn = "CREATEDBYACCOUNT_ID";
	private static final String updatedByColumn = "UPDATEDBYACCOUNT_ID";	
	
	private static final String idProperty = "ID";
	private static final String lookupNameProperty ="LookupName";
	private static final String createdTimeProperty = "CreatedTime";
	private static final String updatedTimeProperty = "UpdatedTime";
	private static final String createdByProperty = "CreatedByAccount.ID";
	private static final String updatedByProperty = "UpdatedByAccount.ID";
	
	/**
	 * Maps a property path to its column name when MapSystemColumnNames is off; its key set also
	 * decides what isStandardField accepts.
	 */
	private static final HashMap<String,String> standardFieldColumns = new HashMap<String,String>();
	static {
		standardFieldColumns.put(idProperty, idColumn);
		standardFieldColumns.put(lookupNameProperty, lookupNameColumn);
		standardFieldColumns.put(createdTimeProperty, createdTimeColumn);
		standardFieldColumns.put(updatedTimeProperty, updatedTimeColumn);
		standardFieldColumns.put(createdByProperty, createdByColumn);
		standardFieldColumns.put(updatedByProperty, updatedByColumn);
	}
	/**
	 * Holds the same keys as standardFieldColumns, but with SYS_ names and ROWID for ID. The key
	 * sets must stay identical, because isStandardField checks only the standard map while the
	 * lookup may use this one.
	 */
	private static final HashMap<String,String> systemFieldColumns = new HashMap<String,String>();
	static {
		systemFieldColumns.put(idProperty, rowIdColumn);
		systemFieldColumns.put(lookupNameProperty, sysLookupNameColumn);
		systemFieldColumns.put(createdTimeProperty, sysCreatedTimeColumn);
		systemFieldColumns.put(updatedTimeProperty, sysUpdatedTimeColumn);
		systemFieldColumns.put(createdByProperty, sysCreatedByColumn);
		systemFieldColumns.put(updatedByProperty, sysUpdatedByColumn);	
	}
	
	/**
	 * Whether standard fields are mapped to the SYS_ column names.
	 */
	private final boolean mapSystemColumns;
	
    /**
     * init call for OracleServiceCloudMetaData
     */
    public OracleServiceCloudMetaData(MetaDataContext ctx, OracleServiceCloudFactory factory, ConnectionProperties connEnv) {
        super(ctx, factory, connEnv);
        // Fixed at construction, so later changes to connEnv do not change this instance's column
        // naming.
        mapSystemColumns = connEnv.getBoolean("MapSystemColumnNames");
    }

	@Override
	protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
		// Binds the osc prefix to namespaceUri on the element being written when the metadata is
		// persisted.
		writer.writeNamespace(namespacePrefix, namespaceUri);
	}
	
	@Override
	protected void initializeNativeMetaData(AbstractServiceSession session) {
		OracleServiceCloudMetaPackageBuilder adapter = new OracleServiceCloudMetaPackageBuilder();
		// The cast requires an OracleServiceCloudSession; any other session type fails with
		// ClassCastException.
		setPackages(adapter.build(this, (OracleServiceCloudSession) session));
	}

	@Override
	protected MetaPackage2 createNativePackage() {
		return new OracleServiceCloudMetaPackage(this);
	}
	
	@Override
	public int getNativeTypeCount() {
		return OracleServiceCloudTypeFactory.INSTANCE.getCount();
	}
	
	@Override
	public String getNativeTypeName(int type) {
		return OracleServiceCloudTypeFactory.INSTANCE.getType(type).getExternalNativeName();
	}
	
	@Override
	public int getTypeIdCount() {
		// Fixed at 10 rather than taken from getNativeTypeCount; together with getTypeId returning
		// its argument, indexes 0 to 9 become type ids 0 to 9.
		return 10;
	}

	@Override
	public int getTypeId(int idx) {
		return idx;
	}
	
	@Override
	public String getTypeName(int idx) {
		return getNativeTypeName(idx);
	}

	@Override
	public int getTypeSqlType(int idx) {
		return OracleServiceCloudTypeFactory.INSTANCE.getType(idx).getSqlType();
	}

	@Override
	public Integer getTypePrecision(int idx) {
		return OracleServiceCloudTypeFactory.INSTANCE.getType(idx).getPrecision();
	}

	@Override
	public Integer getTypeNullable(int idx) {
		return Integer.valueOf(OracleServiceCloudTypeFactory.INSTANCE.getType(idx).isNullable() ? 
			DatabaseMetaData.typeNullable : DatabaseMetaData.typeNoNulls);
	}

	@Override
	public String getTypeCreateParams(int idx) {
		return null;
	}

	@Override
	public Boolean getTypeCaseSensitive(int idx) {
		// Only index 22 answers case-sensitive; every other index answers FALSE.
		return idx == 22 ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Unsignedness of a data type only matters for numeric types.
	 */
	@Override
	public Boolean getTypesUnsignedAttribute(int idx) {
		// DECIMAL, INTEGER, DOUBLE and the literal code 25 answer FALSE; every other SQL type
		// answers null.
		switch (getTypeSqlType(idx))
		{
		case Types.DECIMAL:
		case Types.INTEGER:
		case 25:
		case Types.DOUBLE:
			return Boolean.FALSE;
		default:
			return null;
		}
	}

	@Override
	public Boolean getTypeFixedPrecScale(int idx) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean getTypeAutoIncrement(int idx) {
		// Only index 5 reports auto-increment.
		return idx == 5 ? Boolean.TRUE : Boolean.FALSE; 
	}

	@Override
	public String getTypeLocalName(int idx) {
		return OracleServiceCloudTypeFactory.INSTANCE.getType(idx).getInternalNativeName();
	}

	//----------------------------------------------------
	// Query Result Types
	//----------------------------------------------------

	@Override
	public Integer getTypeMinScale(int idx) {
		// Minimum scale is 0 for the numeric codes and TIMESTAMP and null otherwise;
		// getTypeMaxScale differs only in giving DECIMAL and DOUBLE 18.
		switch (getTypeSqlType(idx)) {
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.DOUBLE:
		case 25:
		case Types.TIMESTAMP:
			return NumberFactory.getInteger(0);
		default:
			return null;
		}
	}

	@Override
	public Integer getTypeMaxScale(int idx) {
		switch (getTypeSqlType(idx)) {
		case Types.DECIMAL:
		case Types.DOUBLE:
			// DECIMAL and DOUBLE allow scales 0 to 18; these are the two types
			// OracleServiceCloudFactory.scaleShouldBeNonNull forces to have a scale.
			return 18;
		case Types.INTEGER:
		case 25:
		case Types.TIMESTAMP:
			return NumberFactory.getInteger(0);
		default:
			return null;
		}
	}

	@Override
	public Integer getTypeNumPrecRadix(int idx) {
		switch (getTypeSqlType(idx)) {
		case Types.DECIMAL:
		case Types.INTEGER:
		case 25:
		case Types.DOUBLE:
			return NumberFactory.getInteger(10);
		default:
			return null;
		}
	}

    @Override
    public Integer getTypeRank(int pos) 
    {
        // pos indexes TYPE_ARITY directly, so a value outside that array throws
        // ArrayIndexOutOfBoundsException.
        return NumberFactory.getInteger(OracleServiceCloudDataTypes.TYPE_ARITY[pos]);
    }

	//----------------------------------------------------
	// Other Column Metadata
	//----------------------------------------------------

	@Override
	public Integer getColumnPrecision(ColumnMetaData col) {
		int type = col.getNativeTypeId();
		// Each native type names its precision source: 2 uses the column length, 1 the column
		// precision and 3 the type's fixed JDBC precision; any other value leaves 0. For example,
		// source 2 with a column length of 255 reports 255.
		int precisionSource = OracleServiceCloudTypeFactory.INSTANCE.getType(type).getPrecisionSource();
		int precision = 0;
		switch (precisionSource)
		{
		case 2:
			precision = col.getLength();
			break;
		case 1:
			precision = col.getPrecision();
			break;
		case 3:
			precision = OracleServiceCloudTypeFactory.INSTANCE.getType(type).getJDBCPrecision();
			break;
		}
		return NumberFactory.getInteger(precision);
	}

	@Override
	public Integer getColumnScale(ColumnMetaData col) {
		// Unlike getColumnPrecision, this switches on the column's SQL type rather than its native
		// type id.
		switch (col.getSqlType()) {
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.DOUBLE:
		case Types.TIMESTAMP:
			return col.getScale();
		default:
			return null;
		}
	}

	@Override
	public int getExpectedVersion() {
		return versionNumber;
	}
	
	/**
	 * @return "ROWID" or "ID" based upon {@link #mapSystemColumns}.
	 * @see com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.NativeMetaData#getRowIdColumnName()
	 */
	@Override
	public String getRowIdColumnName()
	{
		// Uses the same flag as mapStandardFieldNameToColumnName, so the row id column always
		// equals the mapped name of the ID property.
		return mapSystemColumns ? rowIdColumn : idColumn;
	}
	
	boolean isStandardField(String propertyName) {
		// Checks only the key set, which both maps share, so the answer does not depend on
		// mapSystemColumns.
		return standardFieldColumns.containsKey(propertyName);
	}
	
	String mapStandardFieldNameToColumnName(String propertyName) {
		HashMap<String,String> map = mapSystemColumns ? systemFieldColumns 
				: standardFieldColumns;
		// Returns null for a non-standard property; CreatedByAccount.ID becomes
		// SYS_CREATEDBYACCOUNT_ID with mapping on and CREATEDBYACCOUNT_ID with it off.
		return map.get(propertyName);
	}
	
	@Override
	public String getDatabaseVersion()
	{
		return OracleServiceCloudFactory.apiVersion;
	}
	
	@Override
	public String getNativeAdapterVersion()
	{
		String buildId = driverInfo.getBuildNumber();
		// When the build number is the literal ????, the id is taken from the driver version
		// string instead.
		if (buildId.equals("????"))
		{
			String driverVersion = driverInfo.getDriverVersion().trim(); 
			// Everything from the first '(' is dropped and the rest trimmed, so "a.b.c.d (x)"
			// becomes "a.b.c.d" and then yields "d".
			driverVersion = driverVersion.split("\\(")[0].trim();
			// use the part after the last '.' as the build id
			int length = driverVersion.length();
			int index = driverVersion.lastIndexOf('.');
			// With no '.', index is -1 and substring(0, length) returns the whole trimmed version.
			buildId = driverVersion.substring(index + 1, length);
		}
		return buildId;
	}
	
	public static boolean isCustomFields(FieldReference ref) {
		// Both the type name and the name must match; a null type name just fails the equals, but
		// a null name would throw NullPointerException.
		return "GenericObject".equals(ref.getTypeName()) && ref.getName().equals("CustomFields");
	}

	
	//---------------------------
	// Refresh Management Methods
	//---------------------------
	
	@Override
	public int getDefaultRefreshMode()
	{
		// Mode 4 is one of the three modes validateRefreshMode accepts.
		return 4; 
	}
	
	@Override
	public void validateRefreshMode(int refreshMode) throws ServiceException
	{
		// Only modes 0, 1 and 4 pass; any other value raises error 9087 naming REFRESH_MODE.
		switch (refreshMode)
		{
		case 0:
		case 1:
		case 4:
			return;
		default:
			throw ErrorMessages.createException(9087, new Object[] { "REFRESH_MODE" });
		}
	}

	@Override
	public boolean canDoRefreshOneTripForTable(MetaTable table) throws ServiceException
	{
		// The cast assumes every table's meta object is an OracleServiceCloudMetaObject.
		OracleServiceCloudMetaObject obj = (OracleServiceCloudMetaObject) table.getMetaObject();
		// A one-trip refresh is allowed only when the object is neither custom nor a sub-object.
		return !obj.isCustom() && !obj.isSubObject();
	}
	
	//------------------
	// DBMS Capabilities
	//------------------

	@Override
	public boolean canDoOrderBy()
	{
		// No support for ORDER BY on OracleServiceCloud server.
		return false;
	}

	@Override
	public boolean canHaveReferencingOption()
	{
			return false;
	}

	@Override
	public boolean supportCreateDropCacheWhenReadOnly() {
		return true;
	}
}
