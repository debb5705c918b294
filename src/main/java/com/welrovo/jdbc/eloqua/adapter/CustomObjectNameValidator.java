/*
 * Normalizes a property's string into an upper-case name made of letters and digits, then writes
 * it back to the property set. A shared instance serves as the validator for a configured
 * property.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.ExceptionUtil;
import com.welrovo.jdbc.eloqua.phoenix.api.props.AbstractPropertyValidator;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyDescriptor;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyException;
import com.ellefen.portal.api.FactoryAPI;

public class CustomObjectNameValidator extends AbstractPropertyValidator {

    public static final CustomObjectNameValidator INSTANCE = new CustomObjectNameValidator();

    @Override
    public void normalize(FactoryAPI api, PropertyDescriptor pd, com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet props) {
        String value = props.getString(pd.getName());
        if (value != null){
            // keep letters and non-leading digits, upper-cased, at most 32 characters
            StringBuilder buf = new StringBuilder();
            // The loop stops at 32 kept characters. The digit test uses the input index, so
            // "9ab-1" keeps A, B and the 1 found at index 4, giving "AB1".
            for (int i=0;i<value.length()&&buf.length()<32;i++){
                final char c = Character.toUpperCase(value.charAt(i));
                if (c >= 'A' && c <= 'Z' || i > 0 && c >= '0' && c <= '9')
                    buf.append(c);
            }
            value = buf.toString();
        }
        try {
            // A null value is written back unchanged.
            props.setString(pd.getName(), value);
        } catch (PropertyException e) {
            // normalize declares no checked exceptions, so the PropertyException is rethrown as
            // whatever ExceptionUtil.wrap returns.
            throw ExceptionUtil.wrap(e);
        }
    }
}
