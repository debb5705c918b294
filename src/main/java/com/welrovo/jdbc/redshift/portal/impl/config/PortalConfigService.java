package com.welrovo.jdbc.redshift.portal.impl.config;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

import java.sql.Driver;

/**
 * The config UI's requests for the Redshift driver, answered as for the PostgreSQL drivers.
 */
public class PortalConfigService extends com.welrovo.jdbc.postgresql.portal.impl.config.PortalConfigService
{
  public PortalConfigService(Driver driver, Caller caller)
  {
    super(driver, caller);
  }

  public ResponseAPI execute(String path, byte[] body)
  {
    // Passes the request path and raw body to the inherited handle.
    return handle(path, body);
  }

  public void enableOAuth(int port)
  {
    // OAuth is enabled only through the inherited setOAuthPort with this port.
    setOAuthPort(port);
  }
}
