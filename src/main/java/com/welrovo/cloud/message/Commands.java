package com.welrovo.cloud.message;

/**
 * Command codes of the requests the driver sends, and the commands that take no arguments.
 */
public final class Commands
{
    /** Execute a statement (no parameters). */
    public static final int EXECUTE = 13;
    /** Execute a query with parameters. */
    public static final int EXECUTE_PARAMETERS = 48;
    /** Prepare a statement and describe its parameters. */
    public static final int PREPARE = 49;
    /** Execute a statement once for each row of parameters. */
    public static final int EXECUTE_BATCH = 52;
    /** Procedures (getProcedures). */
    public static final int PROCEDURES = 33;
    /** Procedure parameters and result columns (getProcedureColumns). */
    public static final int PROCEDURE_COLUMNS = 32;
    /** Functions (getFunctions). */
    public static final int FUNCTIONS = 28;
    /** Function parameters and result columns (getFunctionColumns). */
    public static final int FUNCTION_COLUMNS = 27;
    /** Transaction requests: commit, rollback, set auto-commit, set isolation level. */
    public static final int COMMIT = 60;
    public static final int ROLLBACK = 61;
    public static final int SET_AUTOCOMMIT = 62;
    public static final int SET_ISOLATION = 63;
    /** Attribute requests: set the current catalog, set read-only. */
    public static final int SET_CATALOG = 64;
    public static final int SET_READ_ONLY = 65;

    /** Catalog names (getCatalogs). */
    public static final Command CATALOGS = new Command(26);
    /** Table types (getTableTypes). */
    public static final Command TABLE_TYPES = new Command(34);
    /** Data types (getTypeInfo). */
    public static final Command TYPE_INFO = new Command(35);

    /**
     * Constants only. The shared Command instances hold no arguments, so writing them changes no
     * state and every connection can reuse them.
     */
    private Commands()
    {
    }
}
