/*
 * Replaces a DOUBLE, INTEGER or LONG option that is missing or zero with property.getValue(), and
 * leaves options of any other type untouched. A PropertyTypeException from reading or writing the
 * option is rethrown through ErrorFactory2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

public class ZeroValueNormalizer implements PropertyHandler {
    public final static ZeroValueNormalizer INSTANCE = new ZeroValueNormalizer();

    @Override
    public void normalize(FactoryAPI api, Property property, ConfigOptions source) {
        try {
            switch(property.getType()){
                case DOUBLE             : {
                    Double d = source.getDouble(property.getName());
                    // Null and zero are handled alike; -0.0 also compares equal to 0, so it is
                    // replaced too. For example, an INTEGER option set to 0 becomes
                    // property.getValue().
                    if(d==null || d.doubleValue()==0){
                        source.setValue(property.getName(), property.getValue());
                    }
                }; break;
                case INTEGER            : {
                    Integer i = source.getInteger(property.getName());
                    if(i==null || i.intValue()==0){
                        source.setValue(property.getName(), property.getValue());
                    }
                }; break;
                case LONG               : {
                    Long l = source.getLong(property.getName());
                    if(l==null || l.longValue()==0){
                        source.setValue(property.getName(), property.getValue());
                    }
                }; break;
                // Any other property type keeps whatever value the source holds.
                default :  ;
            }
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }
}
