package com.welrovo.jdbc.db2.util.logging;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Logging of one connection: its connection logger, and the SQL states for which a dump alert is
 * written (system property com.welrovo.jdbc.db2.dumpSqlStates, comma separated).
 */
public class LoggingRuntime extends DriverLogger
{
    private final DriverLogger connectionLogger;
    private final Set<String> dumpStates = new HashSet<>();

    public LoggingRuntime(String name)
    {
        super(Logger.getLogger(name));
        connectionLogger = new DriverLogger(Logger.getLogger(name + ".connection"));
        String states = System.getProperty("com.welrovo.jdbc.db2.dumpSqlStates");
        // An unset or empty property leaves the set empty, so no error asks for a dump. The split
        // drops blanks around the commas, so "08001, 40001" gives two states.
        if (states != null && !states.isEmpty())
            dumpStates.addAll(Arrays.asList(states.split("\\s*,\\s*")));
    }

    public DriverLogger getConnectionLogger()
    {
        return connectionLogger;
    }

    public boolean isDumpRequired(SQLException error)
    {
        // An error without an SQL state never asks for a dump.
        return error.getSQLState() != null && dumpStates.contains(error.getSQLState());
    }
}
