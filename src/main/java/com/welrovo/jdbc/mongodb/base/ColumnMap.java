/*
 * Holds what DatabaseMetaData answers about the server, as boxed fields in which null means the
 * value is not known yet. executeSpecialQuery is the hook that finds values out; here it only
 * calls fillDefaults, which puts false, 0 or an empty string into each field it covers that is
 * still null and keeps any value already set. supportsConvert and supportsQuotedIdentifiers call
 * executeSpecialQuery only while their own field is null, so in this class the first such call
 * fills the covered fields and later calls just read them. The catalog hooks answer with null,
 * false, 0 or an empty string until a subclass overrides them, and getUserName reads the login
 * user from the connection's properties.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * What DatabaseMetaData reports about the server: each field stays null until
 * executeSpecialQuery has found it out. A protocol subclass fills the fields it knows from the
 * server and supplies the catalog rows or queries; this class answers the rest with the neutral
 * JDBC values (false, 0, empty text), so a field is never left null after the query.
 */
public class ColumnMap {
	private static String footprint = "$Revision$";

	/**
	 * Connection the metadata belongs to; it is null after the no-argument constructor until
	 * setConnection is called, and getUserName returns null while it is.
	 */
	protected BaseConnection connection;

	/**
	 * Boolean answers stay null until found out; fillDefaults turns a null into FALSE, while a
	 * TRUE or FALSE a subclass set earlier is kept because only nulls are replaced.
	 */
	public Boolean allProceduresAreCallable;
	public Boolean allTablesAreSelectable;
	public Boolean autoCommitFailureClosesAllResultSets;
	public Boolean catalogAtStart;
	/**
	 * String answers become an empty string, not null, once fillDefaults has run.
	 */
	public String catalogSeparator;
	public String catalogTerm;
	/**
	 * Maximum lengths of the client info properties; each becomes 0 when nothing else has set it.
	 */
	public Integer clientAccountingInfoLength;
	public Integer clientActionLength;
	public Integer clientApplicationNameLength;
	public Integer clientHostNameLength;
	public Integer clientIDLength;
	public Integer clientModuleLength;
	public Integer clientProgramIDLength;
	public Integer clientUserLength;
	public Boolean dataDefinitionCausesTransactionCommit;
	public Boolean dataDefinitionIgnoredInTransactions;
	/**
	 * Server version numbers; with no server answer they read 0 and 0, and the product name and
	 * version read as empty strings.
	 */
	public Integer databaseMajorVersion;
	public Integer databaseMinorVersion;
	public String databaseProductName;
	public String databaseProductVersion;
	/**
	 * Holds a java.sql.Connection isolation code; the default 0 is the value of
	 * Connection.TRANSACTION_NONE.
	 */
	public Integer defaultTransactionIsolation;
	public Boolean deletesDetectedScrollSensitive;
	public String extraNameCharacters;
	/**
	 * Quote string for identifiers; supportsQuotedIdentifiers treats the empty default and a
	 * single space alike as no quoting.
	 */
	public String identifierQuoteString;
	public Boolean locatorsUpdateCopy;
	/**
	 * The max fields become 0 by default, which JDBC reads as no limit or an unknown one.
	 */
	public Integer maxBinaryLiteralLength;
	public Integer maxCatalogNameLength;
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
	public Integer maxProcedureNameLength;
	public Integer maxRowSize;
	public Boolean maxRowSizeIncludesBlobs;
	public Integer maxSchemaNameLength;
	public Integer maxStatementLength;
	public Integer maxStatements;
	public Integer maxTableNameLength;
	public Integer maxTablesInSelect;
	public Integer maxUserNameLength;
	public Boolean nullPlusNonNullIsNull;
	/**
	 * All four null-sorting answers default to false, so with no server answer none of the sort
	 * positions is claimed.
	 */
	public Boolean nullsAreSortedAtEnd;
	public Boolean nullsAreSortedAtStart;
	public Boolean nullsAreSortedHigh;
	public Boolean nullsAreSortedLow;
	/**
	 * Function lists for DatabaseMetaData; the empty default reports no function names.
	 */
	public String numericFunctions;
	public Boolean othersDeletesVisibleForwardOnly;
	public Boolean othersDeletesVisibleScrollInsensitive;
	public Boolean othersDeletesVisibleScrollSensitive;
	public Boolean othersInsertsVisibleForwardOnly;
	public Boolean othersInsertsVisibleScrollInsensitive;
	public Boolean othersInsertsVisibleScrollSensitive;
	public Boolean othersUpdatesVisibleForwardOnly;
	public Boolean othersUpdatesVisibleScrollInsensitive;
	public Boolean othersUpdatesVisibleScrollSensitive;
	public Boolean ownDeletesVisibleScrollSensitive;
	public Boolean ownInsertsVisibleScrollSensitive;
	public Boolean ownUpdatesVisibleScrollSensitive;
	public String procedureTerm;
	/**
	 * Defaults to false, so the database is reported as writable unless a subclass sets it.
	 */
	public Boolean readOnly;
	public String schemaTerm;
	public String searchStringEscape;
	public String sqlKeywords;
	/**
	 * A DatabaseMetaData SQLSTATE type code; fillDefaults sets 0 when it is still null.
	 */
	public Integer sqlStateType;
	public Boolean storesLowerCaseIdentifiers;
	public Boolean storesLowerCaseQuotedIdentifiers;
	public Boolean storesMixedCaseIdentifiers;
	public Boolean storesMixedCaseQuotedIdentifiers;
	public Boolean storesUpperCaseIdentifiers;
	public Boolean storesUpperCaseQuotedIdentifiers;
	public String stringFunctions;
	public Boolean supportsANSI92EntryLevelSQL;
	public Boolean supportsANSI92FullSQL;
	public Boolean supportsANSI92IntermediateSQL;
	public Boolean supportsAlterTableWithAddColumn;
	public Boolean supportsAlterTableWithDropColumn;
	public Boolean supportsCatalogsInDataManipulation;
	public Boolean supportsCatalogsInIndexDefinitions;
	public Boolean supportsCatalogsInPrivilegeDefinitions;
	public Boolean supportsCatalogsInProcedureCalls;
	public Boolean supportsCatalogsInTableDefinitions;
	public Boolean supportsColumnAliasing;
	/**
	 * Read by supportsConvert, which fills it through executeSpecialQuery when it is still null.
	 */
	public Boolean supportsConvertFunction;
	public Boolean supportsCoreSQLGrammar;
	public Boolean supportsCorrelatedSubqueries;
	public Boolean supportsDataDefinitionAndDataManipulationTransactions;
	public Boolean supportsDataManipulationTransactionsOnly;
	public Boolean supportsDifferentTableCorrelationNames;
	public Boolean supportsExpressionsInOrderBy;
	public Boolean supportsExtendedSQLGrammar;
	public Boolean supportsFullOuterJoins;
	public Boolean supportsGetGeneratedKeys;
	public Boolean supportsGroupBy;
	public Boolean supportsGroupByBeyondSelect;
	public Boolean supportsGroupByUnrelated;
	public Boolean supportsIntegrityEnhancementFacility;
	public Boolean supportsLikeEscapeClause;
	public Boolean supportsLimitedOuterJoins;
	public Boolean supportsMinimumSQLGrammar;
	public Boolean supportsMixedCaseIdentifiers;
	public Boolean supportsMixedCaseQuotedIdentifiers;
	public Boolean supportsMultipleOpenResults;
	public Boolean supportsMultipleResultSets;
	public Boolean supportsMultipleTransactions;
	public Boolean supportsNamedParameters;
	public Boolean supportsNonNullableColumns;
	public Boolean supportsOpenCursorsAcrossRollback;
	public Boolean supportsOpenStatementsAcrossCommit;
	// Set by protocol subclasses; DatabaseMetaData answers these from fixed values.
	public Boolean ownUpdatesAreVisibleForwardOnly;
	/**
	 * This field and the ones below it down to maxRowSizeWithBlobs have no block in fillDefaults,
	 * so each stays null unless a protocol subclass sets it, and code reading them must allow for
	 * null.
	 */
	public Boolean ownDeletesAreVisibleForwardOnly;
	public Boolean ownInsertsAreVisibleForwardOnly;
	public Boolean ownUpdatesAreVisibleScrollInsensitive;
	public Boolean ownDeletesAreVisibleScrollInsensitive;
	public Boolean ownInsertsAreVisibleScrollInsensitive;
	public Boolean updatesAreDetectedForwardOnly;
	public Boolean deletesAreDetectedForwardOnly;
	public Boolean insertsAreDetectedForwardOnly;
	public Boolean updatesAreDetectedScrollInsensitive;
	public Boolean deletesAreDetectedScrollInsensitive;
	public Boolean insertsAreDetectedScrollInsensitive;
	public Boolean updatesAreDetectedScrollSensitive;
	public Boolean insertsAreDetectedScrollSensitive;
	public Boolean supportsUpdatableConcurrencyForwardOnly;
	public Boolean supportsUpdatableConcurrencyScrollInsensitive;
	public Boolean supportsUpdatableConcurrencyScrollSensitive;
	public Boolean supportsBatchUpdates;
	public Boolean supportsOpenCursorsAcrossCommit;
	public Integer maxRowSizeWithBlobs;
	/**
	 * From this field on, fillDefaults covers the fields again.
	 */
	public Boolean supportsOpenStatementsAcrossRollback;
	public Boolean supportsOrderByUnrelated;
	public Boolean supportsOuterJoins;
	public Boolean supportsPositionedDelete;
	public Boolean supportsPositionedUpdate;
	public Boolean supportsReadCommitted;
	public Boolean supportsReadUncommitted;
	public Boolean supportsRepeatableRead;
	public Boolean supportsSavepoints;
	public Boolean supportsSchemasInDataManipulation;
	public Boolean supportsSchemasInIndexDefinitions;
	public Boolean supportsSchemasInPrivilegeDefinitions;
	public Boolean supportsSchemasInProcedureCalls;
	public Boolean supportsSchemasInTableDefinitions;
	public Boolean supportsScrollInsensitive;
	public Boolean supportsScrollSensitive;
	public Boolean supportsSelectForUpdate;
	public Boolean supportsSerializable;
	public Boolean supportsStoredFunctionsUsingCallSyntax;
	public Boolean supportsStoredProcedures;
	public Boolean supportsSubqueriesInComparisons;
	public Boolean supportsSubqueriesInExists;
	public Boolean supportsSubqueriesInIns;
	public Boolean supportsSubqueriesInQuantifieds;
	public Boolean supportsTableCorrelationNames;
	public Boolean supportsTransactionNone;
	public Boolean supportsTransactions;
	public Boolean supportsUnion;
	public Boolean supportsUnionAll;
	public String systemFunctions;
	public String timeDateFunctions;
	public Boolean usesLocalFilePerTable;
	public Boolean usesLocalFiles;

	/**
	 * Leaves connection null; getUserName returns null until setConnection is called.
	 */
	public ColumnMap() {
	}

	/**
	 * Binds the connection at construction, so getUserName can reach its properties.
	 */
	public ColumnMap(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * Replaces the connection only; field values already found out are kept, not reset.
	 */
	public void setConnection(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * Whether the catalog result of this kind (1 tables, 2 columns ...) carries server columns that
	 * the statement adds after the JDBC columns; none unless a protocol subclass says so.
	 */
	protected boolean isStreamingIndex(int metadataIndex) {
		// Base answer for every kind: no added columns, matching the null positions from
		// getParameterTypes and the count 0 from getParameterMode.
		return false;
	}

	/** The positions, in the server's result, of the added columns of this kind of catalog result. */
	protected short[] getParameterTypes(int metadataIndex) throws SQLException {
		// null rather than an empty array: there are no positions when isStreamingIndex is false.
		return null;
	}

	/** The number of added columns of this kind of catalog result. */
	protected short getParameterMode(int metadataIndex) throws SQLException {
		// 0 added columns, consistent with the null positions above.
		return 0;
	}

	/**
	 * Finds out the value that the code stands for (1 allProceduresAreCallable, 2
	 * allTablesAreSelectable, ...). This class knows no server, so it sets every field still
	 * unknown to its neutral value.
	 */
	public void executeSpecialQuery(int code) throws SQLException {
		// The code is ignored here: one call fills every null field that fillDefaults covers, so,
		// for example, a supportsConvert call followed by supportsQuotedIdentifiers runs this only
		// once.
		fillDefaults();
	}

	/** Sets every field that is still null to its neutral value. */
	protected void fillDefaults() {
		// Each block replaces only a null, so values a subclass set before the call survive and a
		// second call changes nothing; no block reads another field, so the order of the blocks
		// does not matter.
		if (allProceduresAreCallable == null) {
			allProceduresAreCallable = Boolean.FALSE;
		}
		if (allTablesAreSelectable == null) {
			allTablesAreSelectable = Boolean.FALSE;
		}
		if (autoCommitFailureClosesAllResultSets == null) {
			autoCommitFailureClosesAllResultSets = Boolean.FALSE;
		}
		if (catalogAtStart == null) {
			catalogAtStart = Boolean.FALSE;
		}
		// An empty separator and empty terms rather than null, so the answers can be concatenated
		// or compared without a null check.
		if (catalogSeparator == null) {
			catalogSeparator = "";
		}
		if (catalogTerm == null) {
			catalogTerm = "";
		}
		// The client info limits all become 0, as for the other length limits.
		if (clientAccountingInfoLength == null) {
			clientAccountingInfoLength = Integer.valueOf(0);
		}
		if (clientActionLength == null) {
			clientActionLength = Integer.valueOf(0);
		}
		if (clientApplicationNameLength == null) {
			clientApplicationNameLength = Integer.valueOf(0);
		}
		if (clientHostNameLength == null) {
			clientHostNameLength = Integer.valueOf(0);
		}
		if (clientIDLength == null) {
			clientIDLength = Integer.valueOf(0);
		}
		if (clientModuleLength == null) {
			clientModuleLength = Integer.valueOf(0);
		}
		if (clientProgramIDLength == null) {
			clientProgramIDLength = Integer.valueOf(0);
		}
		if (clientUserLength == null) {
			clientUserLength = Integer.valueOf(0);
		}
		if (dataDefinitionCausesTransactionCommit == null) {
			dataDefinitionCausesTransactionCommit = Boolean.FALSE;
		}
		if (dataDefinitionIgnoredInTransactions == null) {
			dataDefinitionIgnoredInTransactions = Boolean.FALSE;
		}
		// With no server answer the version reads as 0.0.
		if (databaseMajorVersion == null) {
			databaseMajorVersion = Integer.valueOf(0);
		}
		if (databaseMinorVersion == null) {
			databaseMinorVersion = Integer.valueOf(0);
		}
		if (databaseProductName == null) {
			databaseProductName = "";
		}
		if (databaseProductVersion == null) {
			databaseProductVersion = "";
		}
		// 0 equals Connection.TRANSACTION_NONE, in line with supportsTransactions also defaulting
		// to false further down.
		if (defaultTransactionIsolation == null) {
			defaultTransactionIsolation = Integer.valueOf(0);
		}
		if (deletesDetectedScrollSensitive == null) {
			deletesDetectedScrollSensitive = Boolean.FALSE;
		}
		if (extraNameCharacters == null) {
			extraNameCharacters = "";
		}
		// Empty means no quote string is known; supportsQuotedIdentifiers then returns false.
		if (identifierQuoteString == null) {
			identifierQuoteString = "";
		}
		if (locatorsUpdateCopy == null) {
			locatorsUpdateCopy = Boolean.FALSE;
		}
		// The length and count limits all become 0, which DatabaseMetaData callers read as no
		// limit or an unknown one.
		if (maxBinaryLiteralLength == null) {
			maxBinaryLiteralLength = Integer.valueOf(0);
		}
		if (maxCatalogNameLength == null) {
			maxCatalogNameLength = Integer.valueOf(0);
		}
		if (maxCharLiteralLength == null) {
			maxCharLiteralLength = Integer.valueOf(0);
		}
		if (maxColumnNameLength == null) {
			maxColumnNameLength = Integer.valueOf(0);
		}
		if (maxColumnsInGroupBy == null) {
			maxColumnsInGroupBy = Integer.valueOf(0);
		}
		if (maxColumnsInIndex == null) {
			maxColumnsInIndex = Integer.valueOf(0);
		}
		if (maxColumnsInOrderBy == null) {
			maxColumnsInOrderBy = Integer.valueOf(0);
		}
		if (maxColumnsInSelect == null) {
			maxColumnsInSelect = Integer.valueOf(0);
		}
		if (maxColumnsInTable == null) {
			maxColumnsInTable = Integer.valueOf(0);
		}
		if (maxConnections == null) {
			maxConnections = Integer.valueOf(0);
		}
		if (maxCursorNameLength == null) {
			maxCursorNameLength = Integer.valueOf(0);
		}
		if (maxIndexLength == null) {
			maxIndexLength = Integer.valueOf(0);
		}
		if (maxProcedureNameLength == null) {
			maxProcedureNameLength = Integer.valueOf(0);
		}
		if (maxRowSize == null) {
			maxRowSize = Integer.valueOf(0);
		}
		if (maxRowSizeIncludesBlobs == null) {
			maxRowSizeIncludesBlobs = Boolean.FALSE;
		}
		if (maxSchemaNameLength == null) {
			maxSchemaNameLength = Integer.valueOf(0);
		}
		if (maxStatementLength == null) {
			maxStatementLength = Integer.valueOf(0);
		}
		if (maxStatements == null) {
			maxStatements = Integer.valueOf(0);
		}
		if (maxTableNameLength == null) {
			maxTableNameLength = Integer.valueOf(0);
		}
		if (maxTablesInSelect == null) {
			maxTablesInSelect = Integer.valueOf(0);
		}
		if (maxUserNameLength == null) {
			maxUserNameLength = Integer.valueOf(0);
		}
		if (nullPlusNonNullIsNull == null) {
			nullPlusNonNullIsNull = Boolean.FALSE;
		}
		// None of the four null-sorting answers is set to true, so no sort position for nulls is
		// claimed.
		if (nullsAreSortedAtEnd == null) {
			nullsAreSortedAtEnd = Boolean.FALSE;
		}
		if (nullsAreSortedAtStart == null) {
			nullsAreSortedAtStart = Boolean.FALSE;
		}
		if (nullsAreSortedHigh == null) {
			nullsAreSortedHigh = Boolean.FALSE;
		}
		if (nullsAreSortedLow == null) {
			nullsAreSortedLow = Boolean.FALSE;
		}
		if (numericFunctions == null) {
			numericFunctions = "";
		}
		if (othersDeletesVisibleForwardOnly == null) {
			othersDeletesVisibleForwardOnly = Boolean.FALSE;
		}
		if (othersDeletesVisibleScrollInsensitive == null) {
			othersDeletesVisibleScrollInsensitive = Boolean.FALSE;
		}
		if (othersDeletesVisibleScrollSensitive == null) {
			othersDeletesVisibleScrollSensitive = Boolean.FALSE;
		}
		if (othersInsertsVisibleForwardOnly == null) {
			othersInsertsVisibleForwardOnly = Boolean.FALSE;
		}
		if (othersInsertsVisibleScrollInsensitive == null) {
			othersInsertsVisibleScrollInsensitive = Boolean.FALSE;
		}
		if (othersInsertsVisibleScrollSensitive == null) {
			othersInsertsVisibleScrollSensitive = Boolean.FALSE;
		}
		if (othersUpdatesVisibleForwardOnly == null) {
			othersUpdatesVisibleForwardOnly = Boolean.FALSE;
		}
		if (othersUpdatesVisibleScrollInsensitive == null) {
			othersUpdatesVisibleScrollInsensitive = Boolean.FALSE;
		}
		if (othersUpdatesVisibleScrollSensitive == null) {
			othersUpdatesVisibleScrollSensitive = Boolean.FALSE;
		}
		if (ownDeletesVisibleScrollSensitive == null) {
			ownDeletesVisibleScrollSensitive = Boolean.FALSE;
		}
		if (ownInsertsVisibleScrollSensitive == null) {
			ownInsertsVisibleScrollSensitive = Boolean.FALSE;
		}
		if (ownUpdatesVisibleScrollSensitive == null) {
			ownUpdatesVisibleScrollSensitive = Boolean.FALSE;
		}
		if (procedureTerm == null) {
			procedureTerm = "";
		}
		// false reports the database as writable.
		if (readOnly == null) {
			readOnly = Boolean.FALSE;
		}
		if (schemaTerm == null) {
			schemaTerm = "";
		}
		// With an empty escape string, no escape character is offered for the wildcards of catalog
		// search patterns.
		if (searchStringEscape == null) {
			searchStringEscape = "";
		}
		if (sqlKeywords == null) {
			sqlKeywords = "";
		}
		if (sqlStateType == null) {
			sqlStateType = Integer.valueOf(0);
		}
		if (storesLowerCaseIdentifiers == null) {
			storesLowerCaseIdentifiers = Boolean.FALSE;
		}
		if (storesLowerCaseQuotedIdentifiers == null) {
			storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
		}
		if (storesMixedCaseIdentifiers == null) {
			storesMixedCaseIdentifiers = Boolean.FALSE;
		}
		if (storesMixedCaseQuotedIdentifiers == null) {
			storesMixedCaseQuotedIdentifiers = Boolean.FALSE;
		}
		if (storesUpperCaseIdentifiers == null) {
			storesUpperCaseIdentifiers = Boolean.FALSE;
		}
		if (storesUpperCaseQuotedIdentifiers == null) {
			storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
		}
		if (stringFunctions == null) {
			stringFunctions = "";
		}
		if (supportsANSI92EntryLevelSQL == null) {
			supportsANSI92EntryLevelSQL = Boolean.FALSE;
		}
		if (supportsANSI92FullSQL == null) {
			supportsANSI92FullSQL = Boolean.FALSE;
		}
		if (supportsANSI92IntermediateSQL == null) {
			supportsANSI92IntermediateSQL = Boolean.FALSE;
		}
		if (supportsAlterTableWithAddColumn == null) {
			supportsAlterTableWithAddColumn = Boolean.FALSE;
		}
		if (supportsAlterTableWithDropColumn == null) {
			supportsAlterTableWithDropColumn = Boolean.FALSE;
		}
		if (supportsCatalogsInDataManipulation == null) {
			supportsCatalogsInDataManipulation = Boolean.FALSE;
		}
		if (supportsCatalogsInIndexDefinitions == null) {
			supportsCatalogsInIndexDefinitions = Boolean.FALSE;
		}
		if (supportsCatalogsInPrivilegeDefinitions == null) {
			supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
		}
		if (supportsCatalogsInProcedureCalls == null) {
			supportsCatalogsInProcedureCalls = Boolean.FALSE;
		}
		if (supportsCatalogsInTableDefinitions == null) {
			supportsCatalogsInTableDefinitions = Boolean.FALSE;
		}
		if (supportsColumnAliasing == null) {
			supportsColumnAliasing = Boolean.FALSE;
		}
		// supportsConvertFunction false makes supportsConvert return false for every pair of
		// types.
		if (supportsConvertFunction == null) {
			supportsConvertFunction = Boolean.FALSE;
		}
		if (supportsCoreSQLGrammar == null) {
			supportsCoreSQLGrammar = Boolean.FALSE;
		}
		if (supportsCorrelatedSubqueries == null) {
			supportsCorrelatedSubqueries = Boolean.FALSE;
		}
		if (supportsDataDefinitionAndDataManipulationTransactions == null) {
			supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
		}
		if (supportsDataManipulationTransactionsOnly == null) {
			supportsDataManipulationTransactionsOnly = Boolean.FALSE;
		}
		if (supportsDifferentTableCorrelationNames == null) {
			supportsDifferentTableCorrelationNames = Boolean.FALSE;
		}
		if (supportsExpressionsInOrderBy == null) {
			supportsExpressionsInOrderBy = Boolean.FALSE;
		}
		if (supportsExtendedSQLGrammar == null) {
			supportsExtendedSQLGrammar = Boolean.FALSE;
		}
		if (supportsFullOuterJoins == null) {
			supportsFullOuterJoins = Boolean.FALSE;
		}
		if (supportsGetGeneratedKeys == null) {
			supportsGetGeneratedKeys = Boolean.FALSE;
		}
		if (supportsGroupBy == null) {
			supportsGroupBy = Boolean.FALSE;
		}
		if (supportsGroupByBeyondSelect == null) {
			supportsGroupByBeyondSelect = Boolean.FALSE;
		}
		if (supportsGroupByUnrelated == null) {
			supportsGroupByUnrelated = Boolean.FALSE;
		}
		if (supportsIntegrityEnhancementFacility == null) {
			supportsIntegrityEnhancementFacility = Boolean.FALSE;
		}
		if (supportsLikeEscapeClause == null) {
			supportsLikeEscapeClause = Boolean.FALSE;
		}
		if (supportsLimitedOuterJoins == null) {
			supportsLimitedOuterJoins = Boolean.FALSE;
		}
		if (supportsMinimumSQLGrammar == null) {
			supportsMinimumSQLGrammar = Boolean.FALSE;
		}
		if (supportsMixedCaseIdentifiers == null) {
			supportsMixedCaseIdentifiers = Boolean.FALSE;
		}
		if (supportsMixedCaseQuotedIdentifiers == null) {
			supportsMixedCaseQuotedIdentifiers = Boolean.FALSE;
		}
		if (supportsMultipleOpenResults == null) {
			supportsMultipleOpenResults = Boolean.FALSE;
		}
		if (supportsMultipleResultSets == null) {
			supportsMultipleResultSets = Boolean.FALSE;
		}
		if (supportsMultipleTransactions == null) {
			supportsMultipleTransactions = Boolean.FALSE;
		}
		if (supportsNamedParameters == null) {
			supportsNamedParameters = Boolean.FALSE;
		}
		if (supportsNonNullableColumns == null) {
			supportsNonNullableColumns = Boolean.FALSE;
		}
		if (supportsOpenCursorsAcrossRollback == null) {
			supportsOpenCursorsAcrossRollback = Boolean.FALSE;
		}
		if (supportsOpenStatementsAcrossCommit == null) {
			supportsOpenStatementsAcrossCommit = Boolean.FALSE;
		}
		if (supportsOpenStatementsAcrossRollback == null) {
			supportsOpenStatementsAcrossRollback = Boolean.FALSE;
		}
		if (supportsOrderByUnrelated == null) {
			supportsOrderByUnrelated = Boolean.FALSE;
		}
		if (supportsOuterJoins == null) {
			supportsOuterJoins = Boolean.FALSE;
		}
		if (supportsPositionedDelete == null) {
			supportsPositionedDelete = Boolean.FALSE;
		}
		if (supportsPositionedUpdate == null) {
			supportsPositionedUpdate = Boolean.FALSE;
		}
		// The isolation-level answers all become false, in line with defaultTransactionIsolation 0
		// above.
		if (supportsReadCommitted == null) {
			supportsReadCommitted = Boolean.FALSE;
		}
		if (supportsReadUncommitted == null) {
			supportsReadUncommitted = Boolean.FALSE;
		}
		if (supportsRepeatableRead == null) {
			supportsRepeatableRead = Boolean.FALSE;
		}
		if (supportsSavepoints == null) {
			supportsSavepoints = Boolean.FALSE;
		}
		if (supportsSchemasInDataManipulation == null) {
			supportsSchemasInDataManipulation = Boolean.FALSE;
		}
		if (supportsSchemasInIndexDefinitions == null) {
			supportsSchemasInIndexDefinitions = Boolean.FALSE;
		}
		if (supportsSchemasInPrivilegeDefinitions == null) {
			supportsSchemasInPrivilegeDefinitions = Boolean.FALSE;
		}
		if (supportsSchemasInProcedureCalls == null) {
			supportsSchemasInProcedureCalls = Boolean.FALSE;
		}
		if (supportsSchemasInTableDefinitions == null) {
			supportsSchemasInTableDefinitions = Boolean.FALSE;
		}
		// The scrolling answers become false, so only forward-only results are claimed as
		// supported unless a subclass says otherwise.
		if (supportsScrollInsensitive == null) {
			supportsScrollInsensitive = Boolean.FALSE;
		}
		if (supportsScrollSensitive == null) {
			supportsScrollSensitive = Boolean.FALSE;
		}
		if (supportsSelectForUpdate == null) {
			supportsSelectForUpdate = Boolean.FALSE;
		}
		if (supportsSerializable == null) {
			supportsSerializable = Boolean.FALSE;
		}
		if (supportsStoredFunctionsUsingCallSyntax == null) {
			supportsStoredFunctionsUsingCallSyntax = Boolean.FALSE;
		}
		if (supportsStoredProcedures == null) {
			supportsStoredProcedures = Boolean.FALSE;
		}
		if (supportsSubqueriesInComparisons == null) {
			supportsSubqueriesInComparisons = Boolean.FALSE;
		}
		if (supportsSubqueriesInExists == null) {
			supportsSubqueriesInExists = Boolean.FALSE;
		}
		if (supportsSubqueriesInIns == null) {
			supportsSubqueriesInIns = Boolean.FALSE;
		}
		if (supportsSubqueriesInQuantifieds == null) {
			supportsSubqueriesInQuantifieds = Boolean.FALSE;
		}
		if (supportsTableCorrelationNames == null) {
			supportsTableCorrelationNames = Boolean.FALSE;
		}
		if (supportsTransactionNone == null) {
			supportsTransactionNone = Boolean.FALSE;
		}
		if (supportsTransactions == null) {
			supportsTransactions = Boolean.FALSE;
		}
		if (supportsUnion == null) {
			supportsUnion = Boolean.FALSE;
		}
		if (supportsUnionAll == null) {
			supportsUnionAll = Boolean.FALSE;
		}
		// The system and date-time function lists also become empty, like the numeric and string
		// lists above.
		if (systemFunctions == null) {
			systemFunctions = "";
		}
		if (timeDateFunctions == null) {
			timeDateFunctions = "";
		}
		if (usesLocalFilePerTable == null) {
			usesLocalFilePerTable = Boolean.FALSE;
		}
		// Last covered field: a new Boolean, Integer or String field needs its own block here, or
		// it stays null after executeSpecialQuery.
		if (usesLocalFiles == null) {
			usesLocalFiles = Boolean.FALSE;
		}
	}

	/** The user name the connection logged in with, or null. */
	public String getUserName() throws SQLException {
		// Both links are checked: the connection may be unset, and its connectProperties may be
		// null.
		if (connection == null || connection.connectProperties == null) {
			return null;
		}
		// The value stored under the key "user" in the connection's properties, as getValue
		// returns it.
		return connection.connectProperties.getValue("user");
	}

	/** Whether CONVERT turns fromType values into toType (java.sql.Types codes). */
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		// Lazy fill: the base executeSpecialQuery ignores the code 0 and fills every null field it
		// covers, this one included.
		if (supportsConvertFunction == null) {
			executeSpecialQuery(0);
		}
		// Only identity conversions count: with the function supported,
		// supportsConvert(Types.INTEGER, Types.INTEGER) is true, but
		// supportsConvert(Types.INTEGER, Types.VARCHAR) is false because 4 differs from 12.
		return supportsConvertFunction.booleanValue() && fromType == toType;
	}

	/** Whether identifiers may be quoted: a quote string other than a space is known. */
	public boolean supportsQuotedIdentifiers() {
		if (identifierQuoteString == null) {
			// This method declares no SQLException, so a failure of the lazy fill is caught and
			// turned into a false answer.
			try {
				executeSpecialQuery(0);
			} catch (SQLException e) {
				// the quote string cannot be found out: names are used unquoted
				return false;
			}
		}
		// A quote string of one double quote gives true, while the empty default and a single
		// space give false; a single space is the JDBC way of saying quoting is not supported.
		return identifierQuoteString.length() > 0 && !" ".equals(identifierQuoteString);
	}

	/**
	 * Ready rows of a catalog result (kind as in BaseDatabaseMetaData), or null when the rows
	 * are to come from getMetaDataQuery.
	 */
	public AbstractResultSet getMetaDataRows(int kind, ResultFilter filter, RowOrder order, ColumnList columns)
			throws SQLException {
		// Ignores filter, order and columns; since getMetaDataQuery also returns null here, this
		// class supplies neither rows nor a query for any kind.
		return null;
	}

	/** The query that gives the rows of a catalog result, or null when there is none. */
	public String getMetaDataQuery(int kind, ResultFilter filter, RowOrder order) throws SQLException {
		// Like getMetaDataRows, null for every kind until a subclass overrides it.
		return null;
	}

	/** Ready rows of getTableTypes, or null. */
	public CursorResult getTableTypeRows() throws SQLException {
		// null: this class has no table type rows of its own.
		return null;
	}

	/** Ready rows of getTypeInfo, or null. */
	public CallableResult getTypeInfoRows(RowOrder order) throws SQLException {
		// null for any order: this class has no type rows of its own.
		return null;
	}

	/** Description of a client info property. */
	public String getClientInfoDescription(String name) throws SQLException {
		// The same empty description for every name, never null.
		return "";
	}
}
