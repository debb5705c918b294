package com.welrovo.jdbc.googleanalytics4.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

/**
 * The kind of a connection property: maps a spelling of a value to the index of the value it
 * stands for (null where it knows none) and checks a value before it is kept.
 */
public interface PropertyTypeBase {
    /**
     * An index into the definition's allowed values. check passes a null factory.
     */
    default Short alsoKnownAs(FactoryAPI factoryAPI, String value) {
        return null;
    }

    /** Checks a value given for the property; throws IllegalArgumentException where it is not allowed. */
    default String validate(String name, String value) {
        // check keeps the value this returns in place of the one given.
        return value;
    }

    /** Whether the value is a secret that listings must not show. */
    default boolean isSecret() {
        return false;
    }
}
