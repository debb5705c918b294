package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.props.SessionTemplate;

/**
 * The session properties of the driver: where the service is (LoginURL, else https on ServerName
 * and PortNumber), the credentials (User and Password, or an OAuth AccessToken) and the page size.
 */
public class OracleSalesCloudSessionTemplate extends SessionTemplate
{
  /**
   * The only instance; the constructor is private.
   */
  public static final OracleSalesCloudSessionTemplate DEFAULT_TEMPLATE = new OracleSalesCloudSessionTemplate();

  private OracleSalesCloudSessionTemplate()
  {
    super( "com.welrovo.jdbc.oraclesalescloud.OracleSalesCloudLocal" );
    getTemplate().addRangeProperty( "LoginURL", "lu", 1, (Object)null, 0, Integer.MAX_VALUE, null );
    getTemplate().addRangeProperty( "ServerName", "sn", 1, (Object)null, 0, Integer.MAX_VALUE, null );
    // PortNumber defaults to 443 within 1..65535. Without LoginURL, the service is reached over
    // https on ServerName and this port.
    getTemplate().addRangeProperty( "PortNumber", "pn", 1, Integer.valueOf( 443 ), 1, 65535, null );
    getTemplate().addRangeProperty( "User", "uid", 2, (Object)null, 0, Integer.MAX_VALUE, null );
    getTemplate().addRangeProperty( "Password", "pwd", 2, (Object)null, 0, Integer.MAX_VALUE, null );
    getTemplate().addRangeProperty( "AccessToken", "atk", 2, (Object)null, 0, Integer.MAX_VALUE, null );
    // Page size for service reads: 500 by default, at least 1.
    getTemplate().addRangeProperty( "WSFetchSize", "wsfs", 3, Integer.valueOf( 500 ), 1, Integer.MAX_VALUE, null );
  }
}
