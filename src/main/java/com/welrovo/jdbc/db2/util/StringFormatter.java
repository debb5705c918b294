package com.welrovo.jdbc.db2.util;

/**
 * Fills SQL text templates. values[0] names the marker (for example "?"); each occurrence of the
 * marker in the template, from left to right, takes the next of values[1], values[2], ... and
 * markers left over stay as they are. With quote set, each value is written as an SQL string
 * literal (single quotes doubled); a null value is written as NULL. The result is appended to out.
 */
public final class StringFormatter
{
    private StringFormatter()
    {
    }

    public static void format(String template, String[] values, StringBuilder out, boolean quote)
    {
        // With no marker or no value, the template is copied unchanged.
        if (values == null || values.length < 2 || values[0] == null || values[0].isEmpty())
        {
            out.append(template);
            return;
        }
        String marker = values[0];
        int from = 0;
        int next = 1;
        int at;
        // Stops when either the values or the markers run out. With values {"?","a","b"}, "x=? and
        // y=? and z=?" gives "x=a and y=b and z=?".
        while (next < values.length && (at = template.indexOf(marker, from)) >= 0)
        {
            out.append(template, from, at);
            appendValue(values[next++], out, quote);
            // Searching resumes after the marker and values go only to out, so a value that
            // contains the marker is never replaced.
            from = at + marker.length();
        }
        out.append(template, from, template.length());
    }

    private static void appendValue(String value, StringBuilder out, boolean quote)
    {
        // Unquoted, a null value appends the text "null".
        if (!quote)
            out.append(value);
        else if (value == null)
            out.append("NULL");
        else
            out.append('\'').append(value.replace("'", "''")).append('\'');
    }

    public static void bindParameters(String template, String[] values, StringBuilder out, boolean quote)
    {
        format(template, values, out, quote);
    }

    public static void replaceTokens(String template, String[] values, StringBuilder out, boolean quote)
    {
        format(template, values, out, quote);
    }
}
