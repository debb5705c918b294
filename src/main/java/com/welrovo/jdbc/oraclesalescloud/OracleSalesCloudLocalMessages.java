/*
 * Holds the base code from which this driver's own message numbers count.
 */
package com.welrovo.jdbc.oraclesalescloud;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.LocalMessages;

public class OracleSalesCloudLocalMessages extends LocalMessages
{
  public static final int BASE_MESSAGE_CODE = 10700;
  // Driver-specific messages start at 10700
}
