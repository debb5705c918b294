package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.DriverFactory;

/** A REST driver's factory, under the driver's name. */
public abstract class SessionFactoryBase implements DriverFactory {
    private final String name;

    /**
     * getName reports name as given; it is not checked.
     */
    protected SessionFactoryBase(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
