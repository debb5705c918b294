package com.welrovo.jdbc.db2.portal.impl.config;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.ddcloud.portal.impl.config.PortalConfig;

/**
 * Answers the DB2 driver's configuration UI; the requests are those of the shared portal handler.
 */
public class PortalClient extends PortalConfig
{
    public PortalClient(DriverAPI driver, Caller caller)
    {
        super(driver, caller);
    }

    public ResponseAPI handleRequest(String relativePath, byte[] body)
    {
        // The path and body go to the inherited execute unchanged, and its answer is returned as
        // is.
        return execute(relativePath, body);
    }
}
