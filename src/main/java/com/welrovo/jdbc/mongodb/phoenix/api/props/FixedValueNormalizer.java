/*
 * Forces an option to a value chosen at construction, ignoring both the user's setting and the
 * property's own value. A PropertyTypeException raised by setValue is rethrown through
 * ErrorFactory2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

public class FixedValueNormalizer implements PropertyHandler {

    /**
     * The value is not type-checked here. It is passed to setValue as is, so any mismatch with the
     * property is left to that call.
     */
    private final Object value;

    public FixedValueNormalizer(Object value) {
        this.value = value;
    }

    @Override
    public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
        try {
            options.setValue(property.getName(), value);
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }
}
