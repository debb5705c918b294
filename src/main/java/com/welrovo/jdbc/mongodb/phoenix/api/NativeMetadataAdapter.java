/*
 * Serves driver metadata by exposing the factory's type registry through index-based type queries
 * and building a schema package of virtual tables from driver properties. It also writes its own
 * settings to metadata XML and reads them back: the base URI, the retry delay, connection
 * properties and REST rule actions. Connection properties go out as numbered "conn" attributes
 * holding "key:value", and parseNativeAttributes reads them back in order. Array-valued properties
 * are flattened into "key[0]", "key[1]" entries, which getConnectionProperty joins back into a
 * String array. View definitions found while building the package are kept as pending views for
 * callers to fetch.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RuleAction;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrTable;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.ellefen.portal.api.MetadataAPI;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Extends NativeMetaDataBase using information from the database's MetaData API
 * and information from the URL properties
 * 
 */
public abstract class NativeMetadataAdapter extends NativeMetaDataBase implements MetadataAPI {

    /**
     * Supplies the type registry, the driver properties, the driver name and the build number used
     * throughout.
     */
    protected final AbstractPhoenixDriver factory;
    protected final ConfigOptions configOptions;
    /**
     * Null means unset; it is written to XML only when non-empty.
     */
    protected String baseUri;
    /**
     * -1 means unset; it is then not persisted, and getFixedRetryDelay reports a default.
     */
    protected int fixedRetryDelay;
    /**
     * Null rather than empty when there are no properties; removeConnectionProperty restores null
     * when the last entry goes.
     */
    protected Map<String, String> connectionProperties = null;
    /**
     * Keyed by the action code plus 1000 times the operation's MessageType ordinal, as built in
     * parseCustomElement.
     */
    protected Map<Integer, List<RuleAction>> restActionMap = null;

    public NativeMetadataAdapter(MetaDatabase mdb, AbstractPhoenixDriver factory, ConfigOptions configOptions) {
        super(mdb);

        this.factory = factory;
        this.configOptions = configOptions;
        this.baseUri = null;
        this.fixedRetryDelay = -1;
    }

    public final AbstractPhoenixDriver getFactory() {
        return factory;
    }

    public final ConfigOptions getConfigOptions() {
        return configOptions;
    }

    public final String getBaseUri() {
        return baseUri;
    }

    public void setBaseURI(String val) {
        this.baseUri = val;
    }

    public void setFixedRetryDelay(int fixedRetryDelay) {
        // Negative inputs collapse to -1, e.g. -5 becomes -1, so any negative value means unset.
        this.fixedRetryDelay = Math.max(-1, fixedRetryDelay);
    }

    public int getFixedRetryDelay() {
        // An unset delay reads as 1000, but the stored -1 keeps it from being persisted.
        return fixedRetryDelay >= 0 ? fixedRetryDelay : 1000;
    }

    /*
     * Namespace and Attribute definitions for additional Native param saving:
     */

    public static final String DELETE_FLAG_ATTR = "deleteFlag";
    public static final String TIMESTAMP_ATTR = "timestamp";
    public static final String FORMATTING_ATTR = "formatting";
    public static final String REGEX_ATTR = "regex";

    public static final String BASE_ATTR = "base";
    public static final String CONN_ATTR = "conn";

    public static final String DELAY_ATTR = "delay";
    public static final String ECHOED_ATTR = "echoed";
    public static final String NOT_KEY_ATTR = "notKey";
    public static final String HEADER_ATTR = "header";
    public static final String NATIVE_NAMESPACE_URI = "http://datadirect.com/cloud/native/zephyr";
    public static final String NAMESPACE_PREFIX = "z";

    @Override
    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeNamespace(NAMESPACE_PREFIX, NATIVE_NAMESPACE_URI);

        if (!StringUtils.isEmpty(baseUri)) {
            writer.writeAttribute(BASE_ATTR, baseUri);
        }
        if (fixedRetryDelay >= 0) {
            writer.writeAttribute(DELAY_ATTR, Integer.toString(fixedRetryDelay));
        }

        // Attributes are numbered from 1 in map iteration order, e.g. conn1="timeout:30", because
        // parseNativeAttributes reads conn1, conn2 and so on until one is missing.
        if (connectionProperties != null) {
            Iterator<Map.Entry<String, String>> it = connectionProperties.entrySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                writer.writeAttribute(CONN_ATTR + ++i, entry.getKey() + ':' + entry.getValue());
            }
        }
    }

    @Override
    protected void persistNativeElements(XMLStreamWriter writer) throws XMLStreamException {
        if (restActionMap != null) {
            for (Map.Entry<Integer, List<RuleAction>> typeActions : restActionMap.entrySet()) {
                for (RuleAction action : typeActions.getValue()) {
                    // Each action is written with its combined type key so that parsing can
                    // rebuild the same map entry.
                    action.writeTo(writer, typeActions.getKey());
                }
            }
        }
    }

    @Override
    public void parseNativeAttributes(XMLStreamReader reader) throws XMLStreamException {
        super.parseNativeAttributes(reader);
        String val = reader.getAttributeValue(null, BASE_ATTR);
        // An empty base attribute becomes null, and a missing delay attribute falls back to -1.
        baseUri = StringUtils.isEmpty(val) ? null : val;
        fixedRetryDelay = getAttributeValue(reader, null, DELAY_ATTR, -1);

        String attribute = null;
        int attrNum = 1;
        while ((attribute = reader.getAttributeValue(null, CONN_ATTR + attrNum)) != null) {
            //Attribute holds key:value.
            int delim = attribute.indexOf(':');
            // The split is at the first colon, so values may contain colons: "a:b:c" gives key "a"
            // and value "b:c".
            setConnectionProperty(attribute.substring(0, delim), attribute.substring(delim + 1));
            ++attrNum;
        }
    }

    @Override
    protected boolean parseCustomElement(XMLStreamReader reader) throws XMLStreamException {
        // Returning false leaves elements other than Action to the caller.
        if (!reader.getLocalName().equals("Action"))
            return false;
        int objectType = getAttributeValue(reader, null, "code", 0);
        String typeId = reader.getAttributeValue(null, "operation");
        // Combines code and operation into one key: code 5 with an operation of ordinal 2 gives
        // 2005. An operation name that is not a MessageType constant makes valueOf throw.
        objectType += 1000 * MessageType.valueOf(typeId).ordinal();
        if (restActionMap == null)
            restActionMap = new HashMap<Integer, List<RuleAction>>();
        List<RuleAction> objectActions = restActionMap.get(objectType);
        if (objectActions == null) {
            objectActions = new LinkedList<RuleAction>();
            restActionMap.put(objectType, objectActions);
        }
        objectActions.add(RuleAction.parse(reader));
        while (reader.next() != XMLStreamConstants.END_ELEMENT || !reader.getLocalName().equals("Action"));
        return true;
    }

    public void setConnectionProperty(String key, String value) {
        // Removes both the plain and the array forms of the key first, so a new value fully
        // replaces the old one; a null value only removes.
        removeConnectionProperty(key);
        if (value == null)
            return;
        if (connectionProperties == null)
            connectionProperties = new HashMap<String, String>();
        connectionProperties.put(key, value);
    }

    /**
     * Skipped nulls leave no gaps: {"a", null, "b"} stores key[0]=a and key[1]=b, because
     * getConnectionProperty stops at the first missing index.
     */
    public void setConnectionProperty(String key, String[] values) {
        removeConnectionProperty(key);
        if (values == null || values.length == 0)
            return;
        int i = 0;
        for (String v : values) {
            if (v != null)
                setConnectionProperty(key + '[' + i++ + ']', v);
        }
    }

    @Override
    public Object getConnectionProperty(String key) {
        if (connectionProperties == null)
            return null;
        String value = connectionProperties.get(key);
        if (value != null)
            return value;
        value = connectionProperties.get(key + "[0]");
        if (value == null)
            return null;

        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; value != null; value = connectionProperties.get(key + '[' + (++i) + ']'))
            list.add(value);
        return list.toArray(new String[list.size()]);
    }

    public boolean hasConnectionProperty(String key) {
        return connectionProperties != null
                && (connectionProperties.containsKey(key) || connectionProperties.containsKey(key + "[0]"));
    }

    private void removeConnectionProperty(String key) {
        if (connectionProperties == null)
            return;
        connectionProperties.remove(key);
        // Iterates over a copy of the key set so that removing entries does not disturb the
        // iteration.
        Iterator<String> itKeys = new HashSet<String>(connectionProperties.keySet()).iterator();
        while (itKeys.hasNext()) {
            String current = itKeys.next();
            if (current.startsWith(key + '['))
                connectionProperties.remove(current);
        }
        if (connectionProperties.size() == 0)
            connectionProperties = null;
    }

    /**
     * Each property key ending in "*path1", "*virtual", "*view" or "*bulk" adds a table named by
     * the text before its first '*'. For "orders*view", the property value is recorded as the
     * pending definition of view "orders", and the table is typed as a view.
     */
    protected ApiSchemaNode createMetaPackageFromProperties() {
        MetaPackage mp = createNativePackage();
        ApiSchemaNode apiMp = (ApiSchemaNode) mp;
        apiMp.setName(factory.getDriver().toUpperCase());
        List tables = new ArrayList<>();

        // Clears views from any earlier build; hasPendingView checks pendingViews first, so old
        // names left in pendingViewNames are ignored.
        pendingViews = null;
        for (Map.Entry<Object, Object> propertyEntry : factory.getProperties().entrySet()) {
            String propertyKey = (String) propertyEntry.getKey();
            if (propertyKey.endsWith("*path1") || propertyKey.endsWith("*virtual") || propertyKey.endsWith("*view")
                    || propertyKey.endsWith("*bulk")) {

                //Virtual table!
                String vName = propertyKey.substring(0, propertyKey.indexOf('*'));
                ZephyrTable mt = new ZephyrTable(apiMp, factory.getProperties(), vName);
                if (propertyKey.endsWith("*view")) {
                    addPendingView(vName, (String) propertyEntry.getValue());
                    mt.setTableType(TableType.VIEW);
                }
                tables.add(mt);
            }
        }
        if (!tables.isEmpty())
            apiMp.addMetaObjects(tables);
        return apiMp;
    }

    /**
     * Keeps insertion order for definitions, and upper-cased names so hasPendingView can match
     * without regard to case.
     */
    private Map<String, String> pendingViews = null;
    private Set<String> pendingViewNames = null;

    /**
     * Returns a copy, so callers cannot change the pending set, or null when there are none.
     */
    public final Map<String, String> getPendingViews() {
        if (pendingViews == null)
            return null;
        Map<String, String> pv = new LinkedHashMap<String, String>();
        pv.putAll(pendingViews);
        return pv;
    }

    public final void addPendingView(String vName, String vDefinition) {
        if (pendingViews == null) {
            pendingViews = new LinkedHashMap<String, String>();
            pendingViewNames = new HashSet<String>();
        }
        pendingViews.put(vName, vDefinition);
        pendingViewNames.add(vName.toUpperCase());
    }

    public final boolean hasPendingView(String vName) {
        return pendingViews != null && pendingViewNames.contains(vName.toUpperCase());
    }

    /*
     * Methods to generate Driver MetaData from this Adapter Implementation:
     */
    @Override
    protected MetaPackage createNativePackage() {
        return new ApiSchemaNode(this);

    }

    @Override
    public int getNativeTypeCount() {
        // Reports 0 types when no factory is present; the other type methods call the factory
        // without this check.
        if (factory == null)
            return 0;
        return factory.getTypeFactory().getCount();
    }

    @Override
    public String getNativeTypeName(int idx) {
        return factory.getTypeFactory().getType(idx).getExternalNativeName();
    }

    @Override
    public int getTypeIdCount() {
        return getNativeTypeCount();
    }

    @Override
    public int getTypeId(int idx) {
        // A type id is simply its index in the factory's type list.
        return idx;
    }

    @Override
    public String getTypeName(int idx) {
        return factory.getTypeFactory().getType(idx).getInternalNativeName();
    }

    @Override
    public int getTypeSqlType(int idx) {
        return factory.getTypeFactory().getType(idx).getSqlType();
    }

    public int getJavaType(int idx) {
        return factory.getTypeFactory().getType(idx).getJavaType();
    }

    public DataType getPxSqlType(int idx) {
        return factory.getTypeFactory().getType(idx).getPxSqlType();
    }

    @Override
    public Integer getTypePrecision(int idx) {
        return factory.getTypeFactory().getType(idx).getJDBCPrecision();
    }

    @Override
    public Integer getTypeNullable(int idx) {
        return factory.getTypeFactory().getType(idx).isNullable() ? DatabaseMetaData.typeNullable
                : DatabaseMetaData.typeNoNulls;
    }

    @Override
    public String getTypeCreateParams(int idx) {
        return null;
    }

    @Override
    public Boolean getTypeCaseSensitive(int idx) {
        return factory.getTypeFactory().getType(idx).isCaseSensitive();
    }

    @Override
    public Boolean getTypesUnsignedAttribute(int idx) {
        return factory.getTypeFactory().getType(idx).getUnsignedAttributes();
    }

    @Override
    public Boolean getTypeFixedPrecScale(int idx) {
        return Boolean.FALSE;
    }

    @Override
    public Boolean getTypeAutoIncrement(int idx) {
        return factory.getTypeFactory().getType(idx).isAutoIncrement();
    }

    @Override
    public String getTypeLocalName(int idx) {
        return getNativeTypeName(idx);
    }

    @Override
    public Integer getTypeMinScale(int idx) {
        return factory.getTypeFactory().getType(idx).getMinScale();
    }

    @Override
    public Integer getTypeMaxScale(int idx) {
        return factory.getTypeFactory().getType(idx).getMaxScale();
    }

    @Override
    public Integer getTypeNumPrecRadix(int idx) {
        return factory.getTypeFactory().getType(idx).getPrecisionRadix();
    }

    @Override
    public Integer getTypeRank(int idx) {
        return factory.getTypeFactory().getType(idx).getRank();
    }

    @Override
    public Integer getColumnPrecision(BaseMetaField mc) {
        // Falls back to the length when no precision is set: a column with length 255 and
        // precision 0 reports 255.
        return mc.getPrecision() == 0 ? mc.getLength() : mc.getPrecision();
    }

    @Override
    public Integer getColumnScale(BaseMetaField mc) {
        // Only the listed numeric and temporal SQL types have a scale; every other type reports
        // null.
        switch (mc.getSqlType()) {
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.SMALLINT:
        case Types.TIME:
        case Types.TIMESTAMP:
        case 94:
        case 95:
        case Types.TINYINT:
        case 25:
            return NumberFactory.scaleOf(mc.getScale());
        default:
            return null;
        }
    }

    @Override
    public String getLiteralPrefix(int idx) {
        // Date and time types get a keyword prefix and binary types get "X'". Any other type gets
        // its suffix as the prefix, so types with a quote suffix are quoted on both sides, and
        // types without one get null.
        int type = getTypeSqlType(idx);
        Collator col = Collator.forSqlType(type);
        switch (type) {
        case Types.DATE:
            return "DATE '";
        case Types.TIME:
        case 94:
            return "TIME '";
        case Types.TIMESTAMP:
        case 95:
            return "TIMESTAMP '";
        default:
            return col.isBinary() ? "X'" : getLiteralSuffix(idx);
        }
    }

    @Override
    public String getLiteralSuffix(int idx) {
        Collator col = Collator.forSqlType(getTypeSqlType(idx));
        return col.isBinary() || col.isCharacter() || col.isTemporal() || col.isOther() ? "'" : null;
    }

    @Override
    public abstract int getExpectedVersion();

    @Override
    public abstract String getRowIdColumnName();

    @Override
    public abstract String getDatabaseVersion();

    @Override
    public String getNativeAdapterVersion() {
        return factory.getBuildNumber();
    }

    public void setRestActionMap(Map<Integer, List<RuleAction>> restActionMap) {
        this.restActionMap = restActionMap;
    }

    public Map<Integer, List<RuleAction>> getConfigRESTActionMap(AbstractPhoenixSession session, HttpRequestBase httpRequest) {
        // The session and request are not used; the configured map is returned as it is, possibly
        // null.
        return restActionMap;
    }

    public List<String> getMetadataProcedures() {
        return null; // Derived classes may override this to a meaningful value
    }
}
