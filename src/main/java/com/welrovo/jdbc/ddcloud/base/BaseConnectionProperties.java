/*
 * Parses the part of a JDBC URL after the prefix, then overlays the Properties given to connect.
 * Each value is stored under an upper-case key in insertion order. Every set and get goes through
 * key(), which maps the aliases DATABASE, HOST, SERVER and PORT, so any of these spellings reaches
 * the same entry. Typed getters read the stored strings and fall back to a default when a value is
 * absent or blank.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The connection properties from the URL and the Properties given to connect, by upper-case
 * name. The URL form is jdbc:welrovo:&lt;part&gt;://host[:port][;name=value]...; host and port become
 * SERVERNAME and PORTNUMBER. Properties given to connect take precedence over the URL.
 */
public class BaseConnectionProperties
{
    /**
     * Insertion order is kept, and setting an existing key again keeps its place while replacing
     * the value.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public BaseConnectionProperties()
    {
    }

    /**
     * Reads the URL that follows the driver's prefix (//host:port;name=value...), then the
     * properties. Returns null when the rest of the URL is not of that form.
     */
    public static BaseConnectionProperties parse(String rest, Properties info)
    {
        BaseConnectionProperties props = new BaseConnectionProperties();
        if (!rest.startsWith("//"))
            return null;
        // split drops trailing empty segments; empty segments in the middle are skipped below.
        String[] parts = rest.substring(2).split(";");
        String hostPort = parts[0];
        if (!hostPort.isEmpty()) {
            // The bracket test keeps an IPv6 literal whole: "[::1]:5000" splits into "[::1]" and
            // "5000", while "[::1]" alone has its last colon before ']' and stays the server name.
            int colon = hostPort.lastIndexOf(':');
            if (colon > 0 && hostPort.indexOf(']') < colon) {
                props.setProperty("SERVERNAME", hostPort.substring(0, colon));
                props.setProperty("PORTNUMBER", hostPort.substring(colon + 1));
            }
            else {
                props.setProperty("SERVERNAME", hostPort);
            }
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Empty segments, as in ";;", are skipped.
            if (part.trim().isEmpty())
                continue;
            int eq = part.indexOf('=');
            // A segment with no '=', or with '=' first, rejects the whole URL with null. The name
            // is trimmed, but the value keeps its spaces.
            if (eq <= 0)
                return null;
            props.setProperty(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        if (info != null) {
            // These are set after the URL pairs, so a name given in both keeps the value from
            // info.
            for (Enumeration<?> e = info.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                props.setProperty(name, info.getProperty(name));
            }
        }
        return props;
    }

    private static String key(String name)
    {
        String k = name.toUpperCase(Locale.ROOT);
        switch (k) {
        case "USER":
            return "USER";
        case "DATABASE":
            return "DATABASENAME";
        case "HOST":
        case "SERVER":
            return "SERVERNAME";
        case "PORT":
            return "PORTNUMBER";
        default:
            return k;
        }
    }

    public void setProperty(String name, String value)
    {
        // A null value removes the entry instead of storing null.
        if (value == null)
            values.remove(key(name));
        else
            values.put(key(name), value);
    }

    public String getProperty(String name)
    {
        return values.get(key(name));
    }

    public String getProperty(String name, String defaultValue)
    {
        String value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    public int getInt(String name, int defaultValue)
    {
        String value = getProperty(name);
        if (value == null || value.trim().isEmpty())
            return defaultValue;
        // A non-numeric value such as "abc" throws NumberFormatException instead of returning the
        // default.
        return Integer.parseInt(value.trim());
    }

    public boolean getBoolean(String name, boolean defaultValue)
    {
        String value = getProperty(name);
        if (value == null || value.trim().isEmpty())
            return defaultValue;
        String v = value.trim();
        // Any other non-blank text, such as "false" or "on", gives false rather than the default.
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
    }

    public String getUser()
    {
        return getProperty("USER");
    }

    public char[] getPassword()
    {
        String value = getProperty("PASSWORD");
        return value == null ? null : value.toCharArray();
    }

    public Map<String, String> asMap()
    {
        // A copy is returned, so changes made by the caller do not reach these properties.
        return new LinkedHashMap<>(values);
    }
}
