package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.db2.DB2LocalMessages;

import java.text.MessageFormat;

/**
 * Message texts of one driver key ("DB2"), with the driver's name in front where asked for.
 */
public class BaseMessages extends com.welrovo.jdbc.ddcloud.base.BaseMessages
{
    private final String key;

    public BaseMessages(String key)
    {
        super(key, new DB2LocalMessages());
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    /** A message that is not numbered (text of a server or system exception), with its arguments. */
    public String formatMessage(String text, String[] args, boolean withPrefix)
    {
        // Null text becomes an empty message.
        String body = text == null ? "" : text;
        if (args != null && args.length > 0)
            body = MessageFormat.format(body.replace("'", "''"), (Object[]) args);
        // Key "DB2" puts "[DB2 JDBC Driver]" in the prefix.
        return withPrefix ? "[welrovo][" + key + " JDBC Driver]" + body : body;
    }

    /** Message 6001-class text for a named resource problem: the key followed by its argument. */
    public String getResourceMessage(String resourceKey, String arg)
    {
        // A null argument gives the key alone. With no arguments, the text passes unformatted.
        return formatMessage(resourceKey + (arg == null ? "" : ": " + arg), null, true);
    }
}
