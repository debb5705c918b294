package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * Names and type names a driver reports about itself.
 */
public abstract class BaseDriverInfo {

    /** The driver's name, for example "MongoDB". */
    public abstract String getDriverName();

    /** The product name shown to users. */
    public abstract String getProductName();

    /** The native name of a type number of the driver's type system. */
    public abstract String getTypeNativeName(int typeNumber);
}
