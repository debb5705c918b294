/*
 * Keeps the DB2 metadata values in nullable fields that a subclass fills, and exposes them through
 * an inner java.sql.DatabaseMetaData that reads those fields on every call, turning null into
 * false or 0. Every catalog call goes through catalogFunction: it packs the call's arguments into
 * numbered slots, marks which slots are search patterns, asks the subclass for SQL, and either
 * runs it on a new statement of the connection or returns an empty result whose columns come from
 * the matching spec array. initialize must come first, since catalog calls and getConnection use
 * the connection it stores.
 */
package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.ddcloud.base.BaseColumn;
import com.welrovo.jdbc.ddcloud.base.ColumnSet;
import com.welrovo.jdbc.ddcloud.base.ExceptionFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The database metadata of a DB2 connection as the implementation describes it: its properties
 * (set by the implementation, read through the JDBC getters) and its catalog functions, each of
 * which the implementation answers with a query (buildMetaDataQuery; null: no rows) run on the
 * connection, or, for getTypeInfo, with rows it knows itself (createResultProcessor).
 * getDatabaseMetaData gives the java.sql.DatabaseMetaData the application uses.
 *
 * The arguments of a catalog function stand at these positions of its MetaDataArguments (search
 * patterns marked *):
 * 1 getTables: 1 catalog, 2 schema*, 3 table*, 4 types (String[]);
 * 2 getColumns: 1 catalog, 2 schema*, 3 table*, 4 column*;
 * 5 getColumnPrivileges: 1 catalog, 2 schema, 3 table, 4 column*;
 * 6 getTablePrivileges: 1 catalog, 2 schema*, 3 table*;
 * 7 getBestRowIdentifier: 1 scope (Integer), 9 catalog, 10 schema, 11 table, 12 nullable (Boolean);
 * 8 getVersionColumns: 1 catalog, 10 schema, 11 table;
 * 9 getProcedures: 1 catalog, 2 schema*, 3 procedure*;
 * 10 getProcedureColumns: 1 catalog, 2 schema*, 3 procedure*, 4 column*;
 * 11 getExportedKeys: 1 catalog, 2 schema, 3 table (the parent table);
 * 12 getImportedKeys: 5 catalog, 6 schema, 7 table (the foreign key table);
 * 13 getCrossReference: 1-3 the parent table, 5-7 the foreign key table;
 * 14 getPrimaryKeys: 1 catalog, 2 schema, 3 table;
 * 15 getIndexInfo: 1 catalog, 2 schema, 3 table, 4 unique (Boolean), 5 approximate (Boolean);
 * 16 getTypeInfo: none;
 * 18 getUDTs: 1 catalog, 2 schema*, 3 type*, 4 types (int[], never null);
 * 23 getFunctions: 1 catalog, 2 schema*, 3 function*;
 * 24 getFunctionColumns: 1 catalog, 2 schema*, 3 function*, 4 column*;
 * 3 getSchemas: 1 schema*, 2 catalog; 4 getCatalogs: none.
 */
public abstract class BaseDatabaseMetaData implements MetaDataOptions
{
    // The properties as the implementation sets them; null reads as false, 0 or null.
    protected Boolean allProceduresAreCallable, allTablesAreSelectable, catalogAtStart, dataDefinitionCausesTransactionCommit, deletesDetectedForwardOnly, deletesDetectedScrollInsensitive, deletesDetectedScrollSensitive, insertsDetectedForwardOnly, insertsDetectedScrollInsensitive, insertsDetectedScrollSensitive, maxRowSizeIncludesBlobs, nullPlusNonNullIsNull, nullsAreSortedAtEnd, nullsAreSortedAtStart, nullsAreSortedHigh, nullsAreSortedLow, othersDeletesVisibleForwardOnly, othersDeletesVisibleScrollInsensitive, othersDeletesVisibleScrollSensitive, othersInsertsVisibleForwardOnly, othersInsertsVisibleScrollInsensitive, othersInsertsVisibleScrollSensitive, othersUpdatesVisibleForwardOnly, othersUpdatesVisibleScrollInsensitive, othersUpdatesVisibleScrollSensitive, ownDeletesVisibleForwardOnly, ownDeletesVisibleScrollInsensitive, ownDeletesVisibleScrollSensitive, ownInsertsVisibleForwardOnly, ownInsertsVisibleScrollInsensitive, ownInsertsVisibleScrollSensitive, ownUpdatesVisibleForwardOnly, ownUpdatesVisibleScrollInsensitive, ownUpdatesVisibleScrollSensitive, readOnly, storesLowerCaseIdentifiers, storesLowerCaseQuotedIdentifiers, storesMixedCaseIdentifiers, storesMixedCaseQuotedIdentifiers, storesUpperCaseIdentifiers, storesUpperCaseQuotedIdentifiers, supportsANSI92EntryLevelSQL, supportsANSI92FullSQL, supportsANSI92IntermediateSQL, supportsAlterTableWithAddColumn, supportsAlterTableWithDropColumn, supportsBatchUpdates, supportsCatalogsInDataManipulation, supportsCatalogsInIndexDefinitions, supportsCatalogsInPrivilegeDefinitions, supportsCatalogsInProcedureCalls, supportsCatalogsInTableDefinitions, supportsColumnAliasing, supportsConvertFunction, supportsCoreSQLGrammar, supportsCorrelatedSubqueries, supportsDataDefinitionAndDataManipulationTransactions, supportsDifferentTableCorrelationNames, supportsExpressionsInOrderBy, supportsExtendedSQLGrammar, supportsForwardOnlyReadOnly, supportsForwardOnlyResultSets, supportsForwardOnlyUpdatable, supportsFullOuterJoins, supportsGetGeneratedKeys, supportsGroupBy, supportsGroupByBeyondSelect, supportsGroupByUnrelated, supportsIntegrityEnhancementFacility, supportsLikeEscapeClause, supportsLimitedOuterJoins, supportsMinimumSQLGrammar, supportsMixedCaseIdentifiers, supportsMixedCaseQuotedIdentifiers, supportsMultipleOpenResults, supportsMultipleResultSets, supportsMultipleTransactions, supportsNamedParameters, supportsNonNullableColumns, supportsOpenCursorsAcrossCommit, supportsOpenCursorsAcrossRollback, supportsOpenStatementsAcrossCommit, supportsOpenStatementsAcrossRollback, supportsOrderByUnrelated, supportsOuterJoins, supportsPositionedDelete, supportsPositionedUpdate, supportsReadCommitted, supportsReadUncommitted, supportsRepeatableRead, supportsSavepoints, supportsSchemasInDataManipulation, supportsSchemasInIndexDefinitions, supportsSchemasInPrivilegeDefinitions, supportsSchemasInProcedureCalls, supportsSchemasInTableDefinitions, supportsScrollInsensitiveReadOnly, supportsScrollInsensitiveResultSets, supportsScrollInsensitiveUpdatable, supportsScrollSensitiveReadOnly, supportsScrollSensitiveResultSets, supportsScrollSensitiveUpdatable, supportsSelectForUpdate, supportsSerializable, supportsStoredProcedures, supportsSubqueriesInComparisons, supportsSubqueriesInExists, supportsSubqueriesInIns, supportsSubqueriesInQuantifieds, supportsTableCorrelationNames, supportsTransactions, supportsUnion, supportsUnionAll, updatesDetectedForwardOnly, updatesDetectedScrollInsensitive, updatesDetectedScrollSensitive, usesLocalFilePerTable, usesLocalFiles;
    /**
     * Integer properties, null until set; getters turn null into 0, except the client-info limits,
     * which getClientInfoProperties passes on as they are, and maxStatements, whose null triggers
     * computeProperty.
     */
    protected Integer databaseMajorVersion, databaseMinorVersion, defaultTransactionIsolation, maxAccountingInfoLength, maxApplicationNameLength, maxBinaryLiteralLength, maxCatalogNameLength, maxCharLiteralLength, maxClientHostNameLength, maxClientUserLength, maxColumnNameLength, maxColumnsInGroupBy, maxColumnsInIndex, maxColumnsInOrderBy, maxColumnsInSelect, maxColumnsInTable, maxConnections, maxCursorNameLength, maxIndexLength, maxProcedureNameLength, maxProgramIdLength, maxRowSize, maxSchemaNameLength, maxStatementLength, maxStatements, maxTableNameLength, maxTablesInSelect, maxUserNameLength, sqlStateType;
    /**
     * Text properties; getters return them unchanged, so an unset one stays null.
     */
    protected String catalogSeparator, catalogTerm, databaseProductName, databaseProductVersion, extraNameCharacters, identifierQuoteString, numericFunctions, procedureTerm, schemaTerm, searchStringEscape, sqlKeywords, stringFunctions, systemFunctions, timeDateFunctions;

    /** Property code of maxStatements for computeProperty. */
    public static final int PROPERTY_MAX_STATEMENTS = 101;

    /**
     * Set by initialize and used both by getConnection and for the statements of catalog
     * functions; null before then.
     */
    private BaseConnection baseConnection;
    /**
     * Created by the first getDatabaseMetaData and reused, so the application always gets the same
     * object.
     */
    private DatabaseMetaData jdbcMetaData;

    /**
     * Must run before any catalog function, getConnection or getBaseConnection, since all of them
     * read the stored connection.
     */
    @Override
    public void initialize(BaseConnection baseConnection) throws SQLException
    {
        this.baseConnection = baseConnection;
    }

    /** The implementation connection of the connection the metadata belongs to. */
    protected BaseImplConnection getBaseConnection()
    {
        // Reads implConnection of the stored connection, so it also needs initialize first.
        return baseConnection.implConnection;
    }

    /** Sets a property that is known only when asked for (PROPERTY_MAX_STATEMENTS). */
    public void computeProperty(int property) throws SQLException
    {
    }

    /** Every conversion of setObject/getObject is offered. */
    protected boolean supportsConvertAll()
    {
        // Default false, so supportsConvert answers false for every pair of types.
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        // The two types are not looked at; every pair gets the same answer, from
        // supportsConvertAll.
        return supportsConvertAll();
    }

    /** The rows of a catalog function that has no query (getTypeInfo). */
    protected abstract MetaDataResultProcessor createResultProcessor(MetaDataRequest request);

    /**
     * The types getTableTypes lists, one row each in the list's order.
     */
    protected abstract BaseStringList getTableTypeList();

    /** The query that answers a catalog function, or null when no row can match. */
    public abstract String buildMetaDataQuery(int requestType, MetaDataArguments arguments, MetaDataRequest request);

    /**
     * Answer of the JDBC getUserName, passed through unchanged by the inner adapter.
     */
    protected abstract String getUserName() throws SQLException;

    /** The description of a client information property (ApplicationName, ClientUser ...). */
    protected String getClientInfoDescription(String propertyName) throws SQLException
    {
        // Default: an empty description for each of the five client information properties.
        return "";
    }

    private static boolean flag(Boolean value)
    {
        // Null reads as false, so an unset boolean property answers false.
        return value != null && value.booleanValue();
    }

    private static int number(Integer value)
    {
        // Null reads as 0.
        return value == null ? 0 : value.intValue();
    }

    private static boolean byType(int type, Boolean forwardOnly, Boolean scrollInsensitive, Boolean scrollSensitive)
    {
        // Picks the field that matches the result set type; any other type value answers false,
        // and so does a matching field that is null.
        switch (type)
        {
        case ResultSet.TYPE_FORWARD_ONLY:
            return flag(forwardOnly);
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return flag(scrollInsensitive);
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            return flag(scrollSensitive);
        default:
            return false;
        }
    }

    /** The columns of a result, "NAME:type" with type V (VARCHAR), S (SMALLINT) or I (INTEGER). */
    private static ColumnSet columns(String... specs)
    {
        // Columns are added in the order of the specs, which becomes the column order of the
        // result.
        ColumnSet set = new ColumnSet();
        for (String spec : specs)
        {
            int colon = spec.indexOf(':');
            char type = spec.charAt(colon + 1);
            // Example: KEY_SEQ:S gives column KEY_SEQ of Types.SMALLINT with 5 as third argument;
            // REMARKS:V gives VARCHAR with 128.
            set.addColumn(new BaseColumn(spec.substring(0, colon),
                    type == 'S' ? Types.SMALLINT : type == 'I' ? Types.INTEGER : Types.VARCHAR,
                    type == 'S' ? 5 : type == 'I' ? 10 : 128));
        }
        return set;
    }

    /**
     * Column layouts of the empty results catalogFunction returns when there is no query or the
     * query gives no result set; a query's own result is not checked against them.
     */
    static final String[] TABLES = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "TABLE_TYPE:V", "REMARKS:V",
            "TYPE_CAT:V", "TYPE_SCHEM:V", "TYPE_NAME:V", "SELF_REFERENCING_COL_NAME:V", "REF_GENERATION:V" };
    /**
     * Twenty-four columns from TABLE_CAT to IS_GENERATEDCOLUMN; SOURCE_DATA_TYPE is the only
     * SMALLINT among them.
     */
    static final String[] COLUMNS = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "COLUMN_NAME:V", "DATA_TYPE:I",
            "TYPE_NAME:V", "COLUMN_SIZE:I", "BUFFER_LENGTH:I", "DECIMAL_DIGITS:I", "NUM_PREC_RADIX:I", "NULLABLE:I",
            "REMARKS:V", "COLUMN_DEF:V", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I",
            "ORDINAL_POSITION:I", "IS_NULLABLE:V", "SCOPE_CATALOG:V", "SCOPE_SCHEMA:V", "SCOPE_TABLE:V",
            "SOURCE_DATA_TYPE:S", "IS_AUTOINCREMENT:V", "IS_GENERATEDCOLUMN:V" };
    static final String[] COLUMN_PRIVILEGES = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "COLUMN_NAME:V",
            "GRANTOR:V", "GRANTEE:V", "PRIVILEGE:V", "IS_GRANTABLE:V" };
    static final String[] TABLE_PRIVILEGES = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "GRANTOR:V",
            "GRANTEE:V", "PRIVILEGE:V", "IS_GRANTABLE:V" };
    /**
     * Shared by getBestRowIdentifier and getVersionColumns.
     */
    static final String[] ROW_COLUMNS = { "SCOPE:S", "COLUMN_NAME:V", "DATA_TYPE:I", "TYPE_NAME:V", "COLUMN_SIZE:I",
            "BUFFER_LENGTH:I", "DECIMAL_DIGITS:S", "PSEUDO_COLUMN:S" };
    static final String[] PROCEDURES = { "PROCEDURE_CAT:V", "PROCEDURE_SCHEM:V", "PROCEDURE_NAME:V", "RESERVED1:V",
            "RESERVED2:V", "RESERVED3:V", "REMARKS:V", "PROCEDURE_TYPE:S", "SPECIFIC_NAME:V" };
    static final String[] PROCEDURE_COLUMNS = { "PROCEDURE_CAT:V", "PROCEDURE_SCHEM:V", "PROCEDURE_NAME:V",
            "COLUMN_NAME:V", "COLUMN_TYPE:S", "DATA_TYPE:I", "TYPE_NAME:V", "PRECISION:I", "LENGTH:I", "SCALE:S",
            "RADIX:S", "NULLABLE:S", "REMARKS:V", "COLUMN_DEF:V", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I",
            "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I", "IS_NULLABLE:V", "SPECIFIC_NAME:V" };
    /**
     * Shared by getExportedKeys, getImportedKeys and getCrossReference.
     */
    static final String[] KEYS = { "PKTABLE_CAT:V", "PKTABLE_SCHEM:V", "PKTABLE_NAME:V", "PKCOLUMN_NAME:V",
            "FKTABLE_CAT:V", "FKTABLE_SCHEM:V", "FKTABLE_NAME:V", "FKCOLUMN_NAME:V", "KEY_SEQ:S", "UPDATE_RULE:S",
            "DELETE_RULE:S", "FK_NAME:V", "PK_NAME:V", "DEFERRABILITY:S" };
    static final String[] PRIMARY_KEYS = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "COLUMN_NAME:V",
            "KEY_SEQ:S", "PK_NAME:V" };
    static final String[] INDEX_INFO = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "NON_UNIQUE:S",
            "INDEX_QUALIFIER:V", "INDEX_NAME:V", "TYPE:S", "ORDINAL_POSITION:S", "COLUMN_NAME:V", "ASC_OR_DESC:V",
            "CARDINALITY:I", "PAGES:I", "FILTER_CONDITION:V" };
    static final String[] UDTS = { "TYPE_CAT:V", "TYPE_SCHEM:V", "TYPE_NAME:V", "CLASS_NAME:V", "DATA_TYPE:I",
            "REMARKS:V", "BASE_TYPE:S" };
    static final String[] FUNCTIONS = { "FUNCTION_CAT:V", "FUNCTION_SCHEM:V", "FUNCTION_NAME:V", "REMARKS:V",
            "FUNCTION_TYPE:S", "SPECIFIC_NAME:V" };
    static final String[] FUNCTION_COLUMNS = { "FUNCTION_CAT:V", "FUNCTION_SCHEM:V", "FUNCTION_NAME:V",
            "COLUMN_NAME:V", "COLUMN_TYPE:S", "DATA_TYPE:I", "TYPE_NAME:V", "PRECISION:I", "LENGTH:I", "SCALE:S",
            "RADIX:S", "NULLABLE:S", "REMARKS:V", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I", "IS_NULLABLE:V",
            "SPECIFIC_NAME:V" };
    /**
     * Schema column first, as slot 1 of getSchemas holds the schema pattern.
     */
    static final String[] SCHEMAS = { "TABLE_SCHEM:V", "TABLE_CATALOG:V" };
    static final String[] CATALOGS = { "TABLE_CAT:V" };

    /**
     * Runs a catalog function: arguments are (position, value) pairs, patterns the positions that
     * hold search patterns. No query: the implementation's own rows for getTypeInfo, else no rows.
     */
    protected ResultSet catalogFunction(int requestType, String[] resultColumns, int positions, int[] patterns,
            Object... arguments) throws SQLException
    {
        // positions is the highest slot the caller fills, 12 for getBestRowIdentifier and 0 for
        // getCatalogs; slots in between may stay unset.
        MetaDataArguments request = new MetaDataArguments(positions, null);
        // arguments alternate slot number and value, so its length must be even and every even
        // index an Integer; getBestRowIdentifier thus passes 1, scope, 9, catalog, 10, schema, 11,
        // table, 12, nullable.
        for (int i = 0; i < arguments.length; i += 2)
            request.setArgument((Integer) arguments[i], arguments[i + 1]);
        // Only the slots listed in patterns are marked; all others stay unmarked.
        for (int position : patterns)
            request.setPattern(position, true);
        // The one MetaDataArguments object is passed in both roles and is also the request later
        // given to createResultProcessor.
        String query = buildMetaDataQuery(requestType, request, request);
        if (query == null)
        {
            // Only getTypeInfo (code 16) may answer without a query; for any other code a null
            // query means nothing can match, and the caller still gets the right columns with no
            // rows. getTypeInfo passes no column list, so its rows come from
            // createResultProcessor.
            MetaDataResultProcessor rows = requestType == 16 ? createResultProcessor(request) : null;
            return rows != null ? rows.createResultSet() : new ExceptionFactory.Rows(columns(resultColumns));
        }
        // A new statement for each call; the connection's createStatement must return a
        // BasePreparedStatement or the cast fails.
        BasePreparedStatement statement = (BasePreparedStatement) baseConnection.createStatement();
        // Tags the statement with the request type before it runs.
        statement.setMetaDataType(requestType);
        // Closing the returned result set then also closes the statement, which nothing else here
        // keeps; it must be set before the result is handed out.
        statement.closeOnCompletion();
        // execute is true when the first result is a result set; on an update count the statement
        // is closed here and an empty result with the expected columns is returned, so callers
        // always get a ResultSet.
        if (statement.execute(query))
            return statement.getResultSet();
        statement.close();
        return new ExceptionFactory.Rows(columns(resultColumns));
    }

    /** The java.sql.DatabaseMetaData of the connection. */
    public DatabaseMetaData getDatabaseMetaData()
    {
        // Built on first request only; later calls return the same adapter.
        if (jdbcMetaData == null)
            jdbcMetaData = new Jdbc();
        return jdbcMetaData;
    }

    /**
     * The adapter the application sees: besides none it holds nothing of its own and reads the
     * outer fields on each call, so values a subclass sets later are still seen. Methods not
     * overridden here come from BaseMetaDataDefaults.
     */
    private final class Jdbc extends com.welrovo.jdbc.informix.base.BaseMetaDataDefaults
    {
        /**
         * Shared empty pattern list for functions with no pattern arguments.
         */
        private final int[] none = new int[0];

        /**
         * The connection given to initialize; null before that.
         */
        @Override public Connection getConnection() throws SQLException { return baseConnection; }
        @Override public String getUserName() throws SQLException { return BaseDatabaseMetaData.this.getUserName(); }
        @Override public boolean supportsConvert(int fromType, int toType) throws SQLException { return BaseDatabaseMetaData.this.supportsConvert(fromType, toType); }
        /**
         * JDBC 4.2 reported as two fixed numbers.
         */
        @Override public int getJDBCMajorVersion() throws SQLException { return 4; }
        @Override public int getJDBCMinorVersion() throws SQLException { return 2; }
        /**
         * ROWID_UNSUPPORTED whatever the implementation sets.
         */
        @Override public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }

        @Override
        public boolean supportsResultSetType(int type) throws SQLException
        {
            // Each result set type reads its own field; TYPE_SCROLL_SENSITIVE, for example, reads
            // supportsScrollSensitiveResultSets.
            return byType(type, supportsForwardOnlyResultSets, supportsScrollInsensitiveResultSets, supportsScrollSensitiveResultSets);
        }

        @Override
        public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
        {
            // Any concurrency other than CONCUR_READ_ONLY is answered from the updatable fields:
            // CONCUR_UPDATABLE with TYPE_FORWARD_ONLY reads supportsForwardOnlyUpdatable.
            return concurrency == ResultSet.CONCUR_READ_ONLY
                    ? byType(type, supportsForwardOnlyReadOnly, supportsScrollInsensitiveReadOnly, supportsScrollSensitiveReadOnly)
                    : byType(type, supportsForwardOnlyUpdatable, supportsScrollInsensitiveUpdatable, supportsScrollSensitiveUpdatable);
        }

        @Override
        public boolean supportsTransactionIsolationLevel(int level) throws SQLException
        {
            // Only the four standard levels are looked up; TRANSACTION_NONE or any other value
            // answers false.
            switch (level)
            {
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                return flag(supportsReadUncommitted);
            case Connection.TRANSACTION_READ_COMMITTED:
                return flag(supportsReadCommitted);
            case Connection.TRANSACTION_REPEATABLE_READ:
                return flag(supportsRepeatableRead);
            case Connection.TRANSACTION_SERIALIZABLE:
                return flag(supportsSerializable);
            default:
                return false;
            }
        }

        @Override
        public ResultSet getTableTypes() throws SQLException
        {
            // Built here from getTableTypeList without a query, one single-column row per type.
            ExceptionFactory.Rows rows = new ExceptionFactory.Rows(columns("TABLE_TYPE:V"));
            for (String type : getTableTypeList())
                rows.addRow((Object) type);
            return rows;
        }

        @Override
        public ResultSet getClientInfoProperties() throws SQLException
        {
            ExceptionFactory.Rows rows = new ExceptionFactory.Rows(columns("NAME:V", "MAX_LEN:I", "DEFAULT_VALUE:V", "DESCRIPTION:V"));
            // MAX_LEN takes the Integer field as it is, so an unset limit shows as SQL NULL rather
            // than the 0 other getters give; DEFAULT_VALUE is always null, and the five rows stay
            // in alphabetical order of NAME.
            rows.addRow("AccountingInfo", maxAccountingInfoLength, null, getClientInfoDescription("AccountingInfo"));
            rows.addRow("ApplicationName", maxApplicationNameLength, null, getClientInfoDescription("ApplicationName"));
            rows.addRow("ClientHostName", maxClientHostNameLength, null, getClientInfoDescription("ClientHostName"));
            rows.addRow("ClientUser", maxClientUserLength, null, getClientInfoDescription("ClientUser"));
            rows.addRow("ProgramID", maxProgramIdLength, null, getClientInfoDescription("ProgramID"));
            return rows;
        }

        @Override
        public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
        {
            // Worked call: getTables(null, "S%", "T%", null) gives request 1 with slot 1 null,
            // slots 2 and 3 holding S% and T% and marked as patterns, and slot 4 the null types
            // array, left for buildMetaDataQuery to read.
            return catalogFunction(1, TABLES, 4, new int[] { 2, 3 }, 1, catalog, 2, schemaPattern, 3, tableNamePattern, 4, types);
        }

        @Override
        public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
        {
            // Slots 2 to 4 are all patterns; only the catalog is exact.
            return catalogFunction(2, COLUMNS, 4, new int[] { 2, 3, 4 }, 1, catalog, 2, schemaPattern, 3, tableNamePattern, 4, columnNamePattern);
        }

        @Override
        public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
        {
            // The schema pattern goes to slot 1 and the catalog to slot 2, the reverse of the
            // parameter order; only slot 1 is a pattern.
            return catalogFunction(3, SCHEMAS, 2, new int[] { 1 }, 1, schemaPattern, 2, catalog);
        }

        @Override
        public ResultSet getSchemas() throws SQLException
        {
            // Both null, so neither a catalog nor a schema pattern reaches the query builder.
            return getSchemas(null, null);
        }

        @Override
        public ResultSet getCatalogs() throws SQLException
        {
            // No slots and no arguments: the varargs array is empty, so the pair loop in
            // catalogFunction does nothing.
            return catalogFunction(4, CATALOGS, 0, none);
        }

        @Override
        public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
        {
            // Only the column name is a pattern here; schema and table go to slots 2 and 3
            // unmarked.
            return catalogFunction(5, COLUMN_PRIVILEGES, 4, new int[] { 4 }, 1, catalog, 2, schema, 3, table, 4, columnNamePattern);
        }

        @Override
        public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
        {
            // Same slot and pattern layout as getTables, without the types slot.
            return catalogFunction(6, TABLE_PRIVILEGES, 3, new int[] { 2, 3 }, 1, catalog, 2, schemaPattern, 3, tableNamePattern);
        }

        @Override
        public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
        {
            // Slots 2 to 8 stay unset: scope sits in slot 1 and the table's names in 9 to 11, so
            // the highest slot, 12, holds nullable. The int and the boolean are boxed to Integer
            // and Boolean in the argument array.
            return catalogFunction(7, ROW_COLUMNS, 12, none, 1, scope, 9, catalog, 10, schema, 11, table, 12, nullable);
        }

        @Override
        public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
        {
            // Shares ROW_COLUMNS and slots 10 and 11 with getBestRowIdentifier, so the table is
            // read from the same slots for both; the highest slot used is 11.
            return catalogFunction(8, ROW_COLUMNS, 11, none, 1, catalog, 10, schema, 11, table);
        }

        @Override
        public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
        {
            // Request 9; schema and procedure names are patterns, the catalog is not.
            return catalogFunction(9, PROCEDURES, 3, new int[] { 2, 3 }, 1, catalog, 2, schemaPattern, 3, procedureNamePattern);
        }

        @Override
        public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
        {
            // Request 10; like getProcedures plus a column name pattern in slot 4.
            return catalogFunction(10, PROCEDURE_COLUMNS, 4, new int[] { 2, 3, 4 }, 1, catalog, 2, schemaPattern, 3, procedureNamePattern, 4, columnNamePattern);
        }

        @Override
        public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
        {
            // The three key functions share KEYS and a 7-slot range: exported fills 1 to 3,
            // imported 5 to 7, cross reference both, and slot 4 is never set.
            return catalogFunction(11, KEYS, 7, none, 1, catalog, 2, schema, 3, table);
        }

        @Override
        public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
        {
            // The same three arguments as getExportedKeys, but in slots 5 to 7.
            return catalogFunction(12, KEYS, 7, none, 5, catalog, 6, schema, 7, table);
        }

        @Override
        public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
                String foreignSchema, String foreignTable) throws SQLException
        {
            // Parent table in slots 1 to 3 and foreign key table in 5 to 7, so the builder sees
            // both in one request.
            return catalogFunction(13, KEYS, 7, none, 1, parentCatalog, 2, parentSchema, 3, parentTable, 5, foreignCatalog, 6, foreignSchema, 7, foreignTable);
        }

        @Override
        public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
        {
            // Exact names only, in slots 1 to 3.
            return catalogFunction(14, PRIMARY_KEYS, 3, none, 1, catalog, 2, schema, 3, table);
        }

        @Override
        public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
        {
            // unique and approximate are boxed to Boolean in slots 4 and 5; none of the slots is a
            // pattern.
            return catalogFunction(15, INDEX_INFO, 5, none, 1, catalog, 2, schema, 3, table, 4, unique, 5, approximate);
        }

        @Override
        public ResultSet getTypeInfo() throws SQLException
        {
            // Request 16 with no slots, no patterns and no column list; catalogFunction sends it
            // to createResultProcessor when the builder gives no query.
            return catalogFunction(16, null, 0, none);
        }

        @Override
        public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
        {
            // no types: every user defined type
            if (types == null)
                types = new int[] { Types.JAVA_OBJECT, Types.STRUCT, Types.DISTINCT };
            // After the null case above, slot 4 always holds an int array; only the schema and
            // type names are patterns.
            return catalogFunction(18, UDTS, 4, new int[] { 2, 3 }, 1, catalog, 2, schemaPattern, 3, typeNamePattern, 4, types);
        }

        @Override
        public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
        {
            // Request 23; same slot and pattern layout as getProcedures, with the FUNCTIONS
            // columns.
            return catalogFunction(23, FUNCTIONS, 3, new int[] { 2, 3 }, 1, catalog, 2, schemaPattern, 3, functionNamePattern);
        }

        @Override
        public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
        {
            // Request 24; the column name in slot 4 is a pattern too, as in getProcedureColumns.
            return catalogFunction(24, FUNCTION_COLUMNS, 4, new int[] { 2, 3, 4 }, 1, catalog, 2, schemaPattern, 3, functionNamePattern, 4, columnNamePattern);
        }

        /**
         * Each boolean property below is read through flag, so one the implementation never sets
         * answers false.
         */
        @Override public boolean allProceduresAreCallable() throws SQLException { return flag(allProceduresAreCallable); }
        @Override public boolean allTablesAreSelectable() throws SQLException { return flag(allTablesAreSelectable); }
        @Override public boolean isCatalogAtStart() throws SQLException { return flag(catalogAtStart); }
        @Override public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return flag(dataDefinitionCausesTransactionCommit); }
        @Override public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return flag(maxRowSizeIncludesBlobs); }
        @Override public boolean nullPlusNonNullIsNull() throws SQLException { return flag(nullPlusNonNullIsNull); }
        @Override public boolean nullsAreSortedAtEnd() throws SQLException { return flag(nullsAreSortedAtEnd); }
        @Override public boolean nullsAreSortedAtStart() throws SQLException { return flag(nullsAreSortedAtStart); }
        @Override public boolean nullsAreSortedHigh() throws SQLException { return flag(nullsAreSortedHigh); }
        @Override public boolean nullsAreSortedLow() throws SQLException { return flag(nullsAreSortedLow); }
        @Override public boolean isReadOnly() throws SQLException { return flag(readOnly); }
        @Override public boolean storesLowerCaseIdentifiers() throws SQLException { return flag(storesLowerCaseIdentifiers); }
        @Override public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return flag(storesLowerCaseQuotedIdentifiers); }
        @Override public boolean storesMixedCaseIdentifiers() throws SQLException { return flag(storesMixedCaseIdentifiers); }
        @Override public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return flag(storesMixedCaseQuotedIdentifiers); }
        @Override public boolean storesUpperCaseIdentifiers() throws SQLException { return flag(storesUpperCaseIdentifiers); }
        @Override public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return flag(storesUpperCaseQuotedIdentifiers); }
        @Override public boolean supportsANSI92EntryLevelSQL() throws SQLException { return flag(supportsANSI92EntryLevelSQL); }
        @Override public boolean supportsANSI92FullSQL() throws SQLException { return flag(supportsANSI92FullSQL); }
        @Override public boolean supportsANSI92IntermediateSQL() throws SQLException { return flag(supportsANSI92IntermediateSQL); }
        @Override public boolean supportsAlterTableWithAddColumn() throws SQLException { return flag(supportsAlterTableWithAddColumn); }
        @Override public boolean supportsAlterTableWithDropColumn() throws SQLException { return flag(supportsAlterTableWithDropColumn); }
        @Override public boolean supportsBatchUpdates() throws SQLException { return flag(supportsBatchUpdates); }
        @Override public boolean supportsCatalogsInDataManipulation() throws SQLException { return flag(supportsCatalogsInDataManipulation); }
        @Override public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return flag(supportsCatalogsInIndexDefinitions); }
        @Override public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return flag(supportsCatalogsInPrivilegeDefinitions); }
        @Override public boolean supportsCatalogsInProcedureCalls() throws SQLException { return flag(supportsCatalogsInProcedureCalls); }
        @Override public boolean supportsCatalogsInTableDefinitions() throws SQLException { return flag(supportsCatalogsInTableDefinitions); }
        @Override public boolean supportsColumnAliasing() throws SQLException { return flag(supportsColumnAliasing); }
        @Override public boolean supportsConvert() throws SQLException { return flag(supportsConvertFunction); }
        @Override public boolean supportsCoreSQLGrammar() throws SQLException { return flag(supportsCoreSQLGrammar); }
        @Override public boolean supportsCorrelatedSubqueries() throws SQLException { return flag(supportsCorrelatedSubqueries); }
        @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return flag(supportsDataDefinitionAndDataManipulationTransactions); }
        @Override public boolean supportsDifferentTableCorrelationNames() throws SQLException { return flag(supportsDifferentTableCorrelationNames); }
        @Override public boolean supportsExpressionsInOrderBy() throws SQLException { return flag(supportsExpressionsInOrderBy); }
        @Override public boolean supportsExtendedSQLGrammar() throws SQLException { return flag(supportsExtendedSQLGrammar); }
        @Override public boolean supportsFullOuterJoins() throws SQLException { return flag(supportsFullOuterJoins); }
        @Override public boolean supportsGetGeneratedKeys() throws SQLException { return flag(supportsGetGeneratedKeys); }
        @Override public boolean supportsGroupBy() throws SQLException { return flag(supportsGroupBy); }
        @Override public boolean supportsGroupByBeyondSelect() throws SQLException { return flag(supportsGroupByBeyondSelect); }
        @Override public boolean supportsGroupByUnrelated() throws SQLException { return flag(supportsGroupByUnrelated); }
        @Override public boolean supportsIntegrityEnhancementFacility() throws SQLException { return flag(supportsIntegrityEnhancementFacility); }
        @Override public boolean supportsLikeEscapeClause() throws SQLException { return flag(supportsLikeEscapeClause); }
        @Override public boolean supportsLimitedOuterJoins() throws SQLException { return flag(supportsLimitedOuterJoins); }
        @Override public boolean supportsMinimumSQLGrammar() throws SQLException { return flag(supportsMinimumSQLGrammar); }
        @Override public boolean supportsMixedCaseIdentifiers() throws SQLException { return flag(supportsMixedCaseIdentifiers); }
        @Override public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return flag(supportsMixedCaseQuotedIdentifiers); }
        @Override public boolean supportsMultipleOpenResults() throws SQLException { return flag(supportsMultipleOpenResults); }
        @Override public boolean supportsMultipleResultSets() throws SQLException { return flag(supportsMultipleResultSets); }
        @Override public boolean supportsMultipleTransactions() throws SQLException { return flag(supportsMultipleTransactions); }
        @Override public boolean supportsNamedParameters() throws SQLException { return flag(supportsNamedParameters); }
        @Override public boolean supportsNonNullableColumns() throws SQLException { return flag(supportsNonNullableColumns); }
        @Override public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return flag(supportsOpenCursorsAcrossCommit); }
        @Override public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return flag(supportsOpenCursorsAcrossRollback); }
        @Override public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return flag(supportsOpenStatementsAcrossCommit); }
        @Override public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return flag(supportsOpenStatementsAcrossRollback); }
        @Override public boolean supportsOrderByUnrelated() throws SQLException { return flag(supportsOrderByUnrelated); }
        @Override public boolean supportsOuterJoins() throws SQLException { return flag(supportsOuterJoins); }
        @Override public boolean supportsPositionedDelete() throws SQLException { return flag(supportsPositionedDelete); }
        @Override public boolean supportsPositionedUpdate() throws SQLException { return flag(supportsPositionedUpdate); }
        @Override public boolean supportsSavepoints() throws SQLException { return flag(supportsSavepoints); }
        @Override public boolean supportsSchemasInDataManipulation() throws SQLException { return flag(supportsSchemasInDataManipulation); }
        @Override public boolean supportsSchemasInIndexDefinitions() throws SQLException { return flag(supportsSchemasInIndexDefinitions); }
        @Override public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return flag(supportsSchemasInPrivilegeDefinitions); }
        @Override public boolean supportsSchemasInProcedureCalls() throws SQLException { return flag(supportsSchemasInProcedureCalls); }
        @Override public boolean supportsSchemasInTableDefinitions() throws SQLException { return flag(supportsSchemasInTableDefinitions); }
        @Override public boolean supportsSelectForUpdate() throws SQLException { return flag(supportsSelectForUpdate); }
        @Override public boolean supportsStoredProcedures() throws SQLException { return flag(supportsStoredProcedures); }
        @Override public boolean supportsSubqueriesInComparisons() throws SQLException { return flag(supportsSubqueriesInComparisons); }
        @Override public boolean supportsSubqueriesInExists() throws SQLException { return flag(supportsSubqueriesInExists); }
        @Override public boolean supportsSubqueriesInIns() throws SQLException { return flag(supportsSubqueriesInIns); }
        @Override public boolean supportsSubqueriesInQuantifieds() throws SQLException { return flag(supportsSubqueriesInQuantifieds); }
        @Override public boolean supportsTableCorrelationNames() throws SQLException { return flag(supportsTableCorrelationNames); }
        @Override public boolean supportsTransactions() throws SQLException { return flag(supportsTransactions); }
        @Override public boolean supportsUnion() throws SQLException { return flag(supportsUnion); }
        @Override public boolean supportsUnionAll() throws SQLException { return flag(supportsUnionAll); }
        @Override public boolean usesLocalFilePerTable() throws SQLException { return flag(usesLocalFilePerTable); }
        @Override public boolean usesLocalFiles() throws SQLException { return flag(usesLocalFiles); }
        /**
         * Integer properties read through number, so an unset one answers 0;
         * getDefaultTransactionIsolation then gives 0, the value of Connection.TRANSACTION_NONE.
         */
        @Override public int getDatabaseMajorVersion() throws SQLException { return number(databaseMajorVersion); }
        @Override public int getDatabaseMinorVersion() throws SQLException { return number(databaseMinorVersion); }
        @Override public int getDefaultTransactionIsolation() throws SQLException { return number(defaultTransactionIsolation); }
        @Override public int getMaxBinaryLiteralLength() throws SQLException { return number(maxBinaryLiteralLength); }
        @Override public int getMaxCatalogNameLength() throws SQLException { return number(maxCatalogNameLength); }
        @Override public int getMaxCharLiteralLength() throws SQLException { return number(maxCharLiteralLength); }
        @Override public int getMaxColumnNameLength() throws SQLException { return number(maxColumnNameLength); }
        @Override public int getMaxColumnsInGroupBy() throws SQLException { return number(maxColumnsInGroupBy); }
        @Override public int getMaxColumnsInIndex() throws SQLException { return number(maxColumnsInIndex); }
        @Override public int getMaxColumnsInOrderBy() throws SQLException { return number(maxColumnsInOrderBy); }
        @Override public int getMaxColumnsInSelect() throws SQLException { return number(maxColumnsInSelect); }
        @Override public int getMaxColumnsInTable() throws SQLException { return number(maxColumnsInTable); }
        @Override public int getMaxConnections() throws SQLException { return number(maxConnections); }
        @Override public int getMaxCursorNameLength() throws SQLException { return number(maxCursorNameLength); }
        @Override public int getMaxIndexLength() throws SQLException { return number(maxIndexLength); }
        @Override public int getMaxProcedureNameLength() throws SQLException { return number(maxProcedureNameLength); }
        @Override public int getMaxRowSize() throws SQLException { return number(maxRowSize); }
        @Override public int getMaxSchemaNameLength() throws SQLException { return number(maxSchemaNameLength); }
        @Override public int getMaxStatementLength() throws SQLException { return number(maxStatementLength); }
        /**
         * Only this property is computed on demand: while maxStatements is null every call asks
         * computeProperty with PROPERTY_MAX_STATEMENTS, and with the default empty computeProperty
         * it stays null and answers 0.
         */
        @Override public int getMaxStatements() throws SQLException { if (maxStatements == null) computeProperty(PROPERTY_MAX_STATEMENTS); return number(maxStatements); }
        @Override public int getMaxTableNameLength() throws SQLException { return number(maxTableNameLength); }
        @Override public int getMaxTablesInSelect() throws SQLException { return number(maxTablesInSelect); }
        @Override public int getMaxUserNameLength() throws SQLException { return number(maxUserNameLength); }
        @Override public int getSQLStateType() throws SQLException { return number(sqlStateType); }
        /**
         * String properties are returned unchanged; an unset one answers null, not an empty
         * string.
         */
        @Override public String getCatalogSeparator() throws SQLException { return catalogSeparator; }
        @Override public String getCatalogTerm() throws SQLException { return catalogTerm; }
        @Override public String getDatabaseProductName() throws SQLException { return databaseProductName; }
        @Override public String getDatabaseProductVersion() throws SQLException { return databaseProductVersion; }
        @Override public String getExtraNameCharacters() throws SQLException { return extraNameCharacters; }
        @Override public String getIdentifierQuoteString() throws SQLException { return identifierQuoteString; }
        @Override public String getNumericFunctions() throws SQLException { return numericFunctions; }
        @Override public String getProcedureTerm() throws SQLException { return procedureTerm; }
        @Override public String getSchemaTerm() throws SQLException { return schemaTerm; }
        @Override public String getSearchStringEscape() throws SQLException { return searchStringEscape; }
        @Override public String getSQLKeywords() throws SQLException { return sqlKeywords; }
        @Override public String getStringFunctions() throws SQLException { return stringFunctions; }
        @Override public String getSystemFunctions() throws SQLException { return systemFunctions; }
        @Override public String getTimeDateFunctions() throws SQLException { return timeDateFunctions; }
        /**
         * Visibility and detection answers are picked by result set type through byType, one field
         * per type; an unknown type answers false.
         */
        @Override public boolean ownUpdatesAreVisible(int type) throws SQLException { return byType(type, ownUpdatesVisibleForwardOnly, ownUpdatesVisibleScrollInsensitive, ownUpdatesVisibleScrollSensitive); }
        @Override public boolean ownDeletesAreVisible(int type) throws SQLException { return byType(type, ownDeletesVisibleForwardOnly, ownDeletesVisibleScrollInsensitive, ownDeletesVisibleScrollSensitive); }
        @Override public boolean ownInsertsAreVisible(int type) throws SQLException { return byType(type, ownInsertsVisibleForwardOnly, ownInsertsVisibleScrollInsensitive, ownInsertsVisibleScrollSensitive); }
        @Override public boolean othersUpdatesAreVisible(int type) throws SQLException { return byType(type, othersUpdatesVisibleForwardOnly, othersUpdatesVisibleScrollInsensitive, othersUpdatesVisibleScrollSensitive); }
        @Override public boolean othersDeletesAreVisible(int type) throws SQLException { return byType(type, othersDeletesVisibleForwardOnly, othersDeletesVisibleScrollInsensitive, othersDeletesVisibleScrollSensitive); }
        @Override public boolean othersInsertsAreVisible(int type) throws SQLException { return byType(type, othersInsertsVisibleForwardOnly, othersInsertsVisibleScrollInsensitive, othersInsertsVisibleScrollSensitive); }
        @Override public boolean updatesAreDetected(int type) throws SQLException { return byType(type, updatesDetectedForwardOnly, updatesDetectedScrollInsensitive, updatesDetectedScrollSensitive); }
        @Override public boolean deletesAreDetected(int type) throws SQLException { return byType(type, deletesDetectedForwardOnly, deletesDetectedScrollInsensitive, deletesDetectedScrollSensitive); }
        @Override public boolean insertsAreDetected(int type) throws SQLException { return byType(type, insertsDetectedForwardOnly, insertsDetectedScrollInsensitive, insertsDetectedScrollSensitive); }
    }
}
