package com.welrovo.jdbc.ddcloud.util;

/**
 * Characters that cannot be encoded to, or bytes that cannot be decoded from, the connection's
 * character set.
 */
public class ConversionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConversionException(String message)
    {
        super(message);
    }

    /**
     * The cause keeps the underlying coding error.
     */
    public ConversionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
