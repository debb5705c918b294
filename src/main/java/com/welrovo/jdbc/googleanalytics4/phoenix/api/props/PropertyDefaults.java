package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** Property types shared by the config templates. */
public final class PropertyDefaults {
    /** A suffix behaviour: Include or Strip, in any case. */
    public static final PropertyTypeBase SUFFIX_TYPE = new PropertyTypeBase() {
        @Override
        public Short alsoKnownAs(com.ellefen.portal.api.FactoryAPI factoryAPI, String value) {
            // Matches in any case: "STRIP" gives 1 and "include" gives 0. Null or any other text
            // gives null.
            return value == null ? null : value.equalsIgnoreCase("include") ? (short) 0 : value.equalsIgnoreCase("strip") ? (short) 1 : null;
        }
    };

    private PropertyDefaults() {
    }
}
