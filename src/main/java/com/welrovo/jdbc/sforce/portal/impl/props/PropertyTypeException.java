package com.welrovo.jdbc.sforce.portal.impl.props;

/** A property value that does not fit the property's type or range. */
public class PropertyTypeException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Carries the property name, so callers can tell which property failed.
     */
    private final String propertyName;

    public PropertyTypeException(String propertyName, String message) {
        super(message);
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
