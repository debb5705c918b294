/*
 * Replaces a blank ENUM or STRING option with the property's own value. Every other type goes to
 * ZeroValueNormalizer's normalize. Blankness is decided by StringUtils.isBlank, and a
 * PropertyTypeException from setValue is rethrown through ErrorFactory2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

public class StringPropertyNormalizer extends ZeroValueNormalizer {

    public static final StringPropertyNormalizer INSTANCE3 = new StringPropertyNormalizer();

    @Override
    public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
        switch (property.getType()) {
            case ENUM:
            case STRING:
                // For example, an ENUM option left blank takes the property's value, while a
                // non-blank one is kept as given.
                if (StringUtils.isBlank(options.getString(property.getName()))) {
                    try {
                        options.setValue(property.getName(), property.getValue());
                    } catch (PropertyTypeException e) {
                        throw ErrorFactory2.propertyTypeException(e);
                    }
                }
                break;
            default:
                // Types other than ENUM and STRING get the parent class's handling instead of the
                // property's value.
                super.normalize(context, property, options);
        }
    }
}
