/*
 * Reads a column's comma-separated type spec into fixed flags (array, ignore errors, hash, JSON,
 * long data) and into either an enum value list or a formatting string, and reports them through
 * the BaseType overrides. buildSpec writes the flags and formatting back out in the same field
 * layout the constructor parses. getProfileString returns the spec text exactly as it was
 * received. toString renders the native name with precision and scale in a form chosen by the
 * precision source.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ColumnDef;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.FloatConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.StringConverter2;

import java.util.HashMap;

public class ZephyrType extends BaseType
{

    public ZephyrType(ZephyrTypeFactory factory, ColumnDef meta)
    {
        super(factory, meta);
        // flags in the fourth field:
        //      a - array
        //      g - just ignore the error
        //      h - hash (not together with a)
        //      j - JSON
        //      l - long data


        String x[] = meta.getTypeSpec().trim().replace("\t", "").split(",", 8);
        a = x.length > 3 && x[3].contains("a");
        g = x.length > 3 && x[3].contains("g");
        // Array wins over hash: with flags "ah", a is true and h is false.
        h = x.length > 3 && x[3].contains("h") && !a;
        // A type whose accessor is FloatConverter is JSON even when no 'j' flag is given.
        json = (x.length > 3 && x[3].contains("j")) || (getAccessor() == FloatConverter.INSTANCE);
        l = x.length > 3 && x[3].contains("l");
        if (getAccessor() == StringConverter2.INSTANCE)
        {
            // Enum types read their values from field 4 with spaces removed, split on '|', so " a
            // | b|c" gives {"a","b","c"}.
            enumValues = x[4].trim().replace(" ", "").split("\\|");
            enumIndexes = new HashMap<String, Integer>(enumValues.length);
            for (String s : enumValues)
                enumIndexes.put(s, enumIndexes.size());
        }
        else
        {
            enumValues = null;
            enumIndexes = null;
            setFormatting(x.length > 4 ? x[4] : "");
        }
        profileString = meta.getTypeSpec();
    }

    public String buildSpec()
    {
        // A capacity of 9 covers the three leading commas, up to five flag letters and the closing
        // comma, plus the formatting length.
        StringBuilder sb = new StringBuilder(9 + (getFormatting() == null? 0: getFormatting().length()));
        // The three empty fields put the flags in field 3 and the formatting in field 4, which is
        // where the constructor looks for them.
        sb.append(",,,");
        if (a)
            sb.append('a');
        if (g)
            sb.append('g');
        if (h)
            sb.append('h');
        if (json)
            sb.append('j');
        if (l)
            sb.append('l');
        sb.append(',');
        if (getFormatting() != null)
            sb.append(getFormatting());
        return sb.toString();
    }
    
    @Override
    public String getProfileString()
    {
        return profileString;
    }
    
    
    public int getLength()
    {
        return getJDBCPrecision();
    }


    @Override
    public int getScale()
    {
        return getJDBCScale();
    }


    @Override
    public boolean isNullable()
    {
        return true;
    }


    @Override
    public boolean isLongData()
    {
        return l;
    }

    @Override
    public boolean isArray()
    {
        return a;
    }
    
    @Override
    public boolean isHash()
    {
        return h;
    }

    @Override
    public boolean isJSON()
    {
        return json;
    }

    public String enumValue(int ordinal)
    {
        // ordinals are 1-based, see enumOrdinal
        if (ordinal > 0 && ordinal <= enumValues.length)
            return enumValues[ordinal-1];
        else
            return null;
    }


    public int enumOrdinal(String value)
    {
        Integer i = enumIndexes.get(value);
        // Ordinals are the stored index plus one, so 0 means the value is unknown; with values
        // "a|b", enumOrdinal("b") is 2 and enumValue(2) is "b".
        return i == null? 0: i + 1;
    }


    @Override
    public boolean isErrorIgnorable()
    {
        return g;
    }


    private final boolean l;
    private final boolean a;
    private final boolean h;
    private final boolean g;

    private final String profileString;

    private String enumValues[];
    private HashMap<String, Integer> enumIndexes;


    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder(getInternalNativeName());
        // Source 1 renders "(p)" or "(p,s)" when the type accepts a scale. Source 2 renders
        // "(MAX)" for 16777215, the size the factory assigns to MAX and to long data. Any other
        // source renders the bare name.
        switch (getPrecisionSource())
        {
            case 1:
                s.append('(').append(getJDBCPrecision());
                if (acceptsScale())
                    s.append(',').append(getJDBCScale());
                s.append(')');
                break;
            case 2:
                if (getJDBCPrecision() == 16777215)
                    s.append("(MAX)");
                else
                    s.append('(').append(getJDBCPrecision()).append(')');
                break;
        }
        return s.toString();
    }


    /** The type's spec text, carried into copies of the type; see buildSpec. */
    public String getTypeAttributes()
    {
        return buildSpec();
    }
}
