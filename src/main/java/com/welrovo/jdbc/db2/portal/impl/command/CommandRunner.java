package com.welrovo.jdbc.db2.portal.impl.command;

import com.welrovo.jdbc.ddcloud.portal.impl.command.CommandLineTool;

/**
 * The DB2 driver's command line (java -cp &lt;jar&gt; com.welrovo.jdbc.db2.DB2Driver [command]);
 * the commands are those of the shared command line tool.
 */
public class CommandRunner extends CommandLineTool
{
    /**
     * The shared tool gets the driver class; all command handling is inherited.
     */
    public CommandRunner(Class<?> driverClass)
    {
        super(driverClass);
    }
}
