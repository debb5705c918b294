/*
 * Maps the alias "Unused" in any case, or the exact text "0", to the value 1; every other alias
 * gives null.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;

public class UnusedAliasNormalizer implements PropertyHandler {
    public final static UnusedAliasNormalizer INSTANCE = new UnusedAliasNormalizer();
    private static final String UNUSED_TEXT = "Unused";
    private static final String ZERO_TEXT = "0";

    @Override
    public Short alsoKnownAs(FactoryAPI api, String alias) {
        if (UNUSED_TEXT.equalsIgnoreCase(alias) || ZERO_TEXT.equals(alias)) {
            return 1;
        } else {
            return null;
        }
    }
}
