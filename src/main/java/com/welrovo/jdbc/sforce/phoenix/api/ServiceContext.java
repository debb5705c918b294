package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.type.TypeFactoryBase;

/** What metadata builders need of the driver: its name and types. */
public interface ServiceContext {
    /**
     * The driver name that metadata builders use.
     */
    String getDriver();

    TypeFactoryBase<?> getTypeFactory();
}
