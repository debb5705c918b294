/*
 * Adds error codes for connection and configuration failures to the inherited REST messages.
 */
package com.welrovo.jdbc.autorest;

import com.welrovo.jdbc.autorest.pxrest.RestLocalMessages;

public class AutoRESTLocalMessages extends RestLocalMessages
{
  public static final int CONNECTION_ERROR_CODE = 10800;
  public static final int CONFIG_ERROR_CODE = 10801;
}
