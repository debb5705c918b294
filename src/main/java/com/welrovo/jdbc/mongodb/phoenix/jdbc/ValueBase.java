/*
 * Extends ColumnInfo with a type code, a BaseData holder and a TypedValue setter for one column,
 * and reports a fixed column class name.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.ColumnInfo;
import com.welrovo.jdbc.mongodb.base.BaseData;

public class ValueBase extends ColumnInfo {

    static String footprint = "$Revision$";

    /** Type code of valueWrapper (51 to 61, see TypedValue). */
    int typeCode;
    BaseData valueWrapper;
    TypedValue valueSetter;

    ValueBase(int jdbcType) {
        super(jdbcType);
    }

    @Override
    public String getColumnClassName() {
        return "utf-8";
    }

}
