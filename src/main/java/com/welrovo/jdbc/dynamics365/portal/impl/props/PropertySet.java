package com.welrovo.jdbc.dynamics365.portal.impl.props;

import com.welrovo.jdbc.dynamics365.phoenix.api.props.PropertyTemplate;

/** The property values of one connection or its configuration. */
public class PropertySet extends ConnectionProperties {
    /**
     * Starts with no values; the template's defaults answer until load sets any.
     */
    public PropertySet(PropertyTemplate template) {
        super(template);
    }
}
