/*
 * Immutable name and value with an optional quoted flag: the two-argument constructor leaves
 * quoted null, meaning unspecified, while the other stores an explicit true or false.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

public class AuthParameter
{
    private final String name;
    private final String value;
    private final Boolean quoted;
    
    public AuthParameter(String name, String value)
    {
        this.name = name;
        this.value = value;
        this.quoted = null;
    }

    public AuthParameter(String name, String value, boolean quoted)
    {
        this.name = name;
        this.value = value;
        this.quoted = quoted;
    }
    
    String name()
    {
        return name;
    }
    
    String value()
    {
        return value;
    }

    Boolean getQuoted()
    {
        return quoted;
    }
}
