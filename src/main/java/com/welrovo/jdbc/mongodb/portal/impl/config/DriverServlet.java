/*
 * Default servlet entry point, using the javax.servlet implementation.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

public class DriverServlet extends DriverServletJx {}
