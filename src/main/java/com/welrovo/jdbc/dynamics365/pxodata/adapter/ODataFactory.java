package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixFactory;

/** The factory of an OData driver: its sessions, metadata readers and type mapping. */
public abstract class ODataFactory extends PhoenixFactory {
    protected ODataFactory(String driverName) {
        super(driverName);
    }

    /**
     * Each session maps Edm property types to SQL types through this factory.
     */
    public abstract ODataTypeFactory getTypeFactory();
}
