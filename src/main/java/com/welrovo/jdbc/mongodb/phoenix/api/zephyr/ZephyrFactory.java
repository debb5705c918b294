/*
 * Reads one driver's settings when it is built and keeps them in final fields: URIs, URL and
 * parameter limits, HTTP verb choices, flags and per-name default values. It then hands these to
 * the sessions, request pools, metadata and type factories it creates. Factories are registered by
 * driver name in a static map where the first one built wins, and type factories are cached by
 * driver name in a second static map. Every paging getter delegates to one paging object made in
 * the constructor. processViews applies the pending view definitions held in a schema's metadata
 * to the matching tables.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.RequestPool;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Paging;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryVisitor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

public class ZephyrFactory extends AbstractPhoenixDriver {
    /**
     * Set in the constructor only when the driver names a query class, which must have a public
     * constructor taking one AbstractPhoenixSession. While this stays null,
     * createQueryExpressionVisitorClass returns null.
     */
    private Constructor<?> expressionVisitorConstructor = null;
    /**
     * Static registry keyed by driver name. The constructor adds a factory only when none is
     * registered yet, so getInstance returns the first one built for each driver.
     */
    private static final Map<String, ZephyrFactory> instances = new HashMap();
    private Paging pagingInfo;
    private final String baseUri;
    private final String oauthUri;
    private final String fieldsUri;
    private final boolean emptyFields;
    private final String resultsUri;
    private final boolean caseSensitive;
    private final String internalUri;
    private final int maxUrlLength;
    private final int maxParams;
    private final boolean bulkable;
    private final boolean csvHeaders;
    private final boolean updateUsesPatch;
    private final boolean insertUsesPut;
    private final Map<String, String> defaults;
    /**
     * Static cache keyed by driver name, filled lazily by getZephyrTypeFactory and shared by every
     * factory of that driver.
     */
    private static final Map<String, ZephyrTypeFactory> typeFactories = new HashMap();

    public ZephyrFactory(String driver) {
        super(driver);
        Class expressionVisitorClass = MetaDatabase.getQueryClass(driver);
        if (expressionVisitorClass != null) {
            try {
                // A missing public one-argument constructor or a security refusal makes
                // construction of the whole factory fail with error 9936, rather than failing
                // later for each session.
                this.expressionVisitorConstructor = expressionVisitorClass.getConstructor(new Class[]{AbstractPhoenixSession.class});
            } catch (NoSuchMethodException | SecurityException ex) {
                throw ErrorFactory2.newException(null, ex, 9936, new Object[]{"Something is wrong with the expression visitor " + expressionVisitorClass.getName()});
            }
        }

        // Settings are read under keys starting with '*'. The URI settings below become null
        // instead of empty, so callers only need to test for null.
        ConnectionProperties config = MetaDatabase.getDriverInfo(driver);
        baseUri = nonEmptyOrNull((String) config.get("*base"));
        oauthUri = nonEmptyOrNull((String) config.get("*oauth"));
        fieldsUri = nonEmptyOrNull((String) config.get("*fields"));
        internalUri = nonEmptyOrNull((String) config.get("*internal"));
        resultsUri = nonEmptyOrNull((String) config.get("*results"));
        bulkable = DigitWriter.isTrue((CharSequence) config.get("*bulkable"));
        caseSensitive = DigitWriter.isTrue((CharSequence) config.get("*casesensitive"));
        // Unlike bulkable and casesensitive, CSV headers stay on unless DigitWriter.isFalse
        // accepts the setting.
        csvHeaders = !DigitWriter.isFalse((CharSequence) config.get("*csvheaders"));
        String maxLength = (String) config.get("*maxurl");
        // Defaults to 4000 when unset. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which aborts construction.
        maxUrlLength = StringUtils.isEmpty(maxLength) ? 4000 : Integer.parseInt(maxLength);

        // maxLength is reused as a scratch variable for the remaining string settings. An unset
        // maximum parameter count gives 0.
        maxLength = (String) config.get("*maxparam");
        maxParams = StringUtils.isEmpty(maxLength) ? 0 : Integer.parseInt(maxLength);
        maxLength = (String) config.get("*emptyfields");
        // Empty fields are allowed when the setting is unset or true, so only an explicit non-true
        // value turns this off.
        emptyFields = StringUtils.isEmpty(maxLength) || DigitWriter.isTrue(maxLength);
        maxLength = (String) config.get("*httpupdate");
        // Only the word PATCH, in any case, enables this: 'patch' gives true and 'PUT' gives
        // false. The insert flag below works the same way with PUT.
        updateUsesPatch = !StringUtils.isEmpty(maxLength) && maxLength.equalsIgnoreCase("PATCH");
        maxLength = (String) config.get("*httpinsert");
        insertUsesPut = !StringUtils.isEmpty(maxLength) && maxLength.equalsIgnoreCase("PUT");
        defaults = new HashMap();
        // All paging getters further down delegate to this object.
        this.pagingInfo = new ZephyrPagingInfo(this, "");

        // Entries named "*default.<name>" are stored under <name>
        for (Map.Entry pairs : config.entrySet()) {
            // The 9 passed to substring is the length of the '*default.' prefix, so
            // '*default.region' is stored under 'region'.
            if (((String) pairs.getKey()).startsWith("*default.")) {
                ((Map) defaults).put(((String) pairs.getKey()).substring(9), pairs.getValue());
            }
        }

        if (!instances.containsKey(driver)) {
            instances.put(driver, this);
        }

    }

    @Override
    public String getVersion() {
        // Reports the same number that ZephyrMetaData gives as its expected version.
        return "2";
    }

    @Override
    public AbstractPhoenixSession createSession(ExecutionContext context, ConfigOptions options, ConfigOptions connectionOptions, MetaDatabase metaDatabase) {
        return new ZephyrConnection(this, context, options, connectionOptions, metaDatabase);
    }

    @Override
    public RequestPool createRequestPool() {
        return new ZephyrRequestFactory();
    }

    @Override
    public NativeMetaDataBase createNativeMetaData(MetaDatabase definitions, ConfigOptions properties) {
        return new ZephyrMetaData(definitions, this, properties);
    }

    @Override
    public TableDefinition createTableDefinition(MetaSchema schema) {
        // Table and column definitions are not supported here, so both create methods always
        // throw.
        throw ErrorFactory2.unsupportedCommand("");
    }

    @Override
    public ColumnDefinition createColumnDefinition() {
        throw ErrorFactory2.unsupportedCommand("");
    }

    @Override
    public QueryVisitor createQueryExpressionVisitorClass(AbstractPhoenixSession session) {
        if (expressionVisitorConstructor == null) {
            return null;
        } else {
            try {
                // Builds a new visitor bound to the given session on each call. Any reflective
                // failure, including an exception thrown by the visitor's own constructor, becomes
                // error 9940 carrying the class name and the cause's message.
                return (QueryVisitor) expressionVisitorConstructor.newInstance(session);
            } catch (Exception ex) {
                throw session.getError().newException(ex, 9940, new Object[]{expressionVisitorConstructor.getName(), ex.getMessage()});
            }
        }
    }

    @Override
    public Paging getGlobalPagingInfo() {
        return pagingInfo;
    }

    public static ZephyrFactory getInstance(String driver) {
        return instances.get(driver);
    }

    private static String nonEmptyOrNull(String uri) {
        return StringUtils.isEmpty(uri) ? null : uri;
    }

    /**
     * The pending views map comes from the schema's metadata, which must be a ZephyrMetaData or
     * the cast fails. Its keys are table names, and its values are passed to
     * ZephyrTable.applyView.
     */
    final void processViews(ZephyrDelegate delegate, ApiSchemaNode schema, AsyncLogger log) {
        Map pendingViews = ((ZephyrMetaData) schema.getMetaData()).getPendingViews();
        // The map is logged before the null check, so an absent map shows up in the log as 'null'.
        if (log.isLoggable(Level.FINE)) {
            log.startLogMessage();
            log.addLogPair("zi", Long.toHexString(delegate.getId()));
            log.addLogPair("pendingViews", formatForLog(pendingViews));
            log.log(Level.FINE, this.getClass().getName() + ".processViews");
        }

        if (pendingViews == null) {
            return;
        }

        for (Map.Entry name : (Set<Map.Entry>) pendingViews.entrySet()) {
            String subQuery = (String) name.getKey();
            if (log.isLoggable(Level.FINE)) {
                log.startLogMessage();
                log.addLogPair("zi", Long.toHexString(delegate.getId()));
                log.addLogPair("key", formatForLog(subQuery));
                log.addLogPair("pendingViews", formatForLog(pendingViews));
                log.log(Level.FINE, this.getClass().getName() + ".processViews");
            }

            // A key with no table in the schema is logged and skipped, so one missing table does
            // not stop the remaining views from being applied.
            ZephyrTable table = (ZephyrTable) schema.getMetaObject(subQuery);
            if (table == null) {
                if (log.isLoggable(Level.FINE)) {
                    log.startLogMessage();
                    log.addLogPair("zi", Long.toHexString(delegate.getId()));
                    log.addLogPair("table", formatForLog(subQuery));
                    log.addText("missing_pseudo_table");
                    log.log(Level.FINE, this.getClass().getName() + ".processViews");
                }

                continue;
            }

            table.applyView(schema, this, (String) name.getValue());
        }

    }

    /**
     * Renders values for log pairs: null as 'null', an empty String as nothing, a map as its keys,
     * other character sequences in double quotes and anything else in braces.
     */
    private static String formatForLog(Object obj) {
        if (obj == null) {
            return "null";
        } else if (obj instanceof String && ((String) obj).length() == 0) {
            return "";
        } else if (obj instanceof Map) {
            // Maps are logged as their key list, e.g. <a,b,c>
            StringBuilder sb = new StringBuilder();
            // With an empty map the loop adds nothing, so the result is only '>'.
            for (Object key : ((Map) obj).keySet()) {
                sb.append(sb.length() == 0 ? '<' : ',').append(key);
            }

            return sb.append('>').toString();
        } else if (obj instanceof CharSequence) {
            return '"' + obj.toString() + '"';
        } else {
            return '{' + obj.toString() + '}';
        }
    }

    public String getBaseUri() {
        return baseUri;
    }

    public String getOauthUri() {
        return oauthUri;
    }

    public String getPagingQueryPrefix() {
        return this.pagingInfo.getPagingQueryParam();
    }

    public String getPagingQuerySuffix() {
        return this.pagingInfo.getPagingQuerySuffix();
    }

    /**
     * Returns the same paging row parameter as getStartRowParamName.
     */
    public String getPagingParamName() {
        return this.pagingInfo.getPagingRowParam();
    }

    int getStartRowOffset() {
        return this.pagingInfo.getStartRowOffset();
    }

    int getPageNumberOffset() {
        return this.pagingInfo.getPageNumberOffset();
    }

    int getMaximumPageSize() {
        return this.pagingInfo.getMaximumPageSize();
    }

    String getFilterParamName() {
        return this.pagingInfo.getFilterParamName();
    }

    String getPageSizeParamName() {
        return this.pagingInfo.getPageSizeParamName();
    }

    String getStartRowParamName() {
        return this.pagingInfo.getPagingRowParam();
    }

    String getNextPageParamName() {
        return this.pagingInfo.getNextPageParamName();
    }

    String getFieldsUri() {
        return fieldsUri;
    }

    String getResultsUri() {
        return resultsUri;
    }

    int getMaxUrlLength() {
        return maxUrlLength;
    }

    int getMaxParams() {
        return maxParams;
    }

    boolean isEmptyFields() {
        return emptyFields;
    }

    public Map<String, String> getDefaults() {
        // Returns a new HashMap filled from the defaults, so changes a caller makes do not reach
        // this factory's map.
        Map<String, String> result = new HashMap(this.defaults.size());
        result.putAll(this.defaults);
        return result;
    }

    String getInternalUri() {
        return internalUri;
    }

    boolean isUpdateUsingPatch() {
        return updateUsesPatch;
    }

    boolean isInsertUsingPut() {
        return insertUsesPut;
    }

    boolean isBulkable() {
        return bulkable;
    }

    boolean hasCsvHeaders() {
        return csvHeaders;
    }

    public ZephyrTypeFactory getZephyrTypeFactory() {
        // The first call for a driver builds the type factory from this factory's properties.
        // Later factories of the same driver reuse it even if their properties differ.
        ZephyrTypeFactory f = typeFactories.get(this.getDriver());
        if (f == null) {
            f = new ZephyrTypeFactory(this.getProperties());
            typeFactories.put(this.getDriver(), f);
        }

        return f;
    }

    @Override
    public void setDriverProperties(Properties properties) {
        // The case-insensitive SQL setting is the inverse of the '*casesensitive' flag.
        properties.setProperty("sql.ignore_case", this.caseSensitive ? "false" : "true");
    }

    @Override
    public TypeFactory getTypeFactory() {
        return this.getZephyrTypeFactory();
    }

}
