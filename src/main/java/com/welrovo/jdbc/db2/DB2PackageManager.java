package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseResultSet;
import com.welrovo.jdbc.db2.base.BaseColumn;
import com.welrovo.jdbc.db2.base.BaseParameters;
import com.welrovo.jdbc.db2.base.BaseSqlStatement;
import com.welrovo.jdbc.db2.drda.DrdaBindPackage;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.drda.DrdaStatement;
import com.welrovo.jdbc.db2.drda.DrdaQuery;
import com.welrovo.jdbc.db2.drda.DrdaPackageName;
import com.welrovo.jdbc.db2.drda.DrdaSecureSession;
import com.welrovo.jdbc.db2.util.LobAccessException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Builds, checks, grants and drops the bound packages, and hands out dynamic section numbers from
 * a stack. Package names are "DDJ" plus a usage letter, the version suffix "360" and an isolation
 * letter, for example "DDJ"+"U"+"360"+"B" = "DDJU360B".
 */
public class DB2PackageManager {

	private static String footprint = "$Revision$";

	DB2ImplConnection connection;
	DrdaConnection context;
	DrdaQuery section;
	
	boolean packageCreated;
	
	boolean needsHoldPackage;

	// persistent input variables.
	private String databaseName;
	private String collectionId;
	private String grantee;
	private String collectionGrantee;
	private String packageOwner;
	private String defaultQualifier;
	private int dynamicSections;

	// transient variables.
	private boolean stacksReady;

	// persistent constants.
	public final String baseName = "DDJ";

	/**
	 * Usage letters in loop order; the N packages are handled only when serverType is 8.
	 */
	public final String[] usageLetters = { "C",
			"S",
			"R",
			"U",
			"N"
			};

	/**
	 * Isolation letters. A packages get plain cursors, B packages get WITH HOLD cursors, and C
	 * packages hold the two CALL statements and are skipped when skipCallPackages is set.
	 */
	public final String[] isolationLetters = { "A",
			"B",
			"C"
			};

	public String packageSuffix;
	public static final String versionSuffix = "360";

	/**
	 * These fifteen names must match what baseName + usage + versionSuffix + isolation produces,
	 * because createPackages builds the names by concatenation while selectPackageName returns
	 * these constants.
	 */
	public static final String packageCA = "DDJC360A";
	public static final String packageSA = "DDJS360A";
	public static final String packageRA = "DDJR360A";
	public static final String packageUA = "DDJU360A";
	public static final String packageNA = "DDJN360A";
	public static final String packageCB = "DDJC360B";
	public static final String packageSB = "DDJS360B";
	public static final String packageRB = "DDJR360B";
	public static final String packageUB = "DDJU360B";
	public static final String packageNB = "DDJN360B";
	public static final String packageCC = "DDJC360C";
	public static final String packageSC = "DDJS360C";
	public static final String packageRC = "DDJR360C";
	public static final String packageUC = "DDJU360C";
	public static final String packageNC = "DDJN360C";

//stack to pop section numbers off of.
	Stack<Integer> sectionStack; 
//stack to push section numbers to be saved for later.
	Stack<Integer> savedSectionStack;

	int sectionIndexA;
	int sectionIndexB;
	int sectionIndexC;
	int sectionIndexD;
	int sectionIndexE;
	int sectionIndexF;
	int sectionIndexG;
	int sectionIndexH;
	int sectionIndexI;
	int sectionIndexJ;
	
	//flag set to re-create packages.
	boolean needsRecreate = false;

	/*
	 * Initialize the package manager.
	 */
	public DB2PackageManager(DrdaConnection ctx, DB2ImplConnection con) {
		connection = con;
		context = ctx;
	}

	/**
	 * @purpose initialize the package system for a server.
	 * @process Construct package names. Check current package configuration.
	 *          Choose package, create if necessary, and grant execute
	 *          privileges.
	 */
	public void setupPackages(DrdaQuery qryobj) throws SQLException {
		int tempdynamicSections = 0;
		section = qryobj;
		databaseName = connection.databaseName;
		collectionId = connection.collectionId;
		packageOwner = connection.packageOwner;
		grantee = connection.grantee;
		collectionGrantee = connection.collectionGrantee;
		defaultQualifier = connection.defaultQualifier;
		// Throws NumberFormatException, not SQLException, if the dynamicSections property is not a
		// number.
		dynamicSections = Integer.parseInt(connection.dynamicSections);
		needsRecreate = false;
		// If we will create packages we won't need to check on existing
		// packages.
		try {
			// Any value other than "false" (case ignored) makes setup create packages without
			// first checking the catalog.
			if (!connection.connectProperties.get("createDefaultPackage").equalsIgnoreCase("false")) {
				tempdynamicSections = createPackages();
				if (!connection.grantExecute.equalsIgnoreCase("false"))
					grantExecutePackages();
			} else {
				try {
					tempdynamicSections = queryPackageSections();
					if (needsRecreate) {
						System.out.println(
								((DB2LocalMessages)context.exceptions.getEnvironment().getLocalMessages()).getMessage(DB2LocalMessages.localMessage7118, null));
						tempdynamicSections = createPackages();
						if (!connection.grantExecute.equalsIgnoreCase("false"))
							grantExecutePackages();
						System.out.println(
								((DB2LocalMessages)context.exceptions.getEnvironment().getLocalMessages()).getMessage(DB2LocalMessages.localMessage7119, null));
					}
				} catch (SQLException se) {
					// Only error code -805 leads to creating the packages; every other SQL error
					// reaches the caller.
					if (se.getErrorCode() != -805)
						throw se;
					tempdynamicSections = createPackages();
					if (!connection.grantExecute.equalsIgnoreCase("false"))
						grantExecutePackages();
				}
			}
			// The section count reported by the create or query path replaces the configured
			// value, and it sizes the section stack built next.
			dynamicSections = tempdynamicSections;
		} catch (SQLException se) {
			throw se;
		}
		// Must follow the update of dynamicSections; until this runs, popSectionNumber always
		// returns 1 and the push methods do nothing.
		initStacks();
		if (packageCreated)
			connection.warnings.add(DB2LocalMessages.localMessage7096);
		return;
	}/*-- setupPackages() --*/

	// the connection keeps its secure session (connection.secureSession); nothing is held here.
	public void setSecureSession(DrdaSecureSession session) {
	}

	/**
	 * @purpose Allows caller to query the dynamic sections allocated for this
	 *          database.
	 * @return number of dynamic sections.
	 **/
	public int getDynamicSections() {
		return dynamicSections;
	}

	/**
	 * @purpose Initialize a stack of section numbers, used for popping
	 *          available section numbers off of the stack.
	 * @process Fill up the stack with section numbers ranging from the number
	 *          of sections for this package to 1.
	 **/
	private void initStacks() {
		sectionStack = new Stack<Integer>();
		sectionStack.trimToSize();
		sectionStack.ensureCapacity(dynamicSections);
		savedSectionStack = new Stack<Integer>();
		savedSectionStack.trimToSize();
		savedSectionStack.ensureCapacity(dynamicSections);
		// Pushed from high to low so that pop hands out 1 first. With 3 sections the stack is
		// [3,2,1] and pops return 1, 2, 3.
		for (int i = dynamicSections; i > 0; i--)
			sectionStack.push(i);
		stacksReady = true;
	}/*-- initStacks() --*/

	/**
	 * @purpose Queries the server catalog for the existing packages and
	 *          their sections, flagging the packages for re-creation when
	 *          they are missing or incomplete.
	 **/
	private int queryPackageSections() throws SQLException {

		int numPackages = 0;

		// if sectionsOverride specified, it will override what is in the
		// package.
		if (connection.sectionsOverride)
			return dynamicSections;

		String sqlText = null;
		// create the statement
		BaseSqlStatement stmtObj = null;
		BaseResultSet resultObj = null;
		DB2ImplStatement selectStmt = null;

		// For serverType 8 the query only checks that DDJN360B exists in the collection; if it is
		// absent, the packages are re-created with inputs-only binding. The section count returned
		// is always 200.
		if (context.serverType == DrdaConnection.SERVER_ISERIES) {

			sqlText = "SELECT ISOLATION FROM QSYS2.SYSPACKAGE WHERE " ;
			sqlText +="PACKAGE_NAME = 'DDJN360B'";
			sqlText +=" and PACKAGE_SCHEMA = '"+connection.collectionId.toUpperCase()+"'";

			selectStmt = (DB2ImplStatement) connection.createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);
			selectStmt.initialize(connection, connection.warnings);
			stmtObj = new BaseSqlStatement(sqlText, 0, connection.escapeProcessing, new DB2EscapeTranslator(connection),
					connection.exceptions);
			selectStmt.setSqlStatement(stmtObj);

			selectStmt.prepareRequest();
			selectStmt.executeRequest();

			resultObj = selectStmt.getResultObject();
			resultObj.setStatement(selectStmt);
			resultObj.setWarnings(connection.warnings);

			if (resultObj.fetchRow(0)) {
				resultObj.getColumn(1, 1).getString(10,
						connection.exceptions);
			} else {
				needsRecreate = true;
				needsHoldPackage = true;
			}
			resultObj.close();
			selectStmt.close();
			return 200;

		} else if (context.serverType == DrdaConnection.SERVER_ZOS) {

			// For serverType 3 the query returns two rows: the statement count minus 1 for
			// DDJU360C, then the same for DDJU360B. The first must equal 2, and the second becomes
			// the section count.
			sqlText = "SELECT COUNT(*)-1 FROM SYSIBM.SYSPACKSTMT WHERE NAME ='"
					+ "DDJU" + "360" + "C" + "' and COLLID" + " = '"
					+ connection.collectionId.toUpperCase() + "'"
					+ " AND LOCATION = '' union all ";
			sqlText += "SELECT COUNT(*)-1 FROM SYSIBM.SYSPACKSTMT WHERE NAME ='"
					+ "DDJU" + "360" + "B" + "' and COLLID" + " = '"
					+ connection.collectionId.toUpperCase() + "'"
					+ " AND LOCATION = ''";
			selectStmt = (DB2ImplStatement) connection.createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);
			selectStmt.initialize(connection, connection.warnings);
			stmtObj = new BaseSqlStatement(sqlText, 0, connection.escapeProcessing, new DB2EscapeTranslator(connection),
					connection.exceptions);
			selectStmt.setSqlStatement(stmtObj);

			selectStmt.prepareRequest();
			selectStmt.executeRequest();

			resultObj = selectStmt.getResultObject();
			resultObj.setStatement(selectStmt);
			resultObj.setWarnings(connection.warnings);

			if (resultObj.fetchRow(0)) {
				int count1 = resultObj.getColumn(1, 4).getInt(
						connection.exceptions);
				if (count1 != 2)
					needsRecreate = true;
			} else {
				needsRecreate = true;
			}
			if (resultObj.fetchRow(1)) {
				numPackages = resultObj.getColumn(1, 4).getInt(
						connection.exceptions);
			} else {
				needsRecreate = true;
			}
			resultObj.close();
			selectStmt.close();
			return numPackages;
		}

		// In the general case, rows are grouped by TOTALSECT and sorted with the largest first.
		// The first row must have at least 8 packages, and when serverLevel is 8 the second row
		// must have at least 4. The first row's TOTALSECT becomes the section count, or 0 if there
		// are no rows.
		sqlText = "SELECT count(*), TOTALSECT FROM SYSIBM.SYSPLAN " + "WHERE "
				+ "NAME like 'DDJ_" + versionSuffix + "_" + "' AND CREATOR = "
				+ "'" + connection.collectionId.toUpperCase() + "' "
				+ "GROUP BY TOTALSECT order by TOTALSECT desc";

		selectStmt = (DB2ImplStatement) connection.createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);

		selectStmt.initialize(connection, connection.warnings);

		stmtObj = new BaseSqlStatement(sqlText, 0, connection.escapeProcessing, new DB2EscapeTranslator(connection),
				connection.exceptions);
		selectStmt.setSqlStatement(stmtObj);

		selectStmt.prepareRequest();
		selectStmt.executeRequest();

		resultObj = selectStmt.getResultObject();
		resultObj.setStatement(selectStmt);
		resultObj.setWarnings(connection.warnings);
		int darfillSections = 0, totem = 0;

		if (resultObj.fetchRow(0)) {
			totem = resultObj.getColumn(1, 4).getInt(
					connection.exceptions);
			darfillSections = resultObj.getColumn(2, 4).getInt(
					connection.exceptions);
			if (totem < 2 * 4) {
				needsRecreate = true;
			}
		} else {
			needsRecreate = true;
		}

		if (context.serverLevel == DrdaConnection.SERVER_ISERIES) {
			if (resultObj.fetchRow(1)) {
				totem = resultObj.getColumn(1, 4).getInt(
						connection.exceptions);
				if (totem < 2 * 2) {
					needsRecreate = true;
				}
			} else {
				needsRecreate = true;
			}
		}

		resultObj.close();
		selectStmt.close();
		return darfillSections;
	}/* -- queryPackageSections() -- */

	/**
	 * @purpose Used by constructor to determine the correct package for the
	 *          database. This package does not exist and needs to be created.
	 * @return the number of dynamic sections.
	 **/
	private int createPackages() throws SQLException {
		try {

			String pkgPrefix = baseName;
			MessageFormat format_cur = new MessageFormat(
					"DECLARE C0{0} CURSOR FOR S0{0}");

			MessageFormat format_curHold = new MessageFormat(
					"DECLARE C0{0} CURSOR WITH HOLD FOR S0{0}");

			String callString = "CALL :H";

			String callDescriptorString = "CALL :H USING DESCRIPTOR :H";

			String execString = null;
			int numberOfSections = dynamicSections;
			Object[] valuesNext = { 1 };
			// The initial inputs-only binding comes from parsing collectionGrantee as a boolean.
			// Anything other than "true" (case ignored) gives false.
			boolean allowOnlyInputs = Boolean.parseBoolean(this.collectionGrantee);
			BaseParameters params = null;
			
			if (needsHoldPackage)
				allowOnlyInputs = true;

			// Package mode is switched on here and switched off after the loop, so every bind
			// happens inside it.
			if (context.needsPackageMode) {
				this.section.packageMode = true;
				this.section.send();
				this.section.receive(connection.warnings);
				this.context.flushRequests();
				this.context.readReplies();
			}
			
			// Servers other than types 3 and 8 always bind inputs-only.
			if (context.serverType != DrdaConnection.SERVER_ZOS && context.serverType != DrdaConnection.SERVER_ISERIES)
				allowOnlyInputs = true;
			
			DrdaBindPackage packageSection = new DrdaBindPackage(
					connection, context, connection.drdaChannel, connection.drdaSession.getReader(),
					databaseName, collectionId, "", defaultQualifier, packageOwner, "1", allowOnlyInputs);

			for (int pcNum = 0; pcNum < isolationLetters.length; pcNum++) {
				for (int pcLetter = 0; pcLetter < usageLetters.length; pcLetter++) {
					// Both filters below must match the ones in grantExecutePackages and
					// dropPackages, so that the same set of packages is created, granted and
					// dropped.
					if (  (!usageLetters[pcLetter].equals("N"))
							|| (usageLetters[pcLetter].equals("N") && (context.serverType == DrdaConnection.SERVER_ISERIES))) {
					if (  (!isolationLetters[pcNum].equals("C"))
							|| ( (isolationLetters[pcNum].equals("C")) && ( !context.skipCallPackages)))
					{
					
					packageSection.setPackageName(pkgPrefix + usageLetters[pcLetter] + versionSuffix + isolationLetters[pcNum]);
					packageSection.setIsolation(usageLetters[pcLetter]);
					packageSection.beginPackage();
					
					packageSection.send();
					// If the begin reply fails, the bind is restarted once with inputs-only
					// flipped. The flipped setting then stays in effect for all later packages.
					try {
						packageSection.receive(connection.warnings);
					}catch (SQLException se) {
						// retry the package with the opposite input setting
						packageSection.reset();
						allowOnlyInputs = !allowOnlyInputs;
						packageSection.setInputsOnly(allowOnlyInputs);
						packageSection.beginPackage();
						packageSection.send();
					}
					
						if (isolationLetters[pcNum].equals("A")) {
							for (int smax = 1; smax <= numberOfSections; smax++) {
								execString = "";
								valuesNext[0] = smax;
								StringBuilder dynamicSQL = new StringBuilder(
										// dummy SQL text
										format_cur.format(valuesNext));
								// Removes any ',', '.' or no-break space that the number
								// formatting put into the section number, for example "1,000"
								// becomes "1000". After a deletion the index still advances, so
								// the character that follows is not checked.
								for (int iPtr = 0; iPtr < dynamicSQL.length(); iPtr++) {
									if (dynamicSQL.charAt(iPtr) == ','
											|| dynamicSQL.charAt(iPtr) == '.'
											|| dynamicSQL.charAt(iPtr) == '\u00A0')
										dynamicSQL.deleteCharAt(iPtr);
								}
								execString = dynamicSQL.toString();
							packageSection.addStatement(execString, smax, null);
							packageSection.send();
							packageSection.receive(connection.warnings);
							} // end for

							// A and B packages declare one cursor per section, numbered 1 through
							// numberOfSections.
							packageSection.setSectionCount(this.dynamicSections);
						} else if (isolationLetters[pcNum].equals("B")) {
							for (int smax = 1; smax <= numberOfSections; smax++) {
								execString = "";
								valuesNext[0] = smax;
								StringBuilder dynamicSQL = new StringBuilder(
										// dummy SQL text
										format_curHold.format(valuesNext));
								for (int i = 0; i < dynamicSQL.length(); i++) {
									if (dynamicSQL.charAt(i) == ','
											|| dynamicSQL.charAt(i) == '.'
											|| dynamicSQL.charAt(i) == '\u00A0')
										dynamicSQL.deleteCharAt(i);
								}
								execString = dynamicSQL.toString();
								packageSection.addStatement(execString, smax, null);
								packageSection.send();
								packageSection.receive(connection.warnings);
							}
							packageSection.setSectionCount(this.dynamicSections);

						} else if (isolationLetters[pcNum].equals("C")) {
							execString = callString;
							
							params = new BaseParameters(1,  connection.exceptions, connection.connection);
							params.setParameter(1, BaseParameters.SLOT_IN, new BaseColumn(Types.CHAR, 10, "spName", connection.connection));
							packageSection.addStatement(execString, 1, params);
							packageSection.send();
							packageSection.receive(connection.warnings);
							
							execString = callDescriptorString;
							params = new BaseParameters(2,  connection.exceptions, connection.connection);
							params.setParameter(1, BaseParameters.SLOT_IN, new BaseColumn(Types.CHAR, 10, "spName", connection.connection));
							params.setParameter(2, BaseParameters.SLOT_IN, new BaseColumn(Types.OTHER, 10, "spSqlDa", connection.connection));
							packageSection.addStatement(execString, 2, params);
							packageSection.send();
							packageSection.receive(connection.warnings);
							
							// C packages always have exactly two sections: section 1 for CALL :H
							// and section 2 for CALL :H USING DESCRIPTOR :H.
							packageSection.setSectionCount(2);
							}
					
							// Ends the package bind, then sends a transaction request with action
							// 1 before the next package starts.
							packageSection.send();
							packageSection.receive(connection.warnings);
							connection.requestBuilder.sendEndUnitOfWork(1);
							connection.requestBuilder.receive(connection.warnings);
						}
						
						}
					}

				}// end for-creating all packages.
			if (context.needsPackageMode) {
				this.section.packageMode = false;
				this.section.send();
				this.section.receive(connection.warnings);
				this.context.flushRequests();
				this.context.readReplies();
			}
			this.packageCreated = true;
			return numberOfSections;
		} catch( LobAccessException laex ) {
			throw context.exceptions.wrapException(laex);
		}
	}/* -- createPackages() -- */

	/**
	 * @purpose Grants execute privileges on all packages
	 * @process Constructs the "grant" sql statement and executes it on the db.
	 **/
	private void grantExecutePackages() throws SQLException {
		// Initialize our variables.
		String statementPrefix = "GRANT EXECUTE ON PACKAGE ";
		String statement = "";
		DrdaPackageName packageInstance = new DrdaPackageName(databaseName, 
				collectionId, "DDJC" + versionSuffix + "A", 0, null);
		DrdaStatement packageStmt = new DrdaStatement(connection, this.context,
				connection.drdaChannel, connection.drdaSession.getReader(), null,
				packageInstance, connection.getDefaultHoldability() == 1);

		for (int pcNum = 0; pcNum < this.isolationLetters.length; pcNum++) {
			for (int pcLetter = 0; pcLetter < this.usageLetters.length; pcLetter++) {
				if (  (!this.usageLetters[pcLetter].equals("N"))
						|| (this.usageLetters[pcLetter].equals("N") && (this.context.serverType == DrdaConnection.SERVER_ISERIES))) {
					if (  (!this.isolationLetters[pcNum].equals("C"))
							|| ( (this.isolationLetters[pcNum].equals("C")) && ( !this.context.skipCallPackages)))
					{
				
				// The grantee is upper-cased but collectionId is used as given. Throws
				// NullPointerException if the grantee is null.
				statement = statementPrefix + collectionId + "." + "DDJ"
						+ this.usageLetters[pcLetter] + versionSuffix
						+ this.isolationLetters[pcNum] + " TO "
						+ grantee.toUpperCase() ;

				
				packageStmt.requestCode = packageStmt.defaultRequestCode;
				packageStmt.setSql(statement, 0);
				packageStmt.send();
				packageStmt.replyMode = 2;
				packageStmt.receive(connection.warnings);
				} 
			}
			}
		}
	}/*-- grantExecutePackages() --*/

	/**
	 * @purpose pops a section number off the stack.
	 * @param forceSectionOne use a fixed section instead of popping one
	 * @param holdability use section 2 when a fixed section is forced
	 * @process if forceSectionOne, then return section 1 (or 2 for
	 *          holdability), else, pop section.
	 **/
	public int popSectionNumber(boolean forceSectionOne, boolean holdability) throws SQLException {
		// Before initStacks runs, section 1 is always returned.
		if (stacksReady == false)
			return 1;
		else if (forceSectionOne) {
			if (holdability)
				return 2;
			else
				return 1;
		}
		int ret = 1;
		try {
			// Sections are reused in last-in first-out order. When the stack is empty, message
			// 7071 is thrown instead.
			return sectionStack.pop();
		} catch (EmptyStackException e) {
			throw context.exceptions.createException(DB2LocalMessages.localMessage7071);
		}
	}/*-- popSectionNumber() --*/
	
	/**
	 * @purpose Selects the appropriate package to use based on the options sent.
	 * @param createOrFix use the 'C' package
	 * @param useBChar use the 'B' package
	 * @return selected package.
	 * @process selects the package by the connection's isolation level.
	 **/
	public String selectPackageName(boolean createOrFix, boolean useBChar) throws SQLException {
		String packageName = null;
			// Isolation levels map to package letters: 0→N, 1→U, 2→C, 4→R, 8→S. Any other level
			// returns null.
			switch (connection.transactionIsolation) {
			case 0:
				if (createOrFix)
					packageName = packageNC;
					else if (useBChar)
					packageName = packageNB;
				else
					packageName = packageNA;
				break;
			case 1:
				if (createOrFix)
					packageName = packageUC;
				else if (useBChar)
					packageName = packageUB;
				else
				packageName = packageUA;
				break;
			case 2:
				if (createOrFix)
					packageName = packageCC;
				else if (useBChar)
					packageName = packageCB;
				else
				packageName = packageCA;
				break;
			case 4:
				if (createOrFix)
					packageName = packageRC;
				else if (useBChar)
					packageName = packageRB;
				else
				packageName = packageRA;
				break;
			case 8:
					if (createOrFix)
						packageName = packageSC;
					else if (useBChar)
						packageName = packageSB;
					else
					packageName = packageSA;
				break;
			default:
				break;
			}
		return packageName;
	}/*-- selectPackageName() --*/
	
	/**
	 * @purpose Selects the appropriate package to use based on the options sent.
	 * @param createOrFix use the 'C' package
	 * @param useBChar use the 'A' package instead of the 'B' package
	 * @return selected package.
	 * @process selects the package by the connection's isolation level.
	 **/
	public String selectPackageNameAlt(boolean createOrFix, boolean useBChar) throws SQLException {
		String packageName = null;
			// Same mapping as selectPackageName, but with the roles of the A and B packages
			// swapped.
			switch (connection.transactionIsolation) {
			case 0:
				if (createOrFix)
					packageName = packageNC;
					else if (useBChar)
					packageName = packageNA;
				else
					packageName = packageNB;
				break;
			case 1:
				if (createOrFix)
					packageName = packageUC;
				else if (useBChar)
					packageName = packageUA;
				else
				packageName = packageUB;
				break;
			case 2:
				if (createOrFix)
					packageName = packageCC;
				else if (useBChar)
					packageName = packageCA;
				else
				packageName = packageCB;
				break;
			case 4:
				if (createOrFix)
					packageName = packageRC;
				else if (useBChar)
					packageName = packageRA;
				else
				packageName = packageRB;
				break;
			case 8:
					if (createOrFix)
						packageName = packageSC;
					else if (useBChar)
						packageName = packageSA;
					else
					packageName = packageSB;
				break;
			default:
				break;
			}
		return packageName;
	}/*-- selectPackageNameAlt() --*/

	/**
	 * @purpose Pushes a section number onto the stack.
	 * @param section section to push.
	 * @param forceSectionOne skip the push when a fixed section is used
	 * @process push section only if input is a valid postive integer, and
	 *          forceSectionOne is false, else, return nothing.
	 **/
	public void pushSectionNumber(int section, boolean forceSectionOne) {
		// Does not check for duplicates. Pushing a section that is already free lets it be handed
		// out twice.
		if (!stacksReady || (section < 1) || forceSectionOne)
			return;
		sectionStack.push(section);
	}/*-- pushSectionNumber() --*/
	/**
	 * @purpose Pushes a section number onto the last in first out stack
	 *          savedSectionStack. It is used to store section numbers that are
	 *          being utilized by the current Connection.
	 * @param section
	 *            The section number to push.
	 * @param forceSectionOne
	 *            Force usage of section one?
	 **/
	public void pushSavedSection(int section, boolean forceSectionOne) {
		if (!stacksReady || (section == 0) || forceSectionOne)
			return;
		savedSectionStack.push(section);
	}/*-- pushSavedSection() --*/

	/**
	 * @purpose Restores saved section numbers.
	 **/
	public void restoreSavedSections() {
		if ((!stacksReady) || (savedSectionStack.empty()))
			return;
		for (;;) {
			try {
				// Moves every saved section back to the free stack. Saved sections come off last
				// in first out, so the order is reversed on the free stack.
				sectionStack.push(savedSectionStack.pop());
			} catch (EmptyStackException e) {
				break;
			} catch (Exception e) {
				break;
			}
		}
	}/*-- restoreSavedSections() --*/

	/**
	 * Drops the packages in the reverse of creation order, using the same filters. The isolation
	 * is set to 2 first, and that change stays on the connection.
	 */
	protected void dropPackages( DB2ImplConnection fc,
			DB2EscapeTranslator etp) throws SQLException {
		String pkgPrefix = baseName;
		DB2ImplStatement st = null;
		st = (DB2ImplStatement) fc.createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);
		st.initialize(fc, fc.warnings);
		fc.setTransactionIsolation( Connection.TRANSACTION_READ_COMMITTED );
		for (
			int pcNum = isolationLetters.length - 1; pcNum >= 0; pcNum-- ) {
			for ( int pcLetter = usageLetters.length - 1; pcLetter >= 0;
				pcLetter-- ) {
				if ( ( !usageLetters[pcLetter].equals("N")) || (usageLetters[pcLetter].equals("N") && 
						(context.serverType == DrdaConnection.SERVER_ISERIES))) {
				if ( ( !isolationLetters[pcNum].equals("C")) || ( (isolationLetters[pcNum].equals("C")) 
						&& ( !context.skipCallPackages))) {
				try {
					String pkgName = pkgPrefix + usageLetters[pcLetter]
							+ versionSuffix + isolationLetters[pcNum];
					String sqlStmt = "DROP PACKAGE " + fc.packageCollection + "." + pkgName;
					st.setSqlStatement(new BaseSqlStatement(sqlStmt, 0, true,
							etp, fc.exceptions));
					st.prepareRequest();
					st.executeRequest();
				} catch (SQLException e) {
					// do nothing if package does not exist
					String sqlState = e.getSQLState();
					// SQLSTATE 51002 means the package is missing, so it is skipped. A null
					// SQLSTATE throws NullPointerException.
					if (sqlState.matches("51002"))
						continue;
					else
						throw e;
				} finally {
					st.close();
				}

			}}
			}
		}
	}
}
