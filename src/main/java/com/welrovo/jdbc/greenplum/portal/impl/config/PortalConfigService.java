package com.welrovo.jdbc.greenplum.portal.impl.config;

import com.ellefen.portal.api.Caller;

import java.sql.Driver;

/**
 * The config UI's requests for the Greenplum driver, answered as for the PostgreSQL drivers.
 */
public class PortalConfigService extends com.welrovo.jdbc.postgresql.portal.impl.config.PortalConfigService
{
  public PortalConfigService(Driver driver, Caller caller)
  {
    super(driver, caller);
  }

  /** Turns on the OAuth redirect listener port the UI reports. */
  public void enableOAuth(int port)
  {
    // The port is passed on as given; this method does not check its range.
    setOAuthPort(port);
  }
}
