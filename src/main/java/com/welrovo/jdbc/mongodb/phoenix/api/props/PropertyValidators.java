package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.ellefen.portal.api.FactoryAPI;

/**
 * Validators shared by the drivers' option templates.
 */
public class PropertyValidators {

    /**
     * CustomSuffix takes one of the suffix options (Strip, Include), by name in any case or by
     * index; an empty value is not checked.
     */
    public static final PropertyHandler SUFFIX_VALIDATOR = new PropertyHandler() {
        @Override
        public void validate(FactoryAPI context, Property property, ConfigOptions options) {
            String s = options.getString(property.getName());
            // A missing or empty value passes unchecked.
            if (StringUtils.isEmpty(s))
                return;
            // Trimmed, so surrounding spaces such as " 1 " still match.
            String v = s.trim();
            for (int i = 0; i < PropertyKeys.SUFFIX_OPTIONS.length; i++) {
                // The index form must match exactly: "1" is accepted but "01" is rejected.
                if (PropertyKeys.SUFFIX_OPTIONS[i].equalsIgnoreCase(v) || String.valueOf(i).equals(v))
                    return;
            }
            // Neither a name nor an index matched.
            throw ErrorFactory2.newException(9912);
        }
    };
}
