/*
 * Supplies a type-based empty value for an option that is null, handling one property per
 * normalize call as a PropertyHandler. The switch on the property's type picks the constant. Types
 * not listed in the switch, such as ENUM, pass through untouched. A PropertyTypeException raised
 * by the options store is rethrown through ErrorFactory2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.util.CharArrays;
import com.ellefen.portal.api.FactoryAPI;

/**
 * fill in a zero, false or empty value for the option's type
 * if its value is null
 *
 */
public class DefaultValueFiller implements PropertyHandler {

    /**
     * One shared instance is enough, because the class has only static constants and keeps no
     * per-call state.
     */
    public static final DefaultValueFiller INSTANCE = new DefaultValueFiller();
    /**
     * The boxed constants are created once, so every fill stores the same object instead of boxing
     * a new one.
     */
    final static Double DOUBLE_ZERO = 0.0D;
    final static Integer INTEGER_ZERO = 0;
    final static Long LONG_ZERO = 0L;
    final static char[] EMPTY_SECRET = CharArrays.EMPTY;
    final static String EMPTY_STRING = "";

    @Override
    public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
        try {
            // Only a null is replaced, and any present value is kept. For example, an INTEGER
            // option that was never set becomes 0, while one set to 7 stays 7.
            switch (property.getType()) {
                case BOOLEAN:
                    if(options.isNull(property.getName())) {
                        options.setValue(property.getName(), Boolean.FALSE);
                    }
                    break;
                case DOUBLE:
                    if(options.isNull(property.getName())) {
                        options.setValue(property.getName(), DOUBLE_ZERO);
                    }
                    break;
                case SECRET:
                    if(options.isNull(property.getName())) {
                        options.setValue(property.getName(), EMPTY_SECRET);
                    }
                    break;
                case STRING:
                    if(options.isNull(property.getName())) {
                        options.setValue(property.getName(), EMPTY_STRING);
                    }
                    break;
                case INTEGER:
                    if(options.isNull(property.getName())) {
                        options.setValue(property.getName(), INTEGER_ZERO);
                    }
                    break;
                case LONG:
                    if(options.isNull(property.getName())) {
                        options.setValue(property.getName(), LONG_ZERO);
                    }
                    break;
            }
        } catch (PropertyTypeException e) {
            // normalize declares no checked exceptions, so the checked PropertyTypeException is
            // converted into whatever ErrorFactory2 builds and thrown from here.
            throw ErrorFactory2.propertyTypeException(e);
        }
    }
}
