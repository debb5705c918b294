/*
 * A property handler, shared through the INSTANCE singleton, that clears the AccessToken option
 * whenever a non-empty RefreshToken secret is set, so only the refresh token remains. A
 * PropertyTypeException from setValue is rethrown through ErrorFactory2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

public class TokenNormalizer implements PropertyHandler
{
    public static final TokenNormalizer INSTANCE = new TokenNormalizer();

    @Override
    public void normalize(FactoryAPI factory, Property prop, ConfigOptions configOptions)
    {
        // a refresh token clears any access token
        if (!StringUtils.isEmptyChars(configOptions.getSecret("RefreshToken")))
        {
            try {
                configOptions.setValue("AccessToken".toUpperCase(), null);
            }
            catch (PropertyTypeException e) {
                throw ErrorFactory2.propertyTypeException(e);
            }
        }
    }
}
