package com.welrovo.jdbc.db2;

import java.sql.Types;
import java.util.LinkedHashMap;

public class DB2MetaDataLibrary {
    private static final int BUFFER_SIZE = 2048;
    /**
     * Sorts by the 4th, 2nd and 3rd select-list columns, so the queries it is appended to must
     * keep those positions. FOR FETCH ONLY opens a read-only cursor.
     */
    private static final String ORDER_BY_SUFFIX = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
    private static String footprint = "$Revision$";

    public String db = null;
    /**
     * UNION ALL keeps duplicate rows; UNION below removes them.
     */
    public static String unionAll = " UNION ALL ";
    public static String union = " UNION ";
    private boolean orderByRequested = false;

    // server level flags derived from the session level (3, 8 or any other)
    private boolean isVersion3;
    private boolean isVersion8;
    private boolean isOtherVersion;

    private DB2ImplConnection connection;
    private Short charType = null;
    private Short varcharType = null;
    private Short longVarcharType = null;
    private Short clobType = null;
    private Short rowidTypeCode = null;
    private String catalogSchema;
    private String privilegesSchema;
    private String grantee;
    private boolean typedTableQuery = false;


    DB2MetaDataLibrary(DB2ImplConnection connection,
                        String catalogSchema,
                        String privilegesSchema)
    {
        this.connection = connection;
        // Exactly one of the three flags is true.
        isVersion3 = (connection.drdaSession.ddmLevel == 3);
        isVersion8 = (connection.drdaSession.ddmLevel == 8);
        isOtherVersion = !isVersion3 && !isVersion8;
        this.catalogSchema = catalogSchema;
        this.privilegesSchema = privilegesSchema;
        // the alternate id, when set, takes precedence over the connection's own value
        this.grantee =  ( ( connection.alternateID == null) ? connection.password.toUpperCase() : connection.alternateID.toUpperCase());

        // When the workaround is on, character columns report the plain
        // CHAR/VARCHAR/LONGVARCHAR/CLOB codes; otherwise they report the national variants.
        if( connection.connection.batchPerformanceWorkaround() ) {
            charType = new Short ((short) Types.CHAR);
            varcharType = new Short ((short) Types.VARCHAR);
            longVarcharType = new Short ((short) Types.LONGVARCHAR);
            clobType = new Short( (short) Types.CLOB);
            // -3 is the java.sql.Types value of BINARY and is the same in both branches.
            rowidTypeCode = new Short((short) -3);
        } else {
            charType = new Short( (short) Types.NCHAR );
            varcharType = new Short( (short) Types.NVARCHAR );
            longVarcharType = new Short( (short) Types.LONGNVARCHAR );
            clobType = new Short( (short) Types.NCLOB );
            rowidTypeCode = new Short((short) -3);
        }

        typedTableQuery = connection.useLegacyMetaDataQueries;

        // Called last, so it sees every field assigned above.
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
    private static final String TYPE_TEMPORARY_TABLE = "TEMPORARY TABLE";

    public static final String TYPE_UNKNOWN = "UNKNOWN";
    // table type lists for lookup and iteration
    public static final String[] TABLE_TYPES_ALL = {TYPE_ALIAS, TYPE_HIERARCHY_TABLE, TYPE_NICKNAME, TYPE_SUMMARY_TABLE, TYPE_SYNONYMS, TYPE_SYSTEM_TABLE, TYPE_TABLE, TYPE_VIEW };
    /**
     * Unlike TABLE_TYPES_ALL, this list uses the singular SYNONYM and adds TEMPORARY TABLE. Both
     * lists are in alphabetical order.
     */
    public static final String[] TABLE_TYPES_DEFAULT =  {TYPE_ALIAS, TYPE_SYNONYM, TYPE_SYSTEM_TABLE, TYPE_TABLE, TYPE_TEMPORARY_TABLE, TYPE_VIEW };
    private String[] tableTypes = null;

    /**
     * LinkedHashMap keeps type names in insertion order.
     */
    private LinkedHashMap<String,String> tableTypeNames = null;
}
