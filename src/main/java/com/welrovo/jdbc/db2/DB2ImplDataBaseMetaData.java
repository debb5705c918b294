package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplResultSet;
import com.welrovo.jdbc.db2.base.BaseSQL;
import com.welrovo.jdbc.db2.base.BaseStringList;
import com.welrovo.jdbc.db2.base.MetaDataArguments;
import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataResultProcessor;

import java.sql.SQLException;
import java.util.Set;

public class DB2ImplDataBaseMetaData extends BaseDatabaseMetaData
{
  private static String footprint = "$Revision$";
  protected BaseExceptions exceptions;
  private String catalogSchema;
  private String metaSchema;
  public static String databaseName = " ";
  public String collectionId;
  protected DB2MetaDataLibrary metaDataLibrary;
  protected DB2ImplConnection implConnection;
  private boolean systemCatalog;

  public boolean showSelectableTables;

  public DB2ImplDataBaseMetaData(DB2ImplConnection connection)
    throws SQLException
  {
    this.implConnection = connection;

    String value = this.implConnection.connectionProperties.get("showSelectableTables");
    if (value == null)
      this.showSelectableTables = true;
    else
      this.showSelectableTables = new Boolean(value).booleanValue();
  }

  @Override
  public void initialize(BaseConnection baseConnection)
    throws SQLException
  {
    super.initialize(baseConnection);

    initCatalog((DB2ImplConnection)getBaseConnection());

    if (this.implConnection.disableSelectableTables) {
      this.showSelectableTables = false;
    }

    if ((this.showSelectableTables) && (!this.implConnection.disableSelectableTables))
    {
      try
      {
        String query = null;
        String authority = null;

        if (((DB2ImplConnection)getBaseConnection()).serverInfo.serverType == 3) {
          query = "select DBADMAUTH from " + this.catalogSchema + ".sysdbauth where GRANTEE = '" + ((DB2ImplConnection)getBaseConnection()).user.toUpperCase().replace("'", "''") + "'";
        }
        else if (((DB2ImplConnection)getBaseConnection()).serverInfo.serverType != 8) {
          query = "select DBADMAUTH from " + this.catalogSchema + ".dbauth where GRANTEE = '" + ((DB2ImplConnection)getBaseConnection()).user.toUpperCase().replace("'", "''") + "'";
        }

        DB2ImplStatement statement;
        BaseImplResultSet resultSet;
        if (query != null) {
          statement = (DB2ImplStatement)this.implConnection.createImplStatement(1000, 1003);

          statement.init(this.implConnection, this.implConnection.warnings);

          statement.setSql(new BaseSQL(query, 0, this.implConnection.sqlParserFlags, new DB2EscapeTranslator(this.implConnection), this.implConnection.exceptions));

          statement.prepare();

          statement.executeRequest();

          resultSet = statement.getImplResultSet();
          resultSet.setStatement(statement);
          resultSet.setWarnings(this.implConnection.warnings);
          if (resultSet.fetchNext(0)) {
            authority = resultSet.getData(1, 1).getString(10, this.implConnection.exceptions);
          }
          resultSet.close();
          statement.close();
        }

        // DBADM holders (and DB2 for i) skip the selectable-tables filter
        if (((authority != null) && ((authority.equalsIgnoreCase("Y")) || (authority.equalsIgnoreCase("G")))) || (((DB2ImplConnection)getBaseConnection()).serverInfo.serverType == 8))
          this.showSelectableTables = false;
      }
      catch (SQLException e)
      {
        // the authority lookup is optional; keep the current setting
      }
    }
  }

  // server type 3 is DB2 for z/OS, 8 is DB2 for i, anything else DB2 LUW
  private void initCatalog(DB2ImplConnection connection)
    throws SQLException
  {
    if (connection.catalogSchema == null) {
      this.systemCatalog = true;
      switch (connection.serverInfo.serverType) {
      case 3:
        this.catalogSchema = "SYSIBM";
        break;
      case 8:
        this.catalogSchema = "QSYS2";
        this.metaSchema = "SYSIBM";
        break;
      default:
        this.catalogSchema = "SYSCAT";
      }
    }
    else {
      this.catalogSchema = connection.catalogSchema.toUpperCase();
      this.metaSchema = connection.catalogSchema.toUpperCase();
      switch (connection.serverInfo.serverType) {
      case 3:
        this.systemCatalog = this.catalogSchema.equals("SYSIBM");
        break;
      case 8:
        this.systemCatalog = this.catalogSchema.equals("QSYS2");
        break;
      default:
        this.systemCatalog = this.catalogSchema.equals("SYSCAT");
      }
    }

    this.metaDataLibrary = new DB2MetaDataLibrary(connection, this.catalogSchema, this.metaSchema);

    databaseName = connection.databaseName.trim().toUpperCase();
    this.metaDataLibrary.db = databaseName;
    this.collectionId = connection.collectionId;

    switch (connection.serverInfo.serverType)
    {
    case 3:
      this.supportsGetGeneratedKeys = Boolean.TRUE;
      this.databaseProductName = (connection.serverInfo.productId.substring(1) + "/MVS");

      this.databaseProductVersion = connection.serverInfo.productRelease;

      this.catalogTerm = "LOCATION";

      this.maxColumnsInGroupBy = new Integer(750);
      this.maxColumnsInOrderBy = new Integer(750);
      this.maxColumnsInSelect = new Integer(750);
      this.maxColumnsInTable = new Integer(750);

      this.supportsSavepoints = Boolean.TRUE;
      this.allTablesAreSelectable = new Boolean(this.showSelectableTables);

      switch (connection.serverInfo.serverLevel) {
      case 5:
        this.maxTableNameLength = new Integer(18);
        this.supportsOpenCursorsAcrossRollback = Boolean.FALSE;
        this.maxColumnNameLength = new Integer(18);
        this.maxColumnsInIndex = new Integer(64);
        this.maxCursorNameLength = new Integer(18);
        this.maxIndexLength = 254;
        this.maxCatalogNameLength = new Integer(16);
        this.maxProcedureNameLength = new Integer(18);
        this.maxBinaryLiteralLength = new Integer(254);
        this.maxCharLiteralLength = new Integer(254);
        this.maxSchemaNameLength = new Integer(8);
        this.maxUserNameLength = new Integer(8);
        this.maxStatementLength = new Integer(32765);
        this.maxTablesInSelect = new Integer(15);
        break;
      case 6:
        this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        this.maxTableNameLength = new Integer(18);
        this.maxColumnNameLength = new Integer(18);
        this.maxColumnsInIndex = new Integer(64);
        this.maxCursorNameLength = new Integer(18);
        this.maxIndexLength = 254;
        this.maxCatalogNameLength = new Integer(16);
        this.maxProcedureNameLength = new Integer(18);
        this.maxBinaryLiteralLength = new Integer(32704);
        this.maxCharLiteralLength = new Integer(254);
        this.maxSchemaNameLength = new Integer(8);
        this.maxUserNameLength = new Integer(8);
        this.maxStatementLength = new Integer(32765);
        this.maxTablesInSelect = new Integer(15);
        break;
      case 10:
        this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        this.maxColumnNameLength = new Integer(30);
        this.maxColumnsInIndex = new Integer(64);
        this.maxCursorNameLength = new Integer(128);
        this.maxIndexLength = 1997;
        this.maxCatalogNameLength = new Integer(128);
        this.maxProcedureNameLength = new Integer(128);
        this.maxBinaryLiteralLength = new Integer(32704);
        this.maxCharLiteralLength = new Integer(32704);
        this.maxSchemaNameLength = new Integer(128);
        this.maxTableNameLength = new Integer(128);
        this.maxUserNameLength = new Integer(128);
        this.maxTablesInSelect = new Integer(255);
        if (connection.serverInfo.protocolLevel < 7)
          this.maxStatementLength = new Integer(32765);
        else
          this.maxStatementLength = new Integer(2097152);
        break;
      case 14:
      case 17:
        this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        this.maxColumnNameLength = new Integer(30);
        this.maxColumnsInIndex = new Integer(64);
        this.maxCursorNameLength = new Integer(128);
        this.maxIndexLength = 1997;

        this.maxCatalogNameLength = new Integer(128);
        this.maxTableNameLength = new Integer(128);
        this.maxProcedureNameLength = new Integer(128);
        this.maxBinaryLiteralLength = new Integer(32704);
        this.maxCharLiteralLength = new Integer(32704);
        this.maxSchemaNameLength = new Integer(128);
        this.maxUserNameLength = new Integer(128);
        if (connection.serverInfo.protocolLevel < 7)
          this.maxStatementLength = new Integer(32765);
        else
          this.maxStatementLength = new Integer(2097152);
        this.maxTablesInSelect = new Integer(255);
        break;
      default:
        this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        this.maxColumnNameLength = new Integer(30);
        this.maxColumnsInIndex = new Integer(128);
        this.maxCursorNameLength = new Integer(30);
        this.maxTableNameLength = new Integer(128);
        this.maxIndexLength = 1997;
        this.maxCatalogNameLength = new Integer(128);
        this.maxProcedureNameLength = new Integer(128);
        this.maxBinaryLiteralLength = new Integer(32704);
        this.maxCharLiteralLength = new Integer(32704);
        this.maxSchemaNameLength = new Integer(128);
        this.maxUserNameLength = new Integer(128);
        this.maxStatementLength = new Integer(2097152);
      }

      this.numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, CEILING, COS, COSH, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE";

      this.stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";

      this.systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME,  TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";

      this.timeDateFunctions = "ALTDATE, ALTTIME, CURDATE, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, NOW, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMPADD, WEATHER, WEEK, YEAR,";

      break;
    case 8:
      this.supportsGetGeneratedKeys = Boolean.FALSE;
      this.databaseProductName = ("DB2/" + connection.serverInfo.productId.substring(1) + "400");

      this.databaseProductVersion = connection.serverInfo.productRelease;

      this.catalogTerm = "LOCATION";

      this.maxColumnsInGroupBy = new Integer(120);
      this.maxColumnsInIndex = new Integer(120);
      this.maxColumnsInOrderBy = new Integer(10000);
      this.maxColumnsInSelect = new Integer(8000);
      this.maxColumnsInTable = new Integer(8000);

      this.maxTableNameLength = new Integer(128);
      this.maxCursorNameLength = new Integer(18);
      this.maxIndexLength = new Integer(2000);
      this.maxCatalogNameLength = new Integer(18);
      this.maxProcedureNameLength = new Integer(128);

      this.maxBinaryLiteralLength = new Integer(65480);
      this.maxCharLiteralLength = new Integer(32739);
      this.maxSchemaNameLength = new Integer(10);
      this.maxUserNameLength = new Integer(10);
      this.maxColumnNameLength = new Integer(30);

      this.maxTablesInSelect = new Integer(256);
      this.dataDefinitionCausesTransactionCommit = Boolean.TRUE;
      this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;

      switch (connection.serverInfo.serverLevel) {
      case 1:
        this.maxStatementLength = new Integer(32765);
        this.supportsSavepoints = Boolean.FALSE;
        this.allTablesAreSelectable = Boolean.FALSE;
        break;
      case 2:
        this.maxBinaryLiteralLength = new Integer(32739);
        this.maxStatementLength = new Integer(32765);
        this.supportsGetGeneratedKeys = Boolean.TRUE;
        this.supportsSavepoints = Boolean.FALSE;
        this.allTablesAreSelectable = Boolean.FALSE;
        break;
      case 3:
      case 11:
        this.maxStatementLength = new Integer(32765);
        this.supportsGetGeneratedKeys = Boolean.TRUE;
        this.supportsSavepoints = Boolean.TRUE;
        this.allTablesAreSelectable = Boolean.FALSE;
        break;
      case 12:
        this.maxStatementLength = new Integer(2097152);
        this.supportsGetGeneratedKeys = Boolean.TRUE;
        this.supportsSavepoints = Boolean.TRUE;
        this.allTablesAreSelectable = Boolean.FALSE;
        break;
      case 15:
      case 16:
        this.maxStatementLength = new Integer(2097152);
        this.supportsGetGeneratedKeys = Boolean.TRUE;
        this.supportsSavepoints = Boolean.TRUE;
        this.allTablesAreSelectable = Boolean.FALSE;
        break;
      default:
        break;
      }

      String[] piFunction = { "" };
      if (connection.serverInfo.isPiAvailable()) {
        piFunction = new String[] { ", PI" };
      }
      this.numericFunctions = ("ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, CEILING, COS, COSH, COT, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD" + piFunction[0] + ", POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE");

      this.stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";

      this.systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME,  TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";

      this.timeDateFunctions = "ALTDATE, ALTTIME, CURDATE, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, NOW, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMPADD, WEATHER, WEEK, YEAR,";

      break;
    default:
      this.databaseProductVersion = connection.serverInfo.productLevel;

      this.databaseProductName = connection.serverInfo.productId.substring(1);

      this.catalogTerm = "DATABASE";

      this.maxColumnsInGroupBy = new Integer(1012);
      this.maxColumnsInIndex = new Integer(16);
      this.maxColumnsInOrderBy = new Integer(1012);
      this.maxColumnsInSelect = new Integer(1012);
      this.maxColumnsInTable = new Integer(1012);
      this.maxIndexLength = 8189;
      this.maxCatalogNameLength = new Integer(8);
      this.maxBinaryLiteralLength = new Integer(4000);
      this.maxCharLiteralLength = new Integer(32672);
      this.maxUserNameLength = new Integer(30);
      this.maxTableNameLength = new Integer(128);
      this.maxTablesInSelect = new Integer(0);

      this.supportsGetGeneratedKeys = Boolean.FALSE;
      this.allTablesAreSelectable = new Boolean(this.showSelectableTables);
      this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;

      // optional entries spliced into the numeric function list
      String[] extraFunctions = { "", "", "", "", "" };
      switch (connection.serverInfo.serverLevel) {
      case 7:
        this.maxCursorNameLength = new Integer(18);
        this.maxColumnNameLength = new Integer(30);
        this.maxSchemaNameLength = new Integer(30);
        this.maxStatementLength = new Integer(32765);
        this.supportsSavepoints = Boolean.FALSE;
        this.maxProcedureNameLength = new Integer(18);
        break;
      case 8:
        this.maxCursorNameLength = new Integer(18);
        this.maxColumnNameLength = new Integer(30);
        this.maxSchemaNameLength = new Integer(30);
        this.maxStatementLength = new Integer(32765);
        this.supportsSavepoints = Boolean.FALSE;
        this.supportsGetGeneratedKeys = Boolean.TRUE;
        this.maxProcedureNameLength = new Integer(128);
        break;
      case 9:
      case 13:
      case 18:
        if (connection.serverInfo.supportsLongIdentifiers()) {
          this.maxCursorNameLength = new Integer(128);
          this.maxSchemaNameLength = new Integer(128);
          this.maxColumnNameLength = new Integer(128);
        } else {
          this.maxCursorNameLength = new Integer(18);
          this.maxSchemaNameLength = new Integer(30);
          this.maxColumnNameLength = new Integer(30);
        }
        this.maxStatementLength = new Integer(2097152);
        this.supportsSavepoints = Boolean.TRUE;
        this.supportsGetGeneratedKeys = Boolean.TRUE;
        this.maxProcedureNameLength = new Integer(128);
        if (connection.serverInfo.hasPiFunction())
          extraFunctions = new String[] { ", ATANH", ", COSH", ", PI", ", SINH", ", TANH" };
        else {
          extraFunctions = new String[] { ", ATANH", ", COSH", "", ", SINH", ", TANH" };
        }
        break;
      default:
        this.maxColumnNameLength = new Integer(30);
        this.maxStatementLength = new Integer(2097152);
        this.maxCursorNameLength = new Integer(18);
        this.supportsSavepoints = Boolean.FALSE;
        this.maxProcedureNameLength = new Integer(18);
        break;
      }

      this.numericFunctions = ("ABS, ABSVAL, ACOS, ASIN, ATAN" + extraFunctions[0] + ", ATAN2, BIGINT, CEIL, CEILING, COS" + extraFunctions[1] + ", COT, DECIMAL, DEGREES, DIGITS, DOUBLE, EXP, FLOAT, FLOOR, INTEGER, LN, LOG, LOG10, MOD" + extraFunctions[2] + ", POWER, RADIANS, RAND, REAL, ROUND, SIGN, SIN" + extraFunctions[3] + ", SMALLINT, SQRT, TAN" + extraFunctions[4] + ", TRUNCATE");

      this.stringFunctions = "ASCII, BLOB, CHAR, CHAR_LENGTH, CHR, CLOB, CONCAT, DBCLOB, DIFFERENCE, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, OCTET_LENGTH, POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, SOUNDEX, SPACE, SUBSTR, SUBSTRING, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";

      this.systemFunctions = "COALESCE, DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE, DLURLPATH, DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE, EVENT_MON_STATE, GENERATE_UNIQUE, IFNULL, NODENUMBER, NULLIF, PARTITION, RAISE_ERROR, TABLE_NAME, TABLE_SCHEMA, TRANSLATE, TYPE_ID, TYPE_NAME, TYPE_SCHEMA, VALUE";

      this.timeDateFunctions = "CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, DATE, DAY, DAYNAME, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, CURDATE, CURTIME, EXTRACT, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, NOW, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMPADD, TIMESTAMP_ISO, TIMESTAMPDIFF, WEEK, YEAR,";
    }

    this.sqlKeywords = " ADD, ALL, ALTER, AND, ANY, AS, AUDIT,  BETWEEN, BUFFERPOOL, BY, CALL, CASE, CAPTURE, CHAR, CHARACTER, CHECK, CLUSTER, COLLECTION, COLUMN, CONCAT, CONSTRAINT, COUNT, CURRENT, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURSOR, DATABASE, DAY, DAYS, DEFAULT, DELETE, DESCRIPTOR, DISTINCT, DOUBLE, DROP, EDITPROC, END-EXEC (1), ERASE , ESCAPE,  EXCEPT, EXECUTE, EXISTS, FIELDPROC, FOR , FROM, FULL, GO, GOTO, GRANT, GROUP, HAVING, HOUR, HOURS, IMMEDIATE, IN, INDEX, INNER, INOUT, INSERT, INTO, IS, JOIN, KEY, LEFT, LIKE, LOCKMAX, LOCKSIZE, MICROSECOND, MICROSECONDS, MINUTE, MINUTES, MONTH, MONTHS, NOT, NULL, NUMPARTS, OBID, OF, ON, OPTIMIZE, OR, ORDER, OUT, OUTER, PACKAGE, PART, PLAN, PRECISION, PRIQTY, PRIVILEGES, PROGRAM, REFERENCES, RIGHT, SECOND, SECONDS, SECQTY, SELECT, SET, SOME, STOGROUP, SUBPAGES, SYNONYM, TABLE, TABLESPACE, TO, UNION, UNIQUE, UPDATE, USER, USING, VALIDPROC, VALUES, VCAT, VIEW, VOLUMES, WHERE, WITH, YEAR, YEARS";

    this.identifierQuoteString = "\"";

    this.catalogSeparator = ".";

    this.searchStringEscape = "\\";
    this.extraNameCharacters = "$, #, @";

    this.schemaTerm = "schema";

    this.procedureTerm = "STORED PROCEDURE";

    this.maxConnections = new Integer(0);

    this.maxRowSize = new Integer(0);

    this.defaultTransactionIsolation = new Integer(2);

    this.sqlStateType = new Integer(1);

    this.databaseMajorVersion = new Integer(connection.serverInfo.majorVersion);
    this.databaseMinorVersion = new Integer(connection.serverInfo.minorVersion);
    this.databaseProductVersion = this.databaseMajorVersion + "." + this.databaseMinorVersion;
    if (connection.serverInfo.modificationLevel != null) {
      this.databaseProductVersion += "." + connection.serverInfo.modificationLevel;
    }

    this.maxRowSizeIncludesBlobs = Boolean.TRUE;
    this.supportsTransactions = Boolean.TRUE;
    this.supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
    this.supportsReadCommitted = Boolean.TRUE;
    this.supportsReadUncommitted = Boolean.TRUE;
    this.supportsRepeatableRead = Boolean.TRUE;
    this.supportsSerializable = Boolean.TRUE;

    this.supportsOpenCursorsAcrossCommit = Boolean.TRUE;
    this.supportsOpenStatementsAcrossCommit = Boolean.TRUE;
    this.catalogAtStart = Boolean.TRUE;

    this.supportsAlterTableWithAddColumn = Boolean.TRUE;
    this.supportsAlterTableWithDropColumn = (connection.serverInfo.supportsLongIdentifiers() ? Boolean.TRUE : Boolean.FALSE);
    this.supportsColumnAliasing = Boolean.TRUE;
    this.nullPlusNonNullIsNull = Boolean.TRUE;
    this.supportsConvertFunction = Boolean.TRUE;
    this.supportsTableCorrelationNames = Boolean.TRUE;
    this.supportsDifferentTableCorrelationNames = Boolean.FALSE;
    this.supportsExpressionsInOrderBy = Boolean.TRUE;
    this.supportsOrderByUnrelated = Boolean.TRUE;
    this.supportsGroupBy = Boolean.TRUE;
    this.supportsGroupByUnrelated = Boolean.FALSE;
    this.supportsGroupByBeyondSelect = Boolean.TRUE;
    this.supportsLikeEscapeClause = Boolean.TRUE;
    this.supportsMultipleResultSets = Boolean.TRUE;
    this.supportsMultipleTransactions = Boolean.TRUE;
    this.supportsNonNullableColumns = Boolean.TRUE;
    this.supportsMinimumSQLGrammar = Boolean.TRUE;
    this.supportsCoreSQLGrammar = Boolean.TRUE;
    this.supportsExtendedSQLGrammar = Boolean.TRUE;
    this.supportsANSI92EntryLevelSQL = Boolean.TRUE;
    this.supportsANSI92IntermediateSQL = Boolean.FALSE;
    this.supportsANSI92FullSQL = Boolean.FALSE;
    this.supportsIntegrityEnhancementFacility = Boolean.TRUE;
    this.supportsOuterJoins = Boolean.TRUE;
    this.supportsFullOuterJoins = Boolean.TRUE;
    this.supportsLimitedOuterJoins = Boolean.TRUE;
    this.supportsSchemasInDataManipulation = Boolean.TRUE;
    this.supportsSchemasInProcedureCalls = Boolean.TRUE;
    this.supportsSchemasInTableDefinitions = Boolean.TRUE;
    this.supportsSchemasInIndexDefinitions = Boolean.TRUE;
    this.supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
    this.supportsCatalogsInDataManipulation = Boolean.TRUE;
    this.supportsCatalogsInProcedureCalls = Boolean.TRUE;
    this.supportsCatalogsInTableDefinitions = Boolean.TRUE;
    this.supportsCatalogsInIndexDefinitions = Boolean.TRUE;
    this.supportsCatalogsInPrivilegeDefinitions = Boolean.TRUE;
    this.supportsPositionedDelete = Boolean.FALSE;

    this.supportsPositionedUpdate = Boolean.FALSE;

    this.supportsSelectForUpdate = Boolean.FALSE;

    this.supportsStoredProcedures = Boolean.TRUE;
    this.supportsSubqueriesInComparisons = Boolean.TRUE;
    this.supportsSubqueriesInExists = Boolean.TRUE;
    this.supportsSubqueriesInIns = Boolean.TRUE;
    this.supportsSubqueriesInQuantifieds = Boolean.TRUE;
    this.supportsCorrelatedSubqueries = Boolean.TRUE;
    this.supportsUnion = Boolean.TRUE;
    this.supportsUnionAll = Boolean.TRUE;
    this.supportsOpenStatementsAcrossRollback = Boolean.TRUE;

    this.allProceduresAreCallable = Boolean.FALSE;

    this.readOnly = Boolean.FALSE;

    this.nullsAreSortedHigh = Boolean.TRUE;

    this.nullsAreSortedLow = Boolean.FALSE;
    this.nullsAreSortedAtStart = Boolean.FALSE;
    this.nullsAreSortedAtEnd = Boolean.FALSE;

    this.usesLocalFiles = Boolean.FALSE;
    this.usesLocalFilePerTable = Boolean.FALSE;
    this.supportsMixedCaseIdentifiers = Boolean.FALSE;

    this.storesUpperCaseIdentifiers = Boolean.TRUE;
    this.storesLowerCaseIdentifiers = Boolean.FALSE;
    this.storesMixedCaseIdentifiers = Boolean.FALSE;
    this.supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
    this.storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
    this.storesLowerCaseQuotedIdentifiers = Boolean.FALSE;

    this.storesMixedCaseQuotedIdentifiers = Boolean.FALSE;

    this.supportsForwardOnlyResultSets = Boolean.TRUE;

    this.supportsScrollInsensitiveResultSets = Boolean.FALSE;
    this.supportsScrollSensitiveResultSets = Boolean.FALSE;
    this.supportsForwardOnlyReadOnly = Boolean.FALSE;
    this.supportsForwardOnlyUpdatable = Boolean.FALSE;
    this.supportsScrollInsensitiveReadOnly = Boolean.FALSE;
    this.supportsScrollInsensitiveUpdatable = Boolean.FALSE;
    this.supportsScrollSensitiveUpdatable = Boolean.FALSE;
    this.ownUpdatesVisibleForwardOnly = Boolean.FALSE;
    this.ownUpdatesVisibleScrollInsensitive = Boolean.FALSE;
    this.ownDeletesVisibleForwardOnly = Boolean.FALSE;
    this.ownDeletesVisibleScrollInsensitive = Boolean.FALSE;
    this.ownDeletesVisibleScrollSensitive = Boolean.FALSE;
    this.ownInsertsVisibleForwardOnly = Boolean.FALSE;
    this.ownInsertsVisibleScrollInsensitive = Boolean.FALSE;
    this.ownInsertsVisibleScrollSensitive = Boolean.FALSE;
    this.othersUpdatesVisibleForwardOnly = Boolean.FALSE;
    this.othersUpdatesVisibleScrollInsensitive = Boolean.FALSE;
    this.othersUpdatesVisibleScrollSensitive = Boolean.FALSE;
    this.othersDeletesVisibleForwardOnly = Boolean.FALSE;
    this.othersDeletesVisibleScrollInsensitive = Boolean.FALSE;
    this.othersDeletesVisibleScrollSensitive = Boolean.FALSE;
    this.othersInsertsVisibleForwardOnly = Boolean.FALSE;
    this.othersInsertsVisibleScrollInsensitive = Boolean.FALSE;
    this.othersInsertsVisibleScrollSensitive = Boolean.FALSE;
    this.updatesDetectedForwardOnly = Boolean.FALSE;
    this.updatesDetectedScrollInsensitive = Boolean.FALSE;
    this.updatesDetectedScrollSensitive = Boolean.FALSE;
    this.deletesDetectedForwardOnly = Boolean.FALSE;
    this.deletesDetectedScrollInsensitive = Boolean.FALSE;
    this.deletesDetectedScrollSensitive = Boolean.FALSE;
    this.insertsDetectedForwardOnly = Boolean.FALSE;
    this.insertsDetectedScrollInsensitive = Boolean.FALSE;
    this.insertsDetectedScrollSensitive = Boolean.FALSE;
    this.supportsBatchUpdates = Boolean.TRUE;

    this.supportsNamedParameters = Boolean.FALSE;

    this.supportsMultipleOpenResults = Boolean.TRUE;

    this.maxApplicationNameLength = new Integer(255);
    this.maxClientUserLength = this.maxApplicationNameLength;
    this.maxClientHostNameLength = this.maxApplicationNameLength;
    this.maxAccountingInfoLength = this.maxApplicationNameLength;

    this.maxProgramIdLength = 8;
  }

  @Override
  public void computeProperty(int property) throws SQLException {
    switch (property) {
    case 101:
      this.maxStatements = new Integer(this.implConnection.serverInfo.packageInfo.getMaxStatements());
      break;
    default:
      break;
    }
  }

  @Override
  protected boolean supportsConvertAll() {
    return true;
  }

  @Override
  public boolean supportsConvert(int fromType, int toType)
    throws SQLException
  {
    return true;
  }

  @Override
  protected MetaDataResultProcessor createResultProcessor(MetaDataRequest request)
  {
    return this.metaDataLibrary.createResultProcessor(request);
  }

  @Override
  protected BaseStringList getTableTypeList() {
    BaseStringList tableTypes = new BaseStringList();

    String[] typeNames = this.metaDataLibrary.getTableTypeNames();
    for (int i = 0; i < typeNames.length; i++) {
      tableTypes.add(typeNames[i]);
    }

    return tableTypes;
  }

  // true when a string argument holds a quote other than one enclosing pair
  private boolean hasQuotedString(MetaDataArguments arguments)
  {
    int count = arguments.size();
    for (int i = 0; i < count; i++) {
      Object argument = arguments.get(i);
      if ((argument instanceof String))
      {
        String value = (String)argument;
        int quoteIndex = value.indexOf('\'');
        if (quoteIndex == 0) {
          if (value.indexOf('\'', 1) < value.length() - 1)
            return true;
        } else if (quoteIndex != -1) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String buildMetaDataQuery(int requestType, MetaDataArguments arguments, MetaDataRequest request)
  {
    String query;
    switch (requestType)
    {
    case 1:
      if (this.implConnection.useCurrentSchema)
      {
        String schema = (String)arguments.get(1);
        if ((schema == null) || (schema.equalsIgnoreCase("%")))
        {
          arguments.set(1, this.implConnection.user.toUpperCase());
        }
      }

      if ((this.implConnection.serverInfo.useCatalogProcedures) && (this.systemCatalog) && (!this.showSelectableTables) && (!this.implConnection.serverInfo.disableTablesProcedure) && (!hasQuotedString(arguments)))
      {
        String[] patterns = this.metaDataLibrary.getArgumentStrings(arguments, 2, 3);
        StringBuilder builder = new StringBuilder(256);
        builder.append("{ call SYSIBM.SQLTABLES(");
        if (this.metaDataLibrary.isCurrentCatalog((String)arguments.getArgument(1)))
        {
          builder.append("NULL,");
          builder.append(patterns[0] == null ? "NULL," : "'" + patterns[0] + "',");
          builder.append(patterns[1] == null ? "NULL," : "'" + patterns[1] + "',");
          if (arguments.getArgument(4) == null) {
            builder.append("NULL,");
          } else {
            String[] tableTypes = (String[])arguments.getArgument(4);
            builder.append("'");
            boolean typeAppended = false;
            boolean aliasAdded = false;
            boolean synonymAdded = false;
            Set supportedTypes = this.metaDataLibrary.getSupportedTableTypes();
            for (int i = 0; i < tableTypes.length; i++) {
              String tableType = tableTypes[i];
              // synonym and alias spellings collapse into the name the server knows
              if (this.implConnection.serverInfo.serverType == 3) {
                if ((tableType.equals("SYNONYMS")) ||
                  (tableType.equals("SYNONYM")))
                {
                  if (synonymAdded) continue;
                  tableType = "SYNONYM";
                  synonymAdded = true;
                }
              }
              else if ((tableType.equals("ALIAS")) ||
                (tableType.equals("SYNONYM")) ||
                (tableType.equals("SYNONYMS")))
              {
                if (aliasAdded) continue;
                tableType = "ALIAS";
                aliasAdded = true;
              }

              if ((supportedTypes.contains(tableType)) ||
                (tableType.equals("UNKNOWN")))
              {
                if (typeAppended) {
                  builder.append(",");
                }
                builder.append(tableType);
                typeAppended = true;
              }
            }
            if (typeAppended) {
              builder.append("',");
            }
            else {
              builder.append("NONE',");
            }
          }
          builder.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }");
          query = builder.toString();
          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.serverInfo.serverType == 8) {
        if ((this.implConnection.serverInfo.serverLevel >= 3) && (this.showSelectableTables))
          query = this.metaDataLibrary.selectableTablesQueryISeries(arguments, request);
        else
          query = this.metaDataLibrary.tablesQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.tablesQueryZos(arguments, request, this.showSelectableTables);
      }
      else if ((this.implConnection.serverInfo.majorVersion >= 9) &&
        (this.metaDataLibrary.useV9TablesQuery())) {
        query = this.metaDataLibrary.tablesQueryV9(arguments, request, this.showSelectableTables); } else {
        query = this.metaDataLibrary.tablesQueryLuw(arguments, request, this.showSelectableTables);
      }

      break;
    case 2:
      if (this.implConnection.useCurrentSchema)
      {
        String schema = (String)arguments.get(1);
        if ((schema == null) || (schema.equalsIgnoreCase("%")))
        {
          arguments.set(1, this.implConnection.user.toUpperCase());
        }
      }
      this.implConnection.serverInfo.setColumnsFromProcedure(false);
      if ((this.implConnection.serverInfo.useCatalogProcedures) && (this.systemCatalog) && (!this.implConnection.serverInfo.disableColumnsProcedure) && (!hasQuotedString(arguments)))
      {
        String[] patterns = this.metaDataLibrary.getArgumentStrings(arguments, 2, 4);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLCOLUMNS(");
        if (this.metaDataLibrary.isCurrentCatalog((String)arguments.getArgument(1)))
        {
          builder.append("NULL,");
          builder.append(patterns[0] == null ? "NULL," : "'" + patterns[0] + "',");
          builder.append(patterns[1] == null ? "NULL," : "'" + patterns[1] + "',");
          builder.append(patterns[2] == null ? "NULL," : "'" + patterns[2] + "',");
          builder.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1;SUPPORTEDNEWTYPES=XML,DECFLOAT') }");

          query = builder.toString();

          this.implConnection.serverInfo.setColumnsFromProcedure(true);
          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.columnsQueryISeries(arguments, request);
      } else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.columnsQueryZos(arguments, request);
      } else {
        query = this.metaDataLibrary.columnsQueryLuw(arguments, request);
      }

      break;
    case 5:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.columnPrivilegesQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.columnPrivilegesQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.columnPrivilegesQueryLuw(arguments, request);
      }
      break;
    case 6:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.tablePrivilegesQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.tablePrivilegesQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.tablePrivilegesQueryLuw(arguments, request);
      }
      break;
    case 7:
      if ((!this.implConnection.serverInfo.lacksSpecialColumnsProcedure()) && (this.implConnection.serverInfo.useCatalogProcedures) && ((this.implConnection.serverInfo.majorVersion != 9) || (this.implConnection.serverInfo.minorVersion != 1)) && (!hasQuotedString(arguments)))
      {
        String[] values = this.metaDataLibrary.getArgumentStrings(arguments, 0, 0);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLSPECIALCOLUMNS(1, ");
        if (this.metaDataLibrary.isCurrentCatalog(values[0]))
        {
          builder.append("NULL,");
          if (values[1] == null) {
            builder.append("NULL,");
          }
          else {
            builder.append("'" + values[1] + "',");
          }
          if (values[2] == null) {
            builder.append("NULL,");
          }
          else if (values[2].equalsIgnoreCase("")) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + values[2] + "',");
          }
          builder.append(values[3] + ", ");
          if (values[4].equalsIgnoreCase("true")) {
            builder.append("1, ");
          }
          else {
            builder.append("0, ");
          }

          builder.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }");

          query = builder.toString();

          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.bestRowIdentifierQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.bestRowIdentifierQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.bestRowIdentifierQueryLuw(arguments, request);
      }
      break;
    case 8:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.versionColumnsQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.versionColumnsQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.versionColumnsQueryLuw(arguments, request);
      }
      break;
    case 9:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.proceduresQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.proceduresQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.proceduresQueryLuw(arguments, request);
      }
      break;
    case 10:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.procedureColumnsQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.procedureColumnsQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.procedureColumnsQueryLuw(arguments, request);
      }
      break;
    case 11:
      if ((this.implConnection.serverInfo.useCatalogProcedures) && (!hasQuotedString(arguments)))
      {
        String[] patterns = this.metaDataLibrary.getArgumentStrings(arguments, 2, 4);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLFOREIGNKEYS(");
        if (this.metaDataLibrary.isCurrentCatalog((String)arguments.getArgument(1)))
        {
          builder.append("NULL,");
          if (patterns[0] == null) {
            builder.append("NULL,");
          }
          else if (patterns[0].isEmpty()) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + patterns[0] + "',");
          }
          if (patterns[1] == null) {
            builder.append("NULL,");
          }
          else if (patterns[1].equalsIgnoreCase("")) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + patterns[1] + "',");
          }
          builder.append("'', NULL, '',");
          builder.append("'DATATYPE=JDBC;EXPORTEDKEY=1;CURSORHOLD=1') }");

          query = builder.toString();

          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.exportedKeysQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.exportedKeysQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.exportedKeysQueryLuw(arguments, request);
      }
      break;
    case 12:
      if ((this.implConnection.serverInfo.useCatalogProcedures) && (!this.implConnection.serverInfo.disableKeysProcedure) && (!hasQuotedString(arguments)))
      {
        String[] patterns = this.metaDataLibrary.getArgumentStrings(arguments, 6, 7);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLFOREIGNKEYS(");
        if (this.metaDataLibrary.isCurrentCatalog((String)arguments.getArgument(5)))
        {
          builder.append("NULL,");
          builder.append("NULL, '', NULL,");
          if (patterns[0] == null) {
            builder.append("NULL,");
          }
          else if (patterns[0].equalsIgnoreCase("")) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + patterns[0] + "',");
          }
          if (patterns[1] == null) {
            builder.append("NULL,");
          }
          else if (patterns[1].equalsIgnoreCase("")) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + patterns[1] + "',");
          }

          builder.append("'DATATYPE=JDBC;IMPORTEDKEY=1;CURSORHOLD=1') }");

          query = builder.toString();

          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.importedKeysQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.importedKeysQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.importedKeysQueryLuw(arguments, request);
      }
      break;
    case 13:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.crossReferenceQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.crossReferenceQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.crossReferenceQueryLuw(arguments, request);
      }
      break;
    case 14:
      if ((this.implConnection.serverInfo.useCatalogProcedures) && (!this.implConnection.serverInfo.disableKeysProcedure) && (!hasQuotedString(arguments)))
      {
        String[] values = this.metaDataLibrary.getArgumentStrings(arguments, 0, 0);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLPRIMARYKEYS(");
        if (this.metaDataLibrary.isCurrentCatalog(values[0]))
        {
          builder.append("NULL,");
          if (values[1] == null) {
            builder.append("NULL,");
          }
          else if (values[1].equalsIgnoreCase("")) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + values[1] + "',");
          }
          if (values[2] == null) {
            builder.append("NULL,");
          }
          else if (values[2].equalsIgnoreCase("")) {
            builder.append("'*',");
          }
          else {
            builder.append("'" + values[2] + "',");
          }

          builder.append("'DATATYPE=JDBC,DYNAMIC=0;REPORTPUBLICPRIVILEGES=1') }");

          query = builder.toString();

          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.primaryKeysQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.primaryKeysQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.primaryKeysQueryLuw(arguments, request);
      }
      break;
    case 15:
      this.implConnection.serverInfo.indexInfoFromProcedure = false;
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.indexInfoQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.indexInfoQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.indexInfoQueryLuw(arguments, request);
      }
      break;
    case 16:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.typeInfoQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.typeInfoQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.typeInfoQueryLuw(arguments, request);
      }
      break;
    case 18:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.udtsQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.udtsQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.udtsQueryLuw(arguments, request);
      }
      break;
    case 23:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.functionsQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.functionsQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.functionsQueryLuw(arguments, request);
      }
      break;
    case 24:
      if (this.implConnection.serverInfo.serverType == 8) {
        query = this.metaDataLibrary.functionColumnsQueryISeries(arguments, request);
      }
      else if (this.implConnection.serverInfo.serverType == 3) {
        query = this.metaDataLibrary.functionColumnsQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.functionColumnsQueryLuw(arguments, request);
      }
      break;
    default:
      query = null;
      break;
    }
    if ((query != null) && (query.trim().isEmpty())) {
      query = null;
    }
    return query;
  }

  @Override
  protected String getUserName()
    throws SQLException
  {
    try
    {
      String sql = new String("SELECT RTRIM(USER) FROM SYSIBM.SYSDUMMY1");

      DB2ImplStatement statement = (DB2ImplStatement)this.implConnection.createImplStatement(1000, 1003);

      statement.init(this.implConnection, this.implConnection.warnings);
      statement.isSetStatement = true;
      statement.setSql(new BaseSQL(sql, 0, this.implConnection.sqlParserFlags, null, this.implConnection.exceptions));

      statement.prepare();

      statement.executeRequest();

      BaseImplResultSet resultSet = statement.getImplResultSet();

      resultSet.fetchNext(0);

      String userName = resultSet.getData(1, 10).asString();

      try
      {
        statement.close();
      } catch (SQLException e) {
      }
      return userName;
    }
    catch (SQLException e)
    {
    }
    return this.implConnection.user.toUpperCase();
  }

  @Override
  protected String getClientInfoDescription(String propertyName) throws SQLException
  {
    switch (propertyName) {
    case "ClientHostName":
      return "Stored in CURRENT CLIENT_WRKSTNNAME register";
    case "ClientUser":
      return "Stored in CURRENT CLIENT_USERID register";
    case "ProgramID":
      return "Stored in CURRENT CLIENT_PROGRAMID register";
    case "AccountingInfo":
      return "Stored in CURRENT CLIENT_ACCTNG register";
    case "ApplicationName":
      return "Stored in CURRENT CLIENT_APPLNAME register";
    }
    return super.getClientInfoDescription(propertyName);
  }
}
