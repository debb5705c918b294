/*
 * Answers DatabaseMetaData questions for one connection by asking its session each time. value()
 * looks a name up with getMetaDataValue, and toBoolean, toInteger or toString turns the answer
 * into the field's type. loadProperty picks field and name by code and stores the result, so a
 * later load of the same code asks the session again and overwrites. Catalog answers come back as
 * copied row lists wrapped in CachedResult, TableTypeCache or TypeInfoCache, or as query text.
 * Each lookup reads connection.session, so a null session makes these calls throw
 * NullPointerException.
 */
package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The DatabaseMetaData answers of one connection. Each field stays null until BaseDatabaseMetaData
 * asks for it: loadProperty(code) then takes the value the connection's session gives under the
 * field's name. Where the session knows none, a flag is false, a number 0 (no limit or not known)
 * and a text "", except codes 154 to 164, whose getters handle a field left null themselves.
 * The catalog calls (getTables, getColumns, ...) are answered from the rows the session keeps
 * (getCachedResult) or else by the query it gives (getMetaDataQuery).
 */
public class ConnectionInfo
{
  /**
   * The owner of this object: its session answers every lookup, its properties give getUserName
   * the user entry, and its exceptions build the error for an unknown loadProperty code. The
   * session is read through this field at each call and not kept here, so whatever session the
   * connection holds at call time is the one asked.
   */
  protected final BaseConnection connection;

  /**
   * A field is set by its loadProperty case, which uses toBoolean for a Boolean, toInteger for an
   * Integer and toString for a String, so whether a missing session answer stays null depends only
   * on the second argument passed in that case.
   */
  public Boolean allProceduresAreCallable;
  public Boolean allTablesAreSelectable;
  public Boolean readOnly;
  public Boolean nullsAreSortedHigh;
  public Boolean nullsAreSortedLow;
  public Boolean nullsAreSortedAtStart;
  public Boolean nullsAreSortedAtEnd;
  public String databaseProductName;
  public String databaseProductVersion;
  public Boolean usesLocalFiles;
  public Boolean usesLocalFilePerTable;
  public Boolean supportsMixedCaseIdentifiers;
  public Boolean storesUpperCaseIdentifiers;
  public Boolean storesLowerCaseIdentifiers;
  public Boolean storesMixedCaseIdentifiers;
  public Boolean supportsMixedCaseQuotedIdentifiers;
  public Boolean storesUpperCaseQuotedIdentifiers;
  public Boolean storesLowerCaseQuotedIdentifiers;
  public Boolean storesMixedCaseQuotedIdentifiers;
  public String identifierQuoteString;
  public String sqlKeywords;
  public String numericFunctions;
  public String stringFunctions;
  public String systemFunctions;
  public String timeDateFunctions;
  public String searchStringEscape;
  public String extraNameCharacters;
  public Boolean supportsAlterTableWithAddColumn;
  public Boolean supportsAlterTableWithDropColumn;
  public Boolean supportsColumnAliasing;
  public Boolean nullPlusNonNullIsNull;
  public Boolean supportsConvertFunction;
  public Boolean supportsTableCorrelationNames;
  public Boolean supportsDifferentTableCorrelationNames;
  public Boolean supportsExpressionsInOrderBy;
  public Boolean supportsOrderByUnrelated;
  public Boolean supportsGroupBy;
  public Boolean supportsGroupByUnrelated;
  public Boolean supportsGroupByBeyondSelect;
  public Boolean supportsLikeEscapeClause;
  public Boolean supportsMultipleResultSets;
  public Boolean supportsMultipleTransactions;
  public Boolean supportsNonNullableColumns;
  public Boolean supportsMinimumSQLGrammar;
  public Boolean supportsCoreSQLGrammar;
  public Boolean supportsExtendedSQLGrammar;
  public Boolean supportsANSI92EntryLevelSQL;
  public Boolean supportsANSI92IntermediateSQL;
  public Boolean supportsANSI92FullSQL;
  public Boolean supportsIntegrityEnhancementFacility;
  public Boolean supportsOuterJoins;
  public Boolean supportsFullOuterJoins;
  public Boolean supportsLimitedOuterJoins;
  public String schemaTerm;
  public String procedureTerm;
  public String catalogTerm;
  public Boolean catalogAtStart;
  public String catalogSeparator;
  public Boolean supportsSchemasInDataManipulation;
  public Boolean supportsSchemasInProcedureCalls;
  public Boolean supportsSchemasInTableDefinitions;
  public Boolean supportsSchemasInIndexDefinitions;
  public Boolean supportsSchemasInPrivilegeDefinitions;
  public Boolean supportsCatalogsInDataManipulation;
  public Boolean supportsCatalogsInProcedureCalls;
  public Boolean supportsCatalogsInTableDefinitions;
  public Boolean supportsCatalogsInIndexDefinitions;
  public Boolean supportsCatalogsInPrivilegeDefinitions;
  public Boolean supportsPositionedDelete;
  public Boolean supportsPositionedUpdate;
  public Boolean supportsSelectForUpdate;
  public Boolean supportsStoredProcedures;
  public Boolean supportsSubqueriesInComparisons;
  public Boolean supportsSubqueriesInExists;
  public Boolean supportsSubqueriesInIns;
  public Boolean supportsSubqueriesInQuantifieds;
  public Boolean supportsCorrelatedSubqueries;
  public Boolean supportsUnion;
  public Boolean supportsUnionAll;
  public Boolean supportsOpenCursorsAcrossRollback;
  public Boolean supportsOpenStatementsAcrossCommit;
  public Boolean supportsOpenStatementsAcrossRollback;
  /**
   * Limits from codes 84 to 104: with no session answer they become 0; a session Number is cut to
   * an int, so 2.7 is stored as 2.
   */
  public Integer maxBinaryLiteralLength;
  public Integer maxCharLiteralLength;
  public Integer maxColumnNameLength;
  public Integer maxColumnsInGroupBy;
  public Integer maxColumnsInIndex;
  public Integer maxColumnsInOrderBy;
  public Integer maxColumnsInSelect;
  public Integer maxColumnsInTable;
  public Integer maxConnections;
  public Integer maxCursorNameLength;
  public Integer maxIndexLength;
  public Integer maxSchemaNameLength;
  public Integer maxProcedureNameLength;
  public Integer maxCatalogNameLength;
  public Integer maxRowSize;
  public Boolean maxRowSizeIncludesBlobs;
  public Integer maxStatementLength;
  public Integer maxStatements;
  public Integer maxTableNameLength;
  public Integer maxTablesInSelect;
  public Integer maxUserNameLength;
  /**
   * Filled by code 105; with no session answer it becomes 0, the value of
   * Connection.TRANSACTION_NONE.
   */
  public Integer defaultTransactionIsolation;
  public Boolean supportsTransactions;
  public Boolean supportsReadCommitted;
  public Boolean supportsReadUncommitted;
  public Boolean supportsRepeatableRead;
  public Boolean supportsSerializable;
  public Boolean supportsDdlAndDmlTransactions;
  public Boolean supportsDmlTransactionsOnly;
  public Boolean ddlCausesTransactionCommit;
  public Boolean ddlIgnoredInTransactions;
  public Boolean supportsScrollInsensitive;
  public Boolean supportsScrollSensitive;
  public Boolean ownUpdatesAreVisible;
  public Boolean ownDeletesAreVisible;
  public Boolean ownInsertsAreVisible;
  public Boolean othersUpdatesVisibleForwardOnly;
  public Boolean othersUpdatesVisibleScrollInsensitive;
  public Boolean othersUpdatesVisibleScrollSensitive;
  public Boolean othersDeletesVisibleForwardOnly;
  public Boolean othersDeletesVisibleScrollInsensitive;
  public Boolean othersDeletesVisibleScrollSensitive;
  public Boolean othersInsertsVisibleForwardOnly;
  public Boolean othersInsertsVisibleScrollInsensitive;
  public Boolean othersInsertsVisibleScrollSensitive;
  public Boolean deletesAreDetected;
  public Boolean locatorsUpdateCopy;
  public Boolean supportsSavepoints;
  public Boolean supportsNamedParameters;
  public Boolean supportsMultipleOpenResults;
  public Boolean supportsGetGeneratedKeys;
  /**
   * Codes 152 and 153: a text answer such as "3" is parsed, while a text like "3.1" makes
   * Integer.valueOf throw NumberFormatException.
   */
  public Integer databaseMajorVersion;
  public Integer databaseMinorVersion;
  /**
   * supportsTransactionNone and the fields loaded by codes 155 to 164 use mayStayNull true, so
   * each can still be null after its code is loaded.
   */
  public Boolean supportsTransactionNone;
  public String sqlStateType;
  public Integer clientApplicationNameLength;
  public Integer clientHostNameLength;
  public Integer clientUserLength;
  public Integer clientAccountingInfoLength;
  public Boolean supportsStoredFunctionsUsingCallSyntax;
  public Boolean autoCommitFailureClosesAllResultSets;
  public Integer clientActionLength;
  public Integer clientIdLength;
  public Integer clientModuleLength;
  public Integer clientProgramIdLength;

  /**
   * Reads nothing from the session; the first lookup happens at the first loadProperty, catalog or
   * client-info call.
   */
  public ConnectionInfo(BaseConnection connection)
  {
    this.connection = connection;
  }

  /**
   * For loadProperty the name is exactly the field's name; any SQLException from the session
   * passes through to the caller, since nothing here catches it.
   */
  private Object value(String name) throws SQLException
  {
    return connection.session.getMetaDataValue(name);
  }

  /**
   * Null becomes FALSE unless mayStayNull; a Boolean is returned as is; any other object goes
   * through Boolean.valueOf on its trimmed text, which gives TRUE only for "true" in any letter
   * case, so " True " gives TRUE while "yes" or "1" give FALSE.
   */
  private static Boolean toBoolean(Object v, boolean mayStayNull)
  {
    if (v == null) return mayStayNull ? null : Boolean.FALSE;
    return v instanceof Boolean ? (Boolean) v : Boolean.valueOf(v.toString().trim());
  }

  /**
   * Null becomes 0 unless mayStayNull; a Number keeps the int that intValue gives (a Long outside
   * the int range wraps around); other objects are parsed from trimmed text, so " 128 " gives 128
   * and "n/a" throws NumberFormatException, which is not an SQLException.
   */
  private static Integer toInteger(Object v, boolean mayStayNull)
  {
    if (v == null) return mayStayNull ? null : Integer.valueOf(0);
    return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : Integer.valueOf(v.toString().trim());
  }

  /**
   * Null becomes "" unless mayStayNull; anything else is stored as its toString text, untrimmed.
   */
  private static String toString(Object v, boolean mayStayNull)
  {
    if (v == null) return mayStayNull ? null : "";
    return v.toString();
  }

  /** Fills the field of the given code (see the class comment). */
  public void loadProperty(int code) throws SQLException
  {
    // Each case reads the session answer named like the field it assigns, converts it and stores
    // it; nothing is returned, so the caller reads the field afterwards.
    switch (code)
    {
      // Codes 1 to 7 are flags, each FALSE when the session has no answer.
      case 1:
        allProceduresAreCallable = toBoolean(value("allProceduresAreCallable"), false);
        break;
      case 2:
        allTablesAreSelectable = toBoolean(value("allTablesAreSelectable"), false);
        break;
      case 3:
        readOnly = toBoolean(value("readOnly"), false);
        break;
      case 4:
        nullsAreSortedHigh = toBoolean(value("nullsAreSortedHigh"), false);
        break;
      case 5:
        nullsAreSortedLow = toBoolean(value("nullsAreSortedLow"), false);
        break;
      case 6:
        nullsAreSortedAtStart = toBoolean(value("nullsAreSortedAtStart"), false);
        break;
      case 7:
        nullsAreSortedAtEnd = toBoolean(value("nullsAreSortedAtEnd"), false);
        break;
      case 8:
        // Codes 8 and 9 store "" rather than null for an unknown product name or version.
        databaseProductName = toString(value("databaseProductName"), false);
        break;
      case 9:
        databaseProductVersion = toString(value("databaseProductVersion"), false);
        break;
      case 10:
        usesLocalFiles = toBoolean(value("usesLocalFiles"), false);
        break;
      case 11:
        usesLocalFilePerTable = toBoolean(value("usesLocalFilePerTable"), false);
        break;
      case 12:
        supportsMixedCaseIdentifiers = toBoolean(value("supportsMixedCaseIdentifiers"), false);
        break;
      case 13:
        storesUpperCaseIdentifiers = toBoolean(value("storesUpperCaseIdentifiers"), false);
        break;
      case 14:
        storesLowerCaseIdentifiers = toBoolean(value("storesLowerCaseIdentifiers"), false);
        break;
      case 15:
        storesMixedCaseIdentifiers = toBoolean(value("storesMixedCaseIdentifiers"), false);
        break;
      case 16:
        supportsMixedCaseQuotedIdentifiers = toBoolean(value("supportsMixedCaseQuotedIdentifiers"), false);
        break;
      case 17:
        storesUpperCaseQuotedIdentifiers = toBoolean(value("storesUpperCaseQuotedIdentifiers"), false);
        break;
      case 18:
        storesLowerCaseQuotedIdentifiers = toBoolean(value("storesLowerCaseQuotedIdentifiers"), false);
        break;
      case 19:
        storesMixedCaseQuotedIdentifiers = toBoolean(value("storesMixedCaseQuotedIdentifiers"), false);
        break;
      case 20:
        // Codes 20 to 27 store texts, "" when unknown; for example code 20 leaves
        // identifierQuoteString as "" if the session gives nothing.
        identifierQuoteString = toString(value("identifierQuoteString"), false);
        break;
      case 21:
        sqlKeywords = toString(value("sqlKeywords"), false);
        break;
      case 22:
        numericFunctions = toString(value("numericFunctions"), false);
        break;
      case 23:
        stringFunctions = toString(value("stringFunctions"), false);
        break;
      case 24:
        systemFunctions = toString(value("systemFunctions"), false);
        break;
      case 25:
        timeDateFunctions = toString(value("timeDateFunctions"), false);
        break;
      case 26:
        searchStringEscape = toString(value("searchStringEscape"), false);
        break;
      case 27:
        extraNameCharacters = toString(value("extraNameCharacters"), false);
        break;
      case 28:
        supportsAlterTableWithAddColumn = toBoolean(value("supportsAlterTableWithAddColumn"), false);
        break;
      case 29:
        supportsAlterTableWithDropColumn = toBoolean(value("supportsAlterTableWithDropColumn"), false);
        break;
      case 30:
        supportsColumnAliasing = toBoolean(value("supportsColumnAliasing"), false);
        break;
      case 31:
        nullPlusNonNullIsNull = toBoolean(value("nullPlusNonNullIsNull"), false);
        break;
      case 32:
        supportsConvertFunction = toBoolean(value("supportsConvertFunction"), false);
        break;
      case 33:
        supportsTableCorrelationNames = toBoolean(value("supportsTableCorrelationNames"), false);
        break;
      case 34:
        supportsDifferentTableCorrelationNames = toBoolean(value("supportsDifferentTableCorrelationNames"), false);
        break;
      case 35:
        supportsExpressionsInOrderBy = toBoolean(value("supportsExpressionsInOrderBy"), false);
        break;
      case 36:
        supportsOrderByUnrelated = toBoolean(value("supportsOrderByUnrelated"), false);
        break;
      case 37:
        supportsGroupBy = toBoolean(value("supportsGroupBy"), false);
        break;
      case 38:
        supportsGroupByUnrelated = toBoolean(value("supportsGroupByUnrelated"), false);
        break;
      case 39:
        supportsGroupByBeyondSelect = toBoolean(value("supportsGroupByBeyondSelect"), false);
        break;
      case 40:
        supportsLikeEscapeClause = toBoolean(value("supportsLikeEscapeClause"), false);
        break;
      case 41:
        supportsMultipleResultSets = toBoolean(value("supportsMultipleResultSets"), false);
        break;
      case 42:
        supportsMultipleTransactions = toBoolean(value("supportsMultipleTransactions"), false);
        break;
      case 43:
        supportsNonNullableColumns = toBoolean(value("supportsNonNullableColumns"), false);
        break;
      case 44:
        supportsMinimumSQLGrammar = toBoolean(value("supportsMinimumSQLGrammar"), false);
        break;
      case 45:
        supportsCoreSQLGrammar = toBoolean(value("supportsCoreSQLGrammar"), false);
        break;
      case 46:
        supportsExtendedSQLGrammar = toBoolean(value("supportsExtendedSQLGrammar"), false);
        break;
      case 47:
        supportsANSI92EntryLevelSQL = toBoolean(value("supportsANSI92EntryLevelSQL"), false);
        break;
      case 48:
        supportsANSI92IntermediateSQL = toBoolean(value("supportsANSI92IntermediateSQL"), false);
        break;
      case 49:
        supportsANSI92FullSQL = toBoolean(value("supportsANSI92FullSQL"), false);
        break;
      case 50:
        supportsIntegrityEnhancementFacility = toBoolean(value("supportsIntegrityEnhancementFacility"), false);
        break;
      case 51:
        supportsOuterJoins = toBoolean(value("supportsOuterJoins"), false);
        break;
      case 52:
        supportsFullOuterJoins = toBoolean(value("supportsFullOuterJoins"), false);
        break;
      case 53:
        supportsLimitedOuterJoins = toBoolean(value("supportsLimitedOuterJoins"), false);
        break;
      case 54:
        // Codes 54 to 58 mix texts (the three terms and catalogSeparator) with the flag
        // catalogAtStart, each case using the converter of its field's type.
        schemaTerm = toString(value("schemaTerm"), false);
        break;
      case 55:
        procedureTerm = toString(value("procedureTerm"), false);
        break;
      case 56:
        catalogTerm = toString(value("catalogTerm"), false);
        break;
      case 57:
        catalogAtStart = toBoolean(value("catalogAtStart"), false);
        break;
      case 58:
        catalogSeparator = toString(value("catalogSeparator"), false);
        break;
      case 59:
        // Codes 59 to 68: five schema flags, then five catalog flags, in the same order of data
        // manipulation, procedure calls, table, index and privilege definitions.
        supportsSchemasInDataManipulation = toBoolean(value("supportsSchemasInDataManipulation"), false);
        break;
      case 60:
        supportsSchemasInProcedureCalls = toBoolean(value("supportsSchemasInProcedureCalls"), false);
        break;
      case 61:
        supportsSchemasInTableDefinitions = toBoolean(value("supportsSchemasInTableDefinitions"), false);
        break;
      case 62:
        supportsSchemasInIndexDefinitions = toBoolean(value("supportsSchemasInIndexDefinitions"), false);
        break;
      case 63:
        supportsSchemasInPrivilegeDefinitions = toBoolean(value("supportsSchemasInPrivilegeDefinitions"), false);
        break;
      case 64:
        supportsCatalogsInDataManipulation = toBoolean(value("supportsCatalogsInDataManipulation"), false);
        break;
      case 65:
        supportsCatalogsInProcedureCalls = toBoolean(value("supportsCatalogsInProcedureCalls"), false);
        break;
      case 66:
        supportsCatalogsInTableDefinitions = toBoolean(value("supportsCatalogsInTableDefinitions"), false);
        break;
      case 67:
        supportsCatalogsInIndexDefinitions = toBoolean(value("supportsCatalogsInIndexDefinitions"), false);
        break;
      case 68:
        supportsCatalogsInPrivilegeDefinitions = toBoolean(value("supportsCatalogsInPrivilegeDefinitions"), false);
        break;
      case 69:
        supportsPositionedDelete = toBoolean(value("supportsPositionedDelete"), false);
        break;
      case 70:
        supportsPositionedUpdate = toBoolean(value("supportsPositionedUpdate"), false);
        break;
      case 71:
        supportsSelectForUpdate = toBoolean(value("supportsSelectForUpdate"), false);
        break;
      case 72:
        supportsStoredProcedures = toBoolean(value("supportsStoredProcedures"), false);
        break;
      case 73:
        supportsSubqueriesInComparisons = toBoolean(value("supportsSubqueriesInComparisons"), false);
        break;
      case 74:
        supportsSubqueriesInExists = toBoolean(value("supportsSubqueriesInExists"), false);
        break;
      case 75:
        supportsSubqueriesInIns = toBoolean(value("supportsSubqueriesInIns"), false);
        break;
      case 76:
        supportsSubqueriesInQuantifieds = toBoolean(value("supportsSubqueriesInQuantifieds"), false);
        break;
      case 77:
        supportsCorrelatedSubqueries = toBoolean(value("supportsCorrelatedSubqueries"), false);
        break;
      case 78:
        supportsUnion = toBoolean(value("supportsUnion"), false);
        break;
      case 79:
        supportsUnionAll = toBoolean(value("supportsUnionAll"), false);
        break;
      // There is no case 80, so loadProperty(80) falls to default and throws.
      case 81:
        supportsOpenCursorsAcrossRollback = toBoolean(value("supportsOpenCursorsAcrossRollback"), false);
        break;
      case 82:
        supportsOpenStatementsAcrossCommit = toBoolean(value("supportsOpenStatementsAcrossCommit"), false);
        break;
      case 83:
        supportsOpenStatementsAcrossRollback = toBoolean(value("supportsOpenStatementsAcrossRollback"), false);
        break;
      case 84:
        // Codes 84 to 104 are limits except 99, which is a flag.
        maxBinaryLiteralLength = toInteger(value("maxBinaryLiteralLength"), false);
        break;
      case 85:
        maxCharLiteralLength = toInteger(value("maxCharLiteralLength"), false);
        break;
      case 86:
        maxColumnNameLength = toInteger(value("maxColumnNameLength"), false);
        break;
      case 87:
        maxColumnsInGroupBy = toInteger(value("maxColumnsInGroupBy"), false);
        break;
      case 88:
        maxColumnsInIndex = toInteger(value("maxColumnsInIndex"), false);
        break;
      case 89:
        maxColumnsInOrderBy = toInteger(value("maxColumnsInOrderBy"), false);
        break;
      case 90:
        maxColumnsInSelect = toInteger(value("maxColumnsInSelect"), false);
        break;
      case 91:
        maxColumnsInTable = toInteger(value("maxColumnsInTable"), false);
        break;
      case 92:
        maxConnections = toInteger(value("maxConnections"), false);
        break;
      case 93:
        maxCursorNameLength = toInteger(value("maxCursorNameLength"), false);
        break;
      case 94:
        maxIndexLength = toInteger(value("maxIndexLength"), false);
        break;
      case 95:
        maxSchemaNameLength = toInteger(value("maxSchemaNameLength"), false);
        break;
      case 96:
        maxProcedureNameLength = toInteger(value("maxProcedureNameLength"), false);
        break;
      case 97:
        maxCatalogNameLength = toInteger(value("maxCatalogNameLength"), false);
        break;
      case 98:
        maxRowSize = toInteger(value("maxRowSize"), false);
        break;
      case 99:
        maxRowSizeIncludesBlobs = toBoolean(value("maxRowSizeIncludesBlobs"), false);
        break;
      case 100:
        maxStatementLength = toInteger(value("maxStatementLength"), false);
        break;
      case 101:
        maxStatements = toInteger(value("maxStatements"), false);
        break;
      case 102:
        maxTableNameLength = toInteger(value("maxTableNameLength"), false);
        break;
      case 103:
        maxTablesInSelect = toInteger(value("maxTablesInSelect"), false);
        break;
      case 104:
        maxUserNameLength = toInteger(value("maxUserNameLength"), false);
        break;
      case 105:
        defaultTransactionIsolation = toInteger(value("defaultTransactionIsolation"), false);
        break;
      case 106:
        // Codes 106 to 116 are transaction and scrolling flags, all FALSE when unknown.
        supportsTransactions = toBoolean(value("supportsTransactions"), false);
        break;
      case 107:
        supportsReadCommitted = toBoolean(value("supportsReadCommitted"), false);
        break;
      case 108:
        supportsReadUncommitted = toBoolean(value("supportsReadUncommitted"), false);
        break;
      case 109:
        supportsRepeatableRead = toBoolean(value("supportsRepeatableRead"), false);
        break;
      case 110:
        supportsSerializable = toBoolean(value("supportsSerializable"), false);
        break;
      case 111:
        supportsDdlAndDmlTransactions = toBoolean(value("supportsDdlAndDmlTransactions"), false);
        break;
      case 112:
        supportsDmlTransactionsOnly = toBoolean(value("supportsDmlTransactionsOnly"), false);
        break;
      case 113:
        ddlCausesTransactionCommit = toBoolean(value("ddlCausesTransactionCommit"), false);
        break;
      case 114:
        ddlIgnoredInTransactions = toBoolean(value("ddlIgnoredInTransactions"), false);
        break;
      case 115:
        supportsScrollInsensitive = toBoolean(value("supportsScrollInsensitive"), false);
        break;
      case 116:
        supportsScrollSensitive = toBoolean(value("supportsScrollSensitive"), false);
        break;
      // Codes 117 and 118 have no case and throw through default, as do 120, 121, 123 and 124
      // between the next cases.
      case 119:
        ownUpdatesAreVisible = toBoolean(value("ownUpdatesAreVisible"), false);
        break;
      case 122:
        ownDeletesAreVisible = toBoolean(value("ownDeletesAreVisible"), false);
        break;
      case 125:
        ownInsertsAreVisible = toBoolean(value("ownInsertsAreVisible"), false);
        break;
      case 126:
        // Codes 126 to 134 cover updates, deletes and inserts by others, each for forward-only,
        // scroll-insensitive and scroll-sensitive results in that order.
        othersUpdatesVisibleForwardOnly = toBoolean(value("othersUpdatesVisibleForwardOnly"), false);
        break;
      case 127:
        othersUpdatesVisibleScrollInsensitive = toBoolean(value("othersUpdatesVisibleScrollInsensitive"), false);
        break;
      case 128:
        othersUpdatesVisibleScrollSensitive = toBoolean(value("othersUpdatesVisibleScrollSensitive"), false);
        break;
      case 129:
        othersDeletesVisibleForwardOnly = toBoolean(value("othersDeletesVisibleForwardOnly"), false);
        break;
      case 130:
        othersDeletesVisibleScrollInsensitive = toBoolean(value("othersDeletesVisibleScrollInsensitive"), false);
        break;
      case 131:
        othersDeletesVisibleScrollSensitive = toBoolean(value("othersDeletesVisibleScrollSensitive"), false);
        break;
      case 132:
        othersInsertsVisibleForwardOnly = toBoolean(value("othersInsertsVisibleForwardOnly"), false);
        break;
      case 133:
        othersInsertsVisibleScrollInsensitive = toBoolean(value("othersInsertsVisibleScrollInsensitive"), false);
        break;
      case 134:
        othersInsertsVisibleScrollSensitive = toBoolean(value("othersInsertsVisibleScrollSensitive"), false);
        break;
      // Codes 135 to 139, and 141 to 144 after this one, have no case either.
      case 140:
        deletesAreDetected = toBoolean(value("deletesAreDetected"), false);
        break;
      case 145:
        locatorsUpdateCopy = toBoolean(value("locatorsUpdateCopy"), false);
        break;
      case 146:
        supportsSavepoints = toBoolean(value("supportsSavepoints"), false);
        break;
      case 147:
        supportsNamedParameters = toBoolean(value("supportsNamedParameters"), false);
        break;
      case 148:
        supportsMultipleOpenResults = toBoolean(value("supportsMultipleOpenResults"), false);
        break;
      case 149:
        supportsGetGeneratedKeys = toBoolean(value("supportsGetGeneratedKeys"), false);
        break;
      // Codes 150 and 151 have no case.
      case 152:
        databaseMajorVersion = toInteger(value("databaseMajorVersion"), false);
        break;
      case 153:
        databaseMinorVersion = toInteger(value("databaseMinorVersion"), false);
        break;
      // From here the second argument is true, so an unknown answer stores null, replacing any
      // value an earlier load of the same code set.
      case 154:
        supportsTransactionNone = toBoolean(value("supportsTransactionNone"), true);
        break;
      case 155:
        clientApplicationNameLength = toInteger(value("clientApplicationNameLength"), true);
        break;
      case 156:
        clientHostNameLength = toInteger(value("clientHostNameLength"), true);
        break;
      case 157:
        clientUserLength = toInteger(value("clientUserLength"), true);
        break;
      case 158:
        clientAccountingInfoLength = toInteger(value("clientAccountingInfoLength"), true);
        break;
      case 159:
        supportsStoredFunctionsUsingCallSyntax = toBoolean(value("supportsStoredFunctionsUsingCallSyntax"), true);
        break;
      case 160:
        autoCommitFailureClosesAllResultSets = toBoolean(value("autoCommitFailureClosesAllResultSets"), true);
        break;
      case 161:
        clientActionLength = toInteger(value("clientActionLength"), true);
        break;
      case 162:
        clientIdLength = toInteger(value("clientIdLength"), true);
        break;
      case 163:
        clientModuleLength = toInteger(value("clientModuleLength"), true);
        break;
      case 164:
        clientProgramIdLength = toInteger(value("clientProgramIdLength"), true);
        break;
      default:
        // Any code without a case ends here: the connection's exception factory gets 6002 and the
        // text loadProperty(code), for example loadProperty(80), and its result is thrown; no
        // field changes.
        throw connection.exceptions.create(6002, new Object[] {"loadProperty(" + code + ")"});
    }
  }

  /**
   * The rows of catalog call code kept by the session, as a CachedResult, or null when the session
   * answers that call by a query. The list is the call's column layout.
   */
  public CachedResult getCachedResult(int code, SearchArgs args, ResultColumnIndexes indexes, ColumnList list)
      throws SQLException
  {
    // The session is asked by the call's code with the caller's search arguments; a null list from
    // it is passed on as null.
    List<Object[]> rows = connection.session.getMetaDataRows(code, args);
    // The list is copied, so the CachedResult holds its own list; the Object[] rows inside are the
    // same arrays as in the list the session returned, so changing a row's cell shows in both.
    return rows == null ? null : new CachedResult(new ArrayList<Object[]>(rows));
  }

  /** The query the session gives for catalog call code, or null. */
  public String getMetaDataQuery(int code, SearchArgs args, ResultColumnIndexes indexes) throws SQLException
  {
    // Passes code and search arguments straight to the session; a null answer comes back
    // unchanged.
    return connection.session.getMetaDataQuery(code, args);
  }

  /** The rows of getTableTypes (catalog call 4) kept by the session, or null. */
  public TableTypeCache getTableTypeCache() throws SQLException
  {
    // Code 4 with null search arguments, since getTableTypes takes no filter; the rows are copied
    // into a new list before wrapping.
    List<Object[]> rows = connection.session.getMetaDataRows(4, null);
    return rows == null ? null : new TableTypeCache(new ArrayList<Object[]>(rows));
  }

  /** The rows of getTypeInfo (catalog call 3) kept by the session, or null. */
  public TypeInfoCache getTypeInfoCache(ResultColumnIndexes indexes) throws SQLException
  {
    // Code 3 with null search arguments, as getTypeInfo takes no filter; the rows are copied the
    // same way.
    List<Object[]> rows = connection.session.getMetaDataRows(3, null);
    return rows == null ? null : new TypeInfoCache(new ArrayList<Object[]>(rows));
  }

  /** The user the connection was opened for (property user), or the session's answer. */
  public String getUserName() throws SQLException
  {
    // The connection's user property wins whenever it is present, whatever the session would
    // answer.
    String user = connection.properties.get("user");
    // Without that property the session's userName answer is used, and mayStayNull true makes the
    // result null, not "", when the session has none.
    return user != null ? user : toString(value("userName"), true);
  }

  /** The description of a client-info property, as the session gives it under clientInfo.NAME. */
  public String getClientInfoDescription(String name) throws SQLException
  {
    // The key joins the prefix and the name unchanged, so ApplicationName is looked up as
    // clientInfo.ApplicationName; an unknown one gives "".
    return toString(value("clientInfo." + name), false);
  }

  /** Whether values of fromType convert to toType (supportsConvert.FROM.TO); false when unknown. */
  public boolean supportsConvert(int fromType, int toType) throws SQLException
  {
    // The key uses the numeric java.sql.Types codes, so INTEGER (4) to VARCHAR (12) is
    // supportsConvert.4.12; a missing answer or any text other than true gives false.
    return toBoolean(value("supportsConvert." + fromType + "." + toType), false).booleanValue();
  }

  /** Whether a search argument in double quotes is an identifier taken literally. */
  public boolean convertsDoubleQuotes()
  {
    // Only SQLException is caught here; a NullPointerException from a null session still leaves
    // the method.
    try
    {
      // FALSE when the session has no answer.
      return toBoolean(value("convertsDoubleQuotes"), false).booleanValue();
    }
    catch (SQLException e)
    {
      // A failed lookup counts as false, so callers get an answer even when the session cannot
      // give one.
      return false;
    }
  }
}
