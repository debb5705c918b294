/*
 * Answers the simple DatabaseMetaData questions from nullable option fields that a subclass fills
 * in. Every boolean is read through bool and every int through integer, so an unset option answers
 * false or 0, while string getters return null. Most catalog functions go through query: it builds
 * the standard column layout from a "NAME:T" array, hands it to the subclass's queryByType with a
 * query type number, and falls back to an empty Rows result. getCatalogs and getTypeInfo instead
 * build their rows here from CatalogResult and ColumnCatalog. init supplies the connection and the
 * connection's exceptions.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * Database metadata from the settings the service sent at login: each option number of the
 * option set answers one question of DatabaseMetaData (the table below, kept in step with the
 * service), and each catalog function is sent to the service as a query of its type, whose rows
 * come back in the standard JDBC column layout.
 * <pre>
 * strings: 0 product name, 1 product version, 3 identifier quote, 6 SQL keywords, 7 numeric,
 *          8 string, 9 system, 10 time/date functions, 11 search string escape, 12 extra name
 *          characters, 13 schema term, 14 procedure term, 15 catalog term, 18 catalog separator
 * ints:    0/1 database major/minor version, 2 default isolation, 7..26 the getMax* limits in
 *          the order DatabaseMetaData declares them
 * booleans: the supports/stores/nulls questions in the order DatabaseMetaData declares them
 * </pre>
 */
public abstract class ConnectionSettings implements DatabaseMetaData
{
    /** Query types of the catalog functions, as queryByType takes them. */
    public static final int QUERY_TABLES = 1;
    /**
     * QUERY_TABLES and QUERY_COLUMNS are the only named types. The other catalog functions below
     * pass literal numbers, for example 5 for procedures, 15 for schemas and 23 for functions, and
     * queryByType must use the same numbering.
     */
    public static final int QUERY_COLUMNS = 2;

    /**
     * Starts as the shared default, so notSupported and the result sets can build messages even
     * before init swaps in the connection's own instance.
     */
    protected BaseExceptions exceptions = BaseExceptions.DEFAULT;
    protected Connection connection;
    protected String url;
    protected String userName;
    protected String driverName;
    /**
     * The reported driver version comes from BaseDriver's constants, not from the service.
     */
    protected int driverMajorVersion = BaseDriver.MAJOR_VERSION;
    protected int driverMinorVersion = BaseDriver.MINOR_VERSION;

    /**
     * A null boolean option is read through bool and answers false. The field numbers are the
     * service's option numbers, so gaps such as 2, 8 and 25 have no question mapped here.
     */
    protected Boolean boolOption0;
    protected Boolean boolOption1;
    protected Boolean boolOption3;
    protected Boolean boolOption4;
    protected Boolean boolOption5;
    protected Boolean boolOption6;
    protected Boolean boolOption7;
    protected Boolean boolOption9;
    protected Boolean boolOption10;
    protected Boolean boolOption11;
    protected Boolean boolOption12;
    protected Boolean boolOption13;
    protected Boolean boolOption14;
    protected Boolean boolOption15;
    protected Boolean boolOption16;
    protected Boolean boolOption17;
    protected Boolean boolOption18;
    protected Boolean boolOption19;
    protected Boolean boolOption20;
    protected Boolean boolOption21;
    protected Boolean boolOption22;
    protected Boolean boolOption23;
    protected Boolean boolOption24;
    protected Boolean boolOption26;
    protected Boolean boolOption27;
    protected Boolean boolOption28;
    protected Boolean boolOption29;
    protected Boolean boolOption30;
    protected Boolean boolOption31;
    protected Boolean boolOption32;
    protected Boolean boolOption33;
    protected Boolean boolOption34;
    protected Boolean boolOption35;
    protected Boolean boolOption36;
    protected Boolean boolOption37;
    protected Boolean boolOption38;
    protected Boolean boolOption39;
    protected Boolean boolOption40;
    protected Boolean boolOption41;
    protected Boolean boolOption42;
    protected Boolean boolOption43;
    protected Boolean boolOption44;
    protected Boolean boolOption45;
    protected Boolean boolOption46;
    protected Boolean boolOption47;
    protected Boolean boolOption48;
    protected Boolean boolOption49;
    protected Boolean boolOption50;
    protected Boolean boolOption53;
    protected Boolean boolOption54;
    protected Boolean boolOption55;
    protected Boolean boolOption56;
    protected Boolean boolOption57;
    protected Boolean boolOption58;
    protected Boolean boolOption59;
    protected Boolean boolOption60;
    protected Boolean boolOption61;
    protected Boolean boolOption62;
    protected Boolean boolOption63;
    protected Boolean boolOption65;
    protected Boolean boolOption66;
    protected Boolean boolOption67;
    protected Boolean boolOption68;
    protected Boolean boolOption69;
    protected Boolean boolOption70;
    protected Boolean boolOption73;
    protected Boolean boolOption74;
    protected Boolean boolOption75;
    protected Boolean boolOption76;
    protected Boolean boolOption77;
    protected Boolean boolOption78;
    protected Boolean boolOption79;
    protected Boolean boolOption80;
    protected Boolean boolOption81;
    protected Boolean boolOption84;
    protected Boolean boolOption85;
    protected Boolean boolOption86;
    protected Boolean boolOption87;
    /**
     * Result-set flags, grouped by the methods that read them. 1 to 27 are the visibility and
     * detection questions, 30 to 32 the supported types, 33 and 35 holdability, and 34 and 36
     * concurrency.
     */
    protected Boolean flag1;
    protected Boolean flag2;
    protected Boolean flag3;
    protected Boolean flag4;
    protected Boolean flag5;
    protected Boolean flag6;
    protected Boolean flag7;
    protected Boolean flag8;
    protected Boolean flag9;
    protected Boolean flag10;
    protected Boolean flag11;
    protected Boolean flag12;
    protected Boolean flag13;
    protected Boolean flag14;
    protected Boolean flag15;
    protected Boolean flag16;
    protected Boolean flag17;
    protected Boolean flag18;
    protected Boolean flag19;
    protected Boolean flag20;
    protected Boolean flag21;
    protected Boolean flag22;
    protected Boolean flag23;
    protected Boolean flag24;
    protected Boolean flag25;
    protected Boolean flag26;
    protected Boolean flag27;
    protected Boolean flag28;
    protected Boolean flag29;
    protected Boolean flag30;
    protected Boolean flag31;
    protected Boolean flag32;
    protected Boolean flag33;
    protected Boolean flag34;
    protected Boolean flag35;
    protected Boolean flag36;
    /**
     * Integer options are read through integer, so a missing one gives 0. intOption2 serves both
     * as the default isolation level and in supportsTransactionIsolationLevel.
     */
    protected Integer intOption0;
    protected Integer intOption1;
    protected Integer intOption2;
    protected Integer intOption7;
    protected Integer intOption8;
    protected Integer intOption9;
    protected Integer intOption10;
    protected Integer intOption11;
    protected Integer intOption12;
    protected Integer intOption13;
    protected Integer intOption14;
    protected Integer intOption15;
    protected Integer intOption16;
    protected Integer intOption17;
    protected Integer intOption18;
    protected Integer intOption19;
    protected Integer intOption20;
    protected Integer intOption21;
    protected Integer intOption22;
    protected Integer intOption23;
    protected Integer intOption24;
    protected Integer intOption25;
    protected Integer intOption26;
    /**
     * String options are returned unchanged, so a missing one makes its getter return null.
     */
    protected String stringOption0;
    protected String stringOption1;
    protected String stringOption3;
    protected String stringOption6;
    protected String stringOption7;
    protected String stringOption8;
    protected String stringOption9;
    protected String stringOption10;
    protected String stringOption11;
    protected String stringOption12;
    protected String stringOption13;
    protected String stringOption14;
    protected String stringOption15;
    protected String stringOption18;

    /** What the metadata needs from its connection, set once after construction. */
    public void init(Connection connection, BaseExceptions exceptions, String url, String userName, String driverName)
    {
        this.connection = connection;
        this.exceptions = exceptions;
        this.url = url;
        this.userName = userName;
        this.driverName = driverName;
    }

    /** The catalog names, as getCatalogs lists them. */
    protected abstract CatalogResult fetchCatalogNames() throws SQLException;

    /** The data types kept from an earlier query, or null when they must be fetched. */
    protected abstract ColumnCatalog getResultSetForQuery(ResultQuery query) throws SQLException;

    /** The data types, as getTypeInfo lists them. */
    public abstract ColumnCatalog fetchTypeInfo() throws SQLException;

    /**
     * The rows of a catalog function of the given type, with the given parameters; columns holds
     * the standard layout, to which columns the service sends beyond it are added. null when the
     * service offers no such function.
     */
    protected abstract ExceptionFactory queryByType(int type, MetaDataParams params, ResultQuery query, ColumnSet columns) throws SQLException;

    /**
     * Common path for the catalog functions. It builds the standard layout, lets the subclass fill
     * the rows or extend the columns, and makes sure the caller always gets a ResultSet, even when
     * the service offers nothing.
     */
    private ResultSet query(int type, MetaDataParams params, String[] layout) throws SQLException
    {
        ColumnSet columns = columns(layout);
        // The query argument is always null on this path. columns is passed in so the subclass can
        // append its extra service columns to the same set that is installed below.
        ExceptionFactory result = queryByType(type, params, null, columns);
        // When the service has no such function, the result is an empty one with the standard
        // columns rather than null, so callers can still read getMetaData and call next.
        if (result == null)
            result = new ExceptionFactory.Rows(columns);
        // The columns are set after the query, so the result exposes the column set as the
        // subclass left it. The exceptions are attached so that errors raised while reading rows
        // use the connection's messages.
        result.setColumns(columns);
        result.setExceptions(exceptions);
        return result;
    }

    private ResultSet rows(ExceptionFactory.Rows rows)
    {
        // Used for rows built here (catalogs and type info), whose columns are already in place,
        // so only the exceptions are attached.
        rows.setExceptions(exceptions);
        return rows;
    }

    /** A column layout: "NAME:T" with T one of S (VARCHAR), I (INTEGER), H (SMALLINT), B (BOOLEAN). */
    static ColumnSet columns(String[] layout)
    {
        ColumnSet set = new ColumnSet();
        for (String column : layout) {
            int colon = column.indexOf(':');
            String name = column.substring(0, colon);
            switch (column.charAt(colon + 1)) {
            case 'I':
                set.addColumn(new BaseColumn(name, Types.INTEGER, 10));
                break;
            case 'H':
                set.addColumn(new BaseColumn(name, Types.SMALLINT, 5));
                break;
            case 'B':
                set.addColumn(new BaseColumn(name, Types.BOOLEAN, 1));
                break;
            default:
                set.addColumn(new BaseColumn(name, Types.VARCHAR, 128));
                break;
            }
        }
        return set;
    }

    /**
     * Column layouts of the catalog functions, in the order DatabaseMetaData defines their result
     * columns. The order matters because rows are filled by position, and the letter after the
     * colon picks the column type in columns.
     */
    static final String[] TABLES = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "TABLE_TYPE:S", "REMARKS:S", "TYPE_CAT:S", "TYPE_SCHEM:S", "TYPE_NAME:S", "SELF_REFERENCING_COL_NAME:S", "REF_GENERATION:S" };
    static final String[] COLUMNS = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "COLUMN_NAME:S", "DATA_TYPE:I", "TYPE_NAME:S", "COLUMN_SIZE:I", "BUFFER_LENGTH:I", "DECIMAL_DIGITS:I", "NUM_PREC_RADIX:I", "NULLABLE:I", "REMARKS:S", "COLUMN_DEF:S", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I", "IS_NULLABLE:S", "SCOPE_CATALOG:S", "SCOPE_SCHEMA:S", "SCOPE_TABLE:S", "SOURCE_DATA_TYPE:H", "IS_AUTOINCREMENT:S", "IS_GENERATEDCOLUMN:S" };
    static final String[] COLUMN_PRIVILEGES = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "COLUMN_NAME:S", "GRANTOR:S", "GRANTEE:S", "PRIVILEGE:S", "IS_GRANTABLE:S" };
    static final String[] TABLE_PRIVILEGES = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "GRANTOR:S", "GRANTEE:S", "PRIVILEGE:S", "IS_GRANTABLE:S" };
    static final String[] KEYS = { "PKTABLE_CAT:S", "PKTABLE_SCHEM:S", "PKTABLE_NAME:S", "PKCOLUMN_NAME:S", "FKTABLE_CAT:S", "FKTABLE_SCHEM:S", "FKTABLE_NAME:S", "FKCOLUMN_NAME:S", "KEY_SEQ:H", "UPDATE_RULE:H", "DELETE_RULE:H", "FK_NAME:S", "PK_NAME:S", "DEFERRABILITY:H" };
    static final String[] INDEX_INFO = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "NON_UNIQUE:B", "INDEX_QUALIFIER:S", "INDEX_NAME:S", "TYPE:H", "ORDINAL_POSITION:H", "COLUMN_NAME:S", "ASC_OR_DESC:S", "CARDINALITY:I", "PAGES:I", "FILTER_CONDITION:S" };
    static final String[] PRIMARY_KEYS = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "COLUMN_NAME:S", "KEY_SEQ:H", "PK_NAME:S" };
    static final String[] SCHEMAS = { "TABLE_SCHEM:S", "TABLE_CATALOG:S" };
    static final String[] CATALOGS = { "TABLE_CAT:S" };
    static final String[] TABLE_TYPES = { "TABLE_TYPE:S" };
    static final String[] UDTS = { "TYPE_CAT:S", "TYPE_SCHEM:S", "TYPE_NAME:S", "CLASS_NAME:S", "DATA_TYPE:I", "REMARKS:S", "BASE_TYPE:H" };
    static final String[] VERSION_COLUMNS = { "SCOPE:H", "COLUMN_NAME:S", "DATA_TYPE:I", "TYPE_NAME:S", "COLUMN_SIZE:I", "BUFFER_LENGTH:I", "DECIMAL_DIGITS:H", "PSEUDO_COLUMN:H" };
    /**
     * getBestRowIdentifier and getVersionColumns share one array, since their standard columns
     * carry the same eight names.
     */
    static final String[] BEST_ROW = VERSION_COLUMNS;
    static final String[] SUPER_TYPES = { "TYPE_CAT:S", "TYPE_SCHEM:S", "TYPE_NAME:S", "SUPERTYPE_CAT:S", "SUPERTYPE_SCHEM:S", "SUPERTYPE_NAME:S" };
    static final String[] SUPER_TABLES = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "SUPERTABLE_NAME:S" };
    static final String[] ATTRIBUTES = { "TYPE_CAT:S", "TYPE_SCHEM:S", "TYPE_NAME:S", "ATTR_NAME:S", "DATA_TYPE:I", "ATTR_TYPE_NAME:S", "ATTR_SIZE:I", "DECIMAL_DIGITS:I", "NUM_PREC_RADIX:I", "NULLABLE:I", "REMARKS:S", "ATTR_DEF:S", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I", "IS_NULLABLE:S", "SCOPE_CATALOG:S", "SCOPE_SCHEMA:S", "SCOPE_TABLE:S", "SOURCE_DATA_TYPE:H" };
    static final String[] PROCEDURES = { "PROCEDURE_CAT:S", "PROCEDURE_SCHEM:S", "PROCEDURE_NAME:S", "RESERVED1:S", "RESERVED2:S", "RESERVED3:S", "REMARKS:S", "PROCEDURE_TYPE:H", "SPECIFIC_NAME:S" };
    static final String[] PROCEDURE_COLUMNS = { "PROCEDURE_CAT:S", "PROCEDURE_SCHEM:S", "PROCEDURE_NAME:S", "COLUMN_NAME:S", "COLUMN_TYPE:H", "DATA_TYPE:I", "TYPE_NAME:S", "PRECISION:I", "LENGTH:I", "SCALE:H", "RADIX:H", "NULLABLE:H", "REMARKS:S", "COLUMN_DEF:S", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I", "IS_NULLABLE:S", "SPECIFIC_NAME:S" };
    static final String[] FUNCTIONS = { "FUNCTION_CAT:S", "FUNCTION_SCHEM:S", "FUNCTION_NAME:S", "REMARKS:S", "FUNCTION_TYPE:H", "SPECIFIC_NAME:S" };
    static final String[] FUNCTION_COLUMNS = { "FUNCTION_CAT:S", "FUNCTION_SCHEM:S", "FUNCTION_NAME:S", "COLUMN_NAME:S", "COLUMN_TYPE:H", "DATA_TYPE:I", "TYPE_NAME:S", "PRECISION:I", "LENGTH:I", "SCALE:H", "RADIX:H", "NULLABLE:H", "REMARKS:S", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I", "IS_NULLABLE:S", "SPECIFIC_NAME:S" };
    static final String[] PSEUDO_COLUMNS = { "TABLE_CAT:S", "TABLE_SCHEM:S", "TABLE_NAME:S", "COLUMN_NAME:S", "DATA_TYPE:I", "COLUMN_SIZE:I", "DECIMAL_DIGITS:I", "NUM_PREC_RADIX:I", "COLUMN_USAGE:S", "REMARKS:S", "CHAR_OCTET_LENGTH:I", "IS_NULLABLE:S" };
    static final String[] CLIENT_INFO = { "NAME:S", "MAX_LEN:I", "DEFAULT_VALUE:S", "DESCRIPTION:S" };
    /**
     * TYPE_INFO has 18 entries, matching the 18 values that ColumnCatalog.toRows adds for each
     * row.
     */
    static final String[] TYPE_INFO = { "TYPE_NAME:S", "DATA_TYPE:I", "PRECISION:I", "LITERAL_PREFIX:S", "LITERAL_SUFFIX:S", "CREATE_PARAMS:S", "NULLABLE:H", "CASE_SENSITIVE:B", "SEARCHABLE:H", "UNSIGNED_ATTRIBUTE:B", "FIXED_PREC_SCALE:B", "AUTO_INCREMENT:B", "LOCAL_TYPE_NAME:S", "MINIMUM_SCALE:H", "MAXIMUM_SCALE:H", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "NUM_PREC_RADIX:I" };

    private static boolean bool(Boolean value)
    {
        // Null counts as false, so an option that was never set answers no.
        return value != null && value.booleanValue();
    }

    private static int integer(Integer value)
    {
        // Null counts as 0, which the getMax methods of JDBC read as no limit or unknown.
        return value == null ? 0 : value.intValue();
    }

    /** The flag of a result set type: forward-only, scroll-insensitive, scroll-sensitive. */
    private static Boolean resultSetFlag(int type, Boolean forwardOnly, Boolean insensitive, Boolean sensitive)
    {
        switch (type) {
        case ResultSet.TYPE_FORWARD_ONLY:
            return forwardOnly;
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return insensitive;
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            return sensitive;
        default:
            return Boolean.FALSE;
        }
    }

    protected SQLException notSupported(String what)
    {
        // Built directly, so it can be an SQLFeatureNotSupportedException with state 0A000 and
        // code 6009. For example, notSupported("unwrap") carries the prefixed text "This operation
        // is not supported: unwrap.".
        return new SQLFeatureNotSupportedException(exceptions.getMessages().getMessage(6009, new String[] { what }), "0A000", 6009);
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        // Each simple getter reads one option field, and the number in the field name is the
        // service's option number, not a position in this class.
        return bool(boolOption0);
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        return bool(boolOption1);
    }

    @Override
    public String getURL() throws SQLException
    {
        return url;
    }

    @Override
    public String getUserName() throws SQLException
    {
        return userName;
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        // Asked of the connection on each call rather than kept as an option, so init must have
        // set the connection first.
        return connection.isReadOnly();
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        return bool(boolOption5);
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        return bool(boolOption6);
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        return bool(boolOption7);
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        return bool(boolOption9);
    }

    @Override
    public String getDatabaseProductName() throws SQLException
    {
        return stringOption0;
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        return stringOption1;
    }

    @Override
    public String getDriverName() throws SQLException
    {
        return driverName;
    }

    @Override
    public String getDriverVersion() throws SQLException
    {
        // Joins the two numbers with a dot; for example, major 3 and minor 1 give "3.1".
        return driverMajorVersion + "." + driverMinorVersion;
    }

    @Override
    public int getDriverMajorVersion()
    {
        return driverMajorVersion;
    }

    @Override
    public int getDriverMinorVersion()
    {
        return driverMinorVersion;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        return bool(boolOption10);
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        return bool(boolOption11);
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        return bool(boolOption12);
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        return bool(boolOption13);
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        return bool(boolOption14);
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        return bool(boolOption15);
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        return bool(boolOption16);
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        return bool(boolOption17);
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        return bool(boolOption18);
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        return bool(boolOption19);
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        return stringOption3;
    }

    @Override
    public String getSQLKeywords() throws SQLException
    {
        return stringOption6;
    }

    @Override
    public String getNumericFunctions() throws SQLException
    {
        return stringOption7;
    }

    @Override
    public String getStringFunctions() throws SQLException
    {
        return stringOption8;
    }

    @Override
    public String getSystemFunctions() throws SQLException
    {
        return stringOption9;
    }

    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        return stringOption10;
    }

    @Override
    public String getSearchStringEscape() throws SQLException
    {
        return stringOption11;
    }

    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        return stringOption12;
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        return bool(boolOption20);
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        return bool(boolOption21);
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        return bool(boolOption22);
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        return bool(boolOption23);
    }

    @Override
    public boolean supportsConvert() throws SQLException
    {
        // A fixed answer, not an option. The two-argument form below gives no answer for a pair of
        // types; it always throws the 6009 not-supported exception.
        return true;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        throw notSupported("supportsConvert");
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        return bool(boolOption24);
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        return bool(boolOption26);
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        return bool(boolOption27);
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        return bool(boolOption28);
    }

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        return bool(boolOption29);
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        return bool(boolOption30);
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        return bool(boolOption31);
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        return bool(boolOption32);
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        return bool(boolOption33);
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        return bool(boolOption53);
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        return bool(boolOption34);
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        return bool(boolOption37);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        return bool(boolOption38);
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        return bool(boolOption39);
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        // The ANSI levels reuse the grammar answers: entry level follows minimum grammar (option
        // 37), intermediate follows core (option 38) and full follows extended (option 39).
        // Changing one of those options therefore changes two answers.
        return supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        return supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        return supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        return bool(boolOption40);
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        return bool(boolOption41);
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        return bool(boolOption42);
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        return bool(boolOption43);
    }

    @Override
    public String getSchemaTerm() throws SQLException
    {
        return stringOption13;
    }

    @Override
    public String getProcedureTerm() throws SQLException
    {
        return stringOption14;
    }

    @Override
    public String getCatalogTerm() throws SQLException
    {
        return stringOption15;
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        return bool(boolOption44);
    }

    @Override
    public String getCatalogSeparator() throws SQLException
    {
        return stringOption18;
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        return bool(boolOption45);
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        return bool(boolOption46);
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        return bool(boolOption47);
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        return bool(boolOption48);
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        return bool(boolOption49);
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        return bool(boolOption50);
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        return bool(boolOption54);
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        return bool(boolOption55);
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        return bool(boolOption56);
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        return bool(boolOption57);
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        return bool(boolOption58);
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        return bool(boolOption59);
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        return bool(boolOption60);
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        return bool(boolOption61);
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        return bool(boolOption62);
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        return bool(boolOption63);
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        return bool(boolOption65);
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        return bool(boolOption66);
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        return bool(boolOption67);
    }

    @Override
    public boolean supportsUnion() throws SQLException
    {
        return bool(boolOption68);
    }

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        return bool(boolOption69);
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        // The open cursor and open statement questions read option 36 and options 85 to 87.
        return bool(boolOption36);
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        return bool(boolOption85);
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        return bool(boolOption86);
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        return bool(boolOption87);
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        // Each getMax method reads one int option from 7 to 26, and an unset option reports 0.
        return integer(intOption7);
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        return integer(intOption8);
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        return integer(intOption9);
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        return integer(intOption10);
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        return integer(intOption11);
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        return integer(intOption12);
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        return integer(intOption13);
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        return integer(intOption14);
    }

    @Override
    public int getMaxConnections() throws SQLException
    {
        return integer(intOption15);
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        return integer(intOption16);
    }

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        return integer(intOption17);
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        return integer(intOption18);
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        return integer(intOption19);
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        return integer(intOption20);
    }

    @Override
    public int getMaxRowSize() throws SQLException
    {
        return integer(intOption21);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        // Option 70 qualifies the value that getMaxRowSize returns from int option 21.
        return bool(boolOption70);
    }

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        return integer(intOption22);
    }

    @Override
    public int getMaxStatements() throws SQLException
    {
        return integer(intOption23);
    }

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        return integer(intOption24);
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        return integer(intOption25);
    }

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        return integer(intOption26);
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        // intOption2 holds a Connection isolation constant; when unset it gives 0, which is
        // TRANSACTION_NONE.
        return integer(intOption2);
    }

    @Override
    public boolean supportsTransactions() throws SQLException
    {
        return bool(boolOption79);
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        // Without transaction support (option 79), only TRANSACTION_NONE (0) is accepted.
        if (!bool(boolOption79))
            return level == Connection.TRANSACTION_NONE;
        // With transaction support, only the default level and READ_COMMITTED (2) are accepted. If
        // option 2 is SERIALIZABLE (8), levels 8 and 2 answer true, while REPEATABLE_READ (4)
        // answers false.
        return level == integer(intOption2) || level == Connection.TRANSACTION_READ_COMMITTED;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        // The transaction-kind questions read options 3, 84, 4 and 35 in turn.
        return bool(boolOption3);
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        return bool(boolOption84);
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        return bool(boolOption4);
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        return bool(boolOption35);
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        // Query type 5. The parameters go to MetaDataParams in the order the JDBC method declares
        // them, as in most calls below.
        return query(5, new MetaDataParams(catalog, schemaPattern, procedureNamePattern), PROCEDURES);
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        return query(6, new MetaDataParams(catalog, schemaPattern, procedureNamePattern, columnNamePattern), PROCEDURE_COLUMNS);
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        // The types array, possibly null, is passed on unchanged for the subclass to filter by.
        return query(QUERY_TABLES, new MetaDataParams(catalog, schemaPattern, tableNamePattern, types), TABLES);
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
        // Type 15 with no parameters; the two-argument getSchemas further down uses the same type
        // with parameters.
        return query(15, null, SCHEMAS);
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        // Catalogs bypass queryByType: the subclass returns plain names and the one-column
        // CATALOGS layout is built here, so the result has exactly the TABLE_CAT column.
        CatalogResult catalogs = fetchCatalogNames();
        return rows(catalogs.toRows(CATALOGS));
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        return query(8, null, TABLE_TYPES);
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        return query(QUERY_COLUMNS, new MetaDataParams(catalog, schemaPattern, tableNamePattern, columnNamePattern), COLUMNS);
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
    {
        return query(9, new MetaDataParams(catalog, schema, table, columnNamePattern), COLUMN_PRIVILEGES);
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        return query(16, new MetaDataParams(catalog, schemaPattern, tableNamePattern), TABLE_PRIVILEGES);
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
    {
        // MetaDataParams takes scope first, catalog, schema and table in positions 9 to 11, and
        // nullable last, with the unused positions null. The subclass must read the same
        // positions.
        return query(7, new MetaDataParams(scope, null, null, null, null, null, null, null, catalog, schema, table, nullable), BEST_ROW);
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        return query(18, new MetaDataParams(catalog, schema, table), VERSION_COLUMNS);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        return query(14, new MetaDataParams(catalog, schema, table), PRIMARY_KEYS);
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        // Imported keys are looked up by the foreign-key table, so catalog, schema and table go
        // into the foreign positions 5 to 7 and the primary positions 1 to 4 stay null.
        // getExportedKeys fills positions 1 to 3 instead, and getCrossReference fills both.
        return query(12, new MetaDataParams(null, null, null, null, catalog, schema, table), KEYS);
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        return query(11, new MetaDataParams(catalog, schema, table), KEYS);
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
    {
        return query(10, new MetaDataParams(parentCatalog, parentSchema, parentTable, null, foreignCatalog, foreignSchema, foreignTable), KEYS);
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        // A type list that the subclass already holds is used when present; otherwise the list is
        // fetched. Nothing here stores the fetched list, so any caching is up to the subclass.
        ColumnCatalog types = getResultSetForQuery(new ResultQuery(ResultQuery.TYPE_INFO));
        if (types == null)
            types = fetchTypeInfo();
        return rows(types.toRows(TYPE_INFO));
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
    {
        // unique goes in position 4 and approximate in position 14 of the parameter list, and the
        // positions between them are null.
        return query(13, new MetaDataParams(catalog, schema, table, unique, null, null, null, null, null, null, null, null, null, approximate), INDEX_INFO);
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        // Flags 30, 31 and 32 answer for forward-only, insensitive and sensitive; any other type
        // number answers false.
        return bool(resultSetFlag(type, flag30, flag31, flag32));
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        // Read-only concurrency needs both the type support and flag 36; for example, forward-only
        // with CONCUR_READ_ONLY needs flags 30 and 36.
        if (concurrency == ResultSet.CONCUR_READ_ONLY)
            return supportsResultSetType(type) && bool(flag36);
        // Any other concurrency, such as CONCUR_UPDATABLE, answers flag 34 alone, whatever the
        // type.
        return bool(flag34);
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        // Each visibility and detection method uses three consecutive flags, one per result set
        // type. Own updates use 1 to 3, own deletes 4 to 6 and own inserts 7 to 9; others' updates
        // use 10 to 12, others' deletes 13 to 15 and others' inserts 16 to 18. Detection of
        // updates uses 19 to 21, of deletes 22 to 24 and of inserts 25 to 27.
        return bool(resultSetFlag(type, flag1, flag2, flag3));
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag4, flag5, flag6));
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag7, flag8, flag9));
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag10, flag11, flag12));
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag13, flag14, flag15));
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag16, flag17, flag18));
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag19, flag20, flag21));
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag22, flag23, flag24));
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException
    {
        return bool(resultSetFlag(type, flag25, flag26, flag27));
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        // Batch updates and generated keys are fixed answers, not options.
        return true;
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
    {
        // Type 17. The int[] filter of type codes is passed on as given, null included.
        return query(17, new MetaDataParams(catalog, schemaPattern, typeNamePattern, types), UDTS);
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        // Savepoints, named parameters and multiple open results read options 73 to 75.
        return bool(boolOption73);
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        return bool(boolOption74);
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        return bool(boolOption75);
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        return true;
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        return query(19, new MetaDataParams(catalog, schemaPattern, typeNamePattern), SUPER_TYPES);
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        return query(20, new MetaDataParams(catalog, schemaPattern, tableNamePattern), SUPER_TABLES);
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
    {
        return query(21, new MetaDataParams(catalog, schemaPattern, typeNamePattern, attributeNamePattern), ATTRIBUTES);
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        // HOLD_CURSORS_OVER_COMMIT answers flag 35; any other value, including
        // CLOSE_CURSORS_AT_COMMIT or an invalid number, answers flag 33.
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT ? bool(flag35) : bool(flag33);
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        // A fixed answer, independent of flags 33 and 35.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        // Unset database versions report 0, so getDatabaseMajorVersion and getDatabaseMinorVersion
        // then give 0 and 0.
        return integer(intOption0);
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        return integer(intOption1);
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        // JDBC 4.2 is reported as a fixed version.
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        return 2;
    }

    @Override
    public int getSQLStateType() throws SQLException
    {
        // sqlStateSQL is the DatabaseMetaData constant for SQL-standard state codes, a fixed
        // answer.
        return sqlStateSQL;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        return bool(boolOption76);
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        return bool(boolOption77);
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        // MetaDataParams receives schemaPattern first and catalog second, the reverse of this
        // method's parameter order, so a subclass must read them in that order.
        return query(15, new MetaDataParams(schemaPattern, catalog), SCHEMAS);
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        return bool(boolOption78);
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        return bool(boolOption80);
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        // Type 3 with no parameters; an empty result still has the four CLIENT_INFO columns.
        return query(3, null, CLIENT_INFO);
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        // Function queries use types 23 and 24, and pseudo columns use type 22.
        return query(23, new MetaDataParams(catalog, schemaPattern, functionNamePattern), FUNCTIONS);
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
    {
        return query(24, new MetaDataParams(catalog, schemaPattern, functionNamePattern, columnNamePattern), FUNCTION_COLUMNS);
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        return query(22, new MetaDataParams(catalog, schemaPattern, tableNamePattern, columnNamePattern), PSEUDO_COLUMNS);
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return bool(boolOption81);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Unwraps only to a type this object already is, and returns the object itself. Any other
        // type gets the 6009 not-supported exception, and isWrapperFor answers false for it.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw notSupported("unwrap");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
