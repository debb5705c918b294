package com.welrovo.jdbc.db2.util;

/**
 * SQL literals built from values the caller has already passed through escape: escape doubles the
 * single quotes, and appendReplacing writes the escaped values into the template's markers, in
 * quotes when asked, without escaping them a second time.
 */
public final class SqlText
{
    private SqlText()
    {
    }

    public static String escape(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public static void appendReplacing(String template, String[] values, StringBuilder out, boolean quote)
    {
        if (!quote || values == null)
        {
            StringFormatter.format(template, values, out, false);
            return;
        }
        // Cloned so the caller's array stays unchanged.
        String[] quoted = values.clone();
        // Starts at 1 because values[0] is the marker. The values are wrapped in quotes but not
        // escaped again.
        for (int i = 1; i < quoted.length; i++)
            quoted[i] = quoted[i] == null ? "NULL" : "'" + quoted[i] + "'";
        // quote is false here, so StringFormatter does not double the quotes a second time.
        StringFormatter.format(template, quoted, out, false);
    }
}
