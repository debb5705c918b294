package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

/**
 * Gives authenticators access to the connection options and metadata.
 */
public interface AuthContext
{
    /**
     * The options authenticators read, such as Region, AccessKey and SecretKey.
     */
    ConfigOptions getOptions();

    MetaMap getMetaMap();

    String buildStringFromPattern(String[] flags);
}
