/*
 * Holds one parsed procedure-call escape: its type number, the procedure name and the raw argument
 * text, all fixed at construction.
 */
package com.welrovo.jdbc.db2.base;

/**
 * A {call proc(args)} (type 8209) or {? = call proc(args)} (type 8210) escape.
 */
public class EscapeCall
{
    private final int escapeType;
    private final String procedureName;
    private final String argumentList;

    public EscapeCall(int escapeType, String procedureName, String argumentList)
    {
        this.escapeType = escapeType;
        this.procedureName = procedureName;
        // A null argument list is stored as empty text, so getArgumentList never returns null.
        this.argumentList = argumentList == null ? "" : argumentList;
    }

    public int getEscapeType() { return escapeType; }

    public StringBuilder getProcedureName() { return new StringBuilder(procedureName); }

    public String getArgumentList() { return argumentList; }
}
