package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The chain of warnings an object (connection, statement, XA resource) reports through
 * getWarnings. Numbered warnings take their text from the driver's messages, SQL state 01000.
 */
public class BaseWarnings
{
    private final BaseMessages messages;
    private SQLWarning first;

    public BaseWarnings(BaseMessages messages)
    {
        this.messages = messages;
    }

    public void add(int msgIndex)
    {
        addWithArgs(msgIndex, null);
    }

    public void addWithArgs(int msgIndex, String[] args)
    {
        add(new SQLWarning(messages.getMessage(msgIndex, args, true), "01000", msgIndex));
    }

    /** An exception that did not stop the work is reported as a warning with its state and code. */
    public void addException(SQLException ex)
    {
        add(ex instanceof SQLWarning ? (SQLWarning) ex : new SQLWarning(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), ex));
    }

    public void add(SQLWarning warning)
    {
        if (first == null)
            first = warning;
        else
            first.setNextWarning(warning);
    }

    public SQLWarning get()
    {
        return first;
    }

    public void clear()
    {
        first = null;
    }
}
