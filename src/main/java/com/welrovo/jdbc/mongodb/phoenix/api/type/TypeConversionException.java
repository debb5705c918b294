/*
 * Builds a ConversionException with every field given, as a no-conversion error naming two
 * DataTypes (code 9925), or around a cause (code 201); the last two use SQL state HY000.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/**
 * 
 * Exception thrown when there is no conversion
 */
public class TypeConversionException extends ConversionException {
    private static final long serialVersionUID = -1633169783269872957L;

    public TypeConversionException(Throwable cause, String message, String sqlState, int errorCode) {
        super(cause, message, sqlState, errorCode);
    }
    public TypeConversionException(DataType source, DataType target) {
        super(null, "No conversion from " + source + " to " + target, "HY000", 9925);
    }
    public TypeConversionException(Throwable cause) {
        // cause.getMessage() is called directly, so a null cause throws NullPointerException.
        super(cause, cause.getMessage(), "HY000", 201);
    }
}
