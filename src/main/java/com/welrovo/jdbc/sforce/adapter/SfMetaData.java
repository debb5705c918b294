/*
 * Builds the connection-level metadata for the adapter: it maps server field descriptions to
 * SfType entries, answers per-type and per-column catalog questions, and decides which column
 * names stand for the standard identity and audit fields. The constructor reads connection options
 * into flags that fromField and the column-name helpers consult afterwards.
 * initializeNativeMetaData fetches object descriptions through the session, may switch collation
 * to the user's locale, and hands the descriptions to a single SfMetaPackage that becomes package
 * 0. The locale name is also written to and read back from the persisted XML form, and each load
 * reapplies the collation from it.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.AbstractMetaData;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.MetaDataCache;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.VirtualConnection;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;
import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;
import com.welrovo.jdbc.sforce.phoenix.sql.types.LocaleCollation;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SfMetaData extends AbstractMetaData {

    /**
     * Returned by getExpectedVersion as the metadata version this class expects.
     */
    final static int version = 5;
    
    /**
     * Namespace under which persistNativeAttributes writes, and parseNativeAttributes reads, the
     * locale attribute with the "sf" prefix.
     */
    final static String SF_NAMESPACE = "http://cloudvendor.example/cloud/native/sforce";
    final static String AUDIT_NAME = "audit";
    final static String CUSTOM_NAME = "custom";
    final static String APEX_TYPE_ATTR = "apexType";
    final static String SFORCE_NAME_ATTR = "sforceName";
    final static String KEY_PREFIX_ATTR = "keyPrefix";
    final static String CAN_RETRIEVE_ATTR = "canRetrieve";
    final static String LABEL_ATTR = "label";
    final static String DEFAULT_ATTR = "default";
    final static String LOCALE_ATTR = "locale";

    /**
     * Column names used when MapSystemColumnNames is on; each has a plain counterpart below (ID
     * for ROWID, NAME for SYS_NAME and so on), and mapSystemColumnNames picks which set every
     * helper uses.
     */
    static final String ROWID_COLUMN = "ROWID";
    static final String SYS_NAME_COLUMN = "SYS_NAME";
    static final String SYS_IS_DELETED_COLUMN = "SYS_ISDELETED";
    static final String SYS_CREATED_DATE_COLUMN = "SYS_CREATEDDATE";
    static final String SYS_CREATED_BY_ID_COLUMN = "SYS_CREATEDBYID";
    static final String SYS_LAST_MODIFIED_DATE_COLUMN = "SYS_LASTMODIFIEDDATE";
    static final String SYS_LAST_MODIFIED_BY_ID_COLUMN = "SYS_LASTMODIFIEDBYID";
    static final String SYS_SYSTEM_MODSTAMP_COLUMN = "SYS_SYSTEMMODSTAMP";
    static final String SYS_LAST_ACTIVITY_DATE_COLUMN = "SYS_LASTACTIVITYDATE";
    static final String SYS_OWNER_ID_COLUMN = "SYS_OWNERID";
    final static String ID_COLUMN = "ID";
    final static String NAME_COLUMN = "NAME";
    final static String IS_DELETED_COLUMN = "ISDELETED";
    final static String CREATED_DATE_COLUMN = "CREATEDDATE";
    final static String CREATED_BY_ID_COLUMN = "CREATEDBYID";
    final static String LAST_MODIFIED_DATE_COLUMN = "LASTMODIFIEDDATE";
    final static String LAST_MODIFIED_BY_ID_COLUMN = "LASTMODIFIEDBYID";
    final static String SYSTEM_MODSTAMP_COLUMN = "SYSTEMMODSTAMP";
    final static String LAST_ACTIVITY_DATE_COLUMN = "LASTACTIVITYDATE";
    final static String OWNER_ID_COLUMN = "OWNERID";
    /**
     * Field names as the server reports them, in mixed case; the static maps translate them to one
     * of the two column-name sets above.
     */
    static final String ID_FIELD = "Id";
    static final String NAME_FIELD = "Name";
    static final String IS_DELETED_FIELD = "IsDeleted";
    static final String CREATED_DATE_FIELD = "CreatedDate";
    static final String CREATED_BY_ID_FIELD = "CreatedById";
    static final String LAST_MODIFIED_DATE_FIELD = "LastModifiedDate";
    static final String LAST_MODIFIED_BY_ID_FIELD = "LastModifiedById";
    static final String SYSTEM_MODSTAMP_FIELD = "SystemModstamp";
    static final String LAST_ACTIVITY_DATE_FIELD = "LastActivityDate";
    static final String OWNER_ID_FIELD = "OwnerId";
    static final String MASTER_RECORD_ID_FIELD = "MasterRecordId";

    /**
     * Chooses between the SYS_-prefixed column names and the plain ones in every name, type and
     * row-id helper; it is final, so the choice holds for the life of this object.
     */
    private final boolean mapSystemColumnNames;
    private boolean emulateIntegerMapping = false;
    private boolean currencyDescribeEnabled = false;
    private boolean percentDescribeEnabled = false;
    private boolean alwaysDecimal = false;
    private final int multiSelectPickListLength;
    /**
     * Locale whose collation is applied; set from the persisted XML or from the session's user
     * locale, and written back out by persistNativeAttributes when non-empty.
     */
    private String localeName;
    private Collation insensitiveCollation;
    private Collation sensitiveCollation;
    /**
     * Kept as a Boolean object: only an explicit false makes initializeNativeMetaData switch to
     * the user's locale collation, so true and null both keep the defaults.
     */
    private Boolean collateWithUtfValues;

    /**
     * Both name maps hold the same ten field keys, and both type maps pair corresponding columns
     * with the same type numbers, so switching mapSystemColumnNames changes only the names
     * produced, never the types.
     */
    private static final HashMap<String, String> standardFieldColumnNames;
    private static final HashMap<String, String> sysStandardFieldColumnNames;
    private static final HashMap<String, Integer> sysStandardColumnTypes;
    private static final HashMap<String, Integer> standardColumnTypes;
    private static final String[] standardAffectedTables;
    /**
     * Extra object names passed to getObjectDescriptionsFromServer on every initialization; the
     * set is static and shared by all instances.
     */
    final static HashSet<String> extraObjectNames = new HashSet<String>();
    int pendingCounter;
    static final String SF_PREFIX = "sf";

    static {
        // Filled once when the class loads; after that the maps are only read.
        sysStandardColumnTypes = new HashMap<String, Integer>();
        sysStandardColumnTypes.put(ROWID_COLUMN, 13);
        sysStandardColumnTypes.put(SYS_NAME_COLUMN, 22);
        sysStandardColumnTypes.put(SYS_IS_DELETED_COLUMN, 6);
        sysStandardColumnTypes.put(SYS_CREATED_DATE_COLUMN, 16);
        sysStandardColumnTypes.put(SYS_CREATED_BY_ID_COLUMN, 4);
        sysStandardColumnTypes.put(SYS_LAST_ACTIVITY_DATE_COLUMN, 14);
        sysStandardColumnTypes.put(SYS_LAST_MODIFIED_DATE_COLUMN, 16);
        sysStandardColumnTypes.put(SYS_LAST_MODIFIED_BY_ID_COLUMN, 4);
        sysStandardColumnTypes.put(SYS_OWNER_ID_COLUMN, 4);
        sysStandardColumnTypes.put(SYS_SYSTEM_MODSTAMP_COLUMN, 16);

        standardColumnTypes = new HashMap<String, Integer>();
        standardColumnTypes.put(ID_COLUMN, 13);
        standardColumnTypes.put(NAME_COLUMN, 22);
        standardColumnTypes.put(IS_DELETED_COLUMN, 6);
        standardColumnTypes.put(CREATED_DATE_COLUMN, 16);
        standardColumnTypes.put(CREATED_BY_ID_COLUMN, 4);
        standardColumnTypes.put(LAST_ACTIVITY_DATE_COLUMN, 14);
        standardColumnTypes.put(LAST_MODIFIED_DATE_COLUMN, 16);
        standardColumnTypes.put(LAST_MODIFIED_BY_ID_COLUMN, 4);
        standardColumnTypes.put(OWNER_ID_COLUMN, 4);
        standardColumnTypes.put(SYSTEM_MODSTAMP_COLUMN, 16);

        standardFieldColumnNames = new HashMap<String, String>();
        standardFieldColumnNames.put(ID_FIELD, ID_COLUMN);
        standardFieldColumnNames.put(NAME_FIELD, NAME_COLUMN);
        standardFieldColumnNames.put(IS_DELETED_FIELD, IS_DELETED_COLUMN);
        standardFieldColumnNames.put(CREATED_DATE_FIELD, CREATED_DATE_COLUMN);
        standardFieldColumnNames.put(CREATED_BY_ID_FIELD, CREATED_BY_ID_COLUMN);
        standardFieldColumnNames.put(LAST_MODIFIED_DATE_FIELD, LAST_MODIFIED_DATE_COLUMN);
        standardFieldColumnNames.put(LAST_MODIFIED_BY_ID_FIELD, LAST_MODIFIED_BY_ID_COLUMN);
        standardFieldColumnNames.put(SYSTEM_MODSTAMP_FIELD, SYSTEM_MODSTAMP_COLUMN);
        standardFieldColumnNames.put(LAST_ACTIVITY_DATE_FIELD, LAST_ACTIVITY_DATE_COLUMN);
        standardFieldColumnNames.put(OWNER_ID_FIELD, OWNER_ID_COLUMN);

        sysStandardFieldColumnNames = new HashMap<String, String>();
        sysStandardFieldColumnNames.put(ID_FIELD, ROWID_COLUMN);
        sysStandardFieldColumnNames.put(NAME_FIELD, SYS_NAME_COLUMN);
        sysStandardFieldColumnNames.put(IS_DELETED_FIELD, SYS_IS_DELETED_COLUMN);
        sysStandardFieldColumnNames.put(CREATED_DATE_FIELD, SYS_CREATED_DATE_COLUMN);
        sysStandardFieldColumnNames.put(CREATED_BY_ID_FIELD, SYS_CREATED_BY_ID_COLUMN);
        sysStandardFieldColumnNames.put(LAST_MODIFIED_DATE_FIELD, SYS_LAST_MODIFIED_DATE_COLUMN);
        sysStandardFieldColumnNames.put(LAST_MODIFIED_BY_ID_FIELD, SYS_LAST_MODIFIED_BY_ID_COLUMN);
        sysStandardFieldColumnNames.put(SYSTEM_MODSTAMP_FIELD, SYS_SYSTEM_MODSTAMP_COLUMN);
        sysStandardFieldColumnNames.put(LAST_ACTIVITY_DATE_FIELD, SYS_LAST_ACTIVITY_DATE_COLUMN);
        sysStandardFieldColumnNames.put(OWNER_ID_FIELD, SYS_OWNER_ID_COLUMN);

        // Names checked by addStandardAffectedTables; only those present in package 0 are
        // reported.
        standardAffectedTables = new String[] { "Attachment", "ContentVersion",
            "EntitySubscription", "Event", "FeedPost", "Group", "NewsFeed",
            "Note", "ProcessInstance", "Task", "User", "UserProfileFeed" };

        // Requested in addition to the objects the server lists.
        extraObjectNames.add("DataCloudAddress");
    }

    SfMetaData(VirtualConnection virtualConnection, MetaDataCache metaDataCache, ConnectionOptions options) {
        super(virtualConnection, metaDataCache, options);
        // Read once here, so every later name and type lookup uses the same mapping even if the
        // options change.
        mapSystemColumnNames = options.getBoolean("MapSystemColumnNames");
        // These four flags belong to this connection's metadata and are read by fromField. Integer
        // emulation and AlwaysDecimal both read NumberFieldMapping, so at most one of them is true.
        emulateIntegerMapping = "EmulateInteger"
                    .equals(options.getString("NumberFieldMapping"));
        // Each describe-type option counts as enabled only when it equals 1; any other value
        // leaves the factory's currency or percent mapping in place.
        currencyDescribeEnabled = options.getInteger(
                "CurrencyDescribeType").intValue() == 1; 
        percentDescribeEnabled = options.getInteger(
                "PercentDescribeType").intValue() == 1; 
        // Reported as the precision of type 2 by getTypePrecision instead of the type factory's
        // value.
        multiSelectPickListLength = options.getInteger(
                "MultiSelectPickListLength").intValue();
        alwaysDecimal = "AlwaysDecimal"
                    .equals(options.getString("NumberFieldMapping"));
        collateWithUtfValues = options.getBooleanObject("CollateWithUTFValues");
        // These defaults stay in effect until setCollationUsingLocale succeeds with a non-empty
        // locale name.
        sensitiveCollation = Collation.DEFAULT_CASE_SENSITIVE;
        insensitiveCollation = Collation.DEFAULT_CASE_INSENSITIVE;
    }

    Collation getInsensitiveCollation() {
        return insensitiveCollation;
    }

    Collation getSensitiveCollation() {
        return sensitiveCollation;
    }

    /**
     * Replaces both collations with locale-aware ones built from localeName; an empty name leaves
     * the current collations unchanged. An exception from extracting the locale or building a
     * collation is logged at CONFIG and swallowed, so a locale name that extractLocale rejects
     * leaves the current collations in place rather than failing the caller.
     */
    void setCollationUsingLocale() {
        if (!JsonUtil.isEmpty(localeName)) {
            // The locale name may not map to a usable collation.
            try {
                Locale locale = SfWebServiceSession.extractLocale(localeName);
                sensitiveCollation = new LocaleCollation(locale, false);
                insensitiveCollation = new LocaleCollation(locale, true);
            }
            catch (Exception e) {
                if (logger.isLoggable(Level.CONFIG)) {
                    logger.startLogMessage("Collation for locale not found");
                    logger.addLogPair("collationName", localeName);
                    logger.log(Level.CONFIG, "SfMetaData.setCollation", e);
                }
            }
        }
    }
    
    @Override
    protected void persistNativeAttributes(XMLStreamWriter xmlWriter)
            throws XMLStreamException {
        // The namespace is declared even when no locale is written, so the element carries the sf
        // prefix in every case.
        xmlWriter.writeNamespace("sf", SF_NAMESPACE);
        if (!JsonUtil.isEmpty(localeName)) {
            xmlWriter.writeAttribute("sf", SF_NAMESPACE, LOCALE_ATTR,
                    localeName);
        }
    }

    @Override
    public void parseNativeAttributes(XMLStreamReader xmlReader)
            throws XMLStreamException {
        // Reads the attribute written by persistNativeAttributes and rebuilds the collation right
        // away, so loaded metadata gets its locale collations back without a server call.
        localeName = xmlReader.getAttributeValue(SF_NAMESPACE, LOCALE_ATTR);
        setCollationUsingLocale();
    }

    @Override
    protected void initializeNativeMetaData(ConnectionContext connection) {
        // Relies on the context being an SfSession; any other ConnectionContext fails this cast
        // with ClassCastException.
        SfSession sfSession = (SfSession) connection;
        ArrayList<MetaPackage> packages = new ArrayList<MetaPackage>();
        SfMetaPackage sfPackage = new SfMetaPackage(this);
        List<MetadataInfo> objectDescriptions;
        objectDescriptions = sfSession.getObjectDescriptionsFromServer(
                SfMetaData.extraObjectNames);
        // The locale is fetched and applied before sfPackage.initialize, so getSensitiveCollation
        // and getInsensitiveCollation already return the locale collations while the package is
        // being built.
        if (Boolean.FALSE.equals(collateWithUtfValues)) {
            localeName = sfSession.getRequest().getUserLocaleName();
            setCollationUsingLocale();
        }
        sfPackage.initialize(sfSession, objectDescriptions);

        // The package list has exactly one entry, which is why addStandardAffectedTables can look
        // up tables in package 0.
        packages.add(sfPackage);
        this.setPackages(packages);
    }

    /**
     * Matches the exact, case-sensitive column name for the current naming mode; with
     * mapSystemColumnNames on, "NAME" returns false and only "SYS_NAME" matches.
     */
    boolean isNameColumn(String name) {
        return mapSystemColumnNames ? name.equals(SYS_NAME_COLUMN) : name
                .equals(NAME_COLUMN);
    }

    boolean isStandardColumn(String name) {
        return mapSystemColumnNames ? sysStandardColumnTypes.containsKey(name)
                : standardColumnTypes.containsKey(name);
    }

    boolean isIdColumn(String name) {
        return mapSystemColumnNames ? name.equals(ROWID_COLUMN) : name
                .equals(ID_COLUMN);
    }

    /**
     * Precondition: isStandardColumn(name) must be true, since a missing key yields null and
     * unboxing it to int throws NullPointerException. Example: with system names off,
     * "CREATEDDATE" gives 16.
     */
    int getStandardColumnType(String name) {
        return mapSystemColumnNames ? sysStandardColumnTypes.get(name)
                : standardColumnTypes.get(name);
    }

    /**
     * Checks only the plain map, which is enough because both maps share the same keys; the lookup
     * is case-sensitive, so "Id" matches and "ID" does not.
     */
    boolean isStandardField(String name) {
        return standardFieldColumnNames.containsKey(name);
    }

    /**
     * Returns null for any name isStandardField rejects; for "Id" it gives "ROWID" with system
     * names on and "ID" with them off.
     */
    String mapStandardFieldNameToColumnName(String name) {
        return mapSystemColumnNames ? sysStandardFieldColumnNames.get(name)
                : standardFieldColumnNames.get(name);
    }

    /**
     * Adds each listed table name with the value 3 when the first package defines that object,
     * overwriting any value the caller already stored under the same name.
     */
    void addStandardAffectedTables(HashMap<String, Integer> affectedTables) {
        for (String name : SfMetaData.standardAffectedTables) {
            if (this.getPackage(0).getMetaObject(name) != null) {
                affectedTables.put(name, 3);
            }
        }
    }

    /**
     * All type lookups go through the session's type factory and cast each entry to SfType.
     */
    private SfType getTypeInfo(int type) {
        return ((SfType) session.getTypeFactory().getType(type));
    }

    @Override
    public Boolean getTypeAutoIncrement(int type) {
        return getTypeInfo(type).isAutoIncrement();
    }

    @Override
    public Boolean getTypeCaseSensitive(int type) {
        return false;
    }

    @Override
    public Boolean getTypeFixedPrecScale(int type) {
        return false;
    }

    /**
     * Type indexes here start at zero while the reported id starts at one, so index 0 becomes id
     * 1.
     */
    @Override
    public int getTypeId(int type) {
        return type + 1;
    }

    /**
     * Equal to getNativeTypeCount, one less than the factory's count.
     */
    @Override
    public int getTypeIdCount() {
        return getNativeTypeCount();
    }

    @Override
    public String getTypeLocalName(int type) {
        return this.getTypeName(type);
    }

    @Override
    public Integer getTypeMaxScale(int type) {
        return getTypeInfo(type).getMaxScale();
    }

    @Override
    public Integer getTypeMinScale(int type) {
        return getTypeInfo(type).getMinScale();
    }

    @Override
    public String getTypeName(int type) {
        return (((SfType) session.getTypeFactory().getType(type))
                .getExternalNativeName());
    }

    @Override
    public Integer getTypeNullable(int type) {
        return getTypeInfo(type).isNullable() ? 1 : 0;
    }

    /**
     * Only the seven native type ids listed report a radix; every other type returns null.
     */
    @Override
    public Integer getTypeNumPrecRadix(int type) {
        SfType sfType = getTypeInfo(type);
        switch (sfType.getNativeTypeId()) {
        case 7:
        case 9:
        case 10:
        case 11:
        case 26:
        case 27:
        case 28:
            return sfType.getPrecisionRadix();
        }
        return null;
    }

    @Override
    public Integer getTypePrecision(int type) {
        Integer val;
        if (type == 2) { // multipicklist type, length is configurable
            // Comes from the MultiSelectPickListLength option read in the constructor, not from
            // the type factory.
            val = multiSelectPickListLength;
        }
        else {
            val = getTypeInfo(type).getPrecision();
        }
        return val;
    }

    @Override
    public Integer getTypeRank(int type) {
        return getTypeInfo(type).getRank();
    }

    @Override
    public int getTypeSqlType(int type) {
        return getTypeInfo(type).getSqlType();
    }

    @Override
    public Boolean getTypesUnsignedAttribute(int type) {
        return getTypeInfo(type).getUnsignedAttributes();
    }

    @Override
    public String getTypeCreateParams(int type) {
        return getTypeInfo(type).getCreateParams();
    }

    @Override
    public int getExpectedVersion() {
        return version;
    }

    /**
     * Follows the same naming mode as isIdColumn, so the row id column is "ROWID" or "ID".
     */
    @Override
    public String getRowIdColumnName() {
        return mapSystemColumnNames ? ROWID_COLUMN : ID_COLUMN;
    }

    /**
     * True only in EmulateInteger mode for whole numbers of at most nine digits, which always fit
     * in a 32-bit int (999,999,999 is below 2,147,483,647); a field with precision 10 or any
     * nonzero scale keeps its double mapping.
     */
    private boolean emulateInteger(MetadataInfo sfField) {
        return emulateIntegerMapping
                && sfField.getInt("scale") == 0
                && sfField.getInt("precision") <= 9;
    }

    /**
     * When the type takes no precision and is not TIMESTAMP, the type's fixed JDBC precision is
     * reported instead of the column's own value.
     */
    @Override
    public Integer getColumnPrecision(MetaColumn column) {
        SqlType columnType = column.getHSqlType();
        int precision;
        // TIMESTAMP is treated like a type that accepts precision, so the
        // column's own precision and scale are reported for it.
        if (columnType.acceptsPrecision() || columnType.getJDBCTypeCode() == Types.TIMESTAMP) {
            precision = column.getPrecision();
        }
        else {
            precision = columnType.getJDBCPrecision();
        }
        return ValueFactory.toInteger(precision);
    }

    /**
     * Returns null for types that take no precision, other than TIMESTAMP, so no scale is reported
     * for them.
     */
    @Override
    public Integer getColumnScale(MetaColumn column) {
        Integer scale = null;
        SqlType columnType = column.getHSqlType();
        if (columnType.acceptsPrecision() || columnType.getJDBCTypeCode() == Types.TIMESTAMP) {
            scale = ValueFactory.toInteger(column.getScale());
        }
        return scale;
    }

    @Override
    public String getDatabaseVersion() {
        return session.getVersion();
    }

    /**
     * Uses the build number unless it equals "????"; then it takes the driver version text before
     * any "(", trims it, and keeps the part after the last dot. Example: "6.0.1 (x)" becomes
     * "6.0.1" and then "1"; a version with no dot is kept whole because lastIndexOf returns -1.
     */
    @Override
    public String getNativeAdapterVersion() {
        String adapterVersion = session.getBuildNumber();
        if (adapterVersion.equals("????")) {
            adapterVersion = session.getDriverVersion().trim()
                .split("\\(")[0].trim();
            int length = adapterVersion.length();
            adapterVersion =  adapterVersion.substring(
                adapterVersion.lastIndexOf('.') + 1, length);
        }
        return adapterVersion;
    }

    @Override
    protected MetaPackage createNativePackage() {
        return new SfMetaPackage(this);
    }

    /**
     * The factory count minus one; getTypeIdCount reports the same value.
     */
    @Override
    public int getNativeTypeCount() {
        return session.getTypeFactory().getCount() - 1;
    }

    @Override
    public String getNativeTypeName(int i) {
        return session.getTypeFactory().getType(i).getExternalNativeName();
    }

    /**
     * Exact, case-sensitive match against seven field names; Id, Name, OwnerId and MasterRecordId
     * are not audit fields here.
     */
    static boolean isAuditField(String fieldName) {
        return (fieldName.compareTo(IS_DELETED_FIELD) == 0
                || fieldName.compareTo(CREATED_BY_ID_FIELD) == 0
                || fieldName.compareTo(CREATED_DATE_FIELD) == 0
                || fieldName.compareTo(LAST_MODIFIED_BY_ID_FIELD) == 0
                || fieldName.compareTo(LAST_MODIFIED_DATE_FIELD) == 0
                || fieldName.compareTo(LAST_ACTIVITY_DATE_FIELD) == 0
                || fieldName.compareTo(SYSTEM_MODSTAMP_FIELD) == 0);
    }

    /**
     * Picks the base type from the field's "type" string, with two number options able to redirect
     * "double": integer emulation is tested first, so it wins over AlwaysDecimal. Currency and
     * percent overrides then apply whatever the earlier steps chose, and an unmatched type becomes
     * unknownType before the subtype switch runs.
     */
    public SfType fromField(MetadataInfo sfField) {
        SfType sfType;
        String type = sfField.getString("type");
        if (emulateInteger(sfField) && "double".equals(type)) {
            sfType = SfTypeFactory.INSTANCE.getTypeByInternalNativeName(
                    "int");
        }
        else if (alwaysDecimal && "double".equals(type)) {
            sfType = SfTypeFactory.INSTANCE.numberDecimalType;
        }
        else {
            sfType = SfTypeFactory.INSTANCE.getTypeByInternalNativeName(
                    type);
        }
        // Checked after the base lookup, so these replace the factory's currency and percent types
        // outright when their describe options equal 1.
        if (currencyDescribeEnabled && "currency".equals(type)) {
            sfType = SfTypeFactory.INSTANCE.currencyDoubleType;
        }
        if (percentDescribeEnabled && "percent".equals(type)) {
            sfType = SfTypeFactory.INSTANCE.percentDoubleType;
        }
        // Only a non-null type reaches the switch; unknownType is returned as is.
        if (sfType == null) {
            sfType = SfTypeFactory.INSTANCE.unknownType;
        }
        else {
            // There are two cases where we substitute a more specific
            // type.
            switch (sfType.getNativeTypeId()) {
            
            case 22: // STRING_TYPE:
                // A string field the server flags as autoNumber gets autoNumberType; otherwise the
                // factory's string type is kept.
                if (sfField.getBoolean("autoNumber")) {
                    sfType = SfTypeFactory.INSTANCE.autoNumberType;
                }
                break;
                
            // A length of exactly 255 keeps the plain text area type; any other length becomes
            // html when htmlFormatted is true and long text area otherwise, including when the
            // flag is absent. Example: length 32768 with htmlFormatted unset yields
            // longTextAreaType.
            case 8: // TEXTAREA_TYPE:
                int length = sfField.getInt("length");
    
                if (length != 255) {
                    Boolean htmlFormatted = sfField.getBooleanObject("htmlFormatted");
                    if (htmlFormatted != null && htmlFormatted) {
                        sfType = SfTypeFactory.INSTANCE.htmlType;
                    }
                    else {
                        sfType = SfTypeFactory.INSTANCE.longTextAreaType;
                    }
                }
            }
        }
        return sfType;
    }

    @Override
    public int getDefaultRefreshMode() {
        return 1;
    }
}
