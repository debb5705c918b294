package com.welrovo.jdbc.oraclesalescloud;

/*
 Runs the driver's command line, defaulting to the --config option
 when no arguments are given.
 */
public class OracleSalesCloudPortal
{
  public static void main( String [] args )
  {
    // With no arguments the command runner is given "--config" instead.
    if ( args.length == 0 ) {
      args = new String [] { "--config" };
    }
    OracleSalesCloudDriver.main( args );
  }
}
