package com.welrovo.jdbc.postgresql.portal.impl.config;

/**
 * 
 * Servlet container for JDBC driver, based on the javax.servlet implementation.
 * <p>
 * web.xml configuration as follows:<br>
 * Param driverClassName -- name of the driver class to initialize<br>
 * 
 *
 */
public class DriverServlet extends DriverServletJx
{

	/**
	 * The unsuffixed name maps to the javax.servlet servlet, and all behavior is inherited.
	 */
	public DriverServlet() {
	}
}
