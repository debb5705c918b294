/*
 * Fails validation when an option is empty according to ConfigOptions.isEmpty, throwing
 * ErrorFactory2.missingRequiredOption with the option's name. The class implements ValidatorMarker
 * alongside PropertyHandler.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.ellefen.portal.api.FactoryAPI;

public class RequiredValidator implements ValidatorMarker, PropertyHandler {

    public static final RequiredValidator INSTANCE = new RequiredValidator();

    @Override
    public void validate(FactoryAPI context, Property property, ConfigOptions properties) {
        // Nothing is written back, so a non-empty option passes through unchanged.
        if (properties.isEmpty(property.getName())) {
            throw ErrorFactory2.missingRequiredOption(property.getName());
        }
    }
}
