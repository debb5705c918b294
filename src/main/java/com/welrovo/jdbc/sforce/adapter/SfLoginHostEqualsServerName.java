package com.welrovo.jdbc.sforce.adapter;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyDefinition;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/**
 * Ties LoginHost to servername: where only one of them is set, the other takes its value, so the
 * login goes to the host the user named.
 */
final class SfLoginHostEqualsServerName implements PropertyValidator {
    static final SfLoginHostEqualsServerName INSTANCE = new SfLoginHostEqualsServerName();

    private SfLoginHostEqualsServerName() {
    }

    @Override
    public void normalize(FactoryAPI factory, PropertyDefinition definition, ConnectionOptions options) {
        // A property counts as set only when it is present and not empty. So an empty LoginHost is
        // replaced by servername, not kept.
        boolean loginHostSet = options.isSet("LoginHost") && !isEmpty(options.getString("LoginHost"));
        boolean serverSet = options.isSet("servername") && !isEmpty(options.getString("servername"));
        // When both are set, or neither, nothing changes. Two values that are both set may still
        // differ.
        if (serverSet && !loginHostSet) {
            options.setValue("LoginHost", options.getString("servername"));
        } else if (loginHostSet && !serverSet) {
            options.setValue("servername", options.getString("LoginHost"));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
