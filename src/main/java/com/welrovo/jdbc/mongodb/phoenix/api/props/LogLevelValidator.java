/*
 * Checks that a log-level option, when it is set, is text that java.util.logging.Level.parse
 * accepts, such as a level name or an integer. The parsed level is thrown away and nothing is
 * written back to the options.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.ellefen.portal.api.FactoryAPI;

import java.util.logging.Level;

public class LogLevelValidator implements PropertyHandler {

    public static final LogLevelValidator INSTANCE = new LogLevelValidator();

    @Override
    public void validate(FactoryAPI context, Property property, ConfigOptions options) {
        String s = options.getString(property.getName());
        // An empty value skips the check, so leaving the option out never fails validation.
        if (!StringUtils.isEmpty(s)) {
            try {
                Level.parse(s);
            } catch (IllegalArgumentException e) {
                // The error is raised with code 9912, a null first argument and the parse failure
                // as its cause.
                throw ErrorFactory2.newException(null, e, 9912);
            }
        }
    }
}
