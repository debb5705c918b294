/*
 * Reports the driver name as the product name, and turns a type number into its internal native
 * name through the type factory registered under that driver name.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseDriverInfo;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrType;

public abstract class AbstractDriverInfo extends BaseDriverInfo
{
    private static String footprint =
        "$Revision$";

    @Override
    public String getProductName()
    {
        return getDriverName();
    }
    
    /**
     * Get the internal native name of the given type number.
     */
    @Override
    public String getTypeNativeName(int typeNumber)
    {
        // The result is cast to ZephyrType; if getType returns null, the next line throws
        // NullPointerException.
        ZephyrType type = (ZephyrType) ZephyrFactory.getInstance(getDriverName()).
            getTypeFactory().getType(typeNumber);

        return type.getInternalNativeName();
    }
}
