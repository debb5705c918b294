package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

/**
 * An object to keep type information for a column.
 */
public class ColumnTypeInfo {

    /**
     * To embed source control revision keywords.
     */
    static String footprint = "$Revision$";
    private String nativeTypeName;   // the name of the native type of the column
    /**
     * Number of values seen with this type; Table sums it into row counts.
     */
    protected int count;
    public int precision;
    public int scale;

    public void setNativeTypeName(String typeName) {
        nativeTypeName = typeName;
    }

    public String getNativeTypeName() {
        return nativeTypeName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }
}
