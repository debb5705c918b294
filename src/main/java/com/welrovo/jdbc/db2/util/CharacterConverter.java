package com.welrovo.jdbc.db2.util;

import java.nio.charset.Charset;

/**
 * Converts text to and from the bytes of one character set (a Java charset name, or an IBM code
 * page number such as 1208 or 37).
 */
public class CharacterConverter
{
    private final Charset charset;

    public CharacterConverter(Charset charset)
    {
        this.charset = charset;
    }

    public static CharacterConverter forEncoding(String encoding)
    {
        return new CharacterConverter(Charset.forName(encoding));
    }

    /** A code page given by number ("1208") or by name. */
    public static CharacterConverter forCodePage(String codePage)
    {
        String cp = codePage.trim();
        // 1208 is taken as UTF-8, and 1200 and 13488 as big-endian UTF-16.
        if (cp.equals("1208"))
            return forEncoding("UTF-8");
        if (cp.equals("1200") || cp.equals("13488"))
            return forEncoding("UTF-16BE");
        // Other numbers get the Cp prefix, padded to three digits: "37" becomes Cp037 and "1047"
        // becomes Cp1047. An unknown name throws from Charset.forName.
        if (cp.matches("\\d+"))
            return forEncoding(cp.length() < 3 ? String.format("Cp%03d", Integer.parseInt(cp)) : "Cp" + cp);
        return forEncoding(cp);
    }

    public String getEncoding()
    {
        return charset.name();
    }

    public byte[] toBytes(String s)
    {
        return s.getBytes(charset);
    }

    public String toString(byte[] b, int offset, int length)
    {
        return new String(b, offset, length, charset);
    }
}
