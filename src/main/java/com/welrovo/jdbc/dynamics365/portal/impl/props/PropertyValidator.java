package com.welrovo.jdbc.dynamics365.portal.impl.props;

/** Checks the value given for a property; returns the reason it is refused, or null. */
public interface PropertyValidator {
    /**
     * The name is passed so the refusal message can name the property.
     */
    String validate(String name, String value);
}
