package com.welrovo.jdbc.db2.util;

import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * The character set lob text is stored or sent in, handing out encoders and decoders for it.
 * Conversion option bit 1 makes characters that cannot be converted an error instead of a
 * replacement character.
 */
public class CharsetConverter
{
    public static final int STRICT = 1;

    private final Charset charset;
    private final int options;

    private CharsetConverter(Charset charset, int options)
    {
        this.charset = charset;
        this.options = options;
    }

    public static CharsetConverter forEncoding(String encoding, int options) throws LobAccessException
    {
        try
        {
            return new CharsetConverter(Charset.forName(encoding), options);
        }
        catch (IllegalArgumentException e)
        {
            // Charset.forName reports a null, ill-formed or unknown name as an
            // IllegalArgumentException; all three become code 6009.
            throw new LobAccessException(6009, "Unsupported encoding " + encoding, e);
        }
    }

    public Charset getCharset()
    {
        return charset;
    }

    /** Bytes per character where that is fixed (1 for single-byte sets, 2 for UTF-16), else 0. */
    public int bytesPerChar()
    {
        // Names starting with UTF-16 give 2 and names starting with UTF-32 give 4. Any other set
        // counts as fixed only when its encoder needs at most one byte, so a multi-byte set gives
        // 0.
        String n = charset.name().toUpperCase();
        if (n.startsWith("UTF-16"))
            return 2;
        if (n.startsWith("UTF-32"))
            return 4;
        return charset.newEncoder().maxBytesPerChar() == 1.0f ? 1 : 0;
    }

    /** Every character takes the same number of bytes. */
    public boolean isFixedWidth()
    {
        return bytesPerChar() > 0;
    }

    public CharsetEncoder newEncoder()
    {
        java.nio.charset.CharsetEncoder e = charset.newEncoder();
        // Without STRICT, malformed or unmappable input becomes the charset's replacement instead
        // of an error.
        CodingErrorAction a = (options & STRICT) != 0 ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
        return new CharsetEncoder(e.onMalformedInput(a).onUnmappableCharacter(a));
    }

    public CharsetDecoder newDecoder()
    {
        java.nio.charset.CharsetDecoder d = charset.newDecoder();
        CodingErrorAction a = (options & STRICT) != 0 ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
        return new CharsetDecoder(d.onMalformedInput(a).onUnmappableCharacter(a));
    }

    public void releaseDecoder(CharsetDecoder decoder)
    {
        // Only reset, so the decoder can be reused from a clean state; nothing is pooled.
        decoder.reset();
    }

    public void releaseEncoder(CharsetEncoder encoder)
    {
        encoder.reset();
    }
}
