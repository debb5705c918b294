/*
 * Default servlet entry point; it inherits the javax.servlet variant DriverServletJx unchanged.
 */
package com.welrovo.jdbc.db2.portal.impl.config;

public class DriverServlet extends DriverServletJx {
}
