package com.welrovo.jdbc.postgresql;

/**
 * Job 5 for the jakarta config servlet: the same requests, answered by DriverServletJk in Jetty 11
 * (the pom's jakarta-servlets test run).
 */
public class DriverServletJakartaServletTest extends DriverServletTest
{
  /**
   * Runs every DriverServletTest request against this servlet instead of DriverServletJx.
   */
  @Override
  protected String servletClassName()
  {
    return "com.welrovo.jdbc.postgresql.portal.impl.config.DriverServletJk";
  }
}
