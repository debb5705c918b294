package com.welrovo.jdbc.db2;
import java.sql.Types;

import com.welrovo.jdbc.db2.base.MetaDataSession;
import com.welrovo.jdbc.db2.base.TypeInfoEntry;
import com.welrovo.jdbc.db2.base.TypeInfoList;

public class DB2MetaDataLibrary {
	private DB2ImplConnection connection;
	private Short charType = null;
	private Short varcharType = null;
	private Short longVarcharType = null;
	private Short clobType = null;
	private Short rowidTypeCode = null;
	/*
	 * Builds the type information for the data types the connected server supports.
	 */

	public TypeInfoList collectTypeInfo(MetaDataSession metaDataSession) {


		// These values are the JDBC DatabaseMetaData codes: typeNoNulls 0, typeNullable 1,
		// typePredBasic 2, typeSearchable 3. The searchable and nullable columns share small
		// integers, so when typeNullable is put in a searchable field it reports 1, which JDBC
		// reads as typePredChar. typeNullableNoNulls put there reports 0, which is typePredNone.
		Short typeNullableNoNulls = new Short((short)0);
		Short typeNullable = new Short((short)1);
		Short typeSearchable_except_like = new Short((short)2);
		Short typeSearchable_searchable = new Short((short)3);


		// Rows appear in the order of the add calls below. Each call builds a fresh list from the
		// connection's current server class and version.
		TypeInfoList tnfe = new TypeInfoList();
		TypeInfoEntry tEntry = null; 

		// Both flags are false for every server class except 3. This is why the VARBINARY and
		// BINARY rows below appear only for class 3.
		boolean isLUWV10orLater = 
		(connection.drdaSession.serverClass == 3 ) &&
		(connection.drdaSession.serverMajorVersion > 9);

		// This needs major exactly 9 and minor 1 or higher; a major of 10 or more is covered by
		// the flag above.
		boolean isLUWV9_7orLater = 
		(connection.drdaSession.serverClass == 3 ) &&
		(connection.drdaSession.serverMajorVersion == 9 ) && (connection.drdaSession.serverMinorVersion >= 1 );

		// Build the type information

		// BIGINT is reported by every server class except older class 3 servers
		boolean addBigint = true;
		// The default is 2 (everything except LIKE). It is raised to 3 for class 8 from release
		// 11, class 9 from release 13, and other classes from 9.8. Class 3 stays at 2.
		Short bigintSearch = typeSearchable_except_like;
		if (connection.drdaSession.serverClass == 3) {
			addBigint = isLUWV10orLater || isLUWV9_7orLater;
		}
		else if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverReleaseLevel >= 11){
				bigintSearch = typeSearchable_searchable;
			}
		}
		else if (connection.drdaSession.serverClass == 9) {
			if( connection.drdaSession.serverReleaseLevel >= 13){
				bigintSearch = typeSearchable_searchable;
			}
		}
		else if(( connection.drdaSession.serverMajorVersion > 9) || 
		( (connection.drdaSession.serverMajorVersion == 9) && (connection.drdaSession.serverMinorVersion >= 8))) {
			bigintSearch = typeSearchable_searchable;
		}

		if (addBigint) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "BIGINT";
			tEntry.dataType = new Short((short)Types.BIGINT);
			// 19 is the digit count of the largest long, 9223372036854775807.
			tEntry.precision = new Integer(19);
			tEntry.literalPrefix = null;
			tEntry.literalSuffix = null;
			tEntry.createParams = null;
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = bigintSearch;
			tEntry.unsigned = Boolean.FALSE;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = Boolean.FALSE;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = new Short((short)0);
			tEntry.maxScale = new Short((short)0);
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}

		if (isLUWV10orLater || isLUWV9_7orLater) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "VARBINARY";
			tEntry.dataType = new Short((short)Types.VARBINARY);
			tEntry.precision = new Integer(32704);
			// The hex literal is wrapped in a cast, so a value reads VARBINARY(X'0A1B').
			tEntry.literalPrefix = "VARBINARY(X'";
			tEntry.literalSuffix = "')";
			tEntry.createParams = "(Max length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}


		// Byte-string limits by server. Class 3 keeps 32698 / 32698 / 254. Class 8 above release 2
		// gets 32739 / 32739 / 32765, and at release 2 or below it keeps the defaults. Every other
		// class gets 32700 for the long type and 32704 (major 7 or lower) or 32672 (major 8 and
		// up) for the varying type. For those classes the char length stays 254 and the long type
		// becomes searchable 1.
		Short longByteSearch = typeSearchable_searchable;
		Short Byte_max = new Short((short)32698);
		Short Varbyte_max = new Short((short)32698);
		Short Byte_max2 = new Short((short)254);

		if (connection.drdaSession.serverClass == 8) {
			if(connection.drdaSession.serverReleaseLevel > 2){
				Byte_max = new Short((short)32739);
				Varbyte_max = new Short((short)32739);
				Byte_max2 = new Short((short)32765);
			}
		}
		else if (connection.drdaSession.serverClass != 3) {
			longByteSearch = typeNullable;
			Byte_max = new Short((short)32700);
			if((connection.drdaSession.serverMajorVersion <= 7))
				Varbyte_max = new Short((short)32704);
			else
				Varbyte_max = new Short((short)32672);
		}

		tEntry = new TypeInfoEntry();
		tEntry.typeName = "LONG VARCHAR FOR BIT DATA";
		tEntry.dataType = new Short((short)Types.LONGVARBINARY);
		tEntry.precision = new Integer(Byte_max);
		tEntry.literalPrefix = "X'";
		tEntry.literalSuffix = "'";
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = longByteSearch;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// usesSpacedTypeNames only changes the spelling of the type name. Both branches build an
		// otherwise identical row, and the single add after the if/else stores whichever one was
		// built.
		if ( connection.drdaSession.usesSpacedTypeNames() ) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "VARCHAR () FOR BIT DATA";
			tEntry.dataType = new Short((short)Types.VARBINARY);
			tEntry.precision = new Integer(Varbyte_max);
			tEntry.literalPrefix = "X'";
			tEntry.literalSuffix = "'";
			tEntry.createParams = "(Max length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
		}
		else {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "VARCHAR() FOR BIT DATA";
			tEntry.dataType = new Short((short)Types.VARBINARY);
			tEntry.precision = new Integer(Varbyte_max);
			tEntry.literalPrefix = "X'";
			tEntry.literalSuffix = "'";
			tEntry.createParams = "(Max length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
		}
		tnfe.add(tEntry);

		if (isLUWV10orLater || isLUWV9_7orLater) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "BINARY";
			tEntry.dataType = new Short((short)Types.BINARY);
			tEntry.precision = new Integer(255);
			tEntry.literalPrefix = "BINARY(X'";
			tEntry.literalSuffix = "')";
			tEntry.createParams = "(length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}

		// Same spelling rule as the VARCHAR FOR BIT DATA row. The length comes from Byte_max2.
		if ( connection.drdaSession.usesSpacedTypeNames() ) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "CHAR () FOR BIT DATA";
			tEntry.dataType = new Short((short)Types.BINARY);
			tEntry.precision = new Integer(Byte_max2);
			tEntry.literalPrefix = "X'";
			tEntry.literalSuffix = "'";
			tEntry.createParams = "(length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
		}
		else {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "CHAR() FOR BIT DATA";
			tEntry.dataType = new Short((short)Types.BINARY);
			tEntry.precision = new Integer(Byte_max2);
			tEntry.literalPrefix = "X'";
			tEntry.literalSuffix = "'";
			tEntry.createParams = "(length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
		}
		tnfe.add(tEntry);

		// ROWID is offered for class 3, for class 8 above release 2, and never for other classes.
		boolean isRowIDSupport = false;
		if(connection.drdaSession.serverClass == 3 ) {
			isRowIDSupport = true;
		}
		else if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverReleaseLevel > 2){
				isRowIDSupport = true;
			}
		}

		if(isRowIDSupport) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "ROWID";
			tEntry.dataType = rowidTypeCode;
			tEntry.precision = new Integer(40);
			tEntry.literalPrefix = null;
			tEntry.literalSuffix = null;
			// This row is reported as not nullable (0), which matches the generated-always create
			// clause.
			tEntry.createParams = "not null generated always";
			tEntry.nullable = typeNullableNoNulls;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeNullableNoNulls;
			tEntry.unsigned = Boolean.TRUE;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = Boolean.FALSE;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}

		// LONG VARCHAR is 32704 and searchable 3 on class 3. On class 8 it is 32698 at release 2
		// or below, and 32700 above release 2. Other classes get 32700 with searchable 1.
		Short longCharSearch = typeSearchable_searchable;
		Short Char_max = new Short((short)32700);

		if( connection.drdaSession.serverClass == 3 ) {
			Char_max = new Short((short)32704);
		}
		else {
			if (connection.drdaSession.serverClass == 8) { 
				if( connection.drdaSession.serverReleaseLevel <= 2){
					longCharSearch = typeSearchable_searchable;
					Char_max = new Short((short)32698);
				}
			}
			else {
				longCharSearch = typeNullable;
			}
		}
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "LONG VARCHAR";
		tEntry.dataType = new Short((short)Types.LONGVARCHAR);
		tEntry.precision = new Integer(Char_max);
		tEntry.literalPrefix = "'";
		tEntry.literalSuffix = "'";
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.TRUE;
		tEntry.searchable = longCharSearch;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// CHAR length is 255 on class 3, 32765 on class 8 above release 2, and 254 everywhere
		// else.
		Short Char2_max = new Short((short)254);

		if(connection.drdaSession.serverClass == 3 )
			Char2_max = new Short((short)255);
		else if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverReleaseLevel > 2){
				Char2_max = new Short((short)32765);
			}
		}
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "CHAR";
		tEntry.dataType = new Short((short)Types.CHAR);
		tEntry.precision = new Integer(Char2_max);
		tEntry.literalPrefix = "'";
		tEntry.literalSuffix = "'";
		tEntry.createParams = "(length)";
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.TRUE;
		tEntry.searchable = typeSearchable_searchable;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// NUMERIC, DECIMAL, DECFLOAT, INTEGER, SMALLINT, FLOAT, REAL and DOUBLE all share this
		// value. It follows the same rules as bigintSearch above, so a change to one set of rules
		// should be made to the other as well.
		Short numSearch = typeSearchable_except_like;

		if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverReleaseLevel >= 11){
				numSearch = typeSearchable_searchable;
			}            
		}
		else if ( connection.drdaSession.serverClass == 3 ) {
			numSearch = typeSearchable_except_like;
		}
		else if (connection.drdaSession.serverClass == 9) {
			if( connection.drdaSession.serverReleaseLevel >= 13){
				numSearch = typeSearchable_searchable;
			}
		}
		else {
			if(( connection.drdaSession.serverMajorVersion > 9) || 
			( (connection.drdaSession.serverMajorVersion == 9) && (connection.drdaSession.serverMinorVersion >= 8))) {
				numSearch = typeSearchable_searchable;
			}
		}

		tEntry = new TypeInfoEntry();
		tEntry.typeName = "NUMERIC";
		tEntry.dataType = new Short((short)Types.NUMERIC);
		// NUMERIC and DECIMAL both allow up to 31 digits with a scale of 0 to 31 in radix 10.
		tEntry.precision = new Integer(31);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = "(Precision, scale)";
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = new Short((short) 0);
		tEntry.maxScale = new Short((short) 31);
		tEntry.numPrecRadix = new Integer(10);
		tnfe.add(tEntry);
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "DECIMAL";
		tEntry.dataType = new Short((short)Types.DECIMAL);
		tEntry.precision = new Integer(31);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = "(Precision, scale)";
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = new Short((short) 0);
		tEntry.maxScale = new Short((short) 31);
		tEntry.numPrecRadix = new Integer(10);
		tnfe.add(tEntry);

		// DECFLOAT appears for class 8 at major 6 or later, for class 3 at 9.1 or later, and for
		// all other classes at 9.3 or later.
		boolean isDecFloatSupport = false;
		if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverMajorVersion >= 6){
				isDecFloatSupport = true;
			}            
		}
		else if ( connection.drdaSession.serverClass == 3 ) {
			isDecFloatSupport = false;
			if(connection.drdaSession.serverMajorVersion > 9) {
				isDecFloatSupport = true;
			}
			else if ((connection.drdaSession.serverMajorVersion == 9) && 
			( connection.drdaSession.serverMinorVersion >= 1)) {
				isDecFloatSupport = true;
			}
		}
		else {
			if(( connection.drdaSession.serverMajorVersion > 9) || 
			( (connection.drdaSession.serverMajorVersion == 9) && (connection.drdaSession.serverMinorVersion >= 3))) {
				isDecFloatSupport = true;  
			}
		}

		if(isDecFloatSupport) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "DECFLOAT";
			// java.sql.Types has no DECFLOAT code, so this row carries DECIMAL. Callers keyed only
			// on data type will see two DECIMAL rows.
			tEntry.dataType = new Short((short)Types.DECIMAL);
			tEntry.precision = new Integer(34);
			tEntry.literalPrefix = null;
			tEntry.literalSuffix = null;
			tEntry.createParams = "(Precision)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = numSearch;
			tEntry.unsigned = Boolean.FALSE;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = Boolean.FALSE;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = new Short((short) 0);
			tEntry.maxScale = new Short((short) 0);
			tEntry.numPrecRadix = new Integer(10);
			tnfe.add(tEntry);
		}

		tEntry = new TypeInfoEntry();
		tEntry.typeName = "INTEGER";
		tEntry.dataType = new Short((short)Types.INTEGER);
		// 10 is the digit count of 2147483647.
		tEntry.precision = new Integer(10);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = new Short((short) 0);
		tEntry.maxScale = new Short((short) 0);
		tEntry.numPrecRadix = new Integer(10);
		tnfe.add(tEntry);
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "SMALLINT";
		tEntry.dataType = new Short((short)Types.SMALLINT);
		// 5 is the digit count of 32767.
		tEntry.precision = new Integer(5);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = new Short((short) 0);
		tEntry.maxScale = new Short((short) 0);
		tEntry.numPrecRadix = new Integer(10);
		tnfe.add(tEntry);
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "FLOAT";
		tEntry.dataType = new Short((short)Types.FLOAT);
		// FLOAT and DOUBLE report 53 binary digits (radix 2) and REAL reports 24, the significand
		// widths of IEEE double and single.
		tEntry.precision = new Integer(53);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = new Integer(2);
		tnfe.add(tEntry);
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "REAL";
		tEntry.dataType = new Short((short)Types.REAL);
		tEntry.precision = new Integer(24);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		// REAL keeps FLOAT(4) as its local name, so it is the only row whose localTypeName differs
		// from typeName.
		tEntry.localTypeName = "FLOAT(4)";
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = new Integer(2);
		tnfe.add(tEntry);
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "DOUBLE";
		tEntry.dataType = new Short((short)Types.DOUBLE);
		tEntry.precision = new Integer(53);
		tEntry.literalPrefix = null;
		tEntry.literalSuffix = null;
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = numSearch;
		tEntry.unsigned = Boolean.FALSE;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = Boolean.FALSE;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = new Integer(2);
		tnfe.add(tEntry);

		// The VARCHAR limits follow the same server rules as Varbyte_max above: 32698 by default,
		// 32739 for class 8 above release 2, and 32704 or 32672 for other non-3 classes split at
		// major 7. Keep the two in step.
		Short Char3_max = new Short((short)32698);
		Short charSearch = typeSearchable_searchable;


		if (connection.drdaSession.serverClass == 8) { 
			if( connection.drdaSession.serverReleaseLevel > 2){
				Char3_max = new Short((short)32739);
			}
		}
		else if (connection.drdaSession.serverClass != 3) {
			if(connection.drdaSession.serverMajorVersion <= 7) {
				Char3_max = new Short((short)32704);
			}
			else {
				Char3_max = new Short((short)32672);
			}
		}

		tEntry = new TypeInfoEntry();
		tEntry.typeName = "VARCHAR";
		tEntry.dataType = new Short((short)Types.VARCHAR);
		tEntry.precision = new Integer(Char3_max);
		tEntry.literalPrefix = "'";
		tEntry.literalSuffix = "'";
		tEntry.createParams = "(Max length)";
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.TRUE;
		tEntry.searchable = charSearch;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// DATE, TIME and TIMESTAMP share this value. It stays 2 for classes 3 and 8, and becomes 3
		// for class 9 from release 13 and for other classes from 9.8.
		Short dateSearch = typeSearchable_except_like;

		if( connection.drdaSession.serverClass == 3 ) {
			dateSearch = typeSearchable_except_like;
		}
		else if ( connection.drdaSession.serverClass == 8 ) {
			dateSearch = typeSearchable_except_like;
		}
		else {
			if (connection.drdaSession.serverClass == 9) {
				if( connection.drdaSession.serverReleaseLevel >= 13){
					dateSearch = typeSearchable_searchable;
				}
			}
			else if(( connection.drdaSession.serverMajorVersion > 9) || 
			( (connection.drdaSession.serverMajorVersion == 9) && (connection.drdaSession.serverMinorVersion >= 8))) {
				dateSearch = typeSearchable_searchable;
			}
		}
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "DATE";
		tEntry.dataType = new Short((short)Types.DATE);
		// 10 characters is the width of yyyy-mm-dd, and TIME below uses 8 for hh:mm:ss.
		tEntry.precision = new Integer(10);
		tEntry.literalPrefix = "{d '";
		tEntry.literalSuffix = "'}";
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = dateSearch;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);
		tEntry = new TypeInfoEntry();
		tEntry.typeName = "TIME";
		tEntry.dataType = new Short((short)Types.TIME);
		tEntry.precision = new Integer(8);
		tEntry.literalPrefix = "{t '";
		tEntry.literalSuffix = "'}";
		tEntry.createParams = null;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = dateSearch;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// Precision is the display width of a timestamp: 19 characters for yyyy-mm-dd hh:mm:ss,
		// plus the dot, plus the fractional digits. At scale 6 that is 19 + 1 + 6 = 26, and at
		// scale 12 it is 19 + 1 + 12 = 32. Change the precision and maxscale together.
		int minscale = 6;
		int maxscale = 6;
		int timestampPrecision = 26;
		String timestampCreateParam = null;

		// The major-version test on the last line applies to every server class, not just class 8.
		// So a class 3 server at major 10 gets scale 0..12, while a class 8 server at 7.1 keeps
		// the fixed scale of 6.
		if((connection.drdaSession.serverClass == 8 &&(connection.drdaSession.serverMajorVersion > 7 || 
				(connection.drdaSession.serverMajorVersion == 7 && connection.drdaSession.serverMinorVersion >= 2)))
						|| connection.drdaSession.serverMajorVersion >= 10 ) {
			minscale = 0; maxscale = 12;
			timestampPrecision = 32;
			timestampCreateParam = "scale";
		}

		tEntry = new TypeInfoEntry();
		tEntry.typeName = "TIMESTAMP";
		tEntry.dataType = new Short((short)Types.TIMESTAMP);
		tEntry.precision = new Integer(timestampPrecision);
		tEntry.literalPrefix = "{ts '";
		tEntry.literalSuffix = "'}";
		tEntry.createParams = timestampCreateParam;
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.FALSE;
		tEntry.searchable = dateSearch;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = new Short((short)minscale);
		tEntry.maxScale = new Short((short)maxscale);
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// This row is added only for class 3 servers at major 10 or later. Its searchable value is
		// always 2 and does not follow dateSearch.
		boolean isTZsupported = false;
		if (connection.drdaSession.serverClass == 3) {
			if(connection.drdaSession.serverMajorVersion >= 10) {
				isTZsupported = true;
			}
		}	    
		if (isTZsupported){
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "TIMESTAMP WITH TIME ZONE";
			tEntry.literalPrefix = "{ts '";
			tEntry.literalSuffix = "'}";
			tEntry.createParams = "scale";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = typeSearchable_except_like;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.numPrecRadix = null;
			tEntry.precision = 38;
			tEntry.minScale = (short)0;

			// With timestampTzAsTimestamp the row is typed TIMESTAMP with scale 0..12. Otherwise
			// it is typed VARCHAR and maxScale is 0, while precision stays 38 either way.
			if ( connection.timestampTzAsTimestamp ) {
				tEntry.dataType = new Short((short)Types.TIMESTAMP);
				tEntry.maxScale = (short) 12;
			}
			else{
				tEntry.dataType = new Short((short)Types.VARCHAR);
				tEntry.maxScale = (short) 0; 
			}
			tnfe.add(tEntry);
		}

		// addLongVarChar controls only the BLOB row. Class 3 always gets it with searchable 1.
		// Class 8 gets it above release 2 with searchable 3. Other classes get it from major 8 up
		// with searchable 1.
		Short longvarChar_search = typeNullable;
		boolean addLongVarChar = true;

		if( connection.drdaSession.serverClass == 3 ) {
			addLongVarChar = true;
		}
		else if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverReleaseLevel <= 2){
				addLongVarChar = false;
			}
			longvarChar_search = typeSearchable_searchable;
		}
		else {
			if(connection.drdaSession.serverMajorVersion <= 7) {
				//There is no support for BLOB before V8
				addLongVarChar = false;
			}
		}

		if (addLongVarChar){
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "BLOB";
			tEntry.dataType = new Short((short)Types.BLOB);
			tEntry.precision = new Integer(Integer.MAX_VALUE);
			tEntry.literalPrefix = null;
			tEntry.literalSuffix = null;
			tEntry.createParams = "(length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.FALSE;
			tEntry.searchable = longvarChar_search;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}

		// CLOB is always added, unlike BLOB. Its precision drops from Integer.MAX_VALUE to 32700
		// for class 8 at release 2 or below, and for non-3 classes at major 7 or below.
		int clob_max = Integer.MAX_VALUE;
		Short clob_search = typeNullable;

		if( connection.drdaSession.serverClass == 3 ) {
			clob_search = typeNullable;
		}
		else if (connection.drdaSession.serverClass == 8) {
			if( connection.drdaSession.serverReleaseLevel <= 2){
				clob_max = 32700;
			}
			clob_search = typeSearchable_searchable;
		}
		else {
			if(connection.drdaSession.serverMajorVersion <= 7){
				clob_max = 32700;
			}
		}

		tEntry = new TypeInfoEntry();
		tEntry.typeName = "CLOB";
		tEntry.dataType = new Short((short)Types.CLOB);
		tEntry.precision = new Integer(clob_max);
		tEntry.literalPrefix = "'";
		tEntry.literalSuffix = "'";
		tEntry.createParams = "(length)";
		tEntry.nullable = typeNullable;
		tEntry.caseSensitive = Boolean.TRUE;
		tEntry.searchable = clob_search;
		tEntry.unsigned = null;
		tEntry.fixedPrecScale = Boolean.FALSE;
		tEntry.autoIncrement = null;
		tEntry.localTypeName = tEntry.typeName;
		tEntry.minScale = null;
		tEntry.maxScale = null;
		tEntry.numPrecRadix = null;
		tnfe.add(tEntry);

		// Graphic rows by server. Class 3 gets all four rows with the defaults and the G' prefix.
		// Class 8 drops the G from the prefix, uses lengths 16383 / 16370, and keeps DBCLOB only
		// above release 2, where its createParams becomes "(length) CCSID 13488". Other classes
		// get the rows only when both graphicEnabled and dbcsEnabled are true.
		boolean addDBCLOB = true;
		boolean addGraphic = true;
		String createParam = "(length)";
		Short dbclob_search = typeNullable;

		int gra_len = 127;
		int vargra_len = 16352;
		Short longvgra_search = typeSearchable_searchable;
		String graphicPrefix = "G'";
		String graphicSuffix = "'";

		if (connection.drdaSession.serverClass != 3) {
			if (connection.drdaSession.serverClass == 8) {
				dbclob_search = typeSearchable_searchable;
				graphicPrefix = "'";
				gra_len = 16383;
				vargra_len = 16370;
				if( connection.drdaSession.serverReleaseLevel > 2){
					createParam = createParam + " CCSID 13488";
				}
				else {
					addDBCLOB = false;
				}
			}
			else if((connection.drdaSession.graphicEnabled == true) && (connection.drdaSession.dbcsEnabled == true)) {
				vargra_len = 16336;
				longvgra_search = typeNullable;
			}
			else {
				addGraphic = false;
			}
		}
		if (addGraphic){
			// DBCLOB sits inside addGraphic, so a server that loses the graphic rows loses DBCLOB
			// too. createParam is used only by this row.
			if (addDBCLOB){
				tEntry = new TypeInfoEntry();
				tEntry.typeName = "DBCLOB";
				tEntry.dataType = clobType;
				tEntry.precision = new Integer(Integer.MAX_VALUE);
				tEntry.literalPrefix = "'";
				tEntry.literalSuffix = "'";
				tEntry.createParams = createParam;
				tEntry.nullable = typeNullable;
				tEntry.caseSensitive = Boolean.TRUE;
				tEntry.searchable = dbclob_search;
				tEntry.unsigned = null;
				tEntry.fixedPrecScale = Boolean.FALSE;
				tEntry.autoIncrement = null;
				tEntry.localTypeName = tEntry.typeName;
				tEntry.minScale = null;
				tEntry.maxScale = null;
				tEntry.numPrecRadix = null;
				tnfe.add(tEntry);
			}
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "GRAPHIC";
			tEntry.dataType = charType;
			tEntry.precision = new Integer(gra_len);
			tEntry.literalPrefix = graphicPrefix;
			tEntry.literalSuffix = graphicSuffix;
			tEntry.createParams = "(length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.TRUE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "VARGRAPHIC";
			tEntry.dataType = varcharType;
			tEntry.precision = new Integer(vargra_len);
			tEntry.literalPrefix = graphicPrefix;
			tEntry.literalSuffix = graphicSuffix;
			tEntry.createParams = "(length)";
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.TRUE;
			tEntry.searchable = typeSearchable_searchable;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "LONG VARGRAPHIC";
			tEntry.dataType = longVarcharType;
			// Unlike VARGRAPHIC, this precision is fixed at 16352 for every server.
			tEntry.precision = new Integer(16352);
			tEntry.literalPrefix = graphicPrefix;
			tEntry.literalSuffix = graphicSuffix;
			tEntry.createParams = null;
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.TRUE;
			tEntry.searchable = longvgra_search;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}

		// XML needs release 16 on class 8. Every other class needs 9.1 or a major above 9.
		boolean isXmlSupport = false;
		if(connection.drdaSession.serverClass == 8) {
			if(connection.drdaSession.serverReleaseLevel >= 16) {
				isXmlSupport = true;
			}
		}
		else {
			if(connection.drdaSession.serverMajorVersion > 9) { 
				isXmlSupport = true;
			}
			else if((connection.drdaSession.serverMajorVersion == 9) && (connection.drdaSession.serverMinorVersion >= 1))  {
				isXmlSupport = true;
			}
		}

		if (isXmlSupport) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "XML";
			// The XML data type comes from the connection setting rather than a fixed
			// java.sql.Types constant.
			tEntry.dataType = new Short((short)connection.xmlDescribeType);
			tEntry.precision = new Integer(Integer.MAX_VALUE);
			tEntry.literalPrefix = "'";
			tEntry.literalSuffix = "'";
			tEntry.createParams = null;
			tEntry.nullable = typeNullable;
			tEntry.caseSensitive = Boolean.TRUE;
			tEntry.searchable = typeNullableNoNulls;
			tEntry.unsigned = null;
			tEntry.fixedPrecScale = Boolean.FALSE;
			tEntry.autoIncrement = null;
			tEntry.localTypeName = tEntry.typeName;
			tEntry.minScale = null;
			tEntry.maxScale = null;
			tEntry.numPrecRadix = null;
			tnfe.add(tEntry);
		}
		return tnfe;
	}
}
