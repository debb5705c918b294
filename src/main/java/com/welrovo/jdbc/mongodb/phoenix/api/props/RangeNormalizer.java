/*
 * Clamps numeric options into their property's range. INTEGER, LONG and DOUBLE each go to a
 * matching helper, and all other types are left unchanged. A missing minimum counts as zero and a
 * missing maximum as the type's largest value, so with no bounds set, negative values are raised
 * to zero. A null option value is set to the minimum.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

public class RangeNormalizer implements PropertyHandler {

    public static final RangeNormalizer INSTANCE = new RangeNormalizer();

    @Override
    public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
        try {
            switch (property.getType()) {
                case INTEGER:
                    clampInt(property, options);
                    break;
                case LONG:
                    clampLong(property, options);
                    break;
                case DOUBLE:
                    clampDouble(property, options);
                    break;
                default:
                    break;
            }
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }

    private static final void clampDouble(Property property, ConfigOptions options) throws PropertyTypeException {
        // The casts expect getMinimum and getMaximum to return Double for a DOUBLE property; any
        // other boxed type throws ClassCastException here.
        double min = property.getMinimum() == null ? 0.0D : (Double)property.getMinimum();
        double max = property.getMaximum() == null ? Double.MAX_VALUE : (Double)property.getMaximum();

        Double value = options.getDouble(property.getName());

        // For example, with a minimum of 1.0 and a maximum of 10.0, null and 0.5 become 1.0, 12.0
        // becomes 10.0, and 5.0 is kept without being rewritten.
        if (value == null || value < min) {
            options.setValue(property.getName(), min);
        } else if (value > max) {
            options.setValue(property.getName(), max);
        }
    }

    private static final void clampInt(Property property, ConfigOptions options) throws PropertyTypeException {
        // With no bounds set, the range is 0 to Integer.MAX_VALUE, so -3 becomes 0.
        int min = property.getMinimum() == null ? 0 : (Integer)property.getMinimum();
        int max = property.getMaximum() == null ? Integer.MAX_VALUE : (Integer)property.getMaximum();

        Integer value = options.getInteger(property.getName());

        // A null counts as below the range and takes the minimum. For example, with a minimum of 5
        // and a maximum of 100, null gives 5 and 250 gives 100.
        if (value == null || value < min) {
            options.setValue(property.getName(), min);
        } else if (value > max) {
            options.setValue(property.getName(), max);
        }
    }

    private static final void clampLong(Property property, ConfigOptions options) throws PropertyTypeException {
        // The same rule applies with long bounds; for example, with no bounds set, -1L becomes 0L.
        long min = property.getMinimum() == null ? 0L : (Long)property.getMinimum();
        long max = property.getMaximum() == null ? Long.MAX_VALUE : (Long)property.getMaximum();

        Long value = options.getLong(property.getName());

        if (value == null || value < min) {
            options.setValue(property.getName(), min);
        } else if (value > max) {
            options.setValue(property.getName(), max);
        }
    }
}
