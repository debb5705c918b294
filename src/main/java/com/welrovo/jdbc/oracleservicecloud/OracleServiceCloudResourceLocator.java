/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.welrovo.jdbc.oracleservicecloud;

public class OracleServiceCloudResourceLocator {
}
