package com.welrovo.jdbc.informix.base;

/**
 * What the engine knows of its server for DatabaseMetaData: product name and version.
 */
public class BaseDatabaseMetaData
{
  public String productName = "";
  public String productVersion = "";
  public Integer majorVersion = Integer.valueOf (0);
  public Integer minorVersion = Integer.valueOf (0);

  public String getProductName ()
  {
    return productName;
  }

  public String getProductVersion ()
  {
    return productVersion;
  }

  /** The text added after the identifier quote in names, where the engine has one. */
  public String getIdentifierQuote ()
  {
    return "\"";
  }
}
