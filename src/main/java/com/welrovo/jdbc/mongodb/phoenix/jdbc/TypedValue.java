/*
 * Defines the type codes 51 to 61 that the value classes here pass as column types, and the
 * setValue method through which each class receives a raw object.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import java.sql.SQLException;

public interface TypedValue
{
    public static final int TYPE_51 = 51;
    public static final int TYPE_52 = 52;
    public static final int TYPE_53 = 53;
    public static final int TYPE_54 = 54;
    public static final int TYPE_55 = 55;
    public static final int TYPE_56 = 56;
    public static final int TYPE_57 = 57;
    public static final int TYPE_58 = 58;
    public static final int TYPE_59 = 59;
    public static final int TYPE_60 = 60;
    public static final int TYPE_61 = 61;

    void setValue(Object value) throws SQLException;
}
