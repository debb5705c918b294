/*
 * Supplies the product name to the base connection and looks up message text by code in the
 * adapter factory's shared message table.
 */
package com.welrovo.jdbc.oraclesalescloud;

import com.welrovo.jdbc.oraclesalescloud.adapter.OracleSalesCloudFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.ImplConnection;

public class OracleSalesCloudImplConnection extends ImplConnection
{

  @Override
  public String getProductName()
  {
    return "OracleSalesCloud";
  }

  @Override
  public String getMessageText( int messageCode )
  {
    return OracleSalesCloudFactory.MESSAGES.getMessage( messageCode ).getText();
  }

}
