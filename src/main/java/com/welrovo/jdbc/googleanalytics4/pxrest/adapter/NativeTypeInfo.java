package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeInfo;

/** A type of the service, with the name the service gives it. */
public class NativeTypeInfo<T> extends TypeInfo<T> {
    /**
     * The service's own spelling, kept apart from name and the SQL name.
     */
    private final String externalNativeName;

    public NativeTypeInfo(String name, int jdbcType, String sqlName, Class<T> javaClass, String externalNativeName) {
        super(name, jdbcType, sqlName, javaClass);
        this.externalNativeName = externalNativeName;
    }

    public String getExternalNativeName() {
        return externalNativeName;
    }
}
