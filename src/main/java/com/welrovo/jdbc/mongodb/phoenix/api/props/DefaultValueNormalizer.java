/*
 * Always overwrites an option with its property's own value from getValue, whatever the user
 * supplied. A PropertyTypeException from setValue is rethrown through ErrorFactory2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

public class DefaultValueNormalizer implements PropertyHandler {

    public static final DefaultValueNormalizer INSTANCE = new DefaultValueNormalizer();

    @Override
    public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
        try {
            // This differs from NullDefaultNormalizer, which writes the same value only when the
            // option is null.
            options.setValue(property.getName(), property.getValue());
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }
}
