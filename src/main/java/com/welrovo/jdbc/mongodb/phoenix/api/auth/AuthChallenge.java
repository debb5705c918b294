/*
 * Splits a challenge string into the Command that Command.parse recognises and the text after it,
 * keeping the whole string as value when no command is recognised.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;

public class AuthChallenge 
{
    public final Command type;
    public final String  value;

    public AuthChallenge(final String challenge)
    {
        type = Command.parse(challenge);

        if (type == null)
            value = challenge;
        else
            value = challenge.substring(type.name().length() + 1);
    }

    public AuthChallenge(final Command type, final String value)
    {
        this.type = type;
        this.value = value;
    }
}
