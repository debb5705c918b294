/*
 * Reports UTF-8 as the encoding for DB2 columns through the BaseEncoding override.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseEncoding;

public class DB2Column extends BaseEncoding {

  private static String footprint = "$Revision$";

  @Override
  public String getEncoding() {
    return "UTF-8";
  }

}
