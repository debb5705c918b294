/*
 * Supplies JDBC database metadata for a DRDA connection, with answers that vary by the server
 * class the session reports. The constructor reads the showSelectableTables connection property.
 * initialize then calls initCatalog, which picks the catalog schema, builds the DB2MetaDataLibrary
 * and fills the base class's limit and capability fields. After that, it may run a one-row
 * authority query that switches the selectable-tables filter off. buildMetaDataQuery maps each
 * numbered metadata request to either a SYSIBM catalog procedure call or SQL text from the
 * library, while createResultProcessor and getTableTypeList also delegate to that library.
 */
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
import com.welrovo.jdbc.db2.drda.DrdaConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class DB2ImplDataBaseMetaData extends BaseDatabaseMetaData
{
  private static String footprint = "$Revision$";
  protected BaseExceptions exceptions;
  /**
   * Schema placed in the catalog queries built here and handed to the library. It is upper-cased
   * when the connection names one; otherwise initCatalog picks a default per server class.
   */
  private String catalogSchema;
  /**
   * Second schema given to DB2MetaDataLibrary. With no schema on the connection, only server class
   * 8 sets it (to SYSIBM) and the other classes leave it null; with a named schema it equals
   * catalogSchema.
   */
  private String metaSchema;
  /**
   * Static, so every initCatalog call overwrites the one value that all instances of this class
   * see.
   */
  public static String databaseName = " ";
  /**
   * Copied from the connection in initCatalog; nothing else in this class reads it.
   */
  public String collectionId;
  /**
   * Created in initCatalog, so createResultProcessor, getTableTypeList and buildMetaDataQuery need
   * initialize to have run first; before that this field is null.
   */
  protected DB2MetaDataLibrary metaDataLibrary;
  protected DB2ImplConnection implConnection;
  /**
   * True when the catalog schema in use is the default one for the server class. It gates the
   * SQLTABLES and SQLCOLUMNS procedure paths in buildMetaDataQuery.
   */
  private boolean systemCatalog;

  /**
   * Starts from the connection property (true when absent) and may be cleared by initialize after
   * the authority lookup or by the connection's disable flag.
   */
  public boolean showSelectableTables;

  public DB2ImplDataBaseMetaData(DB2ImplConnection connection)
    throws SQLException
  {
    this.implConnection = connection;

    // The property text is parsed as a Boolean, so only "true" in any letter case gives true. A
    // present value such as "yes" or "1" gives false, and only an absent property gives true.
    String value = this.implConnection.connectProperties.get("showSelectableTables");
    if (value == null)
      this.showSelectableTables = true;
    else
      this.showSelectableTables = new Boolean(value).booleanValue();
  }

  /**
   * Runs base setup, derives the catalog settings, then decides whether table listings should be
   * limited to selectable tables. A user holding database-admin authority, or an iSeries-class
   * server, turns the filter off. Any SQLException during the lookup leaves the flag as it stood.
   */
  @Override
  public void initialize(BaseConnection baseConnection)
    throws SQLException
  {
    // Base setup runs before getBaseConnection() is read on the next line.
    super.initialize(baseConnection);

    // initCatalog runs while showSelectableTables still holds the constructor's value, so the
    // allTablesAreSelectable it sets reflects the property, not the authority check below.
    initCatalog((DB2ImplConnection)getBaseConnection());

    // The connection-level disable flag wins over the property.
    if (this.implConnection.disableSelectableTables) {
      this.showSelectableTables = false;
    }

    // The authority lookup only runs while the filter is still on, so a connection that has
    // already turned it off sends no extra query.
    if ((this.showSelectableTables) && (!this.implConnection.disableSelectableTables))
    {
      try
      {
        // query stays null for the iSeries class, so no statement runs there and the decision
        // below rests on the server class alone.
        String query = null;
        String authority = null;

        if (((DB2ImplConnection)getBaseConnection()).drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
          // The user name is upper-cased and each single quote is doubled so it stays inside the
          // literal. For example, a user o'neil is sent as 'O''NEIL'.
          query = "select DBADMAUTH from " + this.catalogSchema + ".sysdbauth where GRANTEE = '" + ((DB2ImplConnection)getBaseConnection()).user.toUpperCase().replace("'", "''") + "'";
        }
        else if (((DB2ImplConnection)getBaseConnection()).drdaSession.serverClass != DrdaConnection.SERVER_ISERIES) {
          // Every class other than z/OS and iSeries reads the dbauth view in the same catalog
          // schema.
          query = "select DBADMAUTH from " + this.catalogSchema + ".dbauth where GRANTEE = '" + ((DB2ImplConnection)getBaseConnection()).user.toUpperCase().replace("'", "''") + "'";
        }

        DB2ImplStatement statement;
        BaseImplResultSet resultSet;
        if (query != null) {
          // A forward-only statement is enough, since at most the first row is read.
          statement = (DB2ImplStatement)this.implConnection.createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);

          // The steps must run in this order: init binds the statement to the connection and its
          // warning list, then setSql, then prepare, then executeRequest.
          statement.init(this.implConnection, this.implConnection.warnings);

          // Parsed with the DB2 escape translator and the connection's parse options, like other
          // statements on this connection.
          statement.setSql(new BaseSQL(query, 0, this.implConnection.parseOptions, new DB2EscapeTranslator(this.implConnection), this.implConnection.exceptions));

          statement.prepare();

          statement.executeRequest();

          resultSet = statement.getImplResultSet();
          // Statement and warnings are attached before reading so the result set can report
          // warnings through the connection.
          resultSet.setStatement(statement);
          resultSet.setWarnings(this.implConnection.warnings);
          // positionAt(0) is false when the grantee has no row. In that case authority stays null
          // and the filter stays on, except on an iSeries-class server.
          if (resultSet.positionAt(0)) {
            authority = resultSet.getColumn(1, 1).getString(10, this.implConnection.exceptions);
          }
          // The result set is closed before its statement. Neither is closed if an earlier step
          // threw, because the catch below only swallows the error.
          resultSet.close();
          statement.close();
        }

        // DBADM holders (and DB2 for i) skip the selectable-tables filter
        if (((authority != null) && ((authority.equalsIgnoreCase("Y")) || (authority.equalsIgnoreCase("G")))) || (((DB2ImplConnection)getBaseConnection()).drdaSession.serverClass == DrdaConnection.SERVER_ISERIES))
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
    // With no schema on the connection, the default for the server class is used, and it counts as
    // the system catalog.
    if (connection.catalogSchema == null) {
      this.systemCatalog = true;
      switch (connection.drdaSession.serverClass) {
      case 3:
        this.catalogSchema = "SYSIBM";
        break;
      case 8:
        // Class 8 keeps its own metaSchema of SYSIBM; classes 3 and the default leave metaSchema
        // null in this branch.
        this.catalogSchema = "QSYS2";
        this.metaSchema = "SYSIBM";
        break;
      default:
        this.catalogSchema = "SYSCAT";
      }
    }
    else {
      // A named schema is upper-cased into both fields.
      this.catalogSchema = connection.catalogSchema.toUpperCase();
      this.metaSchema = connection.catalogSchema.toUpperCase();
      // The named schema counts as the system catalog only when it equals the class default. For
      // example, "syscat" on a default-class server becomes SYSCAT and counts, while "MYCAT" does
      // not.
      switch (connection.drdaSession.serverClass) {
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

    // The library is built only after both schemas are final, because it receives them at
    // construction.
    this.metaDataLibrary = new DB2MetaDataLibrary(connection, this.catalogSchema, this.metaSchema);

    // Trimmed and upper-cased, so " sample " becomes "SAMPLE". It is then handed to the library as
    // well.
    databaseName = connection.databaseName.trim().toUpperCase();
    this.metaDataLibrary.db = databaseName;
    this.collectionId = connection.collectionId;

    // Limits and function lists depend on the server class, then on its release level. Fields one
    // branch leaves unset keep whatever the base class holds.
    switch (connection.drdaSession.serverClass)
    {
    case 3:
      this.supportsGetGeneratedKeys = Boolean.TRUE;
      // Drops the first character of productId and appends "/MVS". The version assigned here is
      // replaced at the end of this method.
      this.databaseProductName = (connection.drdaSession.productId.substring(1) + "/MVS");

      this.databaseProductVersion = connection.drdaSession.productRelease;

      this.catalogTerm = "LOCATION";

      this.maxColumnsInGroupBy = new Integer(750);
      this.maxColumnsInOrderBy = new Integer(750);
      this.maxColumnsInSelect = new Integer(750);
      this.maxColumnsInTable = new Integer(750);

      this.supportsSavepoints = Boolean.TRUE;
      // Reflects showSelectableTables as read in the constructor, because initialize adjusts that
      // flag only after this method returns.
      this.allTablesAreSelectable = new Boolean(this.showSelectableTables);

      // Release levels 5 and 6 get the short-name limits (18-character names, 8-character schema
      // and user). Levels 10, 14 and 17 get 128-character limits. Any other level gets its own
      // set.
      switch (connection.drdaSession.serverReleaseLevel) {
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
        // With protocolLevel below 7, statement text is capped at 32765; otherwise the cap is
        // 2097152.
        if (connection.drdaSession.protocolLevel < 7)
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
        if (connection.drdaSession.protocolLevel < 7)
          this.maxStatementLength = new Integer(32765);
        else
          this.maxStatementLength = new Integer(2097152);
        this.maxTablesInSelect = new Integer(255);
        break;
      // Unlisted release levels leave maxTablesInSelect at the base class value and report 128
      // index columns rather than 64.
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

      // Comma-separated lists returned as-is to JDBC callers asking which scalar functions the
      // server supports.
      this.numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, CEILING, COS, COSH, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE";

      this.stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";

      this.systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME,  TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";

      this.timeDateFunctions = "ALTDATE, ALTTIME, CURDATE, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, NOW, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMPADD, WEATHER, WEEK, YEAR,";

      break;
    case 8:
      this.supportsGetGeneratedKeys = Boolean.FALSE;
      // Name is "DB2/" plus productId without its first character plus "400". Generated-key
      // support starts false and is set true by several release levels below.
      this.databaseProductName = ("DB2/" + connection.drdaSession.productId.substring(1) + "400");

      this.databaseProductVersion = connection.drdaSession.productRelease;

      this.catalogTerm = "LOCATION";

      // Class 8 limits shared by every release level; the switch below only adjusts statement
      // length, savepoints, generated keys and selectability.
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

      // A release level outside the listed ones changes nothing here. maxStatementLength,
      // supportsSavepoints and allTablesAreSelectable then keep their base class values, and
      // generated keys stay false.
      switch (connection.drdaSession.serverReleaseLevel) {
      case 1:
        this.maxStatementLength = new Integer(32765);
        this.supportsSavepoints = Boolean.FALSE;
        this.allTablesAreSelectable = Boolean.FALSE;
        break;
      case 2:
        // Level 2 lowers the binary literal limit from the 65480 set above to 32739.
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

      // A one-element array holding "" or ", PI", spliced after MOD. With PI available the list
      // reads "MOD, PI, POWER"; without it, "MOD, POWER".
      String[] piFunction = { "" };
      if (connection.drdaSession.isPiAvailable()) {
        piFunction = new String[] { ", PI" };
      }
      this.numericFunctions = ("ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, CEILING, COS, COSH, COT, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD" + piFunction[0] + ", POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE");

      this.stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";

      this.systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME,  TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";

      this.timeDateFunctions = "ALTDATE, ALTTIME, CURDATE, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, NOW, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMPADD, WEATHER, WEEK, YEAR,";

      break;
    default:
      // Uses productLevel, unlike the other classes. Like them, it is replaced at the end of this
      // method.
      this.databaseProductVersion = connection.drdaSession.productLevel;

      this.databaseProductName = connection.drdaSession.productId.substring(1);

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
      // JDBC reads zero here as no limit or an unknown limit.
      this.maxTablesInSelect = new Integer(0);

      this.supportsGetGeneratedKeys = Boolean.FALSE;
      // Same constructor-time flag as for class 3.
      this.allTablesAreSelectable = new Boolean(this.showSelectableTables);
      this.supportsOpenCursorsAcrossRollback = Boolean.TRUE;

      // optional entries spliced into the numeric function list
      String[] extraFunctions = { "", "", "", "", "" };
      // Each release level sets cursor, column and schema name limits, statement length,
      // savepoints and procedure name length. Only levels 9, 13 and 18 fill the extra function
      // slots.
      switch (connection.drdaSession.serverReleaseLevel) {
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
        // Servers with long identifiers get 128-character cursor, schema and column names; others
        // get 18, 30 and 30.
        if (connection.drdaSession.supportsLongIdentifiers()) {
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
        // The five slots go after ATAN, COS, MOD, SIN and TAN; slot 2 holds PI only when the
        // session has that function.
        if (connection.drdaSession.hasPiFunction())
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

      // With every slot empty (other release levels), the list reads "ATAN, ATAN2 … COS, COT …
      // MOD, POWER". At level 9 without PI it reads "ATAN, ATANH, ATAN2 … COS, COSH, COT … MOD,
      // POWER … SIN, SINH … TAN, TANH".
      this.numericFunctions = ("ABS, ABSVAL, ACOS, ASIN, ATAN" + extraFunctions[0] + ", ATAN2, BIGINT, CEIL, CEILING, COS" + extraFunctions[1] + ", COT, DECIMAL, DEGREES, DIGITS, DOUBLE, EXP, FLOAT, FLOOR, INTEGER, LN, LOG, LOG10, MOD" + extraFunctions[2] + ", POWER, RADIANS, RAND, REAL, ROUND, SIGN, SIN" + extraFunctions[3] + ", SMALLINT, SQRT, TAN" + extraFunctions[4] + ", TRUNCATE");

      this.stringFunctions = "ASCII, BLOB, CHAR, CHAR_LENGTH, CHR, CLOB, CONCAT, DBCLOB, DIFFERENCE, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, OCTET_LENGTH, POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, SOUNDEX, SPACE, SUBSTR, SUBSTRING, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";

      this.systemFunctions = "COALESCE, DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE, DLURLPATH, DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE, EVENT_MON_STATE, GENERATE_UNIQUE, IFNULL, NODENUMBER, NULLIF, PARTITION, RAISE_ERROR, TABLE_NAME, TABLE_SCHEMA, TRANSLATE, TYPE_ID, TYPE_NAME, TYPE_SCHEMA, VALUE";

      this.timeDateFunctions = "CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, DATE, DAY, DAYNAME, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, CURDATE, CURTIME, EXTRACT, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, NOW, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMPADD, TIMESTAMP_ISO, TIMESTAMPDIFF, WEEK, YEAR,";
    }

    // One keyword list for every server class.
    this.sqlKeywords = " ADD, ALL, ALTER, AND, ANY, AS, AUDIT,  BETWEEN, BUFFERPOOL, BY, CALL, CASE, CAPTURE, CHAR, CHARACTER, CHECK, CLUSTER, COLLECTION, COLUMN, CONCAT, CONSTRAINT, COUNT, CURRENT, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURSOR, DATABASE, DAY, DAYS, DEFAULT, DELETE, DESCRIPTOR, DISTINCT, DOUBLE, DROP, EDITPROC, END-EXEC (1), ERASE , ESCAPE,  EXCEPT, EXECUTE, EXISTS, FIELDPROC, FOR , FROM, FULL, GO, GOTO, GRANT, GROUP, HAVING, HOUR, HOURS, IMMEDIATE, IN, INDEX, INNER, INOUT, INSERT, INTO, IS, JOIN, KEY, LEFT, LIKE, LOCKMAX, LOCKSIZE, MICROSECOND, MICROSECONDS, MINUTE, MINUTES, MONTH, MONTHS, NOT, NULL, NUMPARTS, OBID, OF, ON, OPTIMIZE, OR, ORDER, OUT, OUTER, PACKAGE, PART, PLAN, PRECISION, PRIQTY, PRIVILEGES, PROGRAM, REFERENCES, RIGHT, SECOND, SECONDS, SECQTY, SELECT, SET, SOME, STOGROUP, SUBPAGES, SYNONYM, TABLE, TABLESPACE, TO, UNION, UNIQUE, UPDATE, USER, USING, VALIDPROC, VALUES, VCAT, VIEW, VOLUMES, WHERE, WITH, YEAR, YEARS";

    this.identifierQuoteString = "\"";

    this.catalogSeparator = ".";

    // JDBC callers put this backslash before % or _ in search patterns to match those characters
    // literally.
    this.searchStringEscape = "\\";
    this.extraNameCharacters = "$, #, @";

    this.schemaTerm = "schema";

    this.procedureTerm = "STORED PROCEDURE";

    // Zero, read by JDBC callers as no limit or an unknown limit, as is maxRowSize below.
    this.maxConnections = new Integer(0);

    this.maxRowSize = new Integer(0);

    // Reported as the default isolation level for every server class.
    this.defaultTransactionIsolation = new Integer(Connection.TRANSACTION_READ_COMMITTED);

    this.sqlStateType = new Integer(DatabaseMetaData.sqlStateXOpen);

    // Version becomes major.minor, with the modification level appended when the session has one.
    // For example, 11, 5 and "8" give "11.5.8", and 11 and 5 with no modification level give
    // "11.5". This replaces every per-class version set above.
    this.databaseMajorVersion = new Integer(connection.drdaSession.serverMajorVersion);
    this.databaseMinorVersion = new Integer(connection.drdaSession.serverMinorVersion);
    this.databaseProductVersion = this.databaseMajorVersion + "." + this.databaseMinorVersion;
    if (connection.drdaSession.modificationLevel != null) {
      this.databaseProductVersion += "." + connection.drdaSession.modificationLevel;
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
    // Dropping columns is reported only when the session supports long identifiers.
    this.supportsAlterTableWithDropColumn = (connection.drdaSession.supportsLongIdentifiers() ? Boolean.TRUE : Boolean.FALSE);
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

    // Only forward-only result sets are reported as supported; every scroll, visibility and
    // detection flag below is false.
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

    // The four client-info length limits share the one 255 Integer.
    this.maxApplicationNameLength = new Integer(255);
    this.maxClientUserLength = this.maxApplicationNameLength;
    this.maxClientHostNameLength = this.maxApplicationNameLength;
    this.maxAccountingInfoLength = this.maxApplicationNameLength;

    this.maxProgramIdLength = 8;
  }

  /**
   * Only the maximum-statement count is computed on demand, from the session's package info. Any
   * other property number is ignored and leaves its field unchanged.
   */
  @Override
  public void computeProperty(int property) throws SQLException {
    switch (property) {
    case PROPERTY_MAX_STATEMENTS:
      // Read from the package info at the time of the call, so it tracks the session's current
      // package.
      this.maxStatements = new Integer(this.implConnection.drdaSession.packageInfo.getMaxStatements());
      break;
    default:
      break;
    }
  }

  @Override
  protected boolean supportsConvertAll() {
    return true;
  }

  /**
   * Every type pair is reported convertible, whatever the from and to types.
   */
  @Override
  public boolean supportsConvert(int fromType, int toType)
    throws SQLException
  {
    return true;
  }

  /**
   * Every metadata result goes through the library's type-info processor, whatever the request.
   */
  @Override
  protected MetaDataResultProcessor createResultProcessor(MetaDataRequest request)
  {
    return this.metaDataLibrary.collectTypeInfo(request);
  }

  /**
   * Copies the library's selected table types into a new list in the order given, keeping any
   * duplicates.
   */
  @Override
  protected BaseStringList getTableTypeList() {
    BaseStringList tableTypes = new BaseStringList();

    String[] typeNames = this.metaDataLibrary.getSelectedTypes();
    for (int i = 0; i < typeNames.length; i++) {
      tableTypes.add(typeNames[i]);
    }

    return tableTypes;
  }

  // true when a string argument holds a quote other than one enclosing pair
  private boolean hasQuotedString(MetaDataArguments arguments)
  {
    // Only String arguments are inspected; nulls, arrays and other types are skipped.
    int count = arguments.size();
    for (int i = 0; i < count; i++) {
      Object argument = arguments.get(i);
      if ((argument instanceof String))
      {
        String value = (String)argument;
        // A value whose only quotes are a first and last character passes. "'ABC'" has its second
        // quote at 4, equal to length 5 minus 1, so it passes. "'A'B'" has an inner quote at 2 and
        // returns true. "O'B" has a quote at 1 and returns true. "'ABC" has no closing quote, so
        // indexOf gives -1 and it returns true.
        int quoteIndex = value.indexOf('\'');
        if (quoteIndex == 0) {
          if (value.indexOf('\'', 1) < value.length() - 1)
            return true;
        } else if (quoteIndex != -1) {
          return true;
        }
      }
    }
    // Reached when no string argument holds a stray quote, which lets callers take the
    // catalog-procedure paths.
    return false;
  }

  /**
   * Returns SQL text or a procedure call for the numbered request, or null. Null comes back when
   * the request type is unlisted, the catalog argument does not match, or the library returns
   * blank text. Procedure paths clear the arguments and request filters because the call text
   * already carries the search values; the library paths pass both to the library.
   */
  @Override
  public String buildMetaDataQuery(int requestType, MetaDataArguments arguments, MetaDataRequest request)
  {
    String query;
    // Each case chooses a catalog procedure when the session allows it, and otherwise a library
    // query chosen by server class (iSeries, z/OS or any other).
    switch (requestType)
    {
    // Table listing: the procedure path calls SQLTABLES.
    case 1:
      // With useCurrentSchema, a null or "%" schema at position 1 becomes the upper-cased user.
      // For example, user "app" and schema "%" give "APP".
      if (this.implConnection.useCurrentSchema)
      {
        String schema = (String)arguments.get(1);
        if ((schema == null) || (schema.equalsIgnoreCase("%")))
        {
          arguments.set(1, this.implConnection.user.toUpperCase());
        }
      }

      // The procedure is used only when all of these hold: catalog procedures are on, the default
      // catalog schema is in use, the selectable filter is off, the tables procedure is not
      // disabled, and no argument holds a stray quote.
      if ((this.implConnection.drdaSession.useCatalogProcedures) && (this.systemCatalog) && (!this.showSelectableTables) && (!this.implConnection.drdaSession.disableTablesProcedure) && (!hasQuotedString(arguments)))
      {
        // patterns[0] and patterns[1] are the two search values read from positions 2 to 3; each
        // is sent as NULL when absent.
        String[] patterns = this.metaDataLibrary.readSearchArgs(arguments, 2, 3);
        StringBuilder builder = new StringBuilder(256);
        builder.append("{ call SYSIBM.SQLTABLES(");
        // When the catalog argument does not match, the request produces no query at all, after
        // arguments and filters are cleared.
        if (this.metaDataLibrary.matchesCatalog((String)arguments.getArgument(1)))
        {
          builder.append("NULL,");
          builder.append(patterns[0] == null ? "NULL," : "'" + patterns[0] + "',");
          builder.append(patterns[1] == null ? "NULL," : "'" + patterns[1] + "',");
          if (arguments.getArgument(4) == null) {
            builder.append("NULL,");
          } else {
            // The requested types are folded into one quoted comma list, keeping only names the
            // library supports plus UNKNOWN.
            String[] tableTypes = (String[])arguments.getArgument(4);
            builder.append("'");
            boolean typeAppended = false;
            boolean aliasAdded = false;
            boolean synonymAdded = false;
            Set supportedTypes = this.metaDataLibrary.getTypeNames();
            for (int i = 0; i < tableTypes.length; i++) {
              String tableType = tableTypes[i];
              // synonym and alias spellings collapse into the name the server knows
              if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
                if ((tableType.equals("SYNONYMS")) ||
                  (tableType.equals("SYNONYM")))
                {
                  // Later spellings of the same kind are skipped. On z/OS,
                  // {"SYNONYM","SYNONYMS","TABLE"} yields SYNONYM then TABLE. On other classes,
                  // {"ALIAS","SYNONYM"} yields only ALIAS.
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

              // Types that are neither supported nor UNKNOWN are dropped without error.
              if ((supportedTypes.contains(tableType)) ||
                (tableType.equals("UNKNOWN")))
              {
                // A comma goes only between kept names, so {"TABLE","VIEW"} gives 'TABLE,VIEW'.
                if (typeAppended) {
                  builder.append(",");
                }
                builder.append(tableType);
                typeAppended = true;
              }
            }
            // When no name was kept, for example a request for only "FOO", 'NONE' is sent instead
            // of an empty list.
            if (typeAppended) {
              builder.append("',");
            }
            else {
              builder.append("NONE',");
            }
          }
          builder.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }");
          query = builder.toString();
          // Filters and arguments are cleared once the call text holds the search values.
          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        // iSeries class at release level 3 or above, with the selectable filter on, uses the
        // privilege-based listing; otherwise it uses the plain table listing.
        if ((this.implConnection.drdaSession.serverReleaseLevel >= 3) && (this.showSelectableTables))
          query = this.metaDataLibrary.getTablePrivileges2(arguments, request);
        else
          query = this.metaDataLibrary.getTablesSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        // z/OS passes the filter flag into a query that also covers synonyms.
        query = this.metaDataLibrary.getTablesAndSynonymsQuery(arguments, request, this.showSelectableTables);
      }
      else if ((this.implConnection.drdaSession.serverMajorVersion >= 9) &&
        (this.metaDataLibrary.hasRoleAuthTable())) {
        // Major version 9 or later with the library's role-authority table gets the visibility
        // query; older servers get the plain name query.
        query = this.metaDataLibrary.getVisibleTablesSql(arguments, request, this.showSelectableTables); } else {
        query = this.metaDataLibrary.getTableNames(arguments, request, this.showSelectableTables);
      }

      break;
    // Column listing: the procedure path calls SQLCOLUMNS. The current-schema substitution works
    // as in case 1.
    case 2:
      if (this.implConnection.useCurrentSchema)
      {
        String schema = (String)arguments.get(1);
        if ((schema == null) || (schema.equalsIgnoreCase("%")))
        {
          arguments.set(1, this.implConnection.user.toUpperCase());
        }
      }
      // Reset before choosing a path, so the session marks columns as coming from the procedure
      // only when this request sets it true on that path.
      this.implConnection.drdaSession.setColumnsFromProcedure(false);
      if ((this.implConnection.drdaSession.useCatalogProcedures) && (this.systemCatalog) && (!this.implConnection.drdaSession.disableColumnsProcedure) && (!hasQuotedString(arguments)))
      {
        // Three search values from positions 2 to 4, each sent as NULL when absent.
        String[] patterns = this.metaDataLibrary.readSearchArgs(arguments, 2, 4);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLCOLUMNS(");
        if (this.metaDataLibrary.matchesCatalog((String)arguments.getArgument(1)))
        {
          builder.append("NULL,");
          builder.append(patterns[0] == null ? "NULL," : "'" + patterns[0] + "',");
          builder.append(patterns[1] == null ? "NULL," : "'" + patterns[1] + "',");
          builder.append(patterns[2] == null ? "NULL," : "'" + patterns[2] + "',");
          // The option string also lists SUPPORTEDNEWTYPES, which the other procedure calls here
          // do not.
          builder.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1;SUPPORTEDNEWTYPES=XML,DECFLOAT') }");

          query = builder.toString();

          this.implConnection.drdaSession.setColumnsFromProcedure(true);
          request.clearFilters();
          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getColumns(arguments, request);
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getColumns3(arguments, request);
      } else {
        query = this.metaDataLibrary.getColumns2(arguments, request);
      }

      break;
    // Column privileges: one library query per server class.
    case 5:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.columnPrivilegesQueryISeries(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.columnPrivilegesQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getColumnPrivileges(arguments, request);
      }
      break;
    // Table privileges: one library query per server class.
    case 6:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getTablePrivilegesSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getTablePrivileges(arguments, request);
      }
      else {
        query = this.metaDataLibrary.tablePrivilegesQueryLuw(arguments, request);
      }
      break;
    // Best-row identifier: the procedure path calls SQLSPECIALCOLUMNS with 1 as its first
    // argument.
    case 7:
      // Server version 9.1 exactly skips the procedure. For example, major 9 minor 1 takes the
      // library path, while 9.5 or 10.1 may use SQLSPECIALCOLUMNS.
      if ((!this.implConnection.drdaSession.lacksSpecialColumnsProcedure()) && (this.implConnection.drdaSession.useCatalogProcedures) && ((this.implConnection.drdaSession.serverMajorVersion != 9) || (this.implConnection.drdaSession.serverMinorVersion != 1)) && (!hasQuotedString(arguments)))
      {
        // Four values from positions 9 to 12: catalog, schema, table and a nullable flag, used in
        // that order below.
        String[] values = this.metaDataLibrary.readSearchArgs(arguments, 9, 12);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLSPECIALCOLUMNS(1, ");
        if (this.metaDataLibrary.matchesCatalog(values[0]))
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
            // An empty table name is sent as '*'; a null one as NULL.
            builder.append("'*',");
          }
          else {
            builder.append("'" + values[2] + "',");
          }
          // The argument at position 1 is appended unquoted.
          builder.append(arguments.getArgument(1) + ", ");
          // Only the text "true", in any letter case, sends 1; anything else sends 0. This value
          // is read without a null check.
          if (values[3].equalsIgnoreCase("true")) {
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
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getBestRowIdentifierSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getBestRowIdentifier(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getIndexColumns(arguments, request);
      }
      break;
    // Version columns: one library query per server class.
    case 8:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getVersionColumnsSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getVersionColumns(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getIdentityColumns(arguments, request);
      }
      break;
    // Procedures, then procedure columns in case 10, each chosen by server class.
    case 9:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getProcedures(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getRoutines(arguments, request);
      }
      else {
        query = this.metaDataLibrary.proceduresQueryLuw(arguments, request);
      }
      break;
    case 10:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.procedureColumnsQueryISeries(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getProcedureColumns4(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getProcedureColumns(arguments, request);
      }
      break;
    // The procedure path calls SQLFOREIGNKEYS with the search values on the primary-key side and
    // EXPORTEDKEY=1. It runs without the systemCatalog check that cases 1 and 2 require.
    case 11:
      if ((this.implConnection.drdaSession.useCatalogProcedures) && (!hasQuotedString(arguments)))
      {
        String[] patterns = this.metaDataLibrary.readSearchArgs(arguments, 2, 4);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLFOREIGNKEYS(");
        if (this.metaDataLibrary.matchesCatalog((String)arguments.getArgument(1)))
        {
          builder.append("NULL,");
          if (patterns[0] == null) {
            builder.append("NULL,");
          }
          else if (patterns[0].isEmpty()) {
            // An empty schema is sent as '*'; isEmpty here and equalsIgnoreCase("") below give the
            // same result.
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
          // The foreign-key side is sent as '', NULL, ''.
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
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getImportedKeysSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getExportedKeys(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getForeignKeys(arguments, request);
      }
      break;
    // The procedure path calls SQLFOREIGNKEYS with IMPORTEDKEY=1. The catalog is read from
    // position 5 and the search values from positions 6 to 7.
    case 12:
      if ((this.implConnection.drdaSession.useCatalogProcedures) && (!this.implConnection.drdaSession.disableKeysProcedure) && (!hasQuotedString(arguments)))
      {
        String[] patterns = this.metaDataLibrary.readSearchArgs(arguments, 6, 7);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLFOREIGNKEYS(");
        if (this.metaDataLibrary.matchesCatalog((String)arguments.getArgument(5)))
        {
          builder.append("NULL,");
          // Primary-key side fixed as NULL, '', NULL; the search values fill the foreign-key side.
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
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getExportedKeysSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getImportedKeys(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getExportedKeys2(arguments, request);
      }
      break;
    // Cross reference: one library query per server class.
    case 13:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getCrossReferenceSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getCrossReference(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getCrossReferences(arguments, request);
      }
      break;
    // Primary keys: the procedure path calls SQLPRIMARYKEYS with catalog, schema and table read
    // from positions 1 to 3.
    case 14:
      if ((this.implConnection.drdaSession.useCatalogProcedures) && (!this.implConnection.drdaSession.disableKeysProcedure) && (!hasQuotedString(arguments)))
      {
        String[] values = this.metaDataLibrary.readSearchArgs(arguments, 1, 3);
        StringBuilder builder = new StringBuilder("{ call SYSIBM.SQLPRIMARYKEYS(");
        if (this.metaDataLibrary.matchesCatalog(values[0]))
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

          // These options leave out the CURSORHOLD setting that the other procedure calls send.
          builder.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1') }");

          query = builder.toString();

          arguments.clear();
        }
        else
        {
          arguments.clear();
          request.clearFilters();
          return null;
        }
      } else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getPrimaryKeysSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getPrimaryKeys(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getPrimaryKeys2(arguments, request);
      }
      break;
    case 15:
      // Reset to false; this case has no procedure path, so it stays false.
      this.implConnection.drdaSession.indexInfoFromProcedure = false;
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getIndexInfoSql(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getIndexInfo(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getIndexesQuery(arguments, request);
      }
      break;
    // All three server classes call the same library method.
    case 16:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getTypeInfo(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getTypeInfo(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getTypeInfo(arguments, request);
      }
      break;
    // User-defined types in case 18, then functions and function columns in cases 23 and 24, each
    // chosen by server class.
    case 18:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.udtsQueryISeries(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.udtsQueryZos(arguments, request);
      }
      else {
        query = this.metaDataLibrary.getTypeMappingsQuery(arguments, request);
      }
      break;
    case 23:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getFunctions(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getFunctions3(arguments, request);
      }
      else {
        query = this.metaDataLibrary.functionsQueryLuw(arguments, request);
      }
      break;
    case 24:
      if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
        query = this.metaDataLibrary.getFunctionColumns(arguments, request);
      }
      else if (this.implConnection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
        query = this.metaDataLibrary.getFunctionColumns3(arguments, request);
      }
      else {
        query = this.metaDataLibrary.functionColumnsQueryLuw(arguments, request);
      }
      break;
    default:
      query = null;
      break;
    }
    // Blank text from the library becomes null, so "   " and a missing query look the same to
    // callers.
    if ((query != null) && (query.trim().isEmpty())) {
      query = null;
    }
    return query;
  }

  /**
   * Asks the server for the current user. Any SQLException, from any step, falls back to the
   * connection's user name upper-cased.
   */
  @Override
  protected String getUserName()
    throws SQLException
  {
    try
    {
      String sql = new String("SELECT RTRIM(USER) FROM SYSIBM.SYSDUMMY1");

      DB2ImplStatement statement = (DB2ImplStatement)this.implConnection.createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);

      statement.init(this.implConnection, this.implConnection.warnings);
      statement.isSetStatement = true;
      // Unlike the authority query in initialize, this statement is parsed with no escape
      // translator.
      statement.setSql(new BaseSQL(sql, 0, this.implConnection.parseOptions, null, this.implConnection.exceptions));

      statement.prepare();

      statement.executeRequest();

      BaseImplResultSet resultSet = statement.getImplResultSet();

      resultSet.positionAt(0);

      String userName = resultSet.getColumn(1, 10).getStringValue();

      // A failure to close is ignored so the name already read is still returned.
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

  /**
   * The five standard client-info names map to the special registers that hold them; any other
   * name goes to the base class. Because this is a switch on a string, a null propertyName throws
   * NullPointerException.
   */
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
