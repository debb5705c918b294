package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.db2.util.CharacterConverter;

/**
 * The description of a column or parameter that a data object is made for: precision, scale and
 * the character converter of its text (null: the connection's).
 */
public class BaseColumnDescriptor
{
    public int precision;
    public int scale;
    public String encoding;

    public int getPrecision()
    {
        return precision;
    }

    public int getScale()
    {
        return scale;
    }

    /** The converter of the column's text; a property codePageOverride names a code page for all. */
    public CharacterConverter getCharacterConverter(BaseConnectionProperties properties)
    {
        // properties may be null. A non-empty codePageOverride wins over the column's own
        // encoding, and an empty one counts as unset.
        String override = properties == null ? null : properties.get("codePageOverride");
        if (override != null && !override.isEmpty())
            return CharacterConverter.forCodePage(override);
        return encoding == null ? null : CharacterConverter.forEncoding(encoding);
    }
}
