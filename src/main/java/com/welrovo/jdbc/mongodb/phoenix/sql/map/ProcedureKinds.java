package com.welrovo.jdbc.mongodb.phoenix.sql.map;

/**
 * Kinds of routines a session registers.
 */
public final class ProcedureKinds {

    /** a procedure of the adapter's driver or metadata */
    public static final int STANDARD_PROCEDURE = 1;
    /** a function */
    public static final int FUNCTION = 2;

    private ProcedureKinds() {
    }
}
