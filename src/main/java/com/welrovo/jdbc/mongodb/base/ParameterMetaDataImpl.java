/*
 * Answers JDBC ParameterMetaData queries from a RowBuffer of ParamDescriptor entries. Each
 * per-parameter getter turns the 1-based JDBC index into the buffer's 0-based index and returns
 * one field of that descriptor. The parameter count is the buffer's size. The buffer must be set,
 * by the constructor or setParamSet, before any query.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataImpl
implements ParameterMetaData {
    private static String footprint = "$Revision$";
    RowBuffer paramSet;

    public ParameterMetaDataImpl() {
    }

    public ParameterMetaDataImpl(RowBuffer paramSet) {
        this.setParamSet(paramSet);
    }

    public void setParamSet(RowBuffer paramSet) {
        this.paramSet = paramSet;
    }

    @Override
    public int getParameterCount() throws SQLException {
        return this.paramSet.size();
    }

    @Override
    public int isNullable(int param) throws SQLException {
        // Parameter 1 reads descriptor 0. An index of 0 asks for descriptor -1, and RowBuffer
        // decides what happens to an index out of range.
        return this.paramSet.getDescriptor(param - 1).nullable;
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).signed;
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).precision;
    }

    @Override
    public int getScale(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).scale;
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).sqlType;
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).typeName;
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).className;
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        return this.paramSet.getDescriptor(param - 1).mode;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isInstance(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A null from castOrNull means this object is not an instance of the requested class, so
        // the caller gets an SQLException with SQLSTATE HY000 rather than null.
        Object o = WrapperSupport.castOrNull(iface, this);
        if (o == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        }
        return (T)o;
    }
}
