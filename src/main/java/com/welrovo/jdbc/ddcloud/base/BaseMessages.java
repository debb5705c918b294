/*
 * Formats message texts for one driver name. Lookup and argument substitution are left to
 * BaseLocalMessages, and when asked, a bracketed prefix built from the driver name is put in
 * front. The two-argument getMessage always adds the prefix, and the second constructor takes an
 * existing BaseLocalMessages instead of creating a new one.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * Message texts of one connection, with the driver's name in front of each where asked for.
 */
public class BaseMessages
{
    private final BaseLocalMessages localMessages;
    private final String prefix;

    public BaseMessages(String driverName)
    {
        this(driverName, new BaseLocalMessages());
    }

    public BaseMessages(String driverName, BaseLocalMessages localMessages)
    {
        this.localMessages = localMessages;
        this.prefix = "[welrovo][" + driverName + " JDBC Driver]";
    }

    public BaseLocalMessages getLocalMessages()
    {
        return localMessages;
    }

    public String getMessage(int number, String[] arguments, boolean withPrefix)
    {
        String text = localMessages.getMessage(number, arguments);
        return withPrefix ? prefix + text : text;
    }

    public String getMessage(int number, String[] arguments)
    {
        return getMessage(number, arguments, true);
    }
}
