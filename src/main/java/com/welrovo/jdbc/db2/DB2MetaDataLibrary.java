/*
 * Builds the SQL text that answers JDBC DatabaseMetaData requests against DB2 catalog tables, and
 * builds the type-info rows in memory without SQL. The constructor reads the DRDA session level
 * once. It fixes the grantee and the type codes used for graphic types, and fills an ordered map
 * from table-type name to SQL condition. The table methods turn that map into CASE expressions and
 * OR filters. A typical query method follows the same path: it reads catalog argument 1 and stops
 * with null when that names another database. It then turns the schema and name arguments into
 * LIKE or = terms through readSearchArgs and buildPatternCondition, releases the request, and
 * returns text ending in an ORDER BY ... FOR FETCH ONLY clause. Several families of methods target
 * catalogs whose table and column names differ: TABLES/TABSCHEMA, SYSTABLES/CREATOR and
 * SYSTABLES/TABLE_SCHEMA.
 */
package com.welrovo.jdbc.db2;

import java.sql.Types;
import java.util.LinkedHashMap;
import com.welrovo.jdbc.db2.base.MetaDataSession;
import com.welrovo.jdbc.db2.base.TypeInfoEntry;
import com.welrovo.jdbc.db2.base.TypeInfoList;
import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.CursorOptions;
import com.welrovo.jdbc.db2.base.ParsedSql;
import com.welrovo.jdbc.db2.util.StringFormatter;
import java.util.Set;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import com.welrovo.jdbc.db2.util.SqlText;
import com.welrovo.jdbc.db2.drda.DrdaConnection;

/**
 * Holds the connection and the values derived from it at construction. Callers are expected to set
 * the public db field before calling the query methods, because most catalog checks and SELECT
 * lists embed it.
 */
public class DB2MetaDataLibrary {
    private static final int BUFFER_SIZE = 2048;

    private static final String ORDER_BY_SUFFIX = " ORDER BY 4, 2, 3 FOR FETCH ONLY";

    private static String footprint = "$Revision$";


    /**
     * Name of the connected database. It is written as a quoted literal in the first column of
     * most queries, and matchesCatalog compares catalog arguments against it. While it is null,
     * matchesCatalog accepts any catalog argument.
     */
    public String db = null;


    /**
     * UNION ALL keeps duplicate rows. It joins branches that cannot overlap, such as the nullable
     * and non-nullable halves of a column query.
     */
    public static String unionAll = " UNION ALL ";

    /**
     * Plain UNION removes duplicate rows. It joins per-type branches, so a type named twice in the
     * request does not produce doubled rows.
     */
    public static String union = " UNION ";

    /**
     * Set by setPatternMode. getFunctionColumns3 and getProcedureColumns4 use the session's sort
     * columns only while this is true; otherwise they use their fixed ORDER BY.
     */
    private boolean orderByRequested = false;


    // server level flags derived from the session level (3, 8 or any other)
    private boolean isVersion3;

    private boolean isVersion8;

    /**
     * True exactly when neither isVersion3 nor isVersion8 holds. These servers get the
     * TABLES/TABSCHEMA naming and the longer TABLE_TYPES_ALL list.
     */
    private boolean isOtherVersion;


    /**
     * The connection whose DRDA session facts, user, flags and statements drive every choice in
     * this class.
     */
    private DB2ImplConnection connection;

    /**
     * Type codes that collectTypeInfo reports for GRAPHIC, VARGRAPHIC, LONG VARGRAPHIC and DBCLOB.
     * The constructor sets them to the plain or the national java.sql.Types variants.
     */
    private Short charType = null;

    private Short varcharType = null;

    private Short longVarcharType = null;

    private Short clobType = null;

    /**
     * Data type code reported for ROWID. Both constructor branches set it to -3.
     */
    private Short rowidTypeCode = null;


    /**
     * Schema qualifier placed before every catalog table name. It is also compared as a literal in
     * the system-table conditions, so changing it changes which rows count as SYSTEM TABLE.
     */
    private String catalogSchema;

    /**
     * Qualifies the SQLTABLEPRIVILEGES view used by getTablePrivileges2 and the two-argument
     * getTables. It is also excluded there as a table schema.
     */
    private String privilegesSchema;

    /**
     * Uppercased authorization name. It is embedded between quotes in the privilege joins and in
     * the AUTH_LIST_GROUPS_FOR_AUTHID calls.
     */
    private String grantee;

    /**
     * Copied from useLegacyMetaDataQueries. When true, the tables methods delegate to builders
     * that write one SELECT per type joined by UNION. In that mode the type map holds names only,
     * with null conditions.
     */
    private boolean typedTableQuery = false;



    /**
     * Order matters here. The version flags, catalogSchema and typedTableQuery must all be set
     * before initTypeConditions runs, because it branches on the flags and embeds catalogSchema in
     * the conditions it stores.
     */
    DB2MetaDataLibrary(DB2ImplConnection connection,
                        String catalogSchema,
                        String privilegesSchema)
    {
        this.connection = connection;
        // isVersion3 compares the DDM level with SERVER_ZOS and isVersion8 compares it with
        // SERVER_ISERIES. collectTypeInfo instead reads serverClass, a separate session field.
        isVersion3 = (connection.drdaSession.ddmLevel == DrdaConnection.SERVER_ZOS);
        isVersion8 = (connection.drdaSession.ddmLevel == DrdaConnection.SERVER_ISERIES);
        isOtherVersion = !isVersion3 && !isVersion8;
        this.catalogSchema = catalogSchema;
        this.privilegesSchema = privilegesSchema;
        // the alternate id, when set, takes precedence over the connection's own value
        this.grantee =  ( ( connection.alternateID == null) ? connection.user.toUpperCase() : connection.alternateID.toUpperCase());

        // With batchPerformanceWorkaround the graphic entries report CHAR, VARCHAR, LONGVARCHAR
        // and CLOB. Without it they report NCHAR, NVARCHAR, LONGNVARCHAR and NCLOB. ROWID is -3
        // either way.
        if( connection.batchPerformanceWorkaround ) {
            charType = new Short ((short) Types.CHAR);
            varcharType = new Short ((short) Types.VARCHAR);
            longVarcharType = new Short ((short) Types.LONGVARCHAR);
            clobType = new Short( (short) Types.CLOB);
            rowidTypeCode = new Short((short) -3);
        } else {
            charType = new Short( (short) Types.NCHAR );
            varcharType = new Short( (short) Types.NVARCHAR );
            longVarcharType = new Short( (short) Types.LONGNVARCHAR );
            clobType = new Short( (short) Types.NCLOB );
            rowidTypeCode = new Short((short) -3);
        }

        // Must be assigned before initTypeConditions, which reads it to choose between the
        // condition map and the names-only map.
        typedTableQuery = connection.useLegacyMetaDataQueries;

        initTypeConditions();
    }



    public static final String TYPE_SYNONYMS = "SYNONYMS";

    public static final String TYPE_SYNONYM = "SYNONYM";

    public static final String TYPE_ALIAS = "ALIAS";

    public static final String TYPE_HISTORY_TABLE = "HISTORY TABLE";

    public static final String TYPE_VIEW = "VIEW";

    public static final String TYPE_TYPED_VIEW = "TYPED VIEW";

    public static final String TYPE_TYPED_TABLE = "TYPED TABLE";

    public static final String TYPE_TABLE = "TABLE";

    public static final String TYPE_SYSTEM_TABLE = "SYSTEM TABLE";

    public static final String TYPE_MATERIALIZED_QUERY_TABLE = "MATERIALIZED QUERY TABLE";

    public static final String TYPE_NICKNAME = "NICKNAME";

    public static final String TYPE_INOPERATIVE_VIEW = "INOPERATIVE VIEW";

    public static final String TYPE_HIERARCHY_TABLE = "HIERARCHY TABLE";

    public static final String TYPE_SUMMARY_TABLE = "SUMMARY TABLE";

    /**
     * Private, but it appears in TABLE_TYPES_DEFAULT, so callers of getDefaultTypes on version 3
     * or 8 servers receive it. No condition map has an entry for it, so the filters skip it.
     */
    private static final String TYPE_TEMPORARY_TABLE = "TEMPORARY TABLE";


    public static final String TYPE_UNKNOWN = "UNKNOWN";

    // table type lists for lookup and iteration
    public static final String[] TABLE_TYPES_ALL = {TYPE_ALIAS, TYPE_HIERARCHY_TABLE, TYPE_NICKNAME, TYPE_SUMMARY_TABLE, TYPE_SYNONYMS, TYPE_SYSTEM_TABLE, TYPE_TABLE, TYPE_VIEW };

    /**
     * Used when the server is version 3 or 8. It spells SYNONYM where TABLE_TYPES_ALL spells
     * SYNONYMS; appendTypeFilter and the per-type builders treat both spellings alike.
     */
    public static final String[] TABLE_TYPES_DEFAULT =  {TYPE_ALIAS, TYPE_SYNONYM, TYPE_SYSTEM_TABLE, TYPE_TABLE, TYPE_TEMPORARY_TABLE, TYPE_VIEW };

    /**
     * Fixes the order of the WHEN branches in appendTypeCase. It holds either the map's keys in
     * insertion order or one of the static lists in names-only mode.
     */
    private String[] tableTypes = null;


  // This is the LinkedHashMap by type of all the sql type conditions for Table where if the type
  // is selected.
  private LinkedHashMap<String, String> tableTypeNames = null;

	/*
	 * Builds the type information for the data types the connected server supports.
	 */

	public TypeInfoList collectTypeInfo(MetaDataSession metaDataSession) {


		// These shorts carry the DatabaseMetaData values typeNoNulls 0, typeNullable 1,
		// typePredBasic 2 and typeSearchable 3. They are also reused by value in the SEARCHABLE
		// field, where typeNullable reads as 1 and typeNullableNoNulls as 0.
		Short typeNullableNoNulls = new Short((short)0);
		Short typeNullable = new Short((short)1);
		Short typeSearchable_except_like = new Short((short)2);
		Short typeSearchable_searchable = new Short((short)3);


		// Entries are added in the order the blocks below run, so the list is not sorted by data
		// type code. Each block creates a new TypeInfoEntry, fills every field and adds it once.
		TypeInfoList tnfe = new TypeInfoList();
		TypeInfoEntry tEntry = null; 

		// Both flags require server class SERVER_ZOS. The first holds for major version 10 or
		// later; the second for major 9 with minor 1 or later. For example, 9.1 sets only the
		// second and 8.x sets neither. No other class gets VARBINARY or BINARY entries.
		boolean isLUWV10orLater = 
		(connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) &&
		(connection.drdaSession.serverMajorVersion > 9);

		boolean isLUWV9_7orLater = 
		(connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) &&
		(connection.drdaSession.serverMajorVersion == 9 ) && (connection.drdaSession.serverMinorVersion >= 1 );

		// Build the type information

		// BIGINT is reported by every server class except older class 3 servers
		boolean addBigint = true;
		// Searchability starts at 2. It becomes 3 for SERVER_ISERIES at release 11 or later, for
		// class 9 at release 13 or later, and for any other class at version 9.8 or later.
		// SERVER_ZOS keeps 2.
		Short bigintSearch = typeSearchable_except_like;
		if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
			// On SERVER_ZOS, BIGINT is listed only when one of the version flags holds. For
			// example, a major version of 8 gets no BIGINT row. Every other class always gets one.
			addBigint = isLUWV10orLater || isLUWV9_7orLater;
		}
		else if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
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
			// Precision 19 with scale fixed at 0..0. numPrecRadix is left null for this entry,
			// unlike the other integer types below.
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
			// Listed only under the same version flags as BINARY. The literal prefix wraps a hex
			// string in a VARBINARY(...) call.
			tEntry.precision = new Integer(32704);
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


		// Defaults apply to SERVER_ZOS. SERVER_ISERIES above release 2 raises them to 32739, 32739
		// and 32765. Other classes set long-byte searchability to 1 and Byte_max to 32700, with
		// Varbyte_max 32704 up to major 7 and 32672 after that. For example, a class other than
		// these two at major 8 gets 32672.
		Short longByteSearch = typeSearchable_searchable;
		Short Byte_max = new Short((short)32698);
		Short Varbyte_max = new Short((short)32698);
		Short Byte_max2 = new Short((short)254);

		if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
			if(connection.drdaSession.serverReleaseLevel > 2){
				Byte_max = new Short((short)32739);
				Varbyte_max = new Short((short)32739);
				Byte_max2 = new Short((short)32765);
			}
		}
		else if (connection.drdaSession.serverClass != DrdaConnection.SERVER_ZOS) {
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
		// new Integer(Byte_max) unboxes the Short and widens it to int. The same pattern recurs
		// for the other Short maxima below.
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

		// The two branches differ only in the space before the parentheses of the type name, as
		// usesSpacedTypeNames decides. The shared add follows after both.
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
		// One add serves whichever branch filled tEntry.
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

		// Same spaced or unspaced choice as above, here for the fixed-length bit-data type, whose
		// precision is Byte_max2.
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

		// ROWID is reported for SERVER_ZOS always, for SERVER_ISERIES only above release 2, and
		// never for other classes.
		boolean isRowIDSupport = false;
		if(connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
			isRowIDSupport = true;
		}
		else if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
			if( connection.drdaSession.serverReleaseLevel > 2){
				isRowIDSupport = true;
			}
		}

		if(isRowIDSupport) {
			tEntry = new TypeInfoEntry();
			tEntry.typeName = "ROWID";
			// Reports NOT NULL (0) and searchability 0; createParams documents the required clause
			// rather than a length.
			tEntry.dataType = rowidTypeCode;
			tEntry.precision = new Integer(40);
			tEntry.literalPrefix = null;
			tEntry.literalSuffix = null;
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

		// LONG VARCHAR precision is 32704 on SERVER_ZOS, 32698 on SERVER_ISERIES up to release 2,
		// and 32700 otherwise. Searchability is 3 for both named classes and 1 for any other
		// class.
		Short longCharSearch = typeSearchable_searchable;
		Short Char_max = new Short((short)32700);

		if( connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
			Char_max = new Short((short)32704);
		}
		else {
			if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) { 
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

		// CHAR precision defaults to 254. It is 255 on SERVER_ZOS and 32765 on SERVER_ISERIES
		// above release 2.
		Short Char2_max = new Short((short)254);

		if(connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS )
			Char2_max = new Short((short)255);
		else if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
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

		// Same rule as the BIGINT searchability. This value is shared by NUMERIC, DECIMAL,
		// DECFLOAT, INTEGER, SMALLINT, FLOAT, REAL and DOUBLE.
		Short numSearch = typeSearchable_except_like;

		if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
			if( connection.drdaSession.serverReleaseLevel >= 11){
				numSearch = typeSearchable_searchable;
			}            
		}
		else if ( connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
			// Reassigns the default value, so SERVER_ZOS keeps searchability 2 whatever its
			// version.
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
		// NUMERIC and DECIMAL share precision 31, scale 0..31 and radix 10. They differ only in
		// name and type code.
		tEntry.typeName = "NUMERIC";
		tEntry.dataType = new Short((short)Types.NUMERIC);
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

		// DECFLOAT is listed on SERVER_ISERIES from major 6, on SERVER_ZOS from 9.1, and on other
		// classes from 9.3. For example, another class at 9.2 gets no entry.
		boolean isDecFloatSupport = false;
		if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
			if( connection.drdaSession.serverMajorVersion >= 6){
				isDecFloatSupport = true;
			}            
		}
		else if ( connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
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
			// DECFLOAT is reported with the DECIMAL type code, precision 34 and scale 0..0.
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
		// FLOAT and DOUBLE both report binary precision 53 with radix 2; REAL reports 24.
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
		// REAL is the only entry whose local type name differs from its type name.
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

		// VARCHAR precision stays 32698 on SERVER_ZOS and becomes 32739 on SERVER_ISERIES above
		// release 2. On other classes it is 32704 up to major 7 and 32672 after that.
		// Searchability is always 3.
		Short Char3_max = new Short((short)32698);
		Short charSearch = typeSearchable_searchable;


		if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) { 
			if( connection.drdaSession.serverReleaseLevel > 2){
				Char3_max = new Short((short)32739);
			}
		}
		else if (connection.drdaSession.serverClass != DrdaConnection.SERVER_ZOS) {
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

		// Searchability is 2 on SERVER_ZOS and SERVER_ISERIES. It becomes 3 for class 9 at release
		// 13 or later and for other classes at 9.8 or later. DATE, TIME and TIMESTAMP share it.
		Short dateSearch = typeSearchable_except_like;

		if( connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
			dateSearch = typeSearchable_except_like;
		}
		else if ( connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES ) {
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

		// The defaults give precision 26 with scale fixed at 6. SERVER_ISERIES 7.2 or later, or
		// any class with major version 10 or later, gets precision 32, scale 0..12 and a "scale"
		// create parameter. For example, SERVER_ISERIES 7.1 keeps the defaults.
		int minscale = 6;
		int maxscale = 6;
		int timestampPrecision = 26;
		String timestampCreateParam = null;

		if((connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES &&(connection.drdaSession.serverMajorVersion > 7 || 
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

		// The time-zone timestamp is listed only on SERVER_ZOS at major 10 or later.
		boolean isTZsupported = false;
		if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS) {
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
			// Autoboxing fills the Integer and Short fields here, where other entries call the
			// constructors.
			tEntry.precision = 38;
			tEntry.minScale = (short)0;

			// fetchTSWTZasTimestamp chooses the reported type: TIMESTAMP with scale up to 12, or
			// VARCHAR with a maximum scale of 0.
			if ( connection.fetchTSWTZasTimestamp ) {
				tEntry.dataType = new Short((short)Types.TIMESTAMP);
				tEntry.maxScale = (short) 12;
			}
			else{
				tEntry.dataType = new Short((short)Types.VARCHAR);
				tEntry.maxScale = (short) 0; 
			}
			tnfe.add(tEntry);
		}

		// This flag guards the BLOB entry. It stays true on SERVER_ZOS with searchability 1. It
		// turns false on SERVER_ISERIES up to release 2, and otherwise that class gets
		// searchability 3. Other classes drop the entry up to major 7.
		Short longvarChar_search = typeNullable;
		boolean addLongVarChar = true;

		if( connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
			addLongVarChar = true;
		}
		else if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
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

		// CLOB is always listed. Its precision is Integer.MAX_VALUE except on SERVER_ISERIES up to
		// release 2, or other classes up to major 7, where it is 32700. Searchability is 3 only on
		// SERVER_ISERIES.
		int clob_max = Integer.MAX_VALUE;
		Short clob_search = typeNullable;

		if( connection.drdaSession.serverClass == DrdaConnection.SERVER_ZOS ) {
			clob_search = typeNullable;
		}
		else if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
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

		// The defaults serve SERVER_ZOS. SERVER_ISERIES switches to a plain quote prefix and
		// lengths 16383/16370, and makes DBCLOB searchable. Above release 2 it appends CCSID 13488
		// to the create parameters; at release 2 or lower it drops DBCLOB. Other classes need both
		// graphicEnabled and dbcsEnabled; if either is missing, all four graphic types are
		// omitted.
		boolean addDBCLOB = true;
		boolean addGraphic = true;
		String createParam = "(length)";
		Short dbclob_search = typeNullable;

		int gra_len = 127;
		int vargra_len = 16352;
		Short longvgra_search = typeSearchable_searchable;
		String graphicPrefix = "G'";
		String graphicSuffix = "'";

		if (connection.drdaSession.serverClass != DrdaConnection.SERVER_ZOS) {
			if (connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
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
			if (addDBCLOB){
				tEntry = new TypeInfoEntry();
				tEntry.typeName = "DBCLOB";
				// DBCLOB, GRAPHIC, VARGRAPHIC and LONG VARGRAPHIC take their codes from the
				// constructor's choice, so they follow batchPerformanceWorkaround.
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
			// LONG VARGRAPHIC keeps precision 16352 on every server; only its searchability
			// varies.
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

		// XML is listed on SERVER_ISERIES from release 16, and on any other class from 9.1.
		boolean isXmlSupport = false;
		if(connection.drdaSession.serverClass == DrdaConnection.SERVER_ISERIES) {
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
			// The XML type code comes from the connection's xmlDescribeType, narrowed to short.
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


  public Set<String> getTypeNames() {
    // Returns the map's live key view, not a copy, so changes made through it reach
    // tableTypeNames. Names whose condition is null are included.
    return tableTypeNames.keySet();
  }


  // Builds a CASE expression that maps each type condition to its type name.
  private StringBuilder appendTypeCase(StringBuilder buffer) {
    // Walks tableTypes, not the map, and emits a WHEN only for names with a non-empty condition.
    // The first WHEN that matches wins. In the "other" map, for example, INOPERATIVE VIEW precedes
    // VIEW and SYSTEM TABLE precedes TABLE. In names-only mode the result is just CASE ELSE
    // 'UNKNOWN' END.
    buffer.append("CASE ");
    for (String typeName : tableTypes) {
      String condition = tableTypeNames.get(typeName);
      if (condition != null && condition.length() != 0) {
        buffer.append(" WHEN ");
        buffer.append(condition);
        buffer.append(" THEN '");
        buffer.append(typeName);
        buffer.append("' ");
      }
    }
    // Rows that match no listed condition report the type UNKNOWN rather than NULL.
    buffer.append(" ELSE '");
    buffer.append("UNKNOWN");
    buffer.append("' END");
    return buffer;
  }


  // Appends the OR-ed conditions of the requested types; synonyms and aliases are added once.
  private StringBuilder appendTypeFilter(StringBuilder buffer, String[] types) {
    // On version 3, SYNONYM and SYNONYMS fold into one SYNONYM lookup. Its condition there is
    // null, so it adds no term. Elsewhere, ALIAS, SYNONYM and SYNONYMS fold into a single ALIAS
    // term. Names without a condition are skipped. If no term is written, 0 = 1 keeps the group
    // valid and empty. For example, {SYNONYM, VIEW} on version 8 gives AND (A.TABLE_TYPE = 'A' OR
    // A.TABLE_TYPE = 'V').
    boolean first = true;
    boolean aliasAdded = false;
    boolean synonymAdded = false;
    buffer.append(" AND (");
    for (String type : types) {
      if (isVersion3) {
        if (type.equals("SYNONYM") || type.equals("SYNONYMS")) {
          if (synonymAdded) {
            continue;
          }
          type = "SYNONYM";
          synonymAdded = true;
        }
      } else if (type.equals("ALIAS") || type.equals("SYNONYM") || type.equals("SYNONYMS")) {
        if (aliasAdded) {
          continue;
        }
        type = "ALIAS";
        aliasAdded = true;
      }
      String condition = tableTypeNames.get(type);
      if (condition != null && condition.length() != 0) {
        if (!first) {
          buffer.append(" OR ");
        }
        first = false;
        buffer.append(condition);
      }
    }
    if (first) {
      buffer.append("0 = 1");
    }
    buffer.append(")");
    return buffer;
  }


  public String[] getSelectedTypes() {
    // In names-only mode, returns the static list for the server kind rather than tableTypes.
    return typedTableQuery ? getDefaultTypes() : tableTypes;
  }


  public String[] getDefaultTypes() {
    // TABLE_TYPES_ALL when neither version flag is set; TABLE_TYPES_DEFAULT for version 3 or 8.
    return isOtherVersion ? TABLE_TYPES_ALL : TABLE_TYPES_DEFAULT;
  }

 // whether use UNION of table and view

  private void initTypeConditions() {
    // Map insertion order becomes the WHEN order and the default type order, so each branch puts
    // the more specific conditions first. Every condition refers to the alias A, which all callers
    // give the catalog table.
    if (typedTableQuery) {
      initPlainTypeConditions();
      return;
    }
    tableTypeNames = new LinkedHashMap<String, String>();
    if (isOtherVersion) {
      // Other servers use TYPE and STATUS codes from TABLES. Views split on STATUS into VIEW and
      // INOPERATIVE VIEW.
      tableTypeNames.put("ALIAS", "A.TYPE = 'A'");
      tableTypeNames.put("HIERARCHY TABLE", "A.TYPE = 'H'");
      tableTypeNames.put("INOPERATIVE VIEW", "(A.TYPE = 'V' AND A.STATUS = 'X')");
      tableTypeNames.put("MATERIALIZED QUERY TABLE",
          "A.TYPE = 'S'");
      tableTypeNames.put("NICKNAME", "A.TYPE = 'N'");

// String contains the table type conditions for select types of System TABLE.
      String condition_catalogSchema =
          "(A.TABSCHEMA = 'SYSIBM' OR A.TABSCHEMA = 'SYSCAT' OR A.TABSCHEMA = '" +
              catalogSchema + "')";
      // SYSTEM TABLE and TABLE share the same type codes and are split only by schema. A table in
      // SYSIBM, SYSCAT or catalogSchema is a system table; any other is a plain TABLE.
      tableTypeNames.put("SYSTEM TABLE",
          "(" + condition_catalogSchema + " AND (A.TYPE = 'T' OR A.TYPE = 'G' OR A.TYPE = 'L'))");

// String contains the table type conditions for select types of Table.
      tableTypeNames.put("TABLE",
          "((A.TYPE = 'T' OR A.TYPE = 'G' OR A.TYPE = 'L') AND NOT " +
              condition_catalogSchema + ")");

      tableTypeNames.put("TYPED TABLE", "A.TYPE = 'U'");
      tableTypeNames.put("TYPED VIEW", "A.TYPE = 'W'");
      tableTypeNames.put("VIEW", "(A.TYPE = 'V' AND A.STATUS = 'N')");
    } else if (isVersion8) {
      // Version 8 uses TABLE_TYPE and TABLE_OWNER, and only catalogSchema counts as a system
      // schema.
      tableTypeNames.put("ALIAS", "A.TABLE_TYPE = 'A'");
      tableTypeNames.put("MATERIALIZED QUERY TABLE",
          "A.TABLE_TYPE = 'M'");
      String condition_catalogSchema = "(A.TABLE_OWNER = '" + catalogSchema + "')";
      tableTypeNames.put("SYSTEM TABLE", "(" + condition_catalogSchema +
          " AND (A.TABLE_TYPE = 'L' OR A.TABLE_TYPE = 'P' OR A.TABLE_TYPE = 'T'))");
      tableTypeNames.put("TABLE", "((A.TABLE_TYPE = 'L' OR A.TABLE_TYPE = 'P' OR " +
          "A.TABLE_TYPE = 'T') AND NOT " + condition_catalogSchema + ")");
      tableTypeNames.put("VIEW", "A.TABLE_TYPE = 'V'");
    } else {
      tableTypeNames.put("ALIAS", "A.TYPE = 'A'");
      tableTypeNames.put("HISTORY TABLE", "A.TYPE = 'H'");
      tableTypeNames.put("MATERIALIZED QUERY TABLE",
          "A.TYPE = 'M'");
      // Version 3 lists SYNONYM with a null condition, so appendTypeCase never reports it and
      // appendTypeFilter adds no term for it. Only the per-type builders read synonyms from
      // SYSSYNONYMS.
      tableTypeNames.put("SYNONYM", null);
      String condition_catalogSchema =
          "(A.CREATOR IN ('SYSIBM', 'SYSCAT', '" + catalogSchema + "'))";
      tableTypeNames.put("SYSTEM TABLE", "(" + condition_catalogSchema +
          " AND (A.TYPE = 'C' OR A.TYPE = 'G' OR A.TYPE = 'P'" +
          " OR A.TYPE = 'T' OR A.TYPE = 'X'))");
      tableTypeNames.put("TABLE", "(NOT " + condition_catalogSchema +
          " AND (A.TYPE = 'C' OR A.TYPE = 'G' OR A.TYPE = 'P'" +
          " OR A.TYPE = 'T' OR A.TYPE = 'X'))");
      tableTypeNames.put("VIEW", "A.TYPE = 'V'");
    }
    // The key order fixed above becomes the default type list.
    tableTypes = new String[tableTypeNames.size()];
    tableTypeNames.keySet().toArray(tableTypes);
  }


  private void initPlainTypeConditions() {
    // Every name maps to null. appendTypeCase and appendTypeFilter would therefore produce only
    // ELSE 'UNKNOWN' and 0 = 1, which is why the tables methods switch to their per-type builders
    // in this mode.
    tableTypeNames = new LinkedHashMap<String, String>();
    if (isOtherVersion) {
      tableTypes = TABLE_TYPES_ALL;
    } else {
      tableTypes = TABLE_TYPES_DEFAULT;
    }
    for (int i = 0; i < tableTypes.length; i++) {
      tableTypeNames.put(tableTypes[i], null);
    }
  }


  /**
   * -1 means not looked up yet. After the lookup it holds the count found, or 0 on failure.
   */
  private int roleAuthStatus = -1;


  // Whether the catalog has a ROLEAUTH table; looked up once and cached.
  public boolean hasRoleAuthTable() {
    // The first call runs a COUNT(*) on the catalog's TABLES through an internal statement and
    // caches the result; later calls only test the cache. Any exception caches 0, so a failed
    // lookup is not retried and reports false.
    if (roleAuthStatus == -1)
      try {
        DB2ImplStatement stmt = (DB2ImplStatement) connection
            .createImplStatement(
                ResultSet.FETCH_FORWARD,
                ResultSet.TYPE_FORWARD_ONLY);
        // The statement is attached to the connection before the SQL is set and prepared.
        stmt.attach(connection, connection.warnings);
        ParsedSql request = new ParsedSql(
            "SELECT COUNT(*) FROM " + catalogSchema + ".TABLES WHERE TABNAME='ROLEAUTH' AND "
                + "TABSCHEMA='" + catalogSchema + "'", 0, connection.parseOptions, null,
            connection.exceptions);
        stmt.setSql(request);
        stmt.prepareInternal();
        stmt.executeInternal();
        CursorOptions cursor = stmt.getResultCursor();
        // If no first row can be read, the count is taken as 0.
        if (cursor.positionAt(0)) {
          roleAuthStatus = cursor.getColumn(1, 4).getInt(connection.exceptions);
        } else roleAuthStatus = 0;
        stmt.close();
      } catch (Exception e1) {
        roleAuthStatus = 0;
      }
    return roleAuthStatus != 0;
  }


  /**
   * Arguments: 1 catalog, 2 schema pattern, 3 table pattern, 4 type names. A null type array means
   * the default list. An empty array means no query and null, so the caller runs nothing.
   */
  public String getTablesSql(MetaDataRequest reqContext, MetaDataSession session) {
    if (typedTableQuery) {
      return getTablesUnionSql(reqContext, session);
    }

    session.checkOpen();
    String catalog = (String) reqContext.getArgument(1);

    if ((catalog != null) && (!matchesCatalog(catalog))) {

      reqContext.release();
      return null;
    }
    // Obtain all the arguments specified as input.
    String[] input = (String[]) reqContext.getArgument(4);
    if (input == null)
      input = getSelectedTypes(); // Using the default (given the user didn't
    // specify anything for types).
    else if (input.length == 0) { // Don't bother executing query for an
      // empty array of Types.
      reqContext.release();
      return null;
    }

    // The pattern terms are built before the request is released because buildPatternCondition
    // reads the request's pattern flags, which readSearchArgs sets.
    String patternCondition = buildPatternCondition(
        reqContext,
        new String[] { " AND TRIM(TRAILING FROM A.TABLE_SCHEMA) ",
            " AND A.TABLE_NAME " },
        readSearchArgs(reqContext, 2, 3), new int[] { 2, 3 });

    StringBuilder buffer = new StringBuilder(2048);

    buffer.append("SELECT '");
    buffer.append(db);
    buffer.append("', TABLE_SCHEMA, TABLE_NAME,");
    appendTypeCase(buffer).append(", ");
    // nullif(1, 1) yields NULL, filling the five trailing columns of the ten-column getTables
    // layout.
    buffer.append("REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");

    buffer.append(" FROM ");
    // WHERE 1 = 1 lets the type filter and the pattern terms, which all begin with AND, be
    // appended without a special first case.
    buffer.append(catalogSchema).append(".SYSTABLES A WHERE 1 = 1 ");

    appendTypeFilter(buffer, input).append(patternCondition);

    // Sorts by type, then schema, then name.
    buffer.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");

    reqContext.release();

    return buffer.toString();
  }


  /**
   * Builds the tables query as a UNION of one select per requested table type.
   */
  public String getTablesUnionSql(MetaDataRequest reqContext, MetaDataSession session) {
    // Writes one SELECT per requested type, each with a FROM ? token that is replaced by the
    // catalog table name. The SELECTs are joined by UNION. Unknown names add nothing. If no name
    // is known, the result is an empty string rather than null.
    session.checkOpen();

    String[] tabschemaArgs = {" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME "};
    String[] creatorArgs = {" AND TRIM(TRAILING FROM CREATOR) ", " AND NAME "};
    String[] tableSchemaArgs = {" AND TRIM(TRAILING FROM TABLE_SCHEMA) ", " AND TABLE_NAME "};

    String catalog = (String) reqContext.getArgument(1);
    if ((catalog != null) && (!matchesCatalog(catalog))) {
      reqContext.release();
      return null;
    }
    // A local copy that shadows the field for this method.
    String db = this.db;
    // Read once, before the per-version pattern terms below. buildPatternCondition depends on the
    // pattern flags this call sets.
    String[] searchArgs = readSearchArgs(reqContext, 2, 3);
    int[] argIndexes = { 2, 3 };

    String creatorFront = null;
    String middleCondition = null;
    String otherFront = null;
    String otherMiddleCond = null;
    String tableSchemaFront = null;
    String tableSchemaMiddleCond = null;

    // Only the front and condition of the active server kind are built; the other four locals stay
    // null.
    if (isOtherVersion) {
      otherFront = "SELECT '" + db + "', TABSCHEMA, TABNAME,";
      otherMiddleCond = buildPatternCondition(reqContext, tabschemaArgs, searchArgs, argIndexes);
    } else if (isVersion8) {
      tableSchemaFront = "SELECT '" + db + "', TABLE_SCHEMA, TABLE_NAME,";
      tableSchemaMiddleCond =
          buildPatternCondition(reqContext, tableSchemaArgs, searchArgs, argIndexes);
    } else {
      creatorFront = "SELECT '" + db + "', CREATOR, NAME,";
      middleCondition = buildPatternCondition(reqContext, creatorArgs, searchArgs, argIndexes);
    }

    // tableVar1 serves version 3, tableVar2 other servers and tableVar3 version 8. Each excludes
    // the catalog schemas with that catalog's own column names.
    String tableVar1 = " 'TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'T' AND NOT (CREATOR IN ('SYSIBM', " +
        "'SYSCAT', '" + catalogSchema + "'))";
    String tableVar2 = " 'TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'T' AND TABSCHEMA <> 'SYSIBM' AND " +
        "TABSCHEMA <> 'SYSCAT' AND TABSCHEMA <> '" + catalogSchema + "'";
    String tableVar3 = " 'TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE (TYPE = 'T' OR TYPE = 'P') AND TABLE_SCHEMA " +
        "<> 'QSYS2' AND TABLE_SCHEMA <> 'QSYS2' AND TABLE_SCHEMA <> '" + catalogSchema + "'";

    String viewTypeV = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'V'";
    String viewTypeVL = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE (TYPE = 'V' OR TYPE = 'L') ";

    String aliasString = " 'ALIAS', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'A'";
    // The synonym branch has no TYPE column to test. Its WHERE 1=1 exists only so the pattern
    // terms can follow.
    String synString = " 'SYNONYM', ' ', nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE 1=1";
    String hierString = " 'HIERARCHY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'H'";

    String nickString = " 'NICKNAME', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'N'";
    String sumString = " 'SUMMARY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'S'";

    String sysString;

    if (isOtherVersion) {
      sysString = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
          "nullif(1, 1), nullif(1, 1) FROM ? WHERE TABSCHEMA = '" + catalogSchema + "'";
    } else if (isVersion8) {
      sysString = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
          "nullif(1, 1), nullif(1, 1) FROM ? WHERE TABLE_SCHEMA = '" + catalogSchema + "'";
    } else {
      sysString = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
          "nullif(1, 1), nullif(1, 1) FROM ? WHERE CREATOR = '" + catalogSchema + "'";
    }

    String orderbyStr = " ORDER BY 4, 2, 3 FOR FETCH ONLY";

    String[] input = (String[]) reqContext.getArgument(4);
    // The types argument is the last value read from the request, so it can be released here.
    reqContext.release(); // Done with it.
    String front = null;
    String variableString = null;

    // Other servers read TABLES; version 8 and version 3 read SYSTABLES.
    String schema = catalogSchema + ".TABLES";
    front = otherFront;
    variableString = otherMiddleCond;
    if (isVersion8) {
      schema = catalogSchema + ".SYSTABLES";
      front = tableSchemaFront;
      variableString = tableSchemaMiddleCond;
    } else if (isVersion3) {
      schema = catalogSchema + ".SYSTABLES";
      front = creatorFront;
      variableString = middleCondition;
    }

    // Each array pairs the ? token with the name that replaces it. Synonyms get SYSSYNONYMS
    // instead of the table catalog.
    String theTableName[] = new String[] {"?", schema};
    String synonymName[] = new String[] {"?", catalogSchema + ".SYSSYNONYMS"};

    StringBuilder result = new StringBuilder();

    boolean aliasSet = false;
    if (input == null)
      input = getSelectedTypes();
    // For a given name only one of the checks below matches, so tempString is set at most once per
    // pass.
    for (int i = 0; i < input.length; i++) {
      String tempString = null;
      if (input[i].equals("TABLE")) {
        if (isOtherVersion) {
          tempString = front + tableVar2;
        } else if (isVersion8) {
          tempString = front + tableVar3;
        } else {
          tempString = front + tableVar1;
        }
      }
      if (input[i].equals("VIEW")) {
        if (isVersion8) {
          tempString = front + viewTypeVL;
        } else {
          tempString = front + viewTypeV;
        }
      }

      if ((input[i].equals("ALIAS")) && !aliasSet) {
        tempString = front + aliasString;
        aliasSet = true;
      }

      // Version 3 reads synonyms from SYSSYNONYMS. Other servers treat a synonym as an alias, and
      // aliasSet makes that branch appear only once. For example, {ALIAS, SYNONYM} on version 8
      // gives one alias SELECT.
      if ((input[i].equals("SYNONYMS")) || (input[i].equals("SYNONYM"))) {
        if (isVersion3)
          tempString = front + synString;
        else {
          if (!aliasSet) {
            tempString = front + aliasString;
            aliasSet = true;
          }
        }
      }

      // Build SQL for nickname type.
      if (input[i].equals("NICKNAME")) {
        tempString = front + nickString;
      }

      // Build SQL for summary table type.
      if (input[i].equals("SUMMARY TABLE")) {
        tempString = front + sumString;
      }

      // Build SQL for Hierarchy table type.
      if (input[i].equals("HIERARCHY TABLE")) {
        tempString = front + hierString;
      }

      // Build SQL for SYSTEM TABLE type.
      if (input[i].equals("SYSTEM TABLE")) {
        tempString = front + sysString;
      }

      if (tempString != null) {
        StringBuilder temp = new StringBuilder();
        if (((input[i].equals("SYNONYMS")) || (input[i].equals("SYNONYM"))) && isVersion3) {
          StringFormatter.replaceTokens(tempString, synonymName, temp, false);
        } else {
          StringFormatter.replaceTokens(tempString, theTableName, temp, false);
        }

        String tempData = temp.toString();

        String finalString = null;

        // The pattern terms start with AND, and every branch already ends inside a WHERE clause.
        finalString = tempData + variableString;

        // Append the RESULTS
        if (result.length() > 0)
          result.append(union);
        tempString = null;
        result.append(finalString);
        finalString = null;
      } // end if !=null tempString

    } // end for all

    String returnVal = result.toString();

    // ORDER BY is added only when at least one branch exists; otherwise the empty string goes back
    // unchanged.
    if ((returnVal != null) && (returnVal.trim().length() > 0))
      returnVal += orderbyStr;
    return returnVal;

  }


  /**
   * In names-only mode this delegates to the three-argument getTables. Otherwise it builds a
   * single SELECT over TABLES whose type comes from appendTypeCase. With checkPrivileges it keeps
   * only tables for which some authorization name in set C holds a SELECT grant.
   */
  public String getVisibleTablesSql(MetaDataRequest reqContext, MetaDataSession session,
      boolean checkPrivileges) {
    if (typedTableQuery) {
      return getTables(reqContext, session, checkPrivileges);
    }
    StringBuilder buffer = new StringBuilder(2048);

    session.checkOpen();
    String catalog = (String) reqContext.getArgument(1);
    if ((catalog != null) && (!matchesCatalog(catalog))) {
      reqContext.release();
      return null;
    }

    // Obtain all the arguments specified as input.
    String[] input = (String[]) reqContext.getArgument(4);
    if (input == null)
      input = getSelectedTypes(); // Using the default (given the user didn't
    // specify anything for types).
    else if (input.length == 0) { // Don't bother executing query for an
      // empty array of Types.
      reqContext.release();
      return null;
    }

    String patternCondition = buildPatternCondition(
        reqContext,
        new String[] {" AND TRIM(TRAILING FROM A.TABSCHEMA) ", " AND A.TABNAME "},
        readSearchArgs(reqContext, 2, 3),
        new int[] {2, 3}
        );

    // Decides whether the role branches are added to the authorization-name set.
    boolean roleAuthSupported = connection.drdaSession.supportsRoleAuth();

    if (checkPrivileges) { // only tables granted to the user, its groups, its roles or PUBLIC
      // DISTINCT collapses the duplicates that arise when several names in C hold a grant on the
      // same table.
      buffer.append("SELECT DISTINCT ");
      buffer.append("'").append(db).append("', A.TABSCHEMA, A.TABNAME,");
      appendTypeCase(buffer).append(",");
      buffer.append(" A.REMARKS, ").append(
          "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
      buffer.append(" FROM ").append(catalogSchema).append(".TABLES A, ")
          .append(catalogSchema).append(".TABAUTH B,");

      // Set C is built with UNION: the grantee's groups from AUTH_LIST_GROUPS_FOR_AUTHID, then the
      // grantee, PUBLIC and PUBLIC*, then any roles.
      buffer
          .append(
              " TABLE (SELECT DISTINCT GROUP FROM TABLE (SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('")
          .append(grantee)
          .append("')) AS D");

      buffer
          .append(" UNION")
          .append(" SELECT * FROM (VALUES '")
          .append(grantee)
          .append("','PUBLIC','PUBLIC*') AS V");

      // roles granted to the user or to one of its groups
      if (roleAuthSupported) {
        buffer
            .append(" UNION")
            .append(" SELECT DISTINCT ROLENAME FROM ")
            .append(catalogSchema)
            .append(".ROLEAUTH WHERE GRANTEE = '")
            .append(grantee)
            .append("' AND GRANTEETYPE = 'U'");

        buffer
            .append(" UNION")
            .append(" SELECT DISTINCT ROLENAME FROM ")
            .append(catalogSchema)
            .append(".ROLEAUTH F, TABLE(SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('")
            .append(grantee)
            .append("')) AS E WHERE F.GRANTEE = E.GROUP AND GRANTEETYPE = 'G'");
      }
      // Closes the derived table and names its single column GROUP, which the WHERE clause below
      // joins to B.GRANTEE.
      buffer.append(" ) AS C (GROUP)");

      // select grant on the table, or on the base table of an alias
      buffer.append(" WHERE B.GRANTEE = C.GROUP AND")
          .append(
              " (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND ((A.TYPE <> 'A' AND A.TABNAME = B" +
                  ".TABNAME) OR (A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME)) AND ((A.TYPE <> " +
                  "'A' AND A.TABSCHEMA = B.TABSCHEMA ) OR ( A.TYPE = 'A' AND A.BASE_TABSCHEMA = " +
                  "B.TABSCHEMA))");
    } else { // do not check grant
      // Without the privilege check, every TABLES row is a candidate.
      buffer.append("SELECT DISTINCT ");
      buffer.append("'").append(db).append("', A.TABSCHEMA, A.TABNAME,");
      appendTypeCase(buffer).append(",");
      buffer.append(" A.REMARKS, ").append(
          "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
      buffer.append(" FROM ").append(catalogSchema).append(".TABLES A");
      buffer.append(" WHERE 1 = 1");
    }

    // The type filter follows the WHERE clause of either branch.
    appendTypeFilter(buffer, input); // additional filter
    buffer.append(patternCondition);

    buffer.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");

    reqContext.release();

    return buffer.toString();
  }


	/**
	 * Builds a single SELECT whose type column comes from a fixed CASE. Any row in catalogSchema
	 * or SYSIBM is reported as SYSTEM TABLE; other rows are mapped by A.TYPE. The requested types
	 * become an IN list. hasTabAuth adds the grant join, with role names when the session supports
	 * roles.
	 */
	public String getTables(MetaDataRequest api, MetaDataSession ctx,
			boolean hasTabAuth) {
		ctx.begin();
		String[] patternColNames = { " AND TRIM(TRAILING FROM A.TABSCHEMA) ",
				" AND A.TABNAME " };
		String schemaArg = (String) api.getArgument(1);
		if ((schemaArg != null) && !matchesCatalog(schemaArg)) {
			api.release();
			return null;
		}
		String clientCatalogName = db;
		String cond = buildPatternCondition(api, patternColNames,
				readSearchArgs(api, 2, 3), new int[] { 2, 3 });
		// Chooses between the grant join that includes ROLEAUTH role names and the one without
		// them.
		boolean hasRoles = this.connection.drdaSession.supportsRoles();
		String select;

		if (hasTabAuth) {
			if (hasRoles) {
				// grantee, its groups, PUBLIC and the roles granted to any of them
				select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME, CASE WHEN  A.TABSCHEMA = '" + catalogSchema
						+ "' THEN 'SYSTEM TABLE' WHEN  A.TABSCHEMA = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE CASE A.TYPE WHEN 'A' THEN 'ALIAS' WHEN 'H' THEN 'HIERARCHY' WHEN 'N' THEN 'NICKNAME' WHEN 'S' THEN 'SUMMARY' WHEN 'T' THEN 'TABLE' WHEN 'V' THEN 'VIEW' END END, A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
						+ catalogSchema + ".TABLES A, " + catalogSchema
						+ ".TABAUTH B, TABLE (SELECT DISTINCT GROUP FROM TABLE (SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('"
						+ grantee + "')) AS D UNION SELECT * FROM (VALUES '" + grantee
						+ "','PUBLIC','PUBLIC*') UNION SELECT DISTINCT ROLENAME FROM " + catalogSchema
						+ ".ROLEAUTH WHERE GRANTEE = '" + grantee
						+ "' AND GRANTEETYPE = 'U' UNION SELECT DISTINCT ROLENAME FROM " + catalogSchema
						+ ".ROLEAUTH F, TABLE(SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('" + grantee
						+ "')) AS E WHERE F.GRANTEE = E.GROUP AND GRANTEETYPE = 'G' ) AS C (GROUP) WHERE B.GRANTEE = C.GROUP AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND ((A.TYPE <> 'A' AND A.TABNAME = B.TABNAME) OR (A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME)) AND ((A.TYPE <> 'A' AND A.TABSCHEMA = B.TABSCHEMA ) OR ( A.TYPE = 'A' AND A.BASE_TABSCHEMA = B.TABSCHEMA))";
			} else {
				select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME, CASE WHEN  A.TABSCHEMA = '" + catalogSchema
						+ "' THEN 'SYSTEM TABLE' WHEN  A.TABSCHEMA = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE CASE A.TYPE WHEN 'A' THEN 'ALIAS' WHEN 'H' THEN 'HIERARCHY' WHEN 'N' THEN 'NICKNAME' WHEN 'S' THEN 'SUMMARY' WHEN 'T' THEN 'TABLE' WHEN 'V' THEN 'VIEW' END END, A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
						+ catalogSchema + ".TABLES A, " + catalogSchema
						+ ".TABAUTH B, TABLE (SELECT DISTINCT GROUP FROM TABLE (SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('"
						+ grantee + "')) AS D UNION SELECT * FROM (VALUES '" + grantee
						+ "','PUBLIC','PUBLIC*') AS V ) AS C (GROUP) WHERE B.GRANTEE = C.GROUP AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND ((A.TYPE <> 'A' AND A.TABNAME = B.TABNAME) OR (A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME)) AND ((A.TYPE <> 'A' AND A.TABSCHEMA = B.TABSCHEMA ) OR ( A.TYPE = 'A' AND A.BASE_TABSCHEMA = B.TABSCHEMA))";
			}
		} else {
			// Without the TABAUTH join, every TABLES row is a candidate before the type filter.
			select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME, CASE WHEN  A.TABSCHEMA = '" + catalogSchema
					+ "' THEN 'SYSTEM TABLE' WHEN  A.TABSCHEMA = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE CASE A.TYPE WHEN 'A' THEN 'ALIAS' WHEN 'H' THEN 'HIERARCHY' WHEN 'N' THEN 'NICKNAME' WHEN 'S' THEN 'SUMMARY' WHEN 'T' THEN 'TABLE' WHEN 'V' THEN 'VIEW' END END, A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE 1 = 1";
		}
		String orderBy = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
		String[] types = (String[]) api.getArgument(4);
		api.release();
		StringBuilder qstr = new StringBuilder(select);
		// Stays true only when types is empty, or when SYSTEM TABLE is requested. While true,
		// SYSCAT and SYSIBM rows are not excluded.
		boolean includeSystemTables = true;
		if (types == null) {
			types = getSelectedTypes();
		}
		String typeFilter = null;
		// With no types the loop does not run and typeFilter stays null, so no IN clause is added.
		if (types.length > 0) {
			typeFilter = " AND A.TYPE IN (";
			includeSystemTables = false;
		}
		boolean aliasAdded = false;
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals("TABLE")) {
				if (!typeFilter.endsWith("(")) {
					typeFilter = typeFilter + ",";
				}
				typeFilter = typeFilter + "'T'";
			} else if (types[i].equals("VIEW")) {
				if (!typeFilter.endsWith("(")) {
					typeFilter = typeFilter + ",";
				}
				typeFilter = typeFilter + "'V'";
			} else if (!types[i].equals("ALIAS") && !types[i].equals("SYNONYMS") && !types[i].equals("SYNONYM") || aliasAdded) {
				if (types[i].equals("NICKNAME")) {
					if (!typeFilter.endsWith("(")) {
						typeFilter = typeFilter + ",";
					}
					typeFilter = typeFilter + "'N'";
				} else if (types[i].equals("SUMMARY TABLE")) {
					if (!typeFilter.endsWith("(")) {
						typeFilter = typeFilter + ",";
					}
					typeFilter = typeFilter + "'S'";
				} else if (types[i].equals("HIERARCHY TABLE")) {
					if (!typeFilter.endsWith("(")) {
						typeFilter = typeFilter + ",";
					}
					typeFilter = typeFilter + "'H'";
				} else if (types[i].equals("SYSTEM TABLE")) {
					// SYSTEM TABLE adds no type code; it only lifts the SYSCAT/SYSIBM exclusion.
					// For example, a request for SYSTEM TABLE alone leaves the IN list empty, so
					// neither clause is added.
					includeSystemTables = true;
				}
			} else {
				// aliases and synonyms share the type 'A', added only once
				aliasAdded = true;
				if (!typeFilter.endsWith("(")) {
					typeFilter = typeFilter + ",";
				}
				typeFilter = typeFilter + "'A'";
			}
		}
		if (types.length > 0) {
			// A list that still ends in "(" received no code and is dropped; otherwise it is
			// closed. For example, {TABLE, SYNONYM, VIEW} gives " AND A.TYPE IN ('T','A','V')".
			typeFilter = typeFilter.endsWith("(") ? null : typeFilter + ")";
		}
		if (typeFilter != null) {
			qstr.append(typeFilter);
		}
		if (!includeSystemTables) {
			qstr.append(" AND A.TABSCHEMA != 'SYSCAT' AND A.TABSCHEMA != 'SYSIBM'");
		}
		qstr.append(cond);
		String rs = qstr.toString();
		// The select text is never empty here, so ORDER BY is always appended.
		if (rs != null && rs.trim().length() > 0) {
			rs = rs + orderBy;
		}
		return rs;
	}


	public String getTableNames(MetaDataRequest api, MetaDataSession ctx,
			boolean hasTabAuth) {
		// typed table queries build one select per table type
		if (typedTableQuery)
			return getTablesByType(api, ctx, hasTabAuth);
		ctx.begin();
		String schema = null;

		schema = (String) api.getArgument(1);
		if ((schema != null) && !matchesCatalog(schema)) {
			api.release();
			return null;
		}

		// The initial empty array is replaced at once by argument 4.
		String[] type = {};
		type = (String[]) api.getArgument(4);
		if (type == null) {
			type = getSelectedTypes();
			// no types requested: use the default type list
		} else if (type.length == 0) {
			api.release();
			return null;
		}
		// The requested array goes unchanged to appendTypeFilter, which folds aliases and
		// synonyms.
		String[] typesToBuild = type;

		// Now let's handle the table patterns
		String[] searchColNames = { " AND TRIM(TRAILING FROM A.TABSCHEMA) ",
				" AND A.TABNAME ", };
		String[] args = readSearchArgs(api, 2, 3);
		String patternCond = buildPatternCondition(api, searchColNames, args,
				new int[] { 2, 3 });

		StringBuilder qstr = new StringBuilder(2048);
		qstr.append("SELECT DISTINCT '").append(db).append("', A.TABSCHEMA, A.TABNAME,");

		// appendTypeCase supplies the TABLE_TYPE column from the condition map.
		appendTypeCase(qstr).append(", A.REMARKS, ")
				.append("nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)").append(" FROM ").append(
				catalogSchema).append(".TABLES A");
		// The grant join matches an alias through its base table name, and any other row through
		// its own name. Only the grantee, PUBLIC and PUBLIC* count as grantees here; groups and
		// roles are not included.
		if (hasTabAuth) {
			qstr
					.append(", ")
					.append(catalogSchema)
					.append(
							".TABAUTH B WHERE ((A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME) OR A.TABNAME = B.TABNAME) AND B.GRANTEE IN ('")
					.append(grantee).append(
							"','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')");
		} else {
			qstr.append(" WHERE 1 = 1");
		}

		appendTypeFilter(qstr, typesToBuild);

		qstr.append(patternCond);
		qstr.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");
		// Released after the last read of the request's pattern flags.
		api.release(); // free memory
		return qstr.toString();
	}


	//-----------------------------------------------------------------------------

	public String getTablesByType(MetaDataRequest api, MetaDataSession ctx,
			boolean hasTabAuth) {
		// Writes one SELECT per requested type, joined by UNION. With hasTabAuth, only the TABLE,
		// VIEW and ALIAS SELECTs join TABAUTH. Hierarchy, nickname, summary and system SELECTs
		// list every matching row. If no name is known, the result is an empty string.
		ctx.begin();
		String[] patternColNames = { " AND TRIM(TRAILING FROM A.TABSCHEMA) ",
				" AND A.TABNAME " };
		String schemaArg = (String) api.getArgument(1);
		if ((schemaArg != null) && !matchesCatalog(schemaArg)) {
			api.release();
			return null;
		}
		String clientCatalogName = db;
		String[] args = readSearchArgs(api, 2, 3);
		int[] argNum = { 2, 3 };
		// Every branch starts with the same three columns, so the UNION lines up.
		String select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME,";
		String cond = buildPatternCondition(api, patternColNames, args, argNum);

		String get_table_type;
		String get_view_type;
		String get_alias_type;
		String get_Hierarchytable_type;
		String get_nickname_type;
		String get_summarytable_type;
		String get_sysTable_type;
		if (hasTabAuth) {
			// Plain tables exclude SYSIBM, SYSCAT and catalogSchema, which the SYSTEM TABLE branch
			// covers instead.
			get_table_type = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A, " + catalogSchema
					+ ".TABAUTH B WHERE A.TYPE = 'T' AND A.TABNAME = B.TABNAME AND B.GRANTEE IN ('" + grantee
					+ "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND A.TABSCHEMA <> 'SYSIBM' AND A.TABSCHEMA <> 'SYSCAT' AND A.TABSCHEMA <> '"
					+ catalogSchema + "'";
			get_view_type = " 'VIEW', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A, " + catalogSchema
					+ ".TABAUTH B WHERE A.TYPE = 'V'  AND A.TABNAME = B.TABNAME AND B.GRANTEE IN ('" + grantee
					+ "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
			// An alias is tested for a grant through its base table name.
			get_alias_type = " 'ALIAS', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A, " + catalogSchema
					+ ".TABAUTH B WHERE A.TYPE = 'A'  AND A.BASE_TABNAME = B.TABNAME AND B.GRANTEE IN ('" + grantee
					+ "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
			get_Hierarchytable_type = " 'HIERARCHY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'H'";
			get_nickname_type = " 'NICKNAME', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'N'";
			get_summarytable_type = " 'SUMMARY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'S'";
			get_sysTable_type = " 'SYSTEM TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TABSCHEMA = '" + catalogSchema + "'";
		} else {
			get_table_type = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema
					+ ".TABLES A WHERE A.TYPE = 'T' AND A.TABSCHEMA <> 'SYSIBM' AND A.TABSCHEMA <> 'SYSCAT' AND A.TABSCHEMA <> '"
					+ catalogSchema + "'";
			get_view_type = " 'VIEW', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'V'";
			get_alias_type = " 'ALIAS', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'A'";
			get_Hierarchytable_type = " 'HIERARCHY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'H'";
			get_nickname_type = " 'NICKNAME', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'N'";
			get_summarytable_type = " 'SUMMARY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'S'";
			get_sysTable_type = " 'SYSTEM TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TABSCHEMA = '" + catalogSchema + "'";
		}
		String orderBy = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
		String[] type = (String[]) api.getArgument(4);
		api.release();
		StringBuilder qstr = new StringBuilder();
		boolean aliasAdded = false;
		if (type == null) {
			type = getSelectedTypes();
		}
		// one select per requested type, joined with UNION
		for (int i = 0; i < type.length; i++) {
			String part = null;
			if (type[i].equals("TABLE")) {
				part = select + get_table_type;
			} else if (type[i].equals("VIEW")) {
				part = select + get_view_type;
			} else if (type[i].equals("ALIAS")) {
				if (!aliasAdded) {
					part = select + get_alias_type;
					aliasAdded = true;
				}
			} else if (!type[i].equals("SYNONYMS") && !type[i].equals("SYNONYM")) {
				if (type[i].equals("NICKNAME")) {
					part = select + get_nickname_type;
				} else if (type[i].equals("SUMMARY TABLE")) {
					part = select + get_summarytable_type;
				} else if (type[i].equals("HIERARCHY TABLE")) {
					part = select + get_Hierarchytable_type;
				} else if (type[i].equals("SYSTEM TABLE")) {
					part = select + get_sysTable_type;
				}
			} else {
				if (!aliasAdded) {
					part = select + get_alias_type;
				}
				// Set whether or not a branch was built on this pass, so later synonym names add
				// nothing.
				aliasAdded = true;
			}
			// The pattern terms go on each branch separately because every branch has its own
			// WHERE clause.
			if (part != null) {
				String query = part + cond;
				if (qstr.length() > 0) {
					qstr.append(union);
				}
				qstr.append(query);
			}
		}
		String rs = qstr.toString();
		if (rs != null && rs.trim().length() > 0) {
			rs = rs + orderBy;
		}
		return rs;
	}


	//	#################################################################

	public String getColumns2(MetaDataRequest api, MetaDataSession ctx) {
		// Splits the columns into two SELECTs by whether NULLS contains Y or N. Each SELECT writes
		// NULLABLE 1 or 0 and IS_NULLABLE YES or NO as constants. The reported ordinal is COLNO
		// plus one, so COLNO 0 is reported as 1. Rows are sorted by schema, table and that
		// ordinal.
		ctx.begin();

		String schema = null;

		schema = (String) api.getArgument(1);
		if ((schema != null) && !matchesCatalog(schema)) {
			api.release();
			return null;
		}

		String clientCatalogName = db;
		String[] patternColNames = {
				" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME ",
				" AND COLNAME " };
		// Arguments 2, 3 and 4 are the schema, table and column patterns.
		String[] args = readSearchArgs(api, 2, 4);

		String yesCondition = "SELECT '" + clientCatalogName + "', "
				+ "TABSCHEMA, TABNAME, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 10, 1, REMARKS, "
				+ "DEFAULT, 0, 0, 0, COLNO+1, 'YES',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, CODEPAGE FROM "
				+ catalogSchema + ".COLUMNS " + "WHERE NULLS LIKE '%Y%'";
		
		String noCondition = 
						"SELECT '" + clientCatalogName + "', "
				+ "TABSCHEMA, TABNAME, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 10, 0, REMARKS, "
				+ "DEFAULT, 0, 0, 0, COLNO+1, 'NO',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, CODEPAGE FROM "
				+ catalogSchema + ".COLUMNS " + "WHERE NULLS LIKE '%N%'";
		
		String cond = buildPatternCondition(api, patternColNames, args, new int[] { 2, 3, 4 });
		String orderByClause = " ORDER BY 2, 3, 17 FOR FETCH ONLY";
		api.release();
		// The initial capacity of 2 only sets where the builder starts; it grows as the text is
		// appended.
		StringBuilder qstr = new StringBuilder(2);

		// Without synonym support the query is just the two halves joined by UNION ALL.
		if (!connection.catalogIncludesSynonyms)
		{
		    qstr.append(yesCondition).append(cond); 
		    qstr.append(unionAll).append(noCondition).append(cond).append(orderByClause);
		}
		else
		{
		    String[] synPatColNames = {
		        " AND TRIM(TRAILING FROM B.TABSCHEMA) ", " AND B.TABNAME ",
		        " AND A.COLNAME " };

		    // Adds the columns of the base table under the name of each TABLES row B that points
		    // to it, so an alias lists its base table's columns. B.TABSCHEMA and B.TABNAME carry
		    // the alias names.
		    String yesSynCondition = 
		    		"SELECT '" + clientCatalogName + "', B.TABSCHEMA, B.TABNAME, A.COLNAME, 0, A.TYPENAME, A.LENGTH, 0, A.SCALE, 10, 1, A.REMARKS, " +
		    		"A.DEFAULT, 0, 0, 0, A.COLNO+1, 'YES',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, A.CODEPAGE FROM " + catalogSchema + ".COLUMNS A, "
		        + catalogSchema + ".TABLES B  WHERE NULLS LIKE '%Y%' AND B.BASE_TABNAME=A.TABNAME "
		        + " AND A.TABSCHEMA=B.BASE_TABSCHEMA";
		    
		    String noSynCondition = 
		    		"SELECT '" + clientCatalogName + "', B.TABSCHEMA, B.TABNAME, A.COLNAME, 0, A.TYPENAME, A.LENGTH, 0, A.SCALE, 10, 0, A.REMARKS, " +
		    		"A.DEFAULT, 0, 0, 0, A.COLNO+1, 'NO',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, A.CODEPAGE FROM " + catalogSchema + ".COLUMNS A, "
		        + catalogSchema + ".TABLES B  WHERE NULLS LIKE '%N%' AND B.BASE_TABNAME=A.TABNAME "
		        + " AND A.TABSCHEMA=B.BASE_TABSCHEMA";

		    // These pattern terms test B's schema and name together with A's column name, using
		    // the same argument array as above.
		    String synCond = buildPatternCondition(api, synPatColNames, args,
		        new int[] { 2, 3, 4 });

		    qstr.append(yesCondition).append(cond)
		    	.append(unionAll).append(yesSynCondition).append(synCond)
		    	.append(unionAll).append(noCondition).append(cond)
		    	.append(unionAll).append(noSynCondition).append(synCond)
		    	.append(orderByClause);
		}
		return qstr.toString();
	}

    private DB2ImplConnection     _conn;



    //  @brief
    //  query to return procedures, without and with result sets
    public String getProcedures(MetaDataRequest request, MetaDataSession sessionContext) {
      // Writes two SELECTs over SYSPROCS, split on RESULT_SETS = 0 and > 0, that report
      // procedureNoResult or procedureReturnsResult. The same pattern terms go on both. Rows are
      // sorted by schema, name and specific name.
      sessionContext.reset();

      String catalogArg = (String) request.getArgument(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      final String catalog = db;
      String[] KEY_ROUTINE = {
        " AND TRIM(TRAILING FROM ROUTINE_SCHEMA) ",
        " AND ROUTINE_NAME ",
      };
      String[] searchArgs = readSearchArgs(request, 2, 3);
      final int[] searchCols = {2, 3};

      // The DatabaseMetaData constant is concatenated as its number, so the SQL carries a literal.
      String selectOne = "SELECT '" + catalog + "', " +
        "ROUTINE_SCHEMA, ROUTINE_NAME, 0, 0, 0, LONG_COMMENT, " +          DatabaseMetaData.procedureNoResult +
        ", SPECIFIC_NAME " +
        " FROM " + catalogSchema + ".SYSPROCS " +
        "WHERE RESULT_SETS = 0 ";
      String selectTwo = "SELECT '" + catalog + "', " +
        "ROUTINE_SCHEMA, ROUTINE_NAME, 0, 0, 0, LONG_COMMENT, " +          DatabaseMetaData.procedureReturnsResult +
        ", SPECIFIC_NAME " +
        " FROM " + catalogSchema + ".SYSPROCS " +
        "WHERE RESULT_SETS > 0 ";
      String suffix = buildPatternCondition(request, KEY_ROUTINE, searchArgs, searchCols);
      String orderBy = " ORDER BY 2, 3, 9 FOR FETCH ONLY";

      request.release();

      return selectOne + suffix + unionAll + selectTwo + suffix +
        orderBy;

    }


    public String getProcedureColumns( MetaDataRequest req, MetaDataSession session )
    {
        // The catalog check comes first so that a foreign catalog returns before the session sort
        // list is touched.
        String procCat = (String)req.getArgument( 1 );

        if( procCat != null && ! matchesCatalog( procCat) ) {
            req.release();
            return null;
        }

        String catalog = db;

        String orderBy = null;

        // The sort list is copied into orderBy before session.reset() runs. For sort columns {2,
        // 3} the clause becomes " ORDER BY 2,3, 18 FOR FETCH ONLY", where column 18 is ORDINAL.
        // Columns of 0 or less are skipped.
        if( session.getSortCount() > 0 )
        {
            orderBy = " ORDER BY ";

            for( int i = 0; i < session.getSortCount(); ++i )
            {
                int col = session.getSortColumn( i );

                if( col > 0 )
                {
                    String val = String.valueOf( col );

                    if( i > 0 )
                        orderBy += ",";
                    orderBy += val;
                }
            }
            orderBy += ", 18 FOR FETCH ONLY"
            ;
        }

        session.reset();

        String[] qualComp = {
                " AND TRIM(TRAILING FROM PROCSCHEMA) ",
                " AND PROCNAME ",
                " AND PARMNAME ",
        };

        // Arguments 2, 3 and 4 are matched against PROCSCHEMA, PROCNAME and PARMNAME.
        String[] patnArgs = readSearchArgs(req,2,4);
        int[] iomap = { 2, 3, 4 };

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // This is the first of six SELECTs over PROCPARMS. Each pair covers one parameter mode,
        // split by whether NULLS contains N or Y, and writes the nullable flag 0/1 and NO/YES to
        // match. The first column is an empty string, not db. The CASE sets precision: 10 for
        // DATE, 8 for TIME, and 26 or 19 for TIMESTAMP of length 10 or 7.
        String query = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "1, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "0,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'NO', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%N%'"+
                " AND PARM_MODE LIKE '%IN%'"+
                " AND NOT (PARM_MODE IN ('INOUT'))";

        // The same pattern terms follow each SELECT, because each has its own WHERE clause.
        query = query + qual;

        String query2 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "1, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "1,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'YES', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%Y%'"+
                " AND PARM_MODE LIKE '%IN%'"+
                " AND NOT (PARM_MODE IN ('INOUT'))";

        query2 = query2 + qual;

        // The OUT pair reports column type 4 and selects modes starting with OUT.
        String query3 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "4, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "0,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'NO', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%N%'"+
                " AND PARM_MODE LIKE 'OUT%'";

        query3 = query3 + qual;
        String query4 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "4, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "1,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'YES', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%Y%'"+
                " AND PARM_MODE LIKE 'OUT%'";

        query4 = query4 + qual;
        // The INOUT pair reports column type 2. The first two SELECTs exclude INOUT, so a
        // parameter is never listed twice.
        String query5 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "2, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "0,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'NO', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%N%'" +
                " AND PARM_MODE LIKE 'INOUT%'";

        query5 = query5 + qual;
        String query6 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "2, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "1,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'YES', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%Y%'" +
                " AND PARM_MODE LIKE 'INOUT%'";

        query6 = query6 + qual;

        // Branches run IN, INOUT, OUT; the ORDER BY then sorts across all six.
        query =         query  + unionAll +
                query2 + unionAll  +
                query5 + unionAll  +
                query6 + unionAll  +
                query3 + unionAll  +
                query4 ;

        // Without a session sort list, rows are sorted by schema, procedure and ordinal.
        query =  (  orderBy != null ) ?
                query + orderBy :
                query + " ORDER BY 2, 3, 18"
                        +" FOR FETCH ONLY"
                ;

        req.release();

        return( query );
    }


    //  @brief
    //  query to return functions
    public String getFunctions(MetaDataRequest request, MetaDataSession sessionContext) {
      // Writes one SELECT over SYSFUNCS that leaves out user-defined casts. Rows are sorted by
      // catalog, schema, name and specific name.
      sessionContext.reset();

      String catalogArg = (String) request.getArgument(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      final String catalog = db;

      String[] KEY_ROUTINE = {
        " AND TRIM(TRAILING FROM ROUTINE_SCHEMA) ",
        " AND ROUTINE_NAME ",
      };
      String[] searchArgs = readSearchArgs(request, 2, 3);
      final int[] searchCols = {2, 3};

      String selectOne = "SELECT '" + catalog + "', " +
        "ROUTINE_SCHEMA, ROUTINE_NAME, REMARKS, FUNCTION_TYPE, SPECIFIC_NAME " +
        " FROM " + catalogSchema + ".SYSFUNCS " +
        "WHERE IS_USER_DEFINED_CAST = 'NO' ";
      String suffix = buildPatternCondition(request, KEY_ROUTINE, searchArgs, searchCols);
      String orderBy = " ORDER BY 1, 2, 3, 6 FOR FETCH ONLY";

      request.release();

      return selectOne + suffix + orderBy;
    }


    //  @brief
    //  query to return function parms and return values
    public String getFunctionColumns(MetaDataRequest request, MetaDataSession sessionContext) {
        // Reads the catalog argument first. The session order columns are used only when
        // orderingAllowed is set; otherwise the default sort applies.
        String catalogArg = (String) request.getArgument(1);
        if (catalogArg != null && !matchesCatalog(catalogArg)) {
          request.release();
          return null;
        }

        // ordering requested by the session, if any
        String orderBy = null;

        // For order columns {2, 3} this builds " ORDER BY 2,3 FOR FETCH ONLY"; columns of 0 or
        // less are skipped.
        if (orderingAllowed &&
            sessionContext.getOrderColumnCount() >0) {
            orderBy = " ORDER BY ";
            for (int i=0; i < sessionContext.getOrderColumnCount(); i++) {
                int column = sessionContext.getOrderColumn(i);
                if (column > 0) {
                  String columnStr = String.valueOf(column);
                  if (i > 0)
                    orderBy = orderBy + ",";
                  orderBy = orderBy + columnStr;
                }
           }
           orderBy = orderBy +" FOR FETCH ONLY";
        }

        sessionContext.reset();

        // Patterns 2, 3 and 4 test the specific schema, the specific name and the parameter name.
        // A return value with no name is matched as RETURN_TYPE.
        String[] SPECIFIC_KEY = {
          " AND TRIM(TRAILING FROM R.SPECIFIC_SCHEMA) ",
          " AND R.SPECIFIC_NAME ",
          " AND IFNULL(P.PARAMETER_NAME, 'RETURN_TYPE') ",
        };
        String predicate = buildPatternCondition(request, SPECIFIC_KEY,
                                      readSearchArgs(request, 2, 4), new int[] {2, 3, 4}) ;


        // A parameter with no name is reported as RETURN_TYPE; ROW_TYPE supplies the column type.
        String selectOne = "SELECT '" + db + "', " +
          "P.SPECIFIC_SCHEMA, P.SPECIFIC_NAME, " +
          "IFNULL(P.PARAMETER_NAME, 'RETURN_TYPE'), " +
          " ROW_TYPE " +
          ", 0,";

        // without a character set for CCSID 65535, such columns are reported as bit data
        String columns_types = (connection.charSetFor65535 != null &&
        connection.charSetFor65535.length() != 0) ?
          "DATA_TYPE" :
          "CASE WHEN DATA_TYPE = 'CHARACTER VARYING' AND P.CCSID = 65535 THEN 'VARCHAR() FOR BIT DATA'" +
          " WHEN DATA_TYPE = 'CHARACTER' AND P.CCSID = 65535 THEN 'CHAR() FOR BIT DATA'" +
          " ELSE DATA_TYPE END";

        // Precision and length both fall back to the character length when no numeric precision
        // exists. TIMESTAMP reports its fractional precision as the scale.
        String selectTwo = columns_types + ", " +
          "IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH), " +
          "IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH), " +
          "CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, " +
          "NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
          "NULLIF('',''), " +
          "CHARACTER_OCTET_LENGTH, " +
          "ORDINAL_POSITION, 'NO', P.SPECIFIC_NAME, R.FUNCTION_TYPE, R.IN_PARMS " +
          " FROM " + catalogSchema + ".SYSROUTINES R, " +
                     catalogSchema + ".SYSPARMS P " +
        " WHERE R.SPECIFIC_SCHEMA = P.SPECIFIC_SCHEMA" +
        " AND R.SPECIFIC_NAME = P.SPECIFIC_NAME" +
        " AND R.IS_USER_DEFINED_CAST = 'NO'";

        // The default sort is by schema, name, column type and ordinal.
        if (orderBy == null)
          orderBy = " ORDER BY 2, 3, 5, 15 FOR FETCH ONLY";

        request.release();

        return selectOne + selectTwo + predicate + orderBy;
    }

 // end of getPrcedure columns
	
	
	
	
	
	public String getSchemas(MetaDataRequest request, MetaDataSession session) {
	
		// The catalog comes from argument 2 here, and matchesCatalog accepts null. The three
		// SELECTs gather schema names from schema authorizations, table creators and routine
		// schemas. UNION then reduces them to distinct (schema, db) pairs. No ORDER BY is added.
		String returnSchemaName = null;
		session.reset();
		if ( request != null )     returnSchemaName = (String)request.getArgument(2); 	
		if (!matchesCatalog(returnSchemaName))
		{
			request.release();
			return null;
		}		
		
		String dbListWithQuotes = "'" + db + "'";
		String schemaTableName;
		
		String sysSchemaAuthTableName = catalogSchema + ".sysschemaauth";
		String sysTableTableName = catalogSchema + ".SYSTABLES";
		String sysRoutinesTableName =  catalogSchema + ".SYSROUTINES";
		
		
		schemaTableName = 		
			"select DISTINCT rtrim(schemaname)," + dbListWithQuotes + " from " + sysSchemaAuthTableName +
			union +
			"SELECT DISTINCT rtrim(CREATOR)," + dbListWithQuotes + " FROM " + sysTableTableName +
			union +
			"SELECT DISTINCT rtrim(SCHEMA)," + dbListWithQuotes + " FROM " + sysRoutinesTableName;

		return schemaTableName;

	}


    public String  getCatalogs( MetaDataRequest req, MetaDataSession session )
    {
        // DISTINCT over a constant yields one row holding db whenever TABLES has any rows, and
        // none when it is empty.
        session.reset();

        String catalog = db;
        String query;
        catalog = "'"+catalog+"'";
        query="SELECT DISTINCT " + catalog + " FROM " + catalogSchema + ".TABLES ORDER BY 1"
                +" FOR FETCH ONLY"
                ;

        return( query );
    }


    public String getColumnPrivileges( MetaDataRequest req, MetaDataSession session )
    {
        // Writes ten SELECTs joined by UNION ALL. UPDATE and REFERENCE come from column grants in
        // COLAUTH. SELECT, INSERT and DELETE come from table grants in TABAUTH, repeated for every
        // column of the table. A grant marked G is reported as grantable YES; a grant marked N or
        // Y as NO.
        session.reset();

        String table_cat = (String)req.getArgument( 1 );

        if( table_cat != null && ! matchesCatalog( table_cat) ) {
            req.release();
            return null;
        }

        String catalog = db;
        String[] qualComp = {
                " AND TRIM(TRAILING FROM C.TABSCHEMA) ",
                " AND C.TABNAME ",
                " AND T.COLNAME " };

        // Arguments 2, 3 and 4 are matched against the grant's schema and table and the column
        // name.
        String[] patnArgs = readSearchArgs(req,2,4);
        int[] iomap = { 2, 3, 4 };

        String header = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'UPDATE', ";

        String query =
                header + "'YES'"+
                        " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                        " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                        " AND C.PRIVTYPE = 'U' AND C.GRANTABLE = 'G'";

        String query2 = header + "'NO'"+
                " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                " AND C.PRIVTYPE = 'U' AND C.GRANTABLE = 'N'";

        String query3 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'REFERENCE', 'YES'"+
                " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                " AND C.PRIVTYPE = 'R' AND C.GRANTABLE = 'G'";

        String query4 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'REFERENCE', 'NO'"+
                " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                " AND C.PRIVTYPE = 'R' AND C.GRANTABLE = 'N'";

        // table level privileges apply to every column of the table
        String query5 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'SELECT', 'YES'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.SELECTAUTH = 'G'";

        String query6 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'SELECT', 'NO'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.SELECTAUTH = 'Y'";

        String query7 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'INSERT', 'YES'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.INSERTAUTH = 'G'";

        String query8 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'INSERT', 'NO'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.INSERTAUTH = 'Y'";

        String query9 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'DELETE', 'YES'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.DELETEAUTH = 'G'";

        String query10 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'DELETE', 'NO'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.DELETEAUTH = 'Y'";

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // Each SELECT takes the same pattern terms before its UNION ALL; the last one gets no
        // UNION ALL after it.
        query = query + qual + unionAll;
        query = query + query2 + qual + unionAll;
        query = query + query3 + qual + unionAll;
        query = query + query4 + qual + unionAll;
        query = query + query5 + qual + unionAll;
        query = query + query6 + qual + unionAll;
        query = query + query7 + qual + unionAll;
        query = query + query8 + qual + unionAll;
        query = query + query9 + qual + unionAll;
        query = query + query10 + qual;

        // Sorts by column name, then privilege.
        query = query
                +" ORDER BY 4, 7"
                + " FOR FETCH ONLY"
                ;

        req.release();

        return( query );
    }

 // end of getColumnPrivileges method

	
	public String getTablePrivileges(MetaDataRequest request, MetaDataSession session)	{
		// Fourteen SELECTs over SYSTABAUTH report each privilege twice: G as grantable YES and Y
		// as NO. REFERENCES and UPDATE rows also require REFCOLS or UPDATECOLS to differ from '*'.
		session.reset();
		String schemaName = (String) request.getArgument(1);
		String catalogName = schemaName;
		if (schemaName != null && !matchesCatalog(catalogName)) {
			request.release();
			return null;
		}
		
	    String dblist = db;
	    String dbWithQuotes = "'" + dblist + "'";

		String systabquery1 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'ALTER','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE ALTERAUTH = 'G'";
	
		String systabquery2 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'ALTER', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE ALTERAUTH = 'Y'"	;
	
		String systabquery3 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'DELETE','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE DELETEAUTH = 'G'";
	
		String systabquery4 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'DELETE', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE DELETEAUTH = 'Y'";
		
		String systabquery5 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INDEX','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE INDEXAUTH = 'G'";
		
		String systabquery6 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INDEX', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE INDEXAUTH = 'Y'"	;
		
		String systabquery7 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INSERT','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE INSERTAUTH = 'G'";
		
		String systabquery8 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INSERT', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE INSERTAUTH = 'Y'" ;
		
		String systabquery9 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'REFERENCES','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE REFERENCESAUTH = 'G' AND REFCOLS <> '*'";
		
		String systabquery10 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'REFERENCES', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE REFERENCESAUTH = 'Y' AND REFCOLS <> '*'";
		
		String systabquery11 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'SELECT','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE SELECTAUTH = 'G'";
		
		String systabquery12 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'SELECT', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE SELECTAUTH = 'Y'";
		
		String systabquery13 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'UPDATE','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE UPDATEAUTH = 'G' AND UPDATECOLS <> '*'";
		
		String systabquery14 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'UPDATE', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE UPDATEAUTH = 'Y' AND UPDATECOLS <> '*'";
		
		String orderByClause = " ORDER BY 2, 3, 6 FOR FETCH ONLY";

		// Arguments 2 and 3 are matched against TCREATOR and TTNAME.
		String searchArgResults[] = readSearchArgs(request, 2, 3);
		String whereClauseTerms[] = { " AND TRIM(TRAILING FROM TCREATOR) ", " AND TTNAME " };
		int whereClauseOrdinals[] = { 2, 3 };

		String whereClause = buildPatternCondition(request,
				whereClauseTerms, searchArgResults, whereClauseOrdinals);

		// Twelve loop passes, for i from 1 to 12, append SELECTs 3 through 14.
		int noVal = 13;
		
				
		StringBuffer tablePrivilegesQuery = new StringBuffer();

		// SELECT 1 is closed here and SELECT 2 is opened. Each loop pass then closes the open
		// SELECT with the pattern terms and opens the next one. For example, pass 1 closes SELECT
		// 2 and opens SELECT 3, and pass 12 opens SELECT 14.
		tablePrivilegesQuery.append(systabquery1);
		tablePrivilegesQuery.append(whereClause);
		tablePrivilegesQuery.append(unionAll + systabquery2);
		for (int i = 1; i < noVal; i++) 
		{
			tablePrivilegesQuery.append(whereClause);
			tablePrivilegesQuery.append(unionAll);

			switch (i) {
			case 1:
				tablePrivilegesQuery.append(systabquery3);
				break;
			case 2:
				tablePrivilegesQuery.append(systabquery4);
				break;
			case 3:
				tablePrivilegesQuery.append(systabquery5);
				break;
			case 4:
				tablePrivilegesQuery.append(systabquery6);
				break;
			case 5:
				tablePrivilegesQuery.append(systabquery7);
				break;
			case 6:
				tablePrivilegesQuery.append(systabquery8);
				break;
			case 7:
				tablePrivilegesQuery.append(systabquery9);
				break;
			case 8:
				tablePrivilegesQuery.append(systabquery10);
				break;
			case 9:
				tablePrivilegesQuery.append(systabquery11);
				break;
			case 10:
				tablePrivilegesQuery.append(systabquery12);
				break;
			case 11:
				tablePrivilegesQuery.append(systabquery13);
				break;
			case 12:
				tablePrivilegesQuery.append(systabquery14);
				break;
			}
		} // end for
		// This closes SELECT 14, so each of the fourteen receives the pattern terms exactly once.
		tablePrivilegesQuery.append(whereClause);
		request.release();
		tablePrivilegesQuery.append(orderByClause);
		return tablePrivilegesQuery.toString();
	
	}


    /**
     * Arguments 10 and 11 are the schema and table patterns, 12 is the nullable flag and 9 the
     * catalog. The eight columns follow the getBestRowIdentifier layout, with scope 2 and
     * pseudo-column 1 written as constants. Only indexes whose UNIQUERULE is not D are used.
     */
    public String getIndexColumns(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM CT.TABSCHEMA) ", " AND CT.TABNAME "};
        String[] args = readSearchArgs(request, 10, 11);
        int[] argIndexes = new int[]{10, 11};
        boolean includeNullable = ((Boolean) request.getArgument(12)).booleanValue();
        String catalog = (String) request.getArgument(9);
        String anyNullQuery = new StringBuilder().append("SELECT 2, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 1").append(" FROM  ").append(this.catalogSchema).append(".COLUMNS CT, ").append("SYSCAT.INDEXES IT, ").append("SYSCAT.INDEXCOLUSE ICUT").append(" WHERE IT.UNIQUERULE <> 'D'").append(" AND IT.TABSCHEMA = CT.TABSCHEMA").append(" AND IT.TABNAME=CT.TABNAME").append(" AND IT.INDNAME = ICUT.INDNAME").append(" AND CT.COLNAME = ICUT.COLNAME").append(" ").toString();
        String notNullQuery = new StringBuilder().append("SELECT 2, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 1").append(" FROM  ").append(this.catalogSchema).append(".COLUMNS CT, ").append("SYSCAT.INDEXES IT, ").append("SYSCAT.INDEXCOLUSE ICUT").append(" WHERE IT.UNIQUERULE <> 'D'").append(" AND IT.TABSCHEMA = CT.TABSCHEMA").append(" AND IT.TABNAME=CT.TABNAME").append(" AND IT.INDNAME = ICUT.INDNAME").append(" AND CT.COLNAME = ICUT.COLNAME").append(" AND CT.NULLS = 'N'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        String orderBy = " ORDER BY 1 FOR FETCH ONLY";
        request.release();
        String sql;
        // When the nullable flag is false, index columns that allow nulls are left out through
        // NULLS = 'N'.
        if (includeNullable) {
            sql = new StringBuilder().append(anyNullQuery).append(condition).toString();
        } else {
            sql = new StringBuilder().append(notNullQuery).append(condition).toString();
        }
        // Another catalog than this database yields an empty result.
        if (catalog != null && this.db.compareTo(catalog) != 0) {
            // Unlike matchesCatalog, this compares db with the argument exactly, with no trimming
            // of trailing blanks.
            sql = new StringBuilder().append(sql).append(" AND 0=1 ").toString();
        }
        return new StringBuilder().append(sql).append(orderBy).toString();
    }


    public String getIdentityColumns(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME "};
        String catalog = (String) request.getArgument(1);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String condition = buildPatternCondition(request, clauses, readSearchArgs(request, 10, 11), new int[]{10, 11});
        request.release();
        // Lists not-null columns whose GENERATED value is 'A'. Arguments 10 and 11 supply the
        // table filter, and no ORDER BY is added.
        String query = new StringBuilder().append("SELECT 0, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 0").append(" FROM  ").append(this.catalogSchema).append(".COLUMNS WHERE NULLS = 'N' AND GENERATED = 'A' ").toString();
        return new StringBuilder().append(query).append(condition).toString();
    }


    public String getPrimaryKeys2(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM IT.TABSCHEMA) ", " AND IT.TABNAME "};
        String[] args = readSearchArgs(request, 2, 3);
        int[] argIndexes = new int[]{2, 3};
        // Primary key columns come from indexes whose UNIQUERULE is 'P'. COLSEQ supplies KEY_SEQ,
        // and the sort is by column name, column 4.
        String query = new StringBuilder().append("SELECT DISTINCT '").append(db).append("', IT.TABSCHEMA, IT.TABNAME, KT.COLNAME, KT.COLSEQ, IT.INDNAME").append(" FROM ").append(this.catalogSchema).append(".INDEXCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT").append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.INDSCHEMA = KT.INDSCHEMA").append(" AND KT.INDNAME = IT.INDNAME").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        String orderBy = " ORDER BY 4 FOR FETCH ONLY";
        request.release();
        return new StringBuilder().append(query).append(condition).append(orderBy).toString();
    }


    /**
     * Writes four SELECTs, one per DELETERULE. Code A reports 3, C reports 0, N reports 2 and R
     * reports 1, matching DatabaseMetaData importedKeyNoAction, Cascade, SetNull and Restrict. The
     * update rule is fixed at 3 and deferrability at 7, importedKeyNotDeferrable. The pattern
     * terms test the primary key's index owner and table.
     */
    public String getForeignKeys(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM IT.DEFINER) ", " AND IT.TABNAME "};
        String[] args = readSearchArgs(request, 2, 3);
        int[] argIndexes = new int[]{2, 3};
        String deleteNoAction = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(3).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'A'").toString();
        String deleteCascade = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(0).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'C'").toString();
        String deleteSetNull = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(2).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'N'").toString();
        String deleteRestrict = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(1).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'R'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        // Sorts by foreign schema, foreign table and key sequence.
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.release();
        return new StringBuilder().append(deleteNoAction).append(condition).append(unionAll).append(deleteCascade).append(condition).append(unionAll).append(deleteSetNull).append(condition).append(unionAll).append(deleteRestrict).append(condition).append(orderBy).toString();
    }


    /**
     * Reads the catalog from argument 5 and the patterns from 6 and 7, testing the foreign table's
     * schema and name. The branches are joined with plain UNION, and rows are sorted by the
     * primary table.
     */
    public String getExportedKeys2(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(5);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM FT.TABSCHEMA) ", " AND FT.TABNAME "};
        String[] args = readSearchArgs(request, 6, 7);
        int[] argIndexes = new int[]{6, 7};
        String deleteNoAction = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(3).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'A'").toString();
        String deleteCascade = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(0).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'C'").toString();
        String deleteSetNull = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(2).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'N'").toString();
        String deleteRestrict = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(1).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'R'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        String orderBy = " ORDER BY 2, 3, 9 FOR FETCH ONLY";
        request.release();
        return new StringBuilder().append(deleteNoAction).append(condition).append(" UNION ").append(deleteCascade).append(condition).append(" UNION ").append(deleteSetNull).append(condition).append(" UNION ").append(deleteRestrict).append(condition).append(orderBy).toString();
    }


    public String getCrossReferences(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        String foreignCatalog = (String) request.getArgument(5);
        // matchesCatalog accepts null, so a missing foreign catalog also passes this check.
        if ((catalog != null && !matchesCatalog(catalog)) || !matchesCatalog(foreignCatalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String[] clauses = new String[]{"", " AND TRIM(TRAILING FROM RT.REFTABSCHEMA) ", " AND RT.REFTABNAME ", "", " AND TRIM(TRAILING FROM RT.TABSCHEMA) ", " AND RT.TABNAME "};
        // With endIndex 0, readSearchArgs returns every parameter starting at index 0.
        // buildPatternCondition pairs the i-th criterion with args[i] and the pattern flag of
        // pmiList[i]. The -1 slots, whose criteria are empty, are skipped.
        String[] args = readSearchArgs(request, 0, 0);
        int[] argIndexes = new int[]{-1, 2, 3, -1, 6, 7};
        // Primary and foreign columns come from the reference row's PK_COLNAMES and FK_COLNAMES,
        // while KEYCOLUSE of the primary table supplies the key sequence.
        String deleteNoAction = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(3).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'A'").toString();
        String deleteCascade = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(0).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'C'").toString();
        String deleteSetNull = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(2).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'N'").toString();
        String deleteRestrict = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(1).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'R'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.release();
        return new StringBuilder().append(deleteNoAction).append(condition).append(unionAll).append(deleteCascade).append(condition).append(unionAll).append(deleteSetNull).append(condition).append(unionAll).append(deleteRestrict).append(condition).append(orderBy).toString();
    }



  public String getIndexesQuery(MetaDataRequest request, MetaDataSession session) {
    session.begin();

    String cl = (String) request.getArgument(1);

    if (cl != null && !matchesCatalog(cl)) {
      request.release();
      return null;
    }

    String d = db;
    String[] patternNames = new String[] {" AND TRIM(TRAILING FROM IT.TABSCHEMA) ", " AND IT.TABNAME "};
    String[] pns2 = new String[] {" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME "};

    String pns[] = readSearchArgs(request, 2, 3);

    int[] pv = new int[] {2, 3};
    // Argument 4 is the unique-only flag, unboxed from Boolean.
    boolean up = (Boolean) request.getArgument(4);

    // clustered indexes
    String qs0 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(1)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES, ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'CLUS'")
        .toString();

    // clustered unique indexes
    String qs00 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(1)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES , ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'CLUS' AND IT.UNIQUERULE = 'U'")
        .toString();

    // regular indexes
    String qs1 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(3)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES , ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'REG'")
        .toString();

    // regular unique indexes
    String qs3 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(3)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES , ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'REG' AND IT.UNIQUERULE = 'U'")
        .toString();

    // The index SELECTs test IT's schema and table; the statistics SELECT below uses unqualified
    // names.
    String patternMisc = buildPatternCondition(request, patternNames, pns, pv);

    // table statistics row
    String qs4 = new StringBuilder().append("SELECT '").append(d)
        .append("', TABSCHEMA, TABNAME, 0, NULLIF('',''), NULLIF('',''), ").append(0)
        .append(", 0, NULLIF('',''), NULLIF('',''), NULLIF('',''), 0, NULLIF('','') FROM ")
        .append(catalogSchema).append(".TABLES WHERE TABNAME <> ' '").toString();

    String patternMisc2 = buildPatternCondition(request, pns2, pns, pv);
    // Sorts by NON_UNIQUE, TYPE, index name and ordinal. Clustered rows carry type 1 and regular
    // rows type 3.
    String termCond = " ORDER BY 4, 7, 6, 8 FOR FETCH ONLY";

    request.release();

    String s = null;
    // Unique-only requests use the clustered and regular SELECTs limited to UNIQUERULE 'U';
    // otherwise the unrestricted pair is used. The statistics row is added either way.
    if (up) {
      s = qs00 + patternMisc + unionAll + qs3 + patternMisc + unionAll + qs4 + patternMisc2;
    } else if (!up) {
      s = qs0 + patternMisc + unionAll + qs1 + patternMisc + unionAll + qs4 + patternMisc2;
    }
    return s + termCond;
  }



  public String getTypeMappingsQuery(MetaDataRequest request, MetaDataSession session) {
    session.begin();

    String cl = (String) request.getArgument(1);

    if (cl != null && !matchesCatalog(cl)) {
      request.release();
      return null;
    }
    String d = db;
    // Reads arguments 1 to 3, so pns[1] and pns[2] hold the schema and type-name patterns.
    String[] pns = readSearchArgs(request, 1, 3);
    int[] typeIds = (int[]) request.getArgument(4);
    request.release();
    String s = "SELECT '" + d + "', TYPESCHEMA, TYPENAME, REMOTE_TYPNAME, 0, REMARKS FROM " + catalogSchema
        + ".TYPEMAPPINGS";

    String cond = " WHERE TYPESCHEMA LIKE ? AND TYPENAME LIKE ? ";
    String clauseCond = " AND TYPEID = ? ";
    String termCond = " ORDER BY 2, 3 FOR FETCH ONLY";
    // Each array holds the ? token followed by the values for successive markers: first the two
    // patterns, then the current type id.
    String[] pns2 = new String[] {"?", pns[1], pns[2]};
    String[] pnsCntlx = new String[] {"?", "0"};

    StringBuilder sb = new StringBuilder();
    StringFormatter.bindParameters(cond, pns2, sb, true);
    String boundCond = sb.toString();
    // Clears the builder for reuse once the bound condition has been copied out.
    sb.delete(0, sb.length());

    // one union branch per requested type id
    for (int i = 0; i < typeIds.length; i++) {
      // One SELECT per type id in argument 4, joined by UNION ALL. For ids {4, 12}, two SELECTs
      // differ only in TYPEID = 4 and TYPEID = 12.
      String query = s + boundCond + clauseCond;
      pnsCntlx[1] = String.valueOf(typeIds[i]);
      if (sb.length() > 0) {
        StringFormatter.bindParameters(unionAll, null, sb, true);
      }
      StringFormatter.bindParameters(query, pnsCntlx, sb, false);
    }

    // With no type ids the builder stays empty and the method returns null.
    if (sb != null && sb.length() > 20) {
      sb.append(termCond);
      return sb.toString();
    }
    return null;
  }


  /**
   * In names-only mode this delegates to getTableTypesQuery. Otherwise it writes at most two
   * branches: one synonym SELECT over SYSSYNONYMS and one typed SELECT over SYSTABLES that filters
   * on all requested types at once. With allowQual, both join SYSTABAUTH for a SELECT grant to the
   * grantee, PUBLIC or PUBLIC*.
   */
  public String getTablesAndSynonymsQuery(MetaDataRequest request,
      MetaDataSession session, boolean allowQual) {
    if (typedTableQuery) {
      return getTableTypesQuery(request, session, allowQual);
    }
    session.begin();

    String cl = (String) request.getArgument(1);

    if (cl != null && !matchesCatalog(cl)) {
      request.release();
      return null;
    }
    String[] types = (String[]) request.getArgument(4);
    if (types == null) {
      types = getSelectedTypes();
    } else if (types.length == 0) {
      request.release();
      return null;
    }

    String patternCond = buildPatternCondition(request,
        new String[] {" AND TRIM(TRAILING FROM A.CREATOR) ", " AND A.NAME "},
        readSearchArgs(request, 2, 3), new int[] {2, 3});

    StringBuilder sb = new StringBuilder(2048);

    boolean tSel = false;
    boolean sSel = false;
    // The pattern terms are appended on every pass, also when that pass added no branch. Repeats
    // are the same AND terms and do not change the rows. The loop stops once both branches exist.
    for (int i = 0; i < types.length; i++) {
      String type = types[i];
      // Only the first SYNONYM or SYNONYMS name builds the synonym branch; remarks are a blank
      // constant.
      if (!sSel && (type.equals("SYNONYM") || type.equals("SYNONYMS"))) {
        if (tSel) {
          sb.append(union);
        }
        sb.append("SELECT DISTINCT '").append(db).append("', A.CREATOR, A.NAME,");
        sb.append("'").append("SYNONYM").append("', ");
        sb.append("' ', ").append("nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
        sb.append(" FROM ").append(catalogSchema).append(".SYSSYNONYMS A");
        if (allowQual) {
          sb.append(", ").append(catalogSchema).append(".SYSTABAUTH B ");
          sb.append("WHERE A.TBNAME = B.TTNAME AND B.GRANTEE IN ('").append(grantee)
              .append("','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')");
        } else {
          sb.append(" WHERE 1 = 1");
        }
        sSel = true;
      } else if (!tSel) {
        // Only the first name of any other kind builds the typed branch, and appendTypeFilter then
        // covers every requested type.
        if (sSel) {
          sb.append(union);
        }
        sb.append("SELECT DISTINCT '").append(db).append("', A.CREATOR, A.NAME,");
        appendTypeCase(sb).append(", ");
        sb.append("A.REMARKS, ")
            .append("nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
        sb.append(" FROM ").append(catalogSchema).append(".SYSTABLES A");
        if (allowQual) {
          sb.append(", ").append(catalogSchema).append(".SYSTABAUTH B ");
          // System tables pass the grant test without a grant, because this condition is OR-ed
          // with the name match.
          String systemTableCond = tableTypeNames.get("SYSTEM TABLE");
          sb.append("WHERE (").append(systemTableCond).append(" OR A.NAME = B.TTNAME) AND B.GRANTEE IN ('").append(grantee)
              .append("','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')");
        } else {
          sb.append(" WHERE 1 = 1");
        }
        appendTypeFilter(sb, types);
        tSel = true;
      }
      sb.append(patternCond);
      if (tSel && sSel) {
        break;
      }
    }

    request.release();

    sb.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");
    return sb.toString();
  }


  /**
   * Writes one SELECT per requested type over SYSTABLES or SYSSYNONYMS, joined by UNION. With
   * allowQual, the table, view, alias and synonym SELECTs require a SELECT grant. If no name is
   * known, the result is an empty string.
   */
  public String getTableTypesQuery(MetaDataRequest request, MetaDataSession session,
      boolean allowQual) {
    session.begin();

    String[] patternNames = new String[] {" AND TRIM(TRAILING FROM A.CREATOR) ", " AND A.NAME "};

    String cl = (String) request.getArgument(1); // catalog name

    if (cl != null && !matchesCatalog(cl)) {
      request.release();
      return null;
    }
    String d = db;

    // Arguments 2 and 3 are matched against CREATOR and NAME of alias A in every branch.
    String[] pns = readSearchArgs(request, 2, 3);
    int[] pv = new int[] {2, 3};

    String selectPrefix = "SELECT DISTINCT '" + d + "', A.CREATOR, A.NAME,";
    String patternCond = buildPatternCondition(request, patternNames, pns, pv);

    String tableQuery;
    String viewQuery;
    String aliasQuery;
    String synonymQuery;
    String hierarchyQuery;
    String nicknameQuery;
    String summaryQuery;
    String systemTableQuery;
    if (allowQual) {
      // Plain tables cover type codes T, G and X, and exclude SYSIBM, SYSCAT and catalogSchema.
      tableQuery = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A," + catalogSchema
          + ".SYSTABAUTH B WHERE A.TYPE IN ('T', 'G', 'X')  AND A.NAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND NOT (A.CREATOR IN ('SYSIBM', 'SYSCAT', '"
          + catalogSchema + "'))";
      viewQuery = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A," + catalogSchema
          + ".SYSTABAUTH B WHERE TYPE = 'V' AND A.NAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
      aliasQuery = " 'ALIAS', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A," + catalogSchema
          + ".SYSTABAUTH B WHERE TYPE = 'A' AND A.TBNAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
      synonymQuery = " 'SYNONYM', ' ', nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSSYNONYMS A," + catalogSchema
          + ".SYSTABAUTH B  WHERE A.TBNAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
      hierarchyQuery = " 'HIERARCHY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'H'";
      nicknameQuery = " 'NICKNAME', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'N'";
      summaryQuery = " 'SUMMARY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'S'";
      systemTableQuery = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE CREATOR = '" + catalogSchema + "'";
    } else {
      tableQuery = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema
          + ".SYSTABLES A WHERE A.TYPE  IN ('T', 'G', 'X')  AND NOT (A.CREATOR IN ('SYSIBM', 'SYSCAT', '"
          + catalogSchema + "'))";
      viewQuery = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'V'";
      aliasQuery = " 'ALIAS', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'A'";
      synonymQuery = " 'SYNONYM', ' ', nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSSYNONYMS A WHERE 1=1";
      hierarchyQuery = " 'HIERARCHY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'H'";
      nicknameQuery = " 'NICKNAME', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'N'";
      summaryQuery = " 'SUMMARY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'S'";
      systemTableQuery = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE CREATOR = '" + catalogSchema + "'";
    }
    String termCond = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
    String[] types = (String[]) request.getArgument(4);
    request.release();

    StringBuilder sb = new StringBuilder();
    // aliases are selected at most once, also when synonyms map to them
    boolean aliasSelected = false;
    if (types == null) {
      types = getSelectedTypes();
    }
    for (int i = 0; i < types.length; i++) {
      String nyk = null;
      if (types[i].equals("TABLE")) {
        nyk = selectPrefix + tableQuery;
      }
      if (types[i].equals("VIEW")) {
        nyk = selectPrefix + viewQuery;
      }
      if (types[i].equals("ALIAS") && !aliasSelected) {
        nyk = selectPrefix + aliasQuery;
        aliasSelected = true;
      }
      if (types[i].equals("SYNONYMS") || types[i].equals("SYNONYM")) {
        // Reads the session's serverLevel, not the DDM level behind isVersion3. Only SERVER_ZOS
        // lists synonyms from SYSSYNONYMS.
        if (connection.drdaSession.serverLevel == DrdaConnection.SERVER_ZOS) {
          nyk = selectPrefix + synonymQuery;
        } else if (!aliasSelected) {
          nyk = selectPrefix + aliasQuery;
          aliasSelected = true;
        }
      }
      if (types[i].equals("NICKNAME")) {
        nyk = selectPrefix + nicknameQuery;
      }
      if (types[i].equals("SUMMARY TABLE")) {
        nyk = selectPrefix + summaryQuery;
      }
      if (types[i].equals("HIERARCHY TABLE")) {
        nyk = selectPrefix + hierarchyQuery;
      }
      if (types[i].equals("SYSTEM TABLE")) {
        nyk = selectPrefix + systemTableQuery;
      }
      if (nyk != null) {
        String part = nyk + patternCond;
        if (sb.length() > 0) {
          sb.append(union);
        }
        sb.append(part);
      }
    }
    String result = sb.toString();
    // ORDER BY is added only when some branch was built.
    if (result != null && result.trim().length() > 0) {
      result = result + termCond;
    }
    return result;
  }


	public String getColumns3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		// Reads SYSCOLUMNS by TBCREATOR, TBNAME and NAME. FLOAT of length 4 is reported as REAL
		// and of length 8 as DOUBLE, and COLNO is used directly as the ordinal. The two halves
		// split on NULLS.
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}
		String[] names = new String[]{" AND TRIM(TRAILING FROM TBCREATOR) "," AND TBNAME "," AND NAME "};			
		String[] filters = readSearchArgs(request, 2, 4); // get values
		int[] params = new int[]{ 2,3,4 };
		String colName = "SELECT '" + db + "', TBCREATOR, TBNAME, NAME, 0, CASE WHEN COLTYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' WHEN COLTYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' ELSE COLTYPE END CASE, LENGTH, 0, SCALE, 10, 1, REMARKS, DEFAULT, 0, 0, 0, COLNO, 'YES',nullif(1,1),nullif(1,1),nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS " +
						  "WHERE NULLS LIKE '%Y%'";
		String colName2 = "SELECT '" +  db + "', TBCREATOR, TBNAME, NAME, 0, CASE WHEN COLTYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' WHEN COLTYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' ELSE COLTYPE END CASE, LENGTH, 0, SCALE, 10, 0, REMARKS, DEFAULT, 0, 0, 0, COLNO, 'NO',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS "  + 
			   			  "WHERE NULLS LIKE '%N%'";
		String orderBy = " ORDER BY 2, 3, 17 FOR FETCH ONLY";
		String resultBuf = buildPatternCondition(request, names, filters, params);
		String result;

		// In synonym mode, columns are also listed under each synonym and under each matching
		// SYSTABLES row. All six SELECTs are joined by plain UNION, which drops rows the SELECTs
		// have in common.
		if (connection.catalogIncludesSynonyms) {
			// Also list the columns reachable through synonyms and through SYSTABLES
			names = new String[]{" AND TRIM(TRAILING FROM B.CREATOR) "," AND B.NAME "," AND A.NAME "};				
			String _colName = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 1, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'YES', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
			+ catalogSchema + ".SYSSYNONYMS B "
			+"WHERE B.TBNAME=A.TBNAME AND B.TBCREATOR = A.TBCREATOR AND NULLS LIKE '%Y%'";

			String _colName2 = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 0, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'NO', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
						+ catalogSchema + ".SYSSYNONYMS B "
						+"WHERE B.TBNAME=A.TBNAME AND B.TBCREATOR = A.TBCREATOR AND NULLS LIKE '%N%'";

			// This pattern call and the one for tableBuf reuse the filters array that the earlier
			// call already passed through buildPatternCondition.
			String synonymBuf = buildPatternCondition(request, names, filters, params);

			names = new String[]{" AND TRIM(TRAILING FROM B.CREATOR) "," AND B.NAME "," AND A.NAME "};				
			String tableColName = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 1, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'YES', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
						+ catalogSchema + ".SYSTABLES B "
						+"WHERE B.TBNAME=A.TBNAME  AND A.TBCREATOR=B.CREATOR AND NULLS LIKE '%Y%'";

			String tableColName2 = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 0, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'NO', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
						+ catalogSchema + ".SYSTABLES B "
						+"WHERE B.TBNAME=A.TBNAME  AND A.TBCREATOR=B.CREATOR AND NULLS LIKE '%N%'";

			String tableBuf = buildPatternCondition(request, names, filters, params);

			request.release();
			result = colName + resultBuf + union + colName2 + resultBuf + union
						+ _colName + synonymBuf + union + _colName2 + synonymBuf + union
						+ tableColName + tableBuf + union + tableColName2 + tableBuf + orderBy;
		}	
		else {
			request.release();
			result = colName + resultBuf + unionAll + colName2 + resultBuf + orderBy;
		}
   
		return result;
	}


	
	public String getProcedures3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		// Reads SYSPROCEDURES by AUTHID and PROCEDURE, with no trimming of AUTHID. Remarks are a
		// blank, and the result-set split matches getProcedures.
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}
    
		String[] names = new String[]{" AND AUTHID "," AND PROCEDURE "};			
		String[] filters = readSearchArgs(request, 2, 3); // get values
		int[] params = new int[]{ 2,3 };
		String procName = "SELECT '" + db + "', AUTHID, PROCEDURE, 0, 0, 0, ' ', " + DatabaseMetaData.procedureNoResult +
						  " FROM " + catalogSchema + ".SYSPROCEDURES WHERE RESULT_SETS = 0 ";
		String procName2 = "SELECT '" +  db + "', AUTHID, PROCEDURE, 0, 0, 0, ' ', " + DatabaseMetaData.procedureReturnsResult +
						   " FROM " + catalogSchema + ".SYSPROCEDURES WHERE RESULT_SETS > 0 ";
		String resultBuf = buildPatternCondition(request, names, filters, params);
		String orderBy = " ORDER BY 2, 3 FOR FETCH ONLY";
		
		request.release();
		return procName + resultBuf + unionAll + procName2 + resultBuf + orderBy;
	}


	
	public String getRoutines(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}

			String[] names = new String[]{" AND TRIM(TRAILING FROM SCHEMA) "," AND NAME "};
			// On servers of type 3, pad a name pattern containing '_' to 18 characters and drop its escape
			if (connection.drdaSession.serverType==DrdaConnection.SERVER_ZOS && (String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf('_') != -1 && ((String) request.getPatternArgument(2)).length() < 18) {
				// The pattern is padded with spaces up to 18 characters. If it contains an escaped
				// underscore, the backslash is removed and one more space added. For example,
				// MY\_PROC (8 characters) gets 10 spaces, loses the backslash and gains one space,
				// ending at 18. The value is stored back as argument 2, which the next call reads.
				StringBuilder searchValue = new StringBuilder((String) request.getPatternArgument(2));
				int valLength = ((String) request.getPatternArgument(2)).length();
				// The space count is taken from the length of the pattern.
				for (int i = valLength; i < 18; i++) {
					searchValue.append(" ");
				}
				if ((String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf("\\_") != -1) {
					searchValue.deleteCharAt(((String) request.getPatternArgument(2)).indexOf("\\_"));
					searchValue.append(" ");
				}
				request.setArgument(2, searchValue.toString());
			}
			// Without a backslash, the stored value now contains a bare '_', so readSearchArgs
			// marks it as a pattern.
			String[] filters = readSearchArgs(request, 2, 3); // get values
			int[] params = new int[]{ 2,3 };
		
			// Both SELECTs trim NAME; RESULT_SETS splits them as in the other procedure queries.
			String procName = "SELECT '" + db + "', SCHEMA, rtrim(NAME), 0, 0, 0, REMARKS, " + DatabaseMetaData.procedureNoResult 
									 + ", SPECIFICNAME  FROM " + catalogSchema + ".SYSROUTINES WHERE RESULT_SETS = 0 ";

			String procName2 = "SELECT '" + db + "', SCHEMA, rtrim(NAME), 0, 0, 0, REMARKS, " + DatabaseMetaData.procedureReturnsResult
									   + ", SPECIFICNAME  FROM " + catalogSchema + ".SYSROUTINES WHERE RESULT_SETS > 0 ";

			String resultBuf = buildPatternCondition(request, names, filters, params);
			String orderBy = " ORDER BY 2, 3,  9 FOR FETCH ONLY";
			
			request.release();
			return procName + resultBuf + unionAll + procName2 + resultBuf + orderBy;

	}

	
	/**
	 * Builds the query describing the user functions in the catalog.
	 */
	public String getFunctions3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}

		String[] names = new String[]{" AND TRIM(TRAILING FROM SCHEMA) "," AND NAME "};
		// On servers of type 3, pad a name pattern containing '_' to 18 characters and drop its escape
		if (connection.drdaSession.serverType==DrdaConnection.SERVER_ZOS && (String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf('_') != -1 && ((String) request.getPatternArgument(2)).length() < 18) {
			// Same padding as in getRoutines. For example, A_B (3 characters) gets 15 spaces and
			// keeps its underscore as a wildcard.
			StringBuilder searchValue = new StringBuilder((String) request.getPatternArgument(2));
			int valLength = ((String) request.getPatternArgument(2)).length();
			for (int i = valLength; i < 18; i++) {
				searchValue.append(" ");
			}
			if ((String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf("\\_") != -1) {
				searchValue.deleteCharAt(((String) request.getPatternArgument(2)).indexOf("\\_"));
				searchValue.append(" ");
			}
			request.setArgument(2, searchValue.toString());
		}
		String[] filters = readSearchArgs(request, 2, 3); // get values
		int[] params = new int[]{ 2,3 };

		// Lists function routines that are not cast functions. The function type column is fixed
		// at 0.
		String procName = "SELECT '" + db + "', SCHEMA, rtrim(NAME), REMARKS, 0, SPECIFICNAME  FROM " + catalogSchema + ".SYSROUTINES WHERE ROUTINETYPE = 'F' AND CAST_FUNCTION = 'N' ";

		String resultBuf = buildPatternCondition(request, names, filters, params);
		String orderBy = " ORDER BY 1, 2, 3, 6 FOR FETCH ONLY";

		// The sort is attached to the pattern text, so the returned string is the SELECT followed
		// by the terms and the ORDER BY.
		resultBuf = resultBuf + orderBy;
	
		request.release();
		return procName + resultBuf;

	}


	/**
	 * Gets a description of the given catalog's system or user
	 * function parameters and return type.
	 */
	public String getFunctionColumns3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
			String catalog = (String)request.getArgument(1);
			if ( catalog != null && (matchesCatalog(catalog) == false) )
			{
				request.release();
				return null;
			}

			String orderBy2 = null;
	
			// The session order columns are read only when setPatternMode(true) was called. They
			// are copied before reset.
			if (orderByRequested && metaDataInfo.getOrderColumnCount() > 0)
			{
				orderBy2 = " ORDER BY ";
				for (int i = 0; i < metaDataInfo.getOrderColumnCount(); i++) {
					int index = metaDataInfo.getOrderColumn(i);
					
					if (index > 0) {
						
						String index2 = String.valueOf(index); 
						
						if (i > 0) {
						    orderBy2 += ",";
						}
	                    orderBy2 += index2;
					}					
				}
				
				orderBy2 += " FOR FETCH ONLY";
			}
			metaDataInfo.reset();
		
			// Arguments 2, 3 and 4 are matched against the parameter's schema, routine name and
			// parameter name.
			String[] names = new String[]{" AND TRIM(TRAILING FROM P.SCHEMA) "," AND P.NAME "," AND P.PARMNAME "};				
			String[] filters = readSearchArgs(request, 2, 4); // get values
			int[] params = new int[]{ 2,3,4};
			String resultBuf = buildPatternCondition(request, names, filters, params);

			// A parameter with no name is reported as RESULT_TYPE.
			String procName = "SELECT '" + db + "', P.SCHEMA, P.NAME, COALESCE(P.PARMNAME, 'RESULT_TYPE'), P.ROWTYPE, 0,";
		// When a character set is configured for CCSID 65535, the type name is reported as stored.
		// Otherwise CHAR and VARCHAR with that CCSID become the FOR BIT DATA names.
		if (connection.charSetFor65535 != null && connection.charSetFor65535.length() != 0) {
			procName = procName + "P.TYPENAME";
		} else {  
			procName = procName +     
			"CASE WHEN P.TYPENAME = 'VARCHAR' AND P.CCSID = 65535 THEN 'VARCHAR() FOR BIT DATA' WHEN P.TYPENAME = 'CHAR' AND P.CCSID = 65535 THEN 'CHAR() FOR BIT DATA' ELSE P.TYPENAME END";
		}
			// XML reports Integer.MAX_VALUE as both precision and length.
			procName = procName + ", CASE WHEN P.TYPENAME = 'XML' THEN 2147483647 ELSE P.LENGTH END, CASE WHEN P.TYPENAME = 'XML' THEN 2147483647 ELSE P.LENGTH END, P.SCALE, 10," +
							"0, NULLIF('',''), '', P.ORDINAL, 'NO', R.SPECIFICNAME " +
							" FROM " + catalogSchema + ".SYSROUTINES R, " + catalogSchema + ".SYSPARMS P" +
							" WHERE R.ROUTINEID = P.ROUTINEID " +
							" AND P.ROUTINETYPE = 'F' AND R.CAST_FUNCTION = 'N'";
		
			// The default sort is by catalog, schema, name, ordinal and parameter type.
			String result = procName + resultBuf + (orderBy2 != null ? orderBy2 : " ORDER BY 1, 2, 3, 17, 15 FOR FETCH ONLY");	
	
			request.release();

			return result;
	}


		
	/**
	 * Gets a description of the given stored procedure parameters.
	 */
	public String getProcedureColumns3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
	    // Returns one row per procedure from SYSPROCEDURES rather than one per parameter. PARMLIST
	    // is placed in the type-name column, and the column type and nullability are the
	    // DatabaseMetaData unknown values.
	    metaDataInfo.reset();
			String catalog = (String)request.getArgument(1);
			if ( catalog != null && (matchesCatalog(catalog) == false) )
			{
				request.release();
				return null;
			}

			String[] names = new String[]{" AND AUTHID "," AND PROCEDURE "};				
			String[] filtersStr = readSearchArgs(request, 2, 3); // get values
			int[] params = new int[]{ 2,3 };
			String resultBuf = buildPatternCondition(request, names, filtersStr, params);

			String procName = "SELECT '" + db + "', AUTHID, PROCEDURE, ' ', " + DatabaseMetaData.procedureColumnUnknown + ", 0, PARMLIST, 0, 0, 0, 0," +
								DatabaseMetaData.procedureNullableUnknown + ", ' ' FROM " + catalogSchema + ".SYSPROCEDURES WHERE ASUTIME >= 0" ;
			String orderBy = " ORDER BY 2, 3 FOR FETCH ONLY";
	
			String result = procName + resultBuf + orderBy;	
			request.release();
			return result;

	}


	public String getProcedureColumns4(MetaDataRequest request,
			MetaDataSession session) {
		String schemaName = (String)request.getArgument(1);
		String catalogName = schemaName;	
		if ( schemaName != null && !matchesCatalog(catalogName) ) {
			request.release();
			return null;
		}
		String dblist = db;
		String procedureColumnOrderByClause = null;
		// Only with setPatternMode(true) and a session sort list. For sort columns {2, 3} this
		// gives " ORDER BY 2,3,18 FOR FETCH ONLY", where column 18 is P.ORDINAL.
		if (orderByRequested && session.getSortColumnCount() > 0){
			String orderByClause =  " ORDER BY ";
			for (int index=0; index<session.getSortColumnCount(); index++) {
				int col = session.getSortColumn(index);
				if (col > 0) {
					String orderByCol = String.valueOf(col);
					if (index > 0)
						orderByClause += ",";
					orderByClause += orderByCol;
				}
			}
			orderByClause += ",18 FOR FETCH ONLY";
			procedureColumnOrderByClause = orderByClause;
		}
		// Reset comes after the sort columns have been read.
		session.reset();
		
		String searchArgResults[] = readSearchArgs(request, 2, 4);
		String whereClauseTerms[] = { " AND TRIM(TRAILING FROM P.SCHEMA) ",
				" AND P.NAME ", " AND P.PARMNAME " };
		int whereClauseOrdinals[] = { 2, 3, 4 };

		String whereClause = buildPatternCondition(request,
				whereClauseTerms, searchArgResults, whereClauseOrdinals);

		final String tns = "NULLIF('','')";

		final String procCatalog ="'" + dblist + "'";
		// column type of the parameter: 1 = in, 2 = in/out, 4 = out
		final int colReturnValue = 1;
		final int colReturnInOut = 2;
		final int colReturnOut = 4;
		final String columnPrefix = procCatalog + ", P.SCHEMA, P.NAME, P.PARMNAME, ";
		// Precision: DATE 10, TIME 8, and TIMESTAMP 26 or 19 for length 10 or 7. Scale: TIMESTAMP
		// 6 or 0 for those lengths; other types use P.SCALE.
		final String typeColumns = ", 0, P.TYPENAME, " +
		"CASE " +
		"WHEN P.TYPENAME = 'DATE' THEN 10 " +
		"WHEN P.TYPENAME = 'TIME' THEN 8 " +
        "WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 10 THEN 26 " + 
		"WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 7 THEN 19 " + 
		"ELSE P.LENGTH END" +
		", P.LENGTH, " + 
		"CASE " +
		"WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 10 THEN 6 " +
		"WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 7 THEN 0 " + 
		"ELSE P.SCALE END" + 
		", " +	"10, ";

		// Fills columns 12 to 20: nullable flag, NULL remarks, empty default, two zeros, P.LENGTH
		// as the octet length, ordinal, IS_NULLABLE and specific name.
		String noNullValSet = "0, " + tns + ", '', 0, 0, P.LENGTH, P.ORDINAL, 'NO', R.SPECIFICNAME ";

		String allVal = "1, " + tns + ", '', 0, 0, P.LENGTH, P.ORDINAL, 'YES', R.SPECIFICNAME ";

		String sysRoutineTable 	= catalogSchema + ".SYSROUTINES";
		String sysParmnTable 		= catalogSchema + ".SYSPARMS";

		final String selectClause = "SELECT ";


		// Nullability follows the routine's NULL_CALL, N or Y, rather than a per-parameter flag.
		// ROWTYPE P, O and B select IN, OUT and INOUT parameters.
		String procedureColumnsQuery1 =  
			selectClause + columnPrefix + colReturnValue + typeColumns + noNullValSet +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'N'"+
			" AND P.ROWTYPE = 'P' AND P.ROUTINETYPE = 'P'";
	

		
		String procedureColumnsQuery2 = 
			selectClause + columnPrefix + colReturnValue + typeColumns + allVal +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'Y'" +
     		" AND P.ROWTYPE = 'P' AND P.ROUTINETYPE = 'P'";
				
		String procedureColumnsQuery3 = 
			selectClause + columnPrefix + colReturnOut + typeColumns + noNullValSet +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'N'"+
			" AND P.ROWTYPE = 'O' AND P.ROUTINETYPE = 'P'";

		String procedureColumnsQuery4 =  
			selectClause + columnPrefix + colReturnOut + typeColumns + allVal +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'Y'" +
     		" AND P.ROWTYPE = 'O' AND P.ROUTINETYPE = 'P'";	

 		String procedureColumnsQuery5= 
			selectClause + columnPrefix + colReturnInOut + typeColumns + noNullValSet +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'N'"+
			" AND P.ROWTYPE = 'B' AND P.ROUTINETYPE = 'P'";


		String procedureColumnsQuery6 =  
				selectClause + columnPrefix + colReturnInOut + typeColumns + allVal +
				" FROM " + sysRoutineTable + " R" +
				", " + sysParmnTable + " P" +
				" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'Y'" +
	     		" AND P.ROWTYPE = 'B' AND P.ROUTINETYPE = 'P'";	

		
		
		// The default sort is by schema, name, the constant data-type column and ordinal.
		String orderbyClause= " ORDER BY 2, 3, 6, 18 FOR FETCH ONLY";

		request.release();
		if (procedureColumnOrderByClause != null)
		orderbyClause = procedureColumnOrderByClause;
		// Branches run IN, INOUT, OUT, each split by NULL_CALL, with the pattern terms on every
		// branch.
		return procedureColumnsQuery1 + whereClause 
				+ unionAll + 
				procedureColumnsQuery2 + whereClause
				+ unionAll + 
				procedureColumnsQuery5 + whereClause
				+ unionAll + 
				procedureColumnsQuery6 + whereClause
				 + unionAll + 
				  procedureColumnsQuery3 + whereClause
		          + unionAll +
		          procedureColumnsQuery4 + whereClause+
		          orderbyClause;
	}

 // end of getTablePrivileges

	
	

	public String getBestRowIdentifier(MetaDataRequest request, MetaDataSession session) {
		session.reset();
	
		String where_clause;
		// Both terms start with AND; the clause opens with 1 = 1 because every base query here ends in WHERE or AND.
		String whereTerms[] = {" AND TRIM(TRAILING FROM CT.TBCREATOR) ", " AND CT.TBNAME " };
		// Arguments 10 and 11 are the schema and table patterns, 1 the scope and 12 the nullable
		// flag.
		String searchArgResults[] = readSearchArgs(request, 10, 11);
		int whereOrdinals[] = { 10, 11 };
		int scope = (Integer) request.getArgument(1);
		boolean nullable = (Boolean) request.getArgument(12);
	
		// The leading 1 = 1 follows the open WHERE or AND that ends each base query.
		where_clause = " 1 = 1" + buildPatternCondition(request, whereTerms, searchArgResults, whereOrdinals);
		String databaseQuery1;
		String databaseQuery2;
		String databaseQuery3;

		
		final String colSelectStr =  "SELECT ";
 		final String colScopeClause =  "0, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE" + ", 0 FROM  ";
			
		final String scopeNotNullSelect = "SELECT ";
 		final String scopeNotNullValue = "1, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE" + ", 0 FROM  ";		
		final String scopeNotNullFrom =  catalogSchema + ".SYSCOLUMNS CT WHERE CT.NULLS = 'N' AND ";
		
		// Prefixed with SELECT below. It reports scope 1 and pseudo-column 1 for columns that
		// appear in an index key.
		final String scopeNoPseudoSelect = "1, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE" + ",1 FROM ";		
		final String scopeNoPseudoFrom = catalogSchema + ".SYSCOLUMNS CT, "+
			catalogSchema + ".SYSKEYS KT, " +
			catalogSchema + ".SYSINDEXES IT WHERE KT.IXCREATOR = IT.CREATOR AND KT.IXNAME = IT.NAME AND KT.COLNAME = CT.NAME AND ";

		final String scopeNo2Select = "SELECT ";
 		// Reports scope 2 for every column of a table that has a primary or unique index.
 		final String scopeNo2Value = "2, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE, 1 FROM ";
 		final String scopeNo2From =  catalogSchema + ".SYSINDEXES IT, " + 			
			catalogSchema + ".SYSCOLUMNS CT WHERE IT.TBCREATOR = CT.TBCREATOR AND IT.TBNAME = CT.TBNAME AND (IT.UNIQUERULE = 'P' OR "
			+ "IT.UNIQUERULE = 'U') AND";
		
		final String colOrderBy2 = " ORDER BY 1 FOR FETCH ONLY";


				

		databaseQuery1 = colSelectStr  + colScopeClause  +
			catalogSchema + ".SYSCOLUMNS CT" + " WHERE ";

			
		databaseQuery2 = scopeNotNullSelect + scopeNotNullValue + scopeNotNullFrom;

		
		databaseQuery3 =  colSelectStr + scopeNoPseudoSelect + scopeNoPseudoFrom;

		String databaseQuery4 = scopeNo2Select + scopeNo2Value+ scopeNo2From;

        String finalQuery;

		request.release();
		// Scope 0 with nullable true lists every column; any other case starts from the not-null
		// columns. For example, scope 1 with nullable false gives the not-null SELECT, then UNION
		// ALL, then the key-column SELECT.
		if (nullable && scope == 0)
		{
			finalQuery = databaseQuery1 + where_clause;
		} else {
			finalQuery = databaseQuery2 + where_clause;
		}
		if (scope == 1) {
			finalQuery = finalQuery + unionAll + databaseQuery3 + where_clause;
		}
	
		if (scope == 2)
			finalQuery = finalQuery + unionAll + databaseQuery4 + where_clause;

		return finalQuery+colOrderBy2;

	}

// end of getBestRowIdentifier

	public String getVersionColumns(MetaDataRequest request, MetaDataSession session) {
		// Lists not-null columns whose DEFAULT is S or U, with scope and pseudo-column 0.
		// Arguments 10 and 11 supply the table filter, and no ORDER BY is added.
		session.reset();
		String where_clause;
		String whereTerms[] = { " AND TRIM(TRAILING FROM TBCREATOR) ", " AND TBNAME " };

		String schemaName =(String)request.getArgument(1);
		String catalogName = schemaName;
		if ( schemaName != null && !matchesCatalog(catalogName) ) {
			request.release();
			return null;
		}
		String searchArgResults[] = readSearchArgs(request, 10, 11);
		int whereOrdinals[] = { 10, 11 };			
												
		where_clause = buildPatternCondition(request, whereTerms, searchArgResults, whereOrdinals);

		request.release();

		final String mainSelectPart =  "SELECT 0, NAME, 0, ";
			final String secondPart = "COLTYPE, LENGTH, 0, SCALE, 0 FROM " + catalogSchema + ".SYSCOLUMNS WHERE NULLS = 'N' "+
			"AND DEFAULT IN ('S', 'U')";

		// The pattern terms follow directly after the DEFAULT test, since they begin with AND.
		return mainSelectPart+secondPart+where_clause;
		
	}

 // end of getVersionColumns

	public String getPrimaryKeys(MetaDataRequest request, MetaDataSession session) {
		// Primary key columns come from SYSINDEXES rows with UNIQUERULE 'P' joined to their
		// SYSKEYS. They are sorted by column name.
		session.reset();
	
		String schemaName = (String)request.getArgument(1);
		String catalogName = schemaName;
		if ( schemaName != null && !matchesCatalog(catalogName) ) {
			request.release();
			return null;
		}
		

		
		String dblist = db;


		String whereColumn = " AND TRIM(TRAILING FROM IT.TBCREATOR) ";

		String where_clause;
		String whereTerms[] = { whereColumn, " AND IT.TBNAME " };
		String searchArgResults[] = readSearchArgs(request, 2, 3);
		int whereOrdinals[] = { 2, 3 };
	
		String SQLPK1 =
			"SELECT DISTINCT " + "'" + dblist + "'" + ", IT.TBCREATOR" + ", IT.TBNAME"
				+ ", KT.COLNAME, KT.COLSEQ, IT.NAME FROM " + catalogSchema + ".SYSKEYS KT, " + catalogSchema + ".SYSINDEXES IT "
				+ "WHERE IT.UNIQUERULE = 'P' AND IT.CREATOR = KT.IXCREATOR AND KT.IXNAME = IT.NAME";

		where_clause = buildPatternCondition(request, whereTerms, searchArgResults, whereOrdinals);

		final String orderBy = " ORDER BY 4 FOR FETCH ONLY";

		request.release();
		return SQLPK1 + where_clause + orderBy;

	}


    //返回外部键SQL
    public String getExportedKeys(MetaDataRequest request, MetaDataSession session)
    {
        // Filters on the referenced (parent) table through RT.REFTBCREATOR and REFTBNAME, using
        // arguments 2 and 3. Four SELECTs map DELETERULE as in getForeignKeys and are sorted by
        // foreign schema, foreign table and key sequence.
        session.checkOpen();
        String catalog = (String) request.getArgument(1);

        if ((catalog != null) && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }

        String[] filters = new String[]{" AND TRIM(TRAILING FROM RT.REFTBCREATOR) ", " AND RT.REFTBNAME "};
        String[] searchArgs = readSearchArgs(request, 2, 3);
        int[] col = new int[]{2, 3};

        // Joins the primary key index and its key columns to SYSRELS and the foreign key columns,
        // pairing the columns by COLSEQ.
        StringBuilder noAction = new StringBuilder();
        noAction.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(3)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT").append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'A'");
        StringBuilder cascade = new StringBuilder();
        cascade.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(0)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME")
                .append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'C'");
        StringBuilder setNull = new StringBuilder();
        setNull.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(2)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME")
                .append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'N'");
        StringBuilder restrict = new StringBuilder();
        restrict.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(1)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME")
                .append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'R'");

        String condition = buildPatternCondition(request, filters, searchArgs, col);
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.release();
        return noAction + condition + unionAll + cascade + condition + unionAll + setNull + condition + unionAll + restrict + condition + orderBy;
    }


    public String getImportedKeys(MetaDataRequest request, MetaDataSession session)
    {
        // Reads the catalog from argument 5 and patterns 6 and 7, filtering on the dependent table
        // through RT.CREATOR and RT.TBNAME. Rows are sorted by the parent's schema, table and
        // sequence.
        session.checkOpen();
        String catalog = (String) request.getArgument(5);

        if ((catalog != null) && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }

        String[] filters = new String[]{" AND TRIM(TRAILING FROM RT.CREATOR) ", " AND RT.TBNAME "};
        String[] searchArgs = readSearchArgs(request, 6, 7);
        int[] col = new int[]{6, 7};

        StringBuilder noAction = new StringBuilder();
        noAction.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(3)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'A'");
        StringBuilder cascade = new StringBuilder();
        cascade.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(0)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'C'");
        StringBuilder setNull = new StringBuilder();
        setNull.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(2)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME")
                .append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME")
                .append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'N'");
        StringBuilder restrict = new StringBuilder();
        restrict.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(1)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME")
                .append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME")
                .append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'R'");

        String condition = buildPatternCondition(request, filters, searchArgs, col);
        String orderBy = " ORDER BY 2, 3, 9 FOR FETCH ONLY";
        request.release();
        return noAction + condition + unionAll + cascade + condition + unionAll + setNull + condition + unionAll + restrict + condition + orderBy;
    }


    public String getCrossReference(MetaDataRequest request, MetaDataSession session)
    {
        // Applies both the parent filter (arguments 2, 3) and the dependent filter (arguments 6,
        // 7). It also requires the foreign key row's table to match the relationship's table.
        session.checkOpen();

        String pkCatalog = (String) request.getArgument(1);
        String fkCatalog = (String) request.getArgument(5);
        if (((pkCatalog != null) && !matchesCatalog(pkCatalog)) || !matchesCatalog(fkCatalog)) {
            request.release();
            return null;
        }

        String[] filters = new String[]{"", " AND TRIM(TRAILING FROM RT.REFTBCREATOR) ", " AND RT.REFTBNAME ", "",
                " AND TRIM(TRAILING FROM RT.CREATOR) ", " AND RT.TBNAME "};
        // With endIndex 0, every parameter is read from index 0, and criteria and flags are then
        // paired by position.
        String[] searchArgs = readSearchArgs(request, 0, 0);
        // -1 marks a filter slot that takes no argument
        int[] col = new int[]{-1, 2, 3, -1, 6, 7};

        StringBuilder noAction = new StringBuilder();
        noAction.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(3)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'A'");
        StringBuilder cascade = new StringBuilder();
        cascade.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(0)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'C'");
        StringBuilder setNull = new StringBuilder();
        setNull.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(2)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'N'");
        StringBuilder restrict = new StringBuilder();
        restrict.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(1)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME")
                .append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME")
                .append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'R'");

        String condition = buildPatternCondition(request, filters, searchArgs, col);
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.release();
        return noAction + condition + unionAll + cascade + condition + unionAll + setNull + condition + unionAll + restrict + condition + orderBy;
    }


    public String getIndexInfo(MetaDataRequest request, MetaDataSession session)
    {
        // Writes four index SELECTs over SYSINDEXES and SYSKEYS plus a statistics row from
        // SYSTABLES. The unique-only flag in argument 4 drops rows with UNIQUERULE 'D'. Clustered
        // indexes report type 1 and others type 3.
        session.checkOpen();

        String catalog = (String) request.getArgument(1);
        if ((catalog != null) && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }

        String[] filters = new String[]{" AND TRIM(TRAILING FROM IT.CREATOR) ", " AND IT.TBNAME "};
        String[] nameFilters = new String[]{" AND TRIM(TRAILING FROM CREATOR) ", " AND NAME "};
        String[] searchArgs = readSearchArgs(request, 2, 3);
        int[] col = new int[]{2, 3};

        boolean unique = (Boolean) request.getArgument(4);

        //clustered
        StringBuilder clustered = new StringBuilder();
        // NON_UNIQUE is 1 only for UNIQUERULE 'D'. Cardinality is a typed NULL so that all
        // branches share one column type.
        clustered.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(1).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR").append(" AND IT.CLUSTERED = 'Y'");
        //clustered unique
        StringBuilder clusteredUnique = new StringBuilder();
        clusteredUnique.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(1).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR")
                .append(" AND IT.CLUSTERED = 'Y'").append(" AND IT.UNIQUERULE <> 'D'");
        //non-clustered
        StringBuilder nonClustered = new StringBuilder();
        nonClustered.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(3).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR").append(" AND IT.CLUSTERED <> 'Y'");
        //non-clustered unique
        StringBuilder nonClusteredUnique = new StringBuilder();
        nonClusteredUnique.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(3).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR")
                .append(" AND IT.CLUSTERED <> 'Y'").append(" AND IT.UNIQUERULE <> 'D'");

        String indexCondition = buildPatternCondition(request, filters, searchArgs, col);

        //table
        StringBuilder table = new StringBuilder();
        table.append("SELECT '").append(db).append("', CREATOR, NAME, 0, NULLIF('',''), NULLIF('',''), ")
                .append(0).append(", 0, NULLIF('',''), NULLIF('',''), CAST(NULL AS INT) AS CARDINALITY, 0, NULLIF('','')")
                .append(" FROM ").append(catalogSchema).append(".SYSTABLES")
                .append(" WHERE NAME <> ' '");
        // The statistics branch uses unqualified CREATOR and NAME terms with the same search
        // arguments.
        String tableCondition = buildPatternCondition(request, nameFilters, searchArgs, col);

        String orderBy = " ORDER BY 4, 7, 6, 8 FOR FETCH ONLY";
        new StringBuilder();
        request.release();
        String sql = null;
        // Unique requests use the unique SELECTs; otherwise the unrestricted ones are used. The
        // statistics row is added either way.
        if (unique) {
            sql = clusteredUnique + indexCondition + unionAll + nonClusteredUnique + indexCondition + unionAll + table + tableCondition;
        } else if (!unique) {
            sql = clustered + indexCondition + unionAll + nonClustered + indexCondition + unionAll + table + tableCondition;
        }
        return sql + orderBy;
    }


    //超类表
    public String getSuperTables(MetaDataRequest request, MetaDataSession session)
    {
        // No super-table query is built; callers receive null.
        return null;
    }

    private boolean orderingAllowed = false;


    //  @brief query for the columns of the matching tables, nullable columns and non-nullable ones
    public String getColumns(MetaDataRequest request, MetaDataSession sessionContext) {
      // Reads SYSCOLUMNS by TABLE_SCHEMA, TABLE_NAME and COLUMN_NAME, split on NULLS Y and N.
      // FLOAT of length 8 or 4 becomes DOUBLE or REAL, and CCSID is the last column.
      sessionContext.reset();

      String catalogArg = (String) request.getArgument(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      String catalog = db;

      String[] KEY_COLUMN = {
        " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
        " AND TABLE_NAME ",
        " AND COLUMN_NAME ",
      };
      String[] searchArgs = readSearchArgs(request, 2, 4);
      final int[] searchCols = {2, 3, 4};

      String selectOne = "SELECT '" + catalog +
        "', TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, 0," +
        " CASE WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' ELSE DATA_TYPE END CASE, " +
        "LENGTH, IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH)," +
        " CASE WHEN DATA_TYPE = 'TIMESTMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE," +
        " NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
        "LONG_COMMENT, " +
        "COLUMN_DEFAULT, 0, 0, 0, ORDINAL_POSITION, 'YES'," +
        "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
        "FROM " + catalogSchema + ".SYSCOLUMNS " + "WHERE NULLS = 'Y'" ;

      String selectTwo = "SELECT '" + catalog +
        "', TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, 0," +
        " CASE WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' ELSE DATA_TYPE END CASE, " +
        "LENGTH, IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH)," +
        " CASE WHEN DATA_TYPE = 'TIMESTMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE," +
        " NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
        "LONG_COMMENT, " +
        "COLUMN_DEFAULT, 0, 0, 0, ORDINAL_POSITION, 'NO'," +
        "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
        "FROM " + catalogSchema + ".SYSCOLUMNS " + "WHERE NULLS = 'N'" ;

      String suffix = buildPatternCondition(request, KEY_COLUMN, searchArgs, searchCols);
      String orderBy = " ORDER BY 2, 3, 17 FOR FETCH ONLY";

      String query;
      // In synonym mode, columns are also listed under each SYSTABLES row whose base table is A's.
      // The operators run left to right, so the final UNION removes duplicates across all four
      // SELECTs.
      if (connection.catalogIncludesSynonyms == true)
      {
        // also list the columns under the tables that are based on another table
        String[] KEY_COLUMN2 = {
          " AND TRIM(TRAILING FROM B.TABLE_SCHEMA) ",
          " AND B.TABLE_NAME ",
          " AND A.COLUMN_NAME ",
        };

        String selectThree = "SELECT '" + catalog +
          "', B.TABLE_SCHEMA, B.TABLE_NAME, A.COLUMN_NAME, 0," +
          " CASE WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' ELSE A.DATA_TYPE END CASE, " +
          "A.LENGTH, IFNULL(A.NUMERIC_PRECISION, A.CHARACTER_MAXIMUM_LENGTH)," +
          " CASE WHEN A.DATA_TYPE = 'TIMESTMP' THEN A.DATETIME_PRECISION ELSE A.NUMERIC_SCALE END CASE," +
          " A.NUMERIC_PRECISION_RADIX, A.IS_NULLABLE, " +
          "A.LONG_COMMENT, " +
          "A.COLUMN_DEFAULT, 0, 0, 0, A.ORDINAL_POSITION, 'YES'," +
          "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
          "FROM " + catalogSchema + ".SYSCOLUMNS A, "
          + catalogSchema + ".SYSTABLES B " +
          "WHERE NULLS = 'Y' AND B.BASE_TABLE_NAME=A.TABLE_NAME AND A.TABLE_SCHEMA=B.BASE_TABLE_SCHEMA";

        String selectFour = "SELECT '" + catalog +
          "', B.TABLE_SCHEMA, B.TABLE_NAME, A.COLUMN_NAME, 0," +
          " CASE WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' ELSE A.DATA_TYPE END CASE, " +
          "A.LENGTH, IFNULL(A.NUMERIC_PRECISION, A.CHARACTER_MAXIMUM_LENGTH)," +
          " CASE WHEN A.DATA_TYPE = 'TIMESTMP' THEN A.DATETIME_PRECISION ELSE A.NUMERIC_SCALE END CASE," +
          " A.NUMERIC_PRECISION_RADIX, A.IS_NULLABLE, " +
          "A.LONG_COMMENT, " +
          "A.COLUMN_DEFAULT, 0, 0, 0, A.ORDINAL_POSITION, 'NO'," +
          "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
          "FROM " + catalogSchema + ".SYSCOLUMNS A, "
                  + catalogSchema + ".SYSTABLES B " +
          "WHERE NULLS = 'N' AND B.BASE_TABLE_NAME=A.TABLE_NAME AND A.TABLE_SCHEMA=B.BASE_TABLE_SCHEMA";

        // These pattern terms test B's schema and name together with A's column name.
        String suffix2 = buildPatternCondition(request, KEY_COLUMN2, searchArgs, searchCols);

        request.release();
        query = selectOne + suffix + union + selectThree + suffix2 + unionAll +
          selectTwo + suffix + union + selectFour + suffix2 + orderBy;
      }
      else
      {
        request.release();
        query = selectOne + suffix + unionAll + selectTwo + suffix +
        orderBy;
      }

      return query;
    }


    //  @brief
    //  query to return schema (creator) in the systables
    public String getSchemaQuery(MetaDataRequest request, MetaDataSession sessionContext) {
      // The catalog comes from argument 2. When it is given and matches, the catalog column is db;
      // otherwise it is NULL.
      sessionContext.reset();

      String catalogStr = null;
      String catalog = null;
      if (request != null) {
        catalog  = (String) request.getArgument(2);
      }

      if (catalog != null) {
        if (!matchesCatalog(catalog)) {
          request.release();
          return null;
        }
        catalogStr = "'"+ db + "'";
      } else {
        catalogStr = "nullif(1,1)";
      }

      // version 6 and later, and 5.4, list the schemas through the SQLTABLES procedure
      if (((connection.drdaSession.serverVersion >= 6) ||
           ((connection.drdaSession.serverVersion == 5) && (connection.drdaSession.serverRelease == 4)))) {
        // On version 6 and later, and on 5.4, this marks the session as using the schema
        // procedure. It returns a CALL instead of a SELECT, and the request is left unreleased on
        // this path.
        connection.drdaSession.usesSchemaProcedure = true;
        return "{CALL SYSIBM.SQLTABLES (NULL,'%',NULL,NULL,'GETSCHEMAS=1,DATATYPE=JDBC;DYNAMIC=0')}";
      } else {
        // Creators paired with the catalog are combined by UNION with TABLE_SCHEMA values paired
        // with NULL, then sorted by name.
        return "SELECT DISTINCT CREATOR," + catalogStr + " FROM " + catalogSchema + ".SYSTABLES UNION SELECT DISTINCT TABLE_SCHEMA,nullif(1,1) FROM " +
          catalogSchema + ".SYSTABLES ORDER BY 1 FOR FETCH ONLY" ;
      }
    }


  //  @brief
  public String getCatalogs2(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();
      // Returns a single db row when SYSTABLES has any rows.
      return "SELECT DISTINCT '"+db+"' FROM " +catalogSchema + ".SYSTABLES ORDER BY 1 FOR FETCH ONLY" ;
    }


  //  @brief
  //  no query for the type info
  public  String getTypeInfo(MetaDataRequest request, MetaDataSession sessionContext)
    {
      sessionContext.reset();

      // collectTypeInfo in this class builds the type rows without SQL, so no query text is
      // returned.
      request.release();
      return null;
    }


  //  @brief
  public String getTablePrivileges2(MetaDataRequest request, MetaDataSession sessionContext) {

      // In names-only mode the two-argument getTables builds the per-type query. Otherwise a
      // single SELECT joins SYSTABLES to SQLTABLEPRIVILEGES by table name and keeps rows where the
      // grantee holds SELECT.
      if (typedTableQuery) {
        return getTables(request, sessionContext);
      }

      sessionContext.reset();

      String catalogArg = (String) request.getArgument(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      // A null type array means the default list; an empty array returns null.
      String[] tableTypeArray = null;
      String[] tableTypes = (String[]) request.getArgument(4);
      if (tableTypes == null) {
        // return all native table types
          tableTypeArray = getSelectedTypes();
      } else if (tableTypes.length == 0) {
        request.release();
        return null;
      } else {
          tableTypeArray = tableTypes;
      }


      String[] KEY2TABLE = {
        " AND TRIM(TRAILING FROM A.TABLE_SCHEMA) ",
        " AND A.TABLE_NAME ",
      };
      String predicate = buildPatternCondition(request, KEY2TABLE,
                      readSearchArgs(request, 2, 3), new int[] {2, 3});

      StringBuilder qry = new StringBuilder(2048);
      qry.append("SELECT '"+db+"', A.TABLE_SCHEMA, A.TABLE_NAME, ");
      // The type column and the type filter come from the condition map, so they follow the server
      // kind chosen at construction.
      appendTypeCase(qry).append(", ");
      qry.append("A.REMARKS, nullif(1, 1), " +
                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) ");

      qry.append("FROM ").append(catalogSchema).append(".SYSTABLES A, ").append(privilegesSchema)
         .append(".SQLTABLEPRIVILEGES B ");

      qry.append("WHERE B.TABLE_NAME = A.TABLE_NAME " +
                 "AND B.GRANTEE = '").append(grantee).append("' " +
                 "AND B.PRIVILEGE = 'SELECT'");

      appendTypeFilter(qry, tableTypeArray);

      qry.append(predicate);
      qry.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");
      request.release();

      return qry.toString();
    }





    //  @brief query for the tables of the requested types, one select per type
    public String getTables(MetaDataRequest request, MetaDataSession sessionContext) {
      // Writes one SELECT per requested type, joined by UNION. The TABLE, VIEW and ALIAS SELECTs
      // require a SELECT privilege for the grantee in SQLTABLEPRIVILEGES; the other types list
      // every matching row. If no name is known, the result is an empty string.
      sessionContext.reset();
      String[] KEY_TABLE  = { " AND TRIM(TRAILING FROM A.TABLE_SCHEMA) ",
                              " AND A.TABLE_NAME "};

      String catalogArg = (String) request.getArgument(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      String catalog = db;

      String[] searchArgs = readSearchArgs(request, 2, 3);
      final int [] searchCols = {2, 3};

      String tmpPredObj = null;
      String tmpList   = null;
      String aliasRecordedInList = null;
      String[] tableTypes = null;

      String select = "SELECT '"+catalog+"', A.TABLE_SCHEMA, A.TABLE_NAME,";
      String predicate = buildPatternCondition(request, KEY_TABLE,
                                         searchArgs,
                                         searchCols);

      // Plain tables cover types T and P, and exclude QSYS2, catalogSchema and privilegesSchema.
      String table_priv_tb_name = " 'TABLE', A.REMARKS, nullif(1, 1), " +
                                "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM " +
                                 catalogSchema + ".SYSTABLES A, "
                                + privilegesSchema + ".SQLTABLEPRIVILEGES B " +
                                "WHERE (A.TYPE = 'T' OR A.TYPE = 'P') " +
                                "AND B.TABLE_NAME = A.TABLE_NAME " +
                                "AND B.GRANTEE = '" + grantee+"' " +
                                "AND B.PRIVILEGE = 'SELECT' " +
                                " AND A.TABLE_SCHEMA <> 'QSYS2'" +
                                " AND A.TABLE_SCHEMA <> '" + catalogSchema + "'" +
                                " AND A.TABLE_SCHEMA <> '" + privilegesSchema + "'";

      // Views cover types V and L.
      String view_priv_tb_name = " 'VIEW', A.REMARKS, nullif(1, 1), " +
                                "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM " +
                                catalogSchema + ".SYSTABLES A, "
                                 + privilegesSchema + ".SQLTABLEPRIVILEGES B " +
                                "WHERE (A.TYPE = 'V' OR A.TYPE = 'L') " +
                                " AND B.TABLE_NAME = A.TABLE_NAME " +
                                "AND B.GRANTEE = '" + grantee+"' " +
                                "AND B.PRIVILEGE = 'SELECT' ";

      String alias_priv_tb_name = " 'ALIAS', A.REMARKS, nullif(1, 1), " +
                             "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM " +
                             catalogSchema + ".SYSTABLES A, "
                             + privilegesSchema + ".SQLTABLEPRIVILEGES B " +
                             "WHERE A.TYPE = 'A' " +
                             "AND B.TABLE_NAME = A.TABLE_NAME " +
                             "AND B.GRANTEE = '" + grantee+"' " +
                             "AND B.PRIVILEGE = 'SELECT' ";


      String hierarchy_tb_name   = " 'HIERARCHY', A.REMARKS, nullif(1, 1), " +
                                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                   + catalogSchema + ".SYSTABLES A WHERE A.TYPE = 'H'";

      String nickname_tb_name    = " 'NICKNAME', A.REMARKS, nullif(1, 1), " +
                                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                   + catalogSchema + ".SYSTABLES A WHERE A.TYPE = 'N'";
      String summ_tb_name        = " 'SUMMARY', A.REMARKS, nullif(1, 1), " +
                                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                   + catalogSchema + ".SYSTABLES A WHERE A.TYPE = 'S'";

      String systable_tb_name    = " 'SYSTEM TABLE', A.REMARKS, nullif(1, 1), " +
                                "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                 + catalogSchema + ".SYSTABLES A WHERE A.TABLE_SCHEMA = '" + catalogSchema + "'";

      String orderBy = " ORDER BY 4, 2, 3 FOR FETCH ONLY";

      tableTypes = (String[]) request.getArgument(4);
      request.release();

      StringBuilder sblist = new StringBuilder(2048);
      int i;
      if (tableTypes == null) {
        // return all native table types
        tableTypes = getSelectedTypes();
      }

      for (i = 0; i < tableTypes.length; i++) {
        tmpPredObj = null;
        if (tableTypes[i].equals("TABLE")){
          tmpPredObj = select + table_priv_tb_name;
        } else if (tableTypes[i].equals("VIEW")){
          tmpPredObj = select + view_priv_tb_name;
        } else if (tableTypes[i].equals("ALIAS")){

           // aliases and synonyms share one select, listed only once
           if ( aliasRecordedInList== null) {
              tmpPredObj = select + alias_priv_tb_name;
              aliasRecordedInList = "Y";
           }
        } else if (tableTypes[i].equals("SYNONYMS") ||
                  (tableTypes[i].equals("SYNONYM")) ) {

           if ( aliasRecordedInList== null) {
               tmpPredObj = select + alias_priv_tb_name;
              aliasRecordedInList = "Y";
          }
        } else if (tableTypes[i].equals("NICKNAME")) {
           tmpPredObj = select + nickname_tb_name;
        } else if (tableTypes[i].equals("SUMMARY TABLE")) {
              tmpPredObj = select + summ_tb_name;
        } else if (tableTypes[i].equals("HIERARCHY TABLE")) {
              tmpPredObj = select + hierarchy_tb_name;
        } else if (tableTypes[i].equals("SYSTEM TABLE")) {
              tmpPredObj = select + systable_tb_name;
        }


        if (tmpPredObj != null) {
            // The pattern terms go on each SELECT before it joins the union.
            tmpPredObj += predicate;

           if (sblist.length() > 0)
              sblist.append(union);

           sblist.append(tmpPredObj);

        }
      }
      tmpList = sblist.toString();
      // no ordering clause when no requested table type was known
      if (tmpList != null && tmpList.trim().length() > 0) {
          tmpList = tmpList + orderBy;
      }

      return tmpList;
    }


    public String getTablePrivilegesSql(MetaDataRequest request, MetaDataSession session) {
        // Arguments 1 to 3 are all matched as catalog, schema and table patterns, with no separate
        // catalog check. Rows granted to PUBLIC are left out, and the sort is by catalog, schema,
        // table and privilege.
        String searchPattern = buildPatternCondition(
                request,
                new String[] { " AND TRIM(TRAILING FROM TABLE_CAT) ",
                        " AND TRIM(TRAILING FROM TABLE_SCHEM) ",
                        " AND TABLE_NAME " },
                readSearchArgs(request, 1, 3), new int[] { 1, 2, 3 });

        request.release();

        String query = "SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, IS_GRANTABLE"
                + " FROM "
                + catalogSchema
                + ".SQLTABLEPRIVILEGES"
                + " WHERE GRANTEE <> 'PUBLIC' "
                + searchPattern
                + "ORDER BY 1,2,3,6 FOR FETCH ONLY";

        return query;
    }


    public String getBestRowIdentifierSql(MetaDataRequest request, MetaDataSession session) {
        // Same shape as getBestRowIdentifier, but over SYSCOLUMNS with TABLE_SCHEMA, TABLE_NAME
        // and COLUMN_NAME. TIMESTAMP reports its DATETIME_PRECISION as the scale.
        session.checkOpen();

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TABLE_NAME " };

        String[] tableSchemasIndex = new String[] { " AND TRIM(TRAILING FROM CT.TABLE_SCHEMA) ",
                " AND CT.TABLE_NAME " };

        String[] sqlArgs = readSearchArgs(request, 10, 11);
        int[] pmiList = new int[] { 10, 11 };

        // Get scope and nullable indicator
        int scope = ((Integer) request.getArgument(1))
                .intValue();
        boolean nullable = ((Boolean) request.getArgument(12))
                .booleanValue();

        String sql_scope22 = "SELECT 0, COLUMN_NAME, 0, DATA_TYPE, LENGTH, 0, CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, 0 FROM  "
                + catalogSchema + ".SYSCOLUMNS WHERE ";

        String sql_scope23 = "SELECT 1, COLUMN_NAME, 0, DATA_TYPE, LENGTH, 0, CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, 0 FROM "
                + " "
                + catalogSchema
                + ".SYSCOLUMNS WHERE IS_NULLABLE = 'N' AND ";

        // 主键和唯一键
        String sql_scope1 = "SELECT 1, CT.COLUMN_NAME, 0, CT.DATA_TYPE, CT.LENGTH, 0, CASE WHEN CT.DATA_TYPE = 'TIMESTAMP' THEN CT.DATETIME_PRECISION ELSE CT.NUMERIC_SCALE END CASE, 1 FROM "
                + catalogSchema
                + ".SYSCOLUMNS CT, "
                + catalogSchema
                + ".SYSKEYS KT, "
                + catalogSchema
                + ".SYSINDEXES IT WHERE KT.INDEX_OWNER = IT.INDEX_OWNER AND KT.INDEX_NAME = IT.INDEX_NAME AND KT.COLUMN_NAME = CT.COLUMN_NAME AND ";

        String sql_scope2 = "SELECT 2, CT.COLUMN_NAME, 0, CT.DATA_TYPE, CT.LENGTH, 0, CASE WHEN CT.DATA_TYPE = 'TIMESTAMP' THEN CT.DATETIME_PRECISION ELSE CT.NUMERIC_SCALE END CASE, 1 FROM "
                + catalogSchema
                + ".SYSINDEXES IT, "
                + catalogSchema
                + ".SYSCOLUMNS CT WHERE IT.TABLE_SCHEMA = CT.TABLE_SCHEMA AND IT.TABLE_NAME = CT.TABLE_NAME AND ";

        // Two pattern terms are built from the same arguments: unqualified names for the column
        // SELECTs and CT-qualified names for the joined ones.
        String tableCondition = " 1 = 1" + buildPatternCondition(request, tableSchemas, sqlArgs, pmiList);
        String indexCondition = " 1 = 1" + buildPatternCondition(request, tableSchemasIndex, sqlArgs, pmiList);

        String orderBy = " ORDER BY 1 FOR FETCH ONLY";

        request.release();

        String query;
        // Scope 0 with nullable true lists every column; otherwise only columns with IS_NULLABLE
        // 'N'. Scope 1 adds the key columns and scope 2 the columns of indexed tables.
        if (nullable && scope == 0) {
            query = sql_scope22 + tableCondition;
        } else {
            query = sql_scope23 + tableCondition;
        }
        if (scope == 1) {
            query = query + unionAll + sql_scope1 + indexCondition;
        }
        if (scope == 2) {
            query = query + unionAll + sql_scope2 + indexCondition;
        }
        query += orderBy;

        return query;
    }


    public String getVersionColumnsSql(MetaDataRequest request, MetaDataSession session) {
        // Lists not-null columns whose COLUMN_DEFAULT is S or U. Arguments 10 and 11 supply the
        // table filter, and no ORDER BY is added.
        session.checkOpen();

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TABLE_NAME " };

        // Check the table catalog
        String catalog = (String) request.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {

                request.release();
                return null;
            }
        }

        String cat = db;
        // 从第10个变量开始
        String[] sqlArgs = readSearchArgs(request, 10, 11);

        // PMI list... start from index 10
        int[] pmiList = new int[] { 10, 11 };

        // Build the table schemas/names condition
        String tables = buildPatternCondition(request, tableSchemas, sqlArgs, pmiList);

        request.release();

        String sql_scope = "SELECT 0, COLUMN_NAME, 0, DATA_TYPE, LENGTH, 0, CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, 0 FROM "
                + catalogSchema + ".SYSCOLUMNS WHERE IS_NULLABLE = 'N' AND COLUMN_DEFAULT IN ('S', 'U')";

        sql_scope += tables;

        return sql_scope;
    }


    public String getPrimaryKeysSql(MetaDataRequest request, MetaDataSession session) {
        // Primary key columns come from key-constraint columns joined to constraints of type
        // PRIMARY KEY, sorted by schema, table and ordinal.
        session.checkOpen();

        String catalog = (String) request.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                request.release();
                return null;
            }
        }

        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM T1.TABLE_SCHEMA) ",
                " AND T1.TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(request, 2, 3);
        int[] pmiList = new int[] { 2, 3 };

        String primaryKeysDb2 = "SELECT DISTINCT '" + cat
                + "', T1.TABLE_SCHEMA, T1.TABLE_NAME, T1.COLUMN_NAME, T1.ORDINAL_POSITION,  T1.CONSTRAINT_NAME FROM "
                + catalogSchema
                + ".SYSKEYCST T1, "
                + catalogSchema
                + ".SYSCST T2 WHERE  T1.CONSTRAINT_NAME = T2.CONSTRAINT_NAME AND T1.CONSTRAINT_SCHEMA = T2.CONSTRAINT_SCHEMA  "
                + "AND T2.CONSTRAINT_TYPE = 'PRIMARY KEY' ";

        String primaryKeys = primaryKeysDb2
                + buildPatternCondition(request, tableSchemas, sqlArgs, pmiList) + " ORDER BY 2,3,5 FOR FETCH ONLY";

        request.release();

        return primaryKeys;
    }


    public String getImportedKeysSql(MetaDataRequest request, MetaDataSession session) {

        // Check the primary table catalog
        session.checkOpen();

        String catalog = (String) request.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                request.release();
                return null;
            }
        }

        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM PK.TABLE_SCHEMA) ",
                " AND PK.TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(request, 2, 3);
        int[] pmiList = new int[] { 2, 3 };

        int updateRule = 3, deferrability = 7;
        String importedKeysDb2 = "SELECT DISTINCT '"
                + cat
                + "', "
                + "PK.TABLE_SCHEMA, "
                + "PK.TABLE_NAME, "
                + "PK.COLUMN_NAME, "
                + "'"
                + cat
                + "', "
                + "FK.TABLE_SCHEMA, "
                + "FK.TABLE_NAME, "
                + "FK.COLUMN_NAME, "
                + " PK.ORDINAL_POSITION"
                + ","
                + updateRule
                + " , R.DELETE_RULE, "
                + " FK.CONSTRAINT_NAME, "
                + "PK.CONSTRAINT_NAME, "
                + deferrability
                + " FROM "
                + catalogSchema
                + ".SYSCST C, "
                + catalogSchema
                + ".SYSKEYCST PK, "
                + catalogSchema
                + ".SYSREFCST R, "
                + catalogSchema
                + ".SYSKEYCST FK WHERE "
                + " C.CONSTRAINT_NAME = PK.CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = PK.CONSTRAINT_SCHEMA AND "
                + " C.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = "
                + "R.UNIQUE_CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = FK.CONSTRAINT_NAME AND R.CONSTRAINT_SCHEMA = FK.CONSTRAINT_SCHEMA AND "
                + " PK.ORDINAL_POSITION = FK.ORDINAL_POSITION ";

        String importedKeys = importedKeysDb2
                + buildPatternCondition(request, tableSchemas, sqlArgs, pmiList)
                + " ORDER BY 6, 7, 9 FOR FETCH ONLY";

        request.release();

        return importedKeys;
    }


    public String getExportedKeysSql(MetaDataRequest request, MetaDataSession session) {
        // Exported keys: select imported keys, using foreign table in place
        // of the primary
        session.checkOpen();

        String catalog = (String) request.getArgument(5);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                request.release();
                return null;
            }
        }

        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM FK.TABLE_SCHEMA) ",
                " AND FK.TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(request, 6, 7);
        int[] pmiList = new int[] { 6, 7 };

        // 参照完整性约束(RI)的更新规则和可延迟性
        int updateRule = 3, deferrability = 7;
        String exportedKeysDb2 = "SELECT DISTINCT '"
                + cat
                + "', "
                + "PK.TABLE_SCHEMA, "
                + "PK.TABLE_NAME, "
                + "PK.COLUMN_NAME, "
                + "'"
                + cat
                + "', "
                + "FK.TABLE_SCHEMA, "
                + "FK.TABLE_NAME, "
                + "FK.COLUMN_NAME, "
                + " FK.ORDINAL_POSITION"
                + ","
                + updateRule
                + " , R.DELETE_RULE, "
                + " FK.CONSTRAINT_NAME, "
                + "PK.CONSTRAINT_NAME, "
                + deferrability
                + " FROM "
                + catalogSchema
                + ".SYSCST C, "
                + catalogSchema
                + ".SYSKEYCST PK, "
                + catalogSchema
                + ".SYSREFCST R, "
                + catalogSchema
                + ".SYSKEYCST FK WHERE "
                + " C.CONSTRAINT_NAME = PK.CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = PK.CONSTRAINT_SCHEMA AND "
                + " C.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = "
                + "R.UNIQUE_CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = FK.CONSTRAINT_NAME AND R.CONSTRAINT_SCHEMA = FK.CONSTRAINT_SCHEMA AND "
                + " PK.ORDINAL_POSITION = FK.ORDINAL_POSITION ";

        String exportedKeys = exportedKeysDb2
                + buildPatternCondition(request, tableSchemas, sqlArgs, pmiList) + " ORDER BY 6, 7, 9 FOR FETCH ONLY";

        request.release();

        return exportedKeys;
    }


    public String getCrossReferenceSql(MetaDataRequest request, MetaDataSession session) {

        session.checkOpen();

        String catalog1 = (String) request.getArgument(1), catalog2 = (String) request.getArgument(5);

        // If an invalid catalog is specified, return null
        if ((catalog1 != null && !matchesCatalog(catalog1)) || !matchesCatalog(catalog2)) {
            request.release();
            return null;
        }

        String cat = db;

        String[] tableSchemas = new String[] { "", " AND TRIM(TRAILING FROM PK.TABLE_SCHEMA) ",
                " AND PK.TABLE_NAME ", "", " AND TRIM(TRAILING FROM FK.TABLE_SCHEMA) ",
                " AND FK.TABLE_NAME " };

        String[] sqlArgs = readSearchArgs(request, 0, 0);
        int[] pmiList = new int[] { -1, 2, 3, -1, 6, 7 };

        int updateRule = 3, deferrability = 7;
        String crossRefDb2 = "SELECT DISTINCT '"
                + cat
                + "', "
                + "PK.TABLE_SCHEMA, "
                + "PK.TABLE_NAME, "
                + "PK.COLUMN_NAME, "
                + "'"
                + cat
                + "', "
                + "FK.TABLE_SCHEMA, "
                + "FK.TABLE_NAME, "
                + "FK.COLUMN_NAME, "
                + " FK.ORDINAL_POSITION"
                + ","
                + updateRule
                + " , R.DELETE_RULE, "
                + " FK.CONSTRAINT_NAME, "
                + "PK.CONSTRAINT_NAME, "
                + deferrability
                + " FROM "
                + catalogSchema
                + ".SYSCST C, "
                + catalogSchema
                + ".SYSKEYCST PK, "
                + catalogSchema
                + ".SYSREFCST R, "
                + catalogSchema
                + ".SYSKEYCST FK WHERE "
                + " C.CONSTRAINT_NAME = PK.CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = PK.CONSTRAINT_SCHEMA AND "
                + " C.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = "
                + "R.UNIQUE_CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = FK.CONSTRAINT_NAME AND R.CONSTRAINT_SCHEMA = FK.CONSTRAINT_SCHEMA AND "
                + " PK.ORDINAL_POSITION = FK.ORDINAL_POSITION ";

        String crossRef = crossRefDb2 + buildPatternCondition(request, tableSchemas, sqlArgs, pmiList) + " ORDER BY 6, 7, 9 FOR FETCH ONLY";

        request.release();

        return crossRef;
    }


    public String getIndexInfoSql(MetaDataRequest request, MetaDataSession session) {
        // Every index row reports type 3. The unrestricted SELECT sets NON_UNIQUE to 1 for every
        // index; the unique-only SELECT keeps UNIQUERULE U or P and reports 0.
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                request.release();
                return null;
            }
        }
        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TBNAME " };

        String[] tableSchemas_2 = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(request, 2, 3);
        int[] pmiList = new int[] { 2, 3 };

        boolean unique = ((Boolean) request.getArgument(4))
                .booleanValue();
        String sql_scope1 = "SELECT '"
                + cat
                + "', TABLE_SCHEMA, TBNAME, 1, CREATOR, NAME, "
                + 3
                + ", COLSEQ, COLNAME, ORDERING, CAST(NULL AS INT) AS CARDINALITY, 0, ' ' FROM "
                + catalogSchema + ".SYSINDEXES, " + catalogSchema + ".SYSKEYS WHERE CREATOR = IXCREATOR AND NAME = IXNAME ";

        String sql_scope2 = "SELECT '"
                + cat
                + "', TABLE_SCHEMA, TBNAME, 0, CREATOR, NAME, "
                + 3
                + ", COLSEQ, COLNAME, ORDERING, CAST(NULL AS INT) AS CARDINALITY, 0, ' ' FROM "
                + catalogSchema + ".SYSINDEXES, " + catalogSchema + ".SYSKEYS WHERE CREATOR = IXCREATOR AND NAME = IXNAME AND UNIQUERULE IN('U', 'P') ";

        // Index SELECTs test TABLE_SCHEMA and TBNAME; the SYSTABLES row uses TABLE_NAME instead.
        String indexCondition = buildPatternCondition(request, tableSchemas, sqlArgs, pmiList);

        String sql_scope4 = "SELECT '"
                + cat
                + "', TABLE_SCHEMA, NAME, 0, NULLIF('',''), NULLIF('',''), "
                + 0
                + ", 0, NULLIF('',''), NULLIF('',''), CAST(NULL AS INT) AS CARDINALITY, 0, NULLIF('','') FROM "
                + catalogSchema + ".SYSTABLES WHERE NAME <> ' ' ";

        String tableCondition = buildPatternCondition(request, tableSchemas_2, sqlArgs, pmiList);

        // Rows from the SYSTABLES branch carry 0 in columns 4 and 7, while index rows carry 3 in
        // column 7. They therefore sort first.
        String orderBy1 = " ORDER BY 4, 7 , 6, 8 FOR FETCH ONLY";

        request.release();

        String query = null;
        if (unique) {
            query = sql_scope2 + indexCondition + unionAll + sql_scope4 + tableCondition;

        }
        // unique 为false 进入可以得到所有的值
        else if (!unique) {
            query = sql_scope1 + indexCondition + unionAll + sql_scope4 + tableCondition;

        }
        query += orderBy1;

        return query;
    }


    public String getSuperTablesSql(MetaDataRequest request, MetaDataSession session) {
        // No super-table query is built; callers receive null.
        return null;
    }


    /**
     * Column privileges of DB2 for z/OS: the UPDATE and REFERENCES grants of SYSCOLAUTH, one row
     * per column; its rows do not say whether the grant may be passed on.
     */
    public String columnPrivilegesQueryZos(MetaDataRequest request, MetaDataSession session) {
        session.reset();
        // patternCondition has already released the request, and returns null for a foreign
        // catalog, which this method passes on.
        String condition = patternCondition(request,
                " AND TRIM(TRAILING FROM C.CREATOR) ", " AND C.TNAME ", " AND C.COLNAME ");
        if (condition == null)
            return null;
        String select = "SELECT '" + db + "', C.CREATOR, C.TNAME, C.COLNAME, C.GRANTOR, C.GRANTEE, ";
        return select + "'UPDATE', CAST(NULL AS VARCHAR(3)) FROM " + catalogSchema + ".SYSCOLAUTH C WHERE C.PRIVILEGE = 'U'"
                + condition + unionAll
                + select + "'REFERENCES', CAST(NULL AS VARCHAR(3)) FROM " + catalogSchema + ".SYSCOLAUTH C WHERE C.PRIVILEGE = 'R'"
                + condition + " ORDER BY 4, 7 FOR FETCH ONLY";
    }


    /**
     * Column privileges of DB2 for i: the SQLCOLPRIVILEGES view, as getTablePrivilegesSql reads
     * SQLTABLEPRIVILEGES.
     */
    public String columnPrivilegesQueryISeries(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        // A single SELECT reads the view's privilege and grantable columns directly, so no YES/NO
        // mapping is needed.
        String condition = patternCondition(request,
                " AND TRIM(TRAILING FROM TABLE_SCHEM) ", " AND TABLE_NAME ", " AND COLUMN_NAME ");
        if (condition == null)
            return null;
        return "SELECT '" + db + "', TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE, IS_GRANTABLE FROM "
                + catalogSchema + ".SQLCOLPRIVILEGES WHERE 1 = 1" + condition + " ORDER BY 4, 7 FOR FETCH ONLY";
    }


    /**
     * Table privileges of DB2 LUW: one row per privilege held in TABAUTH; 'G' grants may be passed
     * on, 'Y' grants may not.
     */
    public String tablePrivilegesQueryLuw(MetaDataRequest request, MetaDataSession session) {
        session.reset();
        String condition = patternCondition(request, " AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME ");
        if (condition == null)
            return null;
        // Each pair names a TABAUTH column and the privilege it reports. For INSERTAUTH, rows
        // holding Y or G become INSERT with grantable NO or YES.
        String[][] privileges = { { "ALTERAUTH", "ALTER" }, { "CONTROLAUTH", "CONTROL" }, { "DELETEAUTH", "DELETE" },
                { "INDEXAUTH", "INDEX" }, { "INSERTAUTH", "INSERT" }, { "REFAUTH", "REFERENCES" },
                { "SELECTAUTH", "SELECT" }, { "UPDATEAUTH", "UPDATE" } };
        StringBuilder query = new StringBuilder(2048);
        for (String[] privilege : privileges) {
            // UNION ALL goes before every SELECT except the first.
            if (query.length() > 0)
                query.append(unionAll);
            query.append("SELECT '").append(db).append("', TABSCHEMA, TABNAME, GRANTOR, GRANTEE, '").append(privilege[1])
                    .append("', CASE ").append(privilege[0]).append(" WHEN 'G' THEN 'YES' ELSE 'NO' END FROM ")
                    .append(catalogSchema).append(".TABAUTH WHERE ").append(privilege[0]).append(" IN ('Y', 'G')")
                    .append(condition);
        }
        return query.append(" ORDER BY 2, 3, 6 FOR FETCH ONLY").toString();
    }


    /** Procedures of DB2 LUW: the routines of type 'P' in ROUTINES. */
    public String proceduresQueryLuw(MetaDataRequest request, MetaDataSession session) {
        session.reset();
        String condition = patternCondition(request, " AND TRIM(TRAILING FROM ROUTINESCHEMA) ", " AND ROUTINENAME ");
        if (condition == null)
            return null;
        // One SELECT covers both result-set cases through the CASE, unlike the two-branch
        // procedure queries.
        return "SELECT '" + db + "', ROUTINESCHEMA, ROUTINENAME, 0, 0, 0, REMARKS, CASE WHEN RESULT_SETS > 0 THEN "
                + DatabaseMetaData.procedureReturnsResult + " ELSE " + DatabaseMetaData.procedureNoResult
                + " END, SPECIFICNAME FROM " + catalogSchema + ".ROUTINES WHERE ROUTINETYPE = 'P'" + condition
                + " ORDER BY 2, 3, 9 FOR FETCH ONLY";
    }


    /**
     * Procedure parameters of DB2 for i: SYSPARMS joined to the procedures of SYSROUTINES; IN,
     * OUT and INOUT become the JDBC column types 1, 4 and 2.
     */
    public String procedureColumnsQueryISeries(MetaDataRequest request, MetaDataSession session) {
        session.reset();
        String condition = patternCondition(request,
                " AND TRIM(TRAILING FROM P.SPECIFIC_SCHEMA) ", " AND R.ROUTINE_NAME ", " AND P.PARAMETER_NAME ");
        if (condition == null)
            return null;
        // NULLABLE becomes procedureNullable for YES and procedureNoNulls otherwise. The octet
        // length also fills column 17, and the sort ends on ordinal position, column 18.
        return "SELECT '" + db + "', P.SPECIFIC_SCHEMA, R.ROUTINE_NAME, P.PARAMETER_NAME, CASE P.PARAMETER_MODE WHEN 'IN' THEN "
                + DatabaseMetaData.procedureColumnIn + " WHEN 'OUT' THEN " + DatabaseMetaData.procedureColumnOut
                + " WHEN 'INOUT' THEN " + DatabaseMetaData.procedureColumnInOut + " ELSE " + DatabaseMetaData.procedureColumnUnknown
                + " END, 0, P.DATA_TYPE, IFNULL(P.NUMERIC_PRECISION, P.CHARACTER_MAXIMUM_LENGTH), P.CHARACTER_OCTET_LENGTH,"
                + " P.NUMERIC_SCALE, P.NUMERIC_PRECISION_RADIX, CASE P.IS_NULLABLE WHEN 'YES' THEN " + DatabaseMetaData.procedureNullable
                + " ELSE " + DatabaseMetaData.procedureNoNulls + " END, P.LONG_COMMENT, P.DEFAULT, 0, 0, P.CHARACTER_OCTET_LENGTH,"
                + " P.ORDINAL_POSITION, P.IS_NULLABLE, P.SPECIFIC_NAME FROM " + catalogSchema + ".SYSPARMS P, " + catalogSchema
                + ".SYSROUTINES R WHERE P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME"
                + " AND R.ROUTINE_TYPE = 'PROCEDURE'" + condition + " ORDER BY 2, 3, 18 FOR FETCH ONLY";
    }


    /**
     * User defined types of DB2 for z/OS: the distinct types of SYSDATATYPES (JDBC DISTINCT). The
     * types argument (int[]) selects nothing when it names no DISTINCT.
     */
    public String udtsQueryZos(MetaDataRequest request, MetaDataSession session) {
        return distinctTypesQuery(request, session, " AND TRIM(TRAILING FROM SCHEMA) ", " AND NAME ",
                "SCHEMA, NAME, ", "REMARKS, SOURCETYPE FROM " + catalogSchema + ".SYSDATATYPES WHERE 1 = 1");
    }


    /** User defined types of DB2 for i: the distinct types of SYSTYPES. */
    public String udtsQueryISeries(MetaDataRequest request, MetaDataSession session) {
        return distinctTypesQuery(request, session, " AND TRIM(TRAILING FROM USER_DEFINED_TYPE_SCHEMA) ",
                " AND USER_DEFINED_TYPE_NAME ", "USER_DEFINED_TYPE_SCHEMA, USER_DEFINED_TYPE_NAME, ",
                "LONG_COMMENT, SOURCE_TYPE FROM " + catalogSchema + ".SYSTYPES WHERE 1 = 1");
    }

    // The distinct types (JDBC DISTINCT, the only kind these catalogs hold) as getUDTs lists them.
    private String distinctTypesQuery(MetaDataRequest request, MetaDataSession session, String schemaTerm,
            String nameTerm, String nameColumns, String rest) {
        // Returns null, after releasing the request, unless the int[] type argument includes
        // Types.DISTINCT. For example, {Types.STRUCT} yields null, while {Types.DISTINCT,
        // Types.STRUCT} builds the query.
        session.reset();
        int[] types = (int[]) request.getArgument(4);
        boolean distinct = false;
        for (int i = 0; i < types.length; i++)
            distinct |= types[i] == Types.DISTINCT;
        if (!distinct) {
            request.release();
            return null;
        }
        String condition = patternCondition(request, schemaTerm, nameTerm);
        if (condition == null)
            return null;
        // The class-name column is a typed NULL and DATA_TYPE is the DISTINCT constant. Rows are
        // sorted by that type, then schema and name.
        return "SELECT '" + db + "', " + nameColumns + "CAST(NULL AS VARCHAR(128)), " + Types.DISTINCT + ", " + rest
                + condition + " ORDER BY 5, 2, 3 FOR FETCH ONLY";
    }


    /** Functions of DB2 LUW: the routines of type 'F' in ROUTINES. */
    public String functionsQueryLuw(MetaDataRequest request, MetaDataSession session) {
        session.reset();
        String condition = patternCondition(request, " AND TRIM(TRAILING FROM ROUTINESCHEMA) ", " AND ROUTINENAME ");
        if (condition == null)
            return null;
        // FUNCTIONTYPE 'T' is reported as functionReturnsTable; any other value as
        // functionNoTable.
        return "SELECT '" + db + "', ROUTINESCHEMA, ROUTINENAME, REMARKS, CASE FUNCTIONTYPE WHEN 'T' THEN "
                + DatabaseMetaData.functionReturnsTable + " ELSE " + DatabaseMetaData.functionNoTable
                + " END, SPECIFICNAME FROM " + catalogSchema + ".ROUTINES WHERE ROUTINETYPE = 'F'" + condition
                + " ORDER BY 2, 3, 6 FOR FETCH ONLY";
    }


    /**
     * Function parameters of DB2 LUW: ROUTINEPARMS of the functions in ROUTINES; ROWTYPE P is an
     * input parameter, R and C the result and the columns of a returned table.
     */
    public String functionColumnsQueryLuw(MetaDataRequest request, MetaDataSession session) {
        session.reset();
        String condition = patternCondition(request,
                " AND TRIM(TRAILING FROM P.ROUTINESCHEMA) ", " AND P.ROUTINENAME ", " AND P.PARMNAME ");
        if (condition == null)
            return null;
        // ROWTYPE P, R and C map to functionColumnIn, functionReturn and functionColumnResult, and
        // any other value to unknown. Every row is reported as nullable.
        return "SELECT '" + db + "', P.ROUTINESCHEMA, P.ROUTINENAME, P.PARMNAME, CASE P.ROWTYPE WHEN 'P' THEN "
                + DatabaseMetaData.functionColumnIn + " WHEN 'R' THEN " + DatabaseMetaData.functionReturn + " WHEN 'C' THEN "
                + DatabaseMetaData.functionColumnResult + " ELSE " + DatabaseMetaData.functionColumnUnknown
                + " END, 0, P.TYPENAME, P.LENGTH, P.LENGTH, P.SCALE, 10, " + DatabaseMetaData.functionNullable
                + ", P.REMARKS, P.LENGTH, P.ORDINAL, 'YES', P.SPECIFICNAME FROM " + catalogSchema + ".ROUTINEPARMS P, "
                + catalogSchema + ".ROUTINES R WHERE P.ROUTINESCHEMA = R.ROUTINESCHEMA AND P.SPECIFICNAME = R.SPECIFICNAME"
                + " AND R.ROUTINETYPE = 'F'" + condition + " ORDER BY 2, 3, 17, 15 FOR FETCH ONLY";
    }


    // The terms of the schema, name (and column) pattern arguments 2, 3 (and 4), the request then
    // released; null where catalog argument 1 names another database.
    private String patternCondition(MetaDataRequest request, String... terms) {
        // Returns null, with the request still released, when argument 1 names another database.
        // For three terms the indexes are {2, 3, 4} and arguments 2 to 4 are read.
        String catalogArg = (String) request.getArgument(1);
        String condition = null;
        if (catalogArg == null || matchesCatalog(catalogArg)) {
            int[] indexes = new int[terms.length];
            for (int i = 0; i < terms.length; i++)
                indexes[i] = i + 2;
            condition = buildPatternCondition(request, terms, readSearchArgs(request, 2, terms.length + 1), indexes);
        }
        request.release();
        return condition;
    }



    /**
     * Returns the arguments from startIndex to endIndex as strings. Integers and booleans are
     * converted; other types stay null. With endIndex 0 or less it returns every parameter from
     * index 0, or null when there are none. It also decides, for each pattern argument, whether
     * the value is matched with LIKE or with =.
     */
    public String[] readSearchArgs(MetaDataRequest sql, int startIndex, int endIndex) {
        int size = sql.getParameterCount(), i, x;
        Object o;
        String[] result = null;
        boolean sqlUsed = false;
        if (endIndex > 0) {
            result = new String[endIndex - startIndex + 1];
            size = endIndex + 1;
        } else if (size > 0) {
            sqlUsed = true;
            result = new String[size];
            startIndex = 0;
        }
        for (i = startIndex, x = 0; i < size; i++, x++) {
            o = sql.getArgument(i);
            if (o instanceof String) {
                result[x] = (String) o;
            } else if (o instanceof Integer) {
                result[x] = Integer.toString(((Integer) o)
                        .intValue());
            } else if (o instanceof Boolean) {
                result[x] = ((Boolean) o).toString();
            }
            // A blank value turns pattern mode off and is kept as is.
            if (sql.isPattern(i) && (result[x] != null)) {
                String tmp = result[x].trim();
                if (tmp.length() <= 0) {
                    sql.setPattern(i, false);
                    continue;
                }
                boolean disableMap = false;
                String str = result[x];
                // A backslash followed by _, % or another backslash keeps LIKE mode. Any other
                // character after it, or a value that is only a backslash, forces = matching. For
                // example, A\B is compared with =, and MY\_T with LIKE.
                int idx = str.indexOf("\\");
                if (idx < 0) {
                    idx = tmp.lastIndexOf("_");
                } else if ((tmp.length() == 1)
                        || ((idx + 1 < tmp.length())
                        && (tmp.charAt(idx + 1) != '_')
                        && (tmp.charAt(idx + 1) != '%')
                        && (tmp.charAt(idx + 1) != '\\'))) {
                    // 反斜杠后不是通配符或转义符时按普通字符比较
                    idx = -1;
                    disableMap = true;
                }
                // Without a backslash, a '_' or '%' anywhere turns pattern mode on. For example,
                // EMP% uses LIKE and EMP uses =.
                if (idx < 0) {
                    idx = str.indexOf("%");
                }
                if (idx < 0 || disableMap) {
                    sql.setPattern(i, false);
                } else {
                    sql.setPattern(i, true);
                }
            }
        }
        return result;
    }


    /**
     * For each pmiList slot above 0 with a non-null argument, writes the criterion with LIKE ?
     * ESCAPE '\' when the slot's pattern flag is set, otherwise with = ?. SqlText.appendReplacing
     * then fills the ? with the escaped value. The escaped value is also stored back into args, so
     * a later call with the same array receives it already escaped. Null arguments add no term.
     */
    public static String buildPatternCondition(MetaDataRequest sql,
                                               String[] criteria, String[] args, int[] pmiList) {
        StringBuilder searchPattern = new StringBuilder(256);
        int i;
        for (i = 0; i < pmiList.length; i++) {
            // Slots of 0 or less, such as the -1 entries of the cross-reference queries, take no
            // term.
            if (pmiList[i] <= 0) {
                continue;
            }
            boolean patMode = sql
                    .isPattern(pmiList[i]);
            if (args[i] != null) {
                args[i] = SqlText
                        .escape(args[i]);
                String[] str = new String[] { "?", args[i] };
                String expr = (patMode) ? criteria[i]
                        + " LIKE ? ESCAPE '\\'" : criteria[i] + " = ? ";
                SqlText.appendReplacing(expr, str, searchPattern, true);
            }
        }
        return searchPattern.toString();
    }


    /**
     * Null on either side counts as a match. Otherwise only trailing whitespace is trimmed from
     * the argument, and the comparison is exact and case-sensitive. For example, "SAMPLE  "
     * matches db SAMPLE, but "sample" does not.
     */
    boolean matchesCatalog(String catalog) {
        boolean matches = false;
        if ((catalog == null) || (db == null)) {
            matches = true;
        } else if (trimTrailing(catalog)
                .equals(db)) {
            matches = true;
        }
        return matches;
    }


    /**
     * Removes trailing whitespace only; a string made entirely of whitespace becomes empty.
     */
    private String trimTrailing(String str) {
        if (str == null) {
            return null;
        }
        int index = str.length() - 1;
        while ((index >= 0)
                && Character.isWhitespace(str.charAt(index))) {
            index--;
        }
        return str.substring(0, index + 1);

    }


    public void setPatternMode(boolean patternMode) {
        // Sets orderByRequested, which decides whether the session's sort columns are used in
        // getFunctionColumns3 and getProcedureColumns4.
        orderByRequested = patternMode;
    }

}
