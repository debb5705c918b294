package com.welrovo.jdbc.ddcloud.util;

/**
 * A value that cannot be encoded for sending.
 */
public class EncodingException extends ConversionException
{
    private static final long serialVersionUID = 1L;

    /**
     * A subclass, so a catch of ConversionException also takes encoding failures.
     */
    public EncodingException(String message)
    {
        super(message);
    }

    public EncodingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
