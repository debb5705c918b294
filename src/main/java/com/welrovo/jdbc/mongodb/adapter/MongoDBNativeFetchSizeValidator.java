/*
 * Adjusts the native fetch size option during property handling: a configured value of 1 or less
 * is raised to 2, and null or larger values are left unchanged.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

class MongoDBNativeFetchSizeValidator implements PropertyHandler
{
    /**
     * A single shared instance; the handler keeps no state between calls.
     */
    static final MongoDBNativeFetchSizeValidator INSTANCE = new MongoDBNativeFetchSizeValidator();
    @Override
    public void normalize(FactoryAPI factoryApi, Property pd, ConfigOptions configOptions)
    {
        Integer value = configOptions.getInteger(pd.getName());
        if (value != null && value <= 1)
        {
            try
            {
                // fetch sizes of 1 or less are raised to 2
                configOptions.setValue("NativeFetchSize", 2);
            }
            catch (PropertyTypeException e)
            {
                // A failure to store the new value is rethrown as the driver's property type
                // error.
                throw ErrorFactory2.propertyTypeException(e);
            }
        }
    }
 
}
