package com.welrovo.jdbc.db2.base;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The connection properties of a DB2 connection: those of the URL
 * (jdbc:welrovo:db2://host:port;name=value...) and of the Properties given to connect, by name in
 * any case; the parsing is the shared one. Objects that are not text (a GSS plugin client) are
 * kept beside the text values.
 */
public class BaseConnectionProperties extends com.welrovo.jdbc.ddcloud.base.BaseConnectionProperties
{
    /**
     * Values that are not text, keyed by the upper-cased name so that getObject finds them in any
     * case; the text values live in the inherited properties.
     */
    private final Map<String, Object> objects = new HashMap<>();

    /** The properties of the URL part after the driver's prefix; null when it is not of that form. */
    public static BaseConnectionProperties parse(String rest, Properties info)
    {
        // The shared parser is given only the String entries of info; the other entries are copied
        // in below.
        com.welrovo.jdbc.ddcloud.base.BaseConnectionProperties parsed =
                com.welrovo.jdbc.ddcloud.base.BaseConnectionProperties.parse(rest, textOnly(info));
        if (parsed == null)
            return null;
        BaseConnectionProperties props = new BaseConnectionProperties();
        for (Map.Entry<String, String> e : parsed.asMap().entrySet())
            props.setProperty(e.getKey(), e.getValue());
        // Non-text entries of info are added after the text ones, and getObject returns them ahead
        // of a text value of the same name.
        if (info != null)
            for (Map.Entry<Object, Object> e : info.entrySet())
                if (!(e.getValue() instanceof String))
                    props.put(String.valueOf(e.getKey()), e.getValue());
        return props;
    }

    private static Properties textOnly(Properties info)
    {
        if (info == null)
            return null;
        Properties text = new Properties();
        for (Map.Entry<Object, Object> e : info.entrySet())
            if (e.getValue() instanceof String)
                text.setProperty(String.valueOf(e.getKey()), (String) e.getValue());
        return text;
    }

    public String get(String name)
    {
        return getProperty(name);
    }

    /** A value that is not text (set through put), or else the text value. */
    public Object getObject(String name)
    {
        Object value = objects.get(name.toUpperCase(Locale.ROOT));
        return value != null ? value : getProperty(name);
    }

    public void put(String name, Object value)
    {
        // A String or null goes to the text properties; anything else goes to objects.
        if (value instanceof String || value == null)
            setProperty(name, (String) value);
        else
            objects.put(name.toUpperCase(Locale.ROOT), value);
    }

    public boolean hasUser()
    {
        return getUser() != null;
    }

    public char[] getUserChars()
    {
        String user = getUser();
        return user == null ? null : user.toCharArray();
    }

    public char[] getPasswordChars()
    {
        return getPassword();
    }
}
