/*
 * Answers database-metadata requests for one driver connection. The constructor fills the
 * capability fields inherited from ColumnMap with fixed answers. The exceptions are the
 * transaction flags and the default isolation, which depend on the connection's transaction mode.
 * getMetaDataRows only validates the procedure-columns request and returns null. getMetaDataQuery
 * maps a metadata index to a private builder that emits a space-separated command: DDMETADATA JDBC
 * 4.0, a keyword, then the quoted filter arguments. It then empties the filter and row order, so
 * any check that reads filter values, such as getMetaDataRows, has to run before it.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.ColumnList;
import com.welrovo.jdbc.mongodb.base.ColumnMap;
import com.welrovo.jdbc.mongodb.base.AbstractResultSet;
import com.welrovo.jdbc.mongodb.base.ResultFilter;
import com.welrovo.jdbc.mongodb.base.RowOrder;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.KeywordChecker;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.SqlGrammar;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.QuoteUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.JoinUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlFunctions;

import java.sql.SQLException;

/**
 * Constructs the query to retrieve metadata information per
 * JDBC 4.0 Specification.
 */

public class MetadataQueryBuilder extends ColumnMap
{
    static String footprint =
        "$Revision$";


    /**
     * Read only by the three schema-definition flags in the constructor; because the constructor
     * sets it false before reading it, those flags always come out TRUE.
     */
    private boolean legacyMode;
    /**
     * One shared boxed zero used for the minor version and for most of the max limits; in the JDBC
     * metadata convention a limit of zero means no limit or unknown.
     */
    private final static Integer zeroInteger = new Integer(0);
    /**
     * Source of the transaction mode read in the constructor and of the exception factory used by
     * getMetaDataRows.
     */
    private DriverConnection connection;

    /**
     * Creates the metadata description for the given connection.
     * @param connection connection to be used for query
     */
    public MetadataQueryBuilder(DriverConnection connection)
    throws SQLException
    {
        this.connection = connection;
        // Must be assigned before the schema-support flags further down read it.
        this.legacyMode = false;
        
        // Each field assigned here is inherited from ColumnMap and holds the fixed answer for the
        // capability of the same name; only the transaction fields set after the mode is read vary
        // by connection.
        databaseProductVersion = "2.0.0";
        databaseMajorVersion = new Integer(2);
        databaseMinorVersion = zeroInteger;
        supportsFullOuterJoins = Boolean.FALSE;
        schemaTerm = "SCHEMA";
        procedureTerm = "";
        catalogTerm = "";
        databaseProductName = "Example DataStore";
        readOnly = Boolean.FALSE;
        nullsAreSortedHigh = Boolean.FALSE;
        nullsAreSortedLow = Boolean.TRUE;
        nullsAreSortedAtStart = Boolean.FALSE;
        nullsAreSortedAtEnd = Boolean.FALSE;
        nullPlusNonNullIsNull = Boolean.TRUE;
        storesUpperCaseIdentifiers = Boolean.TRUE;
        storesLowerCaseIdentifiers = Boolean.FALSE;
        storesMixedCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
        storesMixedCaseQuotedIdentifiers = Boolean.FALSE;
        // The keyword answer comes from the parser's SQL:2003 keyword list.
        sqlKeywords = KeywordChecker.getKeywordList(SqlGrammar.Standard.SQL2003);
        // Each function-name array is joined with commas into one string, the comma-separated form
        // JDBC expects from getNumericFunctions, getStringFunctions, getSystemFunctions and
        // getTimeDateFunctions.
        numericFunctions = JoinUtil.join(SqlFunctions.numericFunctions,  ",", "");
        stringFunctions = JoinUtil.join(SqlFunctions.stringFunctions,  ",", "");
        systemFunctions = JoinUtil.join(SqlFunctions.systemFunctions,  ",", "");
        timeDateFunctions = JoinUtil.join(SqlFunctions.timeDateFunctions,  ",", "");
        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsAlterTableWithDropColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        supportsTableCorrelationNames = Boolean.TRUE;
        supportsDifferentTableCorrelationNames = Boolean.TRUE;
        supportsExpressionsInOrderBy = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsLikeEscapeClause = Boolean.TRUE;
        supportsNonNullableColumns = Boolean.TRUE;
        supportsMinimumSQLGrammar = Boolean.FALSE;
        supportsCoreSQLGrammar = Boolean.TRUE;
        supportsExtendedSQLGrammar = Boolean.FALSE;
        supportsANSI92EntryLevelSQL = Boolean.FALSE;
        supportsANSI92IntermediateSQL = Boolean.FALSE;
        supportsANSI92FullSQL = Boolean.FALSE;
        supportsOuterJoins = Boolean.TRUE;
        supportsLimitedOuterJoins = Boolean.TRUE;
        supportsSchemasInDataManipulation = Boolean.FALSE;
        supportsSchemasInProcedureCalls = Boolean.FALSE;
        // With legacyMode false these three resolve to TRUE, so schemas are reported as usable in
        // table, index and privilege definitions but not in data manipulation or procedure calls.
        supportsSchemasInTableDefinitions = legacyMode ? Boolean.FALSE : Boolean.TRUE;
        supportsSchemasInIndexDefinitions = legacyMode ? Boolean.FALSE : Boolean.TRUE;
        supportsSchemasInPrivilegeDefinitions = legacyMode ? Boolean.FALSE : Boolean.TRUE;
        catalogAtStart = Boolean.FALSE;
        supportsCatalogsInDataManipulation = Boolean.FALSE;
        supportsCatalogsInProcedureCalls = Boolean.FALSE;
        supportsCatalogsInTableDefinitions = Boolean.FALSE;
        supportsCatalogsInIndexDefinitions = Boolean.FALSE;
        supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
        supportsPositionedDelete = Boolean.FALSE;
        supportsPositionedUpdate = Boolean.FALSE;
        supportsSelectForUpdate = Boolean.FALSE;
        supportsStoredProcedures = Boolean.TRUE;
        supportsSubqueriesInComparisons = Boolean.TRUE;
        supportsSubqueriesInExists = Boolean.TRUE;
        supportsSubqueriesInIns = Boolean.TRUE;
        supportsSubqueriesInQuantifieds = Boolean.TRUE;
        supportsCorrelatedSubqueries = Boolean.TRUE;
        supportsUnion = Boolean.TRUE;
        supportsUnionAll = Boolean.TRUE;
        supportsOpenCursorsAcrossCommit = Boolean.FALSE;
        supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        supportsOpenStatementsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossRollback = Boolean.TRUE;
        dataDefinitionCausesTransactionCommit = Boolean.TRUE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;
        // Limits left at zero report no fixed maximum; only the catalog, column, procedure, table
        // and schema name lengths carry a real limit of 128.
        maxCursorNameLength = zeroInteger;
        maxStatements = zeroInteger;
        maxColumnsInGroupBy = zeroInteger;
        maxColumnsInSelect = zeroInteger;
        maxColumnsInTable = zeroInteger;
        maxConnections = zeroInteger;
        maxTablesInSelect = zeroInteger;
        maxColumnsInOrderBy = zeroInteger;
        maxRowSizeWithBlobs = zeroInteger;
        maxBinaryLiteralLength = zeroInteger;
        maxCharLiteralLength = zeroInteger;
        maxCatalogNameLength = 128;
        maxIndexLength = zeroInteger;
        maxColumnNameLength = 128;
        maxProcedureNameLength = 128;
        maxRowSize = zeroInteger;
        maxTableNameLength = 128;
        maxUserNameLength = zeroInteger;
        maxStatementLength = zeroInteger;
        maxSchemaNameLength = 128;
        // Identifiers are quoted with a double quote, and a backslash escapes the % and _ pattern
        // characters in metadata search strings.
        identifierQuoteString = "\"";
        procedureTerm = "";
        catalogSeparator = "";
        searchStringEscape = "\\";
        extraNameCharacters = "";

        // The transaction mode is read once and drives both switches below, so the support flags
        // and the default isolation always agree.
        int planningMode = this.connection.getTransactionMode();

        // Mode 0 reports no transaction support at all; any other value, negative ones included,
        // reports transactions, multiple transactions and data-manipulation-only transactions as
        // supported.
        switch(planningMode)
        {
        case 0:
            supportsTransactions = Boolean.FALSE;
            supportsMultipleTransactions = Boolean.FALSE;
            supportsDataManipulationTransactionsOnly = Boolean.FALSE;
            break;
        default:
            supportsTransactions = Boolean.TRUE;
            supportsMultipleTransactions = Boolean.TRUE;
            supportsDataManipulationTransactionsOnly = Boolean.TRUE;
        }
        // Every visibility and detection answer for the three result-set types is FALSE; the only
        // TRUE entry in this block is updatable concurrency for scroll-sensitive result sets.
        ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
        ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
        othersUpdatesVisibleForwardOnly = Boolean.FALSE;
        othersDeletesVisibleForwardOnly = Boolean.FALSE;
        othersInsertsVisibleForwardOnly = Boolean.FALSE;
        updatesAreDetectedForwardOnly = Boolean.FALSE;
        deletesAreDetectedForwardOnly = Boolean.FALSE;
        insertsAreDetectedForwardOnly = Boolean.FALSE;
        supportsUpdatableConcurrencyForwardOnly = Boolean.FALSE;
        ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        othersUpdatesVisibleScrollInsensitive = Boolean.FALSE;
        othersDeletesVisibleScrollInsensitive = Boolean.FALSE;
        othersInsertsVisibleScrollInsensitive = Boolean.FALSE;
        updatesAreDetectedScrollInsensitive = Boolean.FALSE;
        deletesAreDetectedScrollInsensitive = Boolean.FALSE;
        insertsAreDetectedScrollInsensitive = Boolean.FALSE;
        supportsUpdatableConcurrencyScrollInsensitive = Boolean.FALSE;
        ownUpdatesVisibleScrollSensitive = Boolean.FALSE;
        ownDeletesVisibleScrollSensitive = Boolean.FALSE;
        ownInsertsVisibleScrollSensitive = Boolean.FALSE;
        othersUpdatesVisibleScrollSensitive = Boolean.FALSE;
        othersDeletesVisibleScrollSensitive = Boolean.FALSE;
        othersInsertsVisibleScrollSensitive = Boolean.FALSE;
        updatesAreDetectedScrollSensitive = Boolean.FALSE;
        deletesDetectedScrollSensitive = Boolean.FALSE;
        insertsAreDetectedScrollSensitive = Boolean.FALSE;
        supportsUpdatableConcurrencyScrollSensitive = Boolean.TRUE;
        usesLocalFiles = Boolean.TRUE;
        usesLocalFilePerTable = Boolean.FALSE;
        supportsIntegrityEnhancementFacility = Boolean.TRUE;
        maxRowSizeIncludesBlobs = Boolean.TRUE;
        supportsConvertFunction = Boolean.TRUE;
        // All four isolation flags start FALSE so that the switch below turns on at most one of
        // them.
        supportsReadCommitted = Boolean.FALSE;
        supportsReadUncommitted = Boolean.FALSE;
        supportsRepeatableRead = Boolean.FALSE;
        supportsSerializable = Boolean.FALSE;
        // Maps the mode to a java.sql.Connection isolation value. Mode 0 gives 0 (none) and sets
        // no isolation flag, mode 2 gives 2 (read committed), and every other mode gives 1 (read
        // uncommitted). For example, mode 2 yields supportsTransactions TRUE,
        // supportsReadCommitted TRUE and defaultTransactionIsolation 2, while mode 5 yields
        // supportsReadUncommitted TRUE and isolation 1.
        switch (planningMode)
        {
            case 0:
                defaultTransactionIsolation = new Integer(0);
                break;
            case 2:
                supportsReadCommitted = Boolean.TRUE;
                defaultTransactionIsolation = new Integer(2);
                break;
            default:
                supportsReadUncommitted = Boolean.TRUE;
                defaultTransactionIsolation = new Integer(1);
                break;
        }
        allProceduresAreCallable = Boolean.TRUE;
        allTablesAreSelectable = Boolean.TRUE;
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
        supportsMultipleResultSets = Boolean.FALSE;
        supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
        supportsSavepoints = Boolean.FALSE;
        supportsBatchUpdates = Boolean.TRUE;
        supportsNamedParameters = Boolean.TRUE;
        supportsMultipleOpenResults = Boolean.TRUE;
        supportsGetGeneratedKeys = Boolean.TRUE;
    }


    /**
     * Converts a boxed int to a boxed short, passing null through; values outside the short range
     * wrap, so 40000 becomes -25536.
     */
    private static Short toShort(Integer value)
    {
        if(value == null)
            return null;
        return new Short(value.shortValue());
    }

    /**
     * Validates the arguments to a metadata request before a query is
     * prepared.
     * @param metadataIndex index of the metadata query to qualify
     * @param filter values to qualify
     * @param order ignored
     * @param columns ignored
     * @return always null
     *
     */
    @Override
    public AbstractResultSet getMetaDataRows(int metadataIndex, 
        ResultFilter filter, RowOrder order, ColumnList columns)
    throws SQLException
    {
        //
        // For getProcedureColumns(), require a procedure name and reject
        // schema/procedure names with wildcard characters.
        //
        if(metadataIndex == 6)
        {
            // Each filter value is cast to String, so a non-string entry in slot 2 or 3 fails with
            // ClassCastException before any check runs.
            String objectName = (String) filter.getValue(2);
            String columnName = (String) filter.getValue(3);

            // Slot 3 must be present, while slot 2 may be null. Only '%' counts as a wildcard
            // here, so a name containing '_' passes. For example, slot 2 = "S%" with slot 3 = "P"
            // raises errorWildcardArgument with SQLSTATE HYC00.
            if(columnName == null)
                throw connection.exceptions.createException(
                    JdbcErrorMessages.errorMissingArgument,"HYC00");
            if (columnName.indexOf('%') != -1)
                throw connection.exceptions.createException(
                    JdbcErrorMessages.errorWildcardArgument,"HYC00");
            if (objectName != null && objectName.indexOf('%') != -1)
                throw connection.exceptions.createException(
                    JdbcErrorMessages.errorWildcardArgument,"HYC00");
        }
        // Every index, valid or not, ends here with null once the checks pass; the filter and
        // order are left untouched for the later query build.
        return null;
    }


    /**
     * Constructs the metadata query for JDBC 4.0.
     * @param metadataIndex Index identifying the metadata query to construct.
     * @param filter ResultFilter object containing filter arguments for the
     *        query to construct.
     * @param order row order of the request
     * @return the "DDMETADATA JDBC 4.0" query text, or null for an
     *         unknown index
     */
    @Override
    public String getMetaDataQuery(int metadataIndex, ResultFilter filter,
                                        RowOrder order)
    {
        String query = null;
        
        // Indexes with no builder fall to the default and yield null. The builders that read
        // filter values dereference it without a null check, so among the mapped indexes a null
        // filter only works for 3, 4, 8 and 15; the others throw NullPointerException.
        switch (metadataIndex) {
        case 7:
            query = bestRowIdentifierQuery(filter);
            break;
        case 8:
            query = catalogsQuery();
            break;
        case 9:
            query = columnPrivilegesQuery(filter);
            break;
        case 2:
            query = columnsQuery(filter);
            break;
        case 10:
            query = crossReferenceQuery(filter);
            break;
        case 11:
            query = exportedKeysQuery(filter);
            break;
        case 24:
            query = functionColumnsQuery(filter);
            break;
        case 23:
            query = functionsQuery(filter);
            break;
        case 12:
            query = importedKeysQuery(filter);
            break;
        case 6:
            query = procedureColumnsQuery(filter);
            break;
        case 5:
            query = proceduresQuery(filter);
            break;
        case 15:
            query = schemasQuery(filter);
            break;
        case 16:
            query = tablePrivilegesQuery(filter);
            break;
        case 4:
            query = tableTypesQuery();
            break;
        case 3:
            query = typeInfoQuery();
            break;
        case 18:
            query = versionColumnsQuery(filter);
            break;
        case 1:
            query = tablesQuery(filter);
            break;
        case 14:
            query = primaryKeysQuery(filter);
            break;
        case 13:
            query = indexInfoQuery(filter);
            break;
        default:
            query = null;
            break;
        }
        
        // Values are cleared only after the builder has read them; moving these lines above the
        // switch would make every builder read cleared values.
        if(filter != null)
            filter.clearValues();
        if(order != null)
            order.clear();
        return query;
    }

    /**
     * Reads its arguments from slots 9, 10, 11, 1 and 12 instead of the slots 1 to 3 used
     * elsewhere. The three names go through QuoteUtil.quote, but scope and nullable are appended
     * raw, so a null shows up as the text null. For example, scope 2 and nullable true end the
     * command with "2 true".
     */
    private String bestRowIdentifierQuery(ResultFilter filter) {
        String schema = (String) filter.getValue(9);
        String table = (String) filter.getValue(10);
        String object = (String) filter.getValue(11);
        Integer scope = (Integer) filter.getValue(1);
        Boolean nullable = (Boolean) filter.getValue(12);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
           "BESTROWIDENTIFIER ");
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(table
            )).append(' ');
        sb.append(QuoteUtil.quote(object)).append(' ');
        sb.append(scope).append(' ');
        sb.append(nullable);
        return sb.toString();
    }

    /**
     * Requests without filter arguments return a fixed command; tableTypesQuery and typeInfoQuery
     * do the same.
     */
    private String catalogsQuery() {
        return "DDMETADATA JDBC 4.0 CATALOGS";
    }

    /**
     * Emits catalog, schema, table and column from slots 1 to 4, each quoted and separated by
     * single spaces; columnsQuery and procedureColumnsQuery follow the same four-slot layout.
     */
    private String columnPrivilegesQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        String column = (String) filter.getValue(4);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "COLUMNPRIVILEGES ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema
            )).append(' ');
        sb.append(QuoteUtil.quote(table)).append(' ');
        sb.append(QuoteUtil.quote(column));
        return sb.toString();
    }

    private String columnsQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        String column = (String) filter.getValue(4);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "COLUMNS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema
            )).append(' ');
        sb.append(QuoteUtil.quote(table)).append(' ');
        sb.append(QuoteUtil.quote(column));
        return sb.toString();
    }

    /**
     * Parent catalog, schema and table come from slots 1 to 3 and the foreign side from slots 5 to
     * 7; slot 4 is not read. All six are quoted and emitted in that order.
     */
    private String crossReferenceQuery(ResultFilter filter) {
        String parentCatalog = (String) filter.getValue(1);
        String parentSchema = (String) filter.getValue(2);
        String parentTable = (String) filter.getValue(3);
        String foreignCatalog = (String) filter.getValue(5);
        String foreignSchema = (String) filter.getValue(6);
        String foreignTable = (String) filter.getValue(7);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
           "CROSSREFERENCE ");
        sb.append(QuoteUtil.quote(parentCatalog)).append(' ');
        sb
            .append(
            QuoteUtil.quote(parentSchema)).append(' ');
        sb.append(QuoteUtil.quote(parentTable))
            .append(' ');
        sb.append(
            QuoteUtil.quote(foreignCatalog)).append(' ');
        sb.append(
            QuoteUtil.quote(foreignSchema)).append(' ');
        sb.append(
            QuoteUtil.quote(foreignTable));
        return sb.toString();
    }

    /**
     * Same three-slot catalog, schema, table layout as primaryKeysQuery, tablePrivilegesQuery and
     * versionColumnsQuery, differing only in the keyword.
     */
    private String exportedKeysQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "EXPORTEDKEYS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema
            )).append(' ');
        sb.append(QuoteUtil.quote(table));
        return sb.toString();
    }

    /**
     * Four slots, catalog, schema, function and column, each quoted.
     */
    private String functionColumnsQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String function = (String) filter.getValue(3);
        String column = (String) filter.getValue(4);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "FUNCTIONCOLUMNS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(function)).append(' ');
        sb.append(QuoteUtil.quote(column));
        return sb.toString();
    }

    /**
     * Emits catalog, schema and function from slots 1 to 3, each quoted and each followed by a
     * space.
     */
    private String functionsQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String function = (String) filter.getValue(3);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "FUNCTIONS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(function)).append(' ');
        return sb.toString();
    }
    
    private String indexInfoQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        // Neither flag is null-checked; a null slot 4 throws NullPointerException at the
        // booleanValue call below.
        Boolean unique = (Boolean) filter.getValue(4);
        Boolean approx = (Boolean) filter.getValue(5);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "INDEXINFO ");
        // A false unique flag becomes null, so the command carries the text null instead of false,
        // while approx is appended as given. For example, unique false and approx true end the
        // command with "null true".
        unique = (unique.booleanValue())? Boolean.TRUE : null;
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(table)).append(' ');
        sb.append(unique).append(' ');
        sb.append(approx);
        return sb.toString();
    }
    
    /**
     * Reads slots 5 to 7, the same slots crossReferenceQuery uses for the foreign table, not slots
     * 1 to 3.
     */
    private String importedKeysQuery(ResultFilter filter) {
        String foreignCatalog = (String) filter.getValue(5);
        String foreignSchema = (String) filter.getValue(6);
        String foreignTable = (String) filter.getValue(7);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "IMPORTEDKEYS ");
        sb.append(QuoteUtil.quote(foreignCatalog)).append(' ');
        sb.append(QuoteUtil.quote(foreignSchema)).append(' ');
        sb.append(QuoteUtil.quote(foreignTable));
        return sb.toString();
    }

    private String primaryKeysQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "PRIMARYKEYS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(table));
        return sb.toString();
    }

    private String procedureColumnsQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String procedure = (String) filter.getValue(3);
        String column = (String) filter.getValue(4);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "PROCEDURECOLUMNS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(procedure)).append(' ');
        sb.append(QuoteUtil.quote(column));
        return sb.toString();
    }

    private String proceduresQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String procedure = (String) filter.getValue(3);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " + 
            "PROCEDURES ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(procedure));
        return sb.toString();
    }

    /**
     * Accepts a null filter, in which case only the keyword and a trailing space are emitted. Here
     * the catalog comes from slot 2 and the schema from slot 1, yet the catalog is still written
     * first.
     */
    private String schemasQuery(ResultFilter filter)  {
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "SCHEMAS ");
        if(filter != null) {
            String catalog = (String) filter.getValue(2);
            String schema = (String) filter.getValue(1);
            sb.append(QuoteUtil.quote(catalog)).append(' ');
            sb.append(QuoteUtil.quote(schema));
        }
        return sb.toString();
    }
    
    private String tablePrivilegesQuery(ResultFilter filter)  {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "TABLEPRIVILEGES ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(table));
        return sb.toString();
    }

    private String tableTypesQuery() {
        return "DDMETADATA JDBC 4.0 TABLETYPES";
    }

    private String typeInfoQuery() {
        return "DDMETADATA JDBC 4.0 TYPEINFO";
    }

    private String tablesQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        // Slot 4 holds a String array of table types, or null.
        String[] types = (String[]) filter.getValue(4);
        
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "TABLES ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(table)).append(' ');

        String typesNatural;
        // For example, {"'TABLE'", "VIEW"} becomes {"TABLE", "VIEW"}, is joined to [TABLE,VIEW]
        // and then quoted as one argument. A one-character entry such as a lone quote is left as
        // is, while "''" becomes the empty string. The stripped strings are written back into the
        // array taken from the filter, and a null element throws NullPointerException.
        if(types != null) {
            // Strip surrounding single quotes from each of the types,
            // then pass them as a bracketed, comma separated list.
            StringBuilder typeNaturalSB = new StringBuilder();
            for(int i = 0; i < types.length; i++) {
                if((types[i].length() > 1) && (types[i].charAt(0) == '\'') &&
                    (types[i].charAt(types[i].length() - 1) == '\''))
                    types[i] = types[i].substring(1, types[i].length() - 1);
            }
            typeNaturalSB.append('[').append(JoinUtil.join(types,",", "")).append(']'); 
            typesNatural = typeNaturalSB.toString();
            sb.append(QuoteUtil.quote(typesNatural));
        } else
            sb.append(types);
        return sb.toString();
    }
    
    private String versionColumnsQuery(ResultFilter filter) {
        String catalog = (String) filter.getValue(1);
        String schema = (String) filter.getValue(2);
        String table = (String) filter.getValue(3);
        
        StringBuilder sb = new StringBuilder("DDMETADATA JDBC 4.0 " +
            "VERSIONCOLUMNS ");
        sb.append(QuoteUtil.quote(catalog)).append(' ');
        sb.append(QuoteUtil.quote(schema)).append(' ');
        sb.append(QuoteUtil.quote(table));
        return sb.toString();
    }

    /**
     * Returns true if the statement qualified by metadataIndex provides
     * streaming data.
     *
     *
     * @param metadataIndex index of the metadata statement to call
     * @return true if the statement provides streaming metadata
     */
    @Override
    protected boolean isStreamingIndex(int metadataIndex)
    {
        // Only indexes 1 and 2, the tables and columns requests in getMetaDataQuery, are streamed;
        // every other index returns false.
        switch (metadataIndex) {
        case 1:
        case 2:
            return true;
        }
        return false;
    }
    
    /**
     * Returns a description of qualifying parameters of the metadata call.
     */
    @Override
    protected short[] getParameterTypes(int metadataIndex)
    throws SQLException
    {
        // Index 1 describes one parameter type and index 2 describes two; the short codes are
        // returned as given, and any other index returns null.
        switch(metadataIndex)
        {
        case 1:
            return new short[] { 11 };
        case 2:
            return new short[] { 24, 25 };
        }
        return null;
    }

    /**
     * Describes the ParameterMode for the parameter to the metadata call.
     */
    @Override
    protected short getParameterMode(int metadataIndex)
    throws SQLException
    {
        // Modes line up with getParameterTypes: 1 for index 1, 2 for index 2 and 0 for every other
        // index.
        switch(metadataIndex) {
        case 1:
            return 1;
        case 2:
            return 2;
        }
        return 0;
    }
}
