package com.welrovo.jdbc.sforce.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

/**
 * Extra rules of one property. alsoKnownAs maps another spelling of an enumerated value to its
 * index (null where unknown); normalize adjusts or checks the value once all options are read.
 */
public interface PropertyValidator {
    /**
     * By default there are no other spellings, so parse falls back to a plain index.
     */
    default Short alsoKnownAs(FactoryAPI factory, String value) {
        return null;
    }

    /**
     * By default the options are left unchanged.
     */
    default void normalize(FactoryAPI factory, PropertyDefinition definition, ConnectionOptions options) {
    }
}
