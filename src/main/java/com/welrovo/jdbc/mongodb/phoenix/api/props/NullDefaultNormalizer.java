/*
 * Writes the property's own value into an option only when that option is null, and leaves any
 * value the user supplied as given.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

/**
 * fill in the default value if this option is null
 */
public class NullDefaultNormalizer implements PropertyHandler {

    public static final NullDefaultNormalizer INSTANCE = new NullDefaultNormalizer();

    @Override
    public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
        // setValue is skipped whenever a value exists, so a PropertyTypeException can only arise
        // when the option was null.
        if(options.isNull(property.getName())) {
            try {
                options.setValue(property.getName(), property.getValue());
            } catch (PropertyTypeException e) {
                throw ErrorFactory2.propertyTypeException(e);
            }
        }
    }
}
