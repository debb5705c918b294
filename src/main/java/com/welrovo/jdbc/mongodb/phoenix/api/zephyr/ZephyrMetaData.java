/*
 * Answers type and column metadata questions for Zephyr types by switching on numeric type codes
 * to decide signedness, minimum scale, radix and precision. initializeNativeMetaData needs a
 * ZephyrConnection session. It fills a schema node and makes it the only package, then reads the
 * connection's build status. That status backs the database version text and the four version-part
 * getters, so those getters work only after initialization.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import java.util.ArrayList;

public class ZephyrMetaData extends NativeMetadataAdapter {
    public static final int EXPECTED_VERSION_NUMBER = 2;
    public static final String PATH_PARAM = "path";
    public static final String PATHS_PARAM = "paths";
    public static final String IDENTITY_PATH_PARAM = "identityPath";
    public static final String FIELD_LIST_PARAM = "fieldList";
    public static final String FILTER_PARAM = "filter";
    public static final String PAGE_SIZE_PARAM = "pageSize";
    public static final String START_ROW_PARAM = "startRow";
    public static final String PAGE_NUMBER_PARAM = "pageNumber";
    public static final String PAGE_ROWS_PARAM = "pageRows";
    public static final String NEXT_PAGE_PARAM = "nextPage";
    public static final String NEXT_PARAM_NAME = "nextParam";
    public static final String TOTAL_RESULTS_PARAM = "totalResults";
    public static final String HAS_MORE_PARAM = "hasMore";
    public static final String CAN_RETRIEVE_PARAM = "canRetrieve";
    public static final String NAME_PARAM = "name";
    public static final String SINGULAR_PARAM = "singular";
    public static final String PLURAL_PARAM = "plural";
    public static final String DATABASE_VERSION_NUMBER_PARAM = "databaseVersionNumber";
    public static final String EXPORT_NAME_PARAM = "exportName";
    public static final String BULKABLE_PARAM = "bulkable";
    public static final String CSV_HEADERS_PARAM = "csvHeaders";
    public static final String PARAMETER_PARAM = "parameter";
    public static final String MANDATORY_PARAM = "mandatory";
    public static final String CONTENT_PARAM = "content";
    public static final String IGNORANCE_PARAM = "ignorance";
    public static final String EXTENDED_ATTRIBUTES_PARAM = "extendedAttributes";
    public static final String NO_SERVER_PARAM = "noserver";
    private String databaseVersionText;
    /**
     * Null until initializeNativeMetaData runs. The version getters read indices 0 to 3 of it.
     */
    private int[] versionParts;

    public ZephyrMetaData(MetaDatabase definitions, AbstractPhoenixDriver factory, ConfigOptions properties) {
        super(definitions, factory, properties);
    }

    /**
     * Casts whatever the driver's type factory returns, so every type id passed here must map to a
     * ZephyrType.
     */
    private ZephyrType getZephyrType(int typeInt) {
        return (ZephyrType) factory.getTypeFactory().getType(typeInt);
    }

    @Override
    public Boolean getTypesUnsignedAttribute(int typeInt) {
        // The listed codes are reported as signed (FALSE), and any other code gives null.
        switch (this.getTypeSqlType(typeInt)) {
            case -6:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 25:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    @Override
    public Boolean getTypeFixedPrecScale(int typeInt) {
        return Boolean.FALSE;
    }

    @Override
    public Boolean getTypeAutoIncrement(int typeInt) {
        return false;
    }

    @Override
    public String getTypeLocalName(int typeInt) {
        return this.getZephyrType(typeInt).getExternalNativeName();
    }

    @Override
    public Integer getTypeMinScale(int typeInt) {
        // Uses the same codes as the unsigned check plus 93, each with a minimum scale of 0; other
        // codes give null.
        switch (this.getTypeSqlType(typeInt)) {
            case -6:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 25:
            case 93:
                return Integer.valueOf(0);
            default:
                return null;
        }
    }

    @Override
    public Integer getTypeMaxScale(int typeInt) {
        return getZephyrType(typeInt).getScale();
    }

    @Override
    public Integer getTypeNumPrecRadix(int typeInt) {
        int sqlType = this.getTypeSqlType(typeInt);
        // Every branch overwrites this 0. The shared numeric codes give 10 and code 60 gives 2,
        // while any other code sets -1, which comes back as null. So code 4 yields 10.
        byte result = 0;
        switch (sqlType) {
            case -6:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 25:
                result = 10;
                break;
            case 60:
                result = 2;
                break;
            default:
                result = -1;
        }

        return result < 0 ? null : Integer.valueOf(result);
    }

    @Override
    public Integer getColumnPrecision(BaseMetaField column) {
        int typeInt = column.getNativeTypeId();
        int precision;
        // Source 1 takes the column's declared precision and 2 takes its length. Any other source
        // returns the type's fixed JDBC precision without reading the column.
        switch (getZephyrType(typeInt).getPrecisionSource()) {
            case 1:
                precision = column.getPrecision();
                break;
            case 2:
                precision = column.getLength();
                break;
            default:
                return getZephyrType(typeInt).getJDBCPrecision();
        }

        return Integer.valueOf(precision);
    }

    @Override
    public Integer getColumnScale(BaseMetaField column) {
        // Unlike getTypeMinScale, this switches on the column's own SQL type rather than a native
        // type id.
        switch (column.getSqlType()) {
            case -6:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 25:
            case 93:
                return column.getScale();
            default:
                return null;
        }
    }

    @Override
    public int getExpectedVersion() {
        return 2;
    }

    @Override
    public String getRowIdColumnName() {
        // With MapSystemColumnNames on, the row id column is exposed as ROWID, otherwise as id.
        return this.configOptions.getBoolean("MapSystemColumnNames") ? "ROWID" : "id";
    }

    public int[] getVersionParts() {
        return versionParts;
    }

    /**
     * Each getter assumes the build status supplied at least as many parts as the index it reads.
     */
    public int getDatabaseMajorVersion() {
        return this.versionParts[0];
    }

    public int getDatabaseMinorVersion() {
        return this.versionParts[1];
    }

    public int getPatchVersion() {
        return this.versionParts[2];
    }

    public int getHotfixVersion() {
        return this.versionParts[3];
    }

    @Override
    protected void initializeNativeMetaData(AbstractPhoenixSession session) {
        ArrayList list = new ArrayList();

        ApiSchemaNode schemaNode = createMetaPackageFromProperties();
        ((ZephyrConnection) session).populateSchema(schemaNode);
        list.add(schemaNode);
        this.setPackages(list);

        ZephyrBuildStatus buildStatus = ((ZephyrConnection) session).getBuildStatus();
        // The parts array and the version text both come from the same build status object.
        this.versionParts = buildStatus.getParts();
        this.databaseVersionText = buildStatus.toString();
    }

    @Override
    public String getDatabaseVersion() {
        return this.databaseVersionText;
    }

    @Override
    public String getNativeAdapterVersion() {
        // Reports the driver factory's build number, not the database's version.
        return this.factory.getBuildNumber();
    }

    @Override
    public boolean combineReferenceFiltersWithContextFilter() {
        return false;
    }

}
