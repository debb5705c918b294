/*
 * Derives everything from the subclass's own class. The driver class and URL name come from its
 * simple name without "DataSource" and from its package with ".jdbcx." changed to ".jdbc.". The
 * JNDI factory is its class name plus "Factory".
 */
package com.welrovo.jdbc.dynamics365.phoenix.jdbcx;

import com.welrovo.jdbcx.dynamics365.base.BaseDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

/**
 * The data source of a phoenix driver: connects through the part's driver
 * (com.welrovo.jdbc.PART.NAMEDriver for com.welrovo.jdbcx.PART.NAMEDataSource) with the settings
 * written as the URL's name=value pairs.
 */
public abstract class PhoenixDataSource extends BaseDataSource {
    private static final long serialVersionUID = 1L;

    private String name() {
        String simple = getClass().getSimpleName();
        return simple.endsWith("DataSource") ? simple.substring(0, simple.length() - "DataSource".length()) : simple;
    }

    @Override
    protected Connection connect(String user, String password) throws SQLException {
        String driverClass = getClass().getPackage().getName().replace(".jdbcx.", ".jdbc.") + "." + name() + "Driver";
        try {
            // Loading the class with initialisation runs the driver's static setup before
            // DriverManager is asked; a missing class becomes SQLState 08001.
            Class.forName(driverClass, true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Driver class " + driverClass + " not found", "08001", e);
        }
        Properties p = new Properties();
        if (user != null) {
            p.setProperty("User", user);
        }
        if (password != null) {
            p.setProperty("Password", password);
        }
        // For example, a.jdbcx.b.BarDataSource loads a.jdbc.b.BarDriver and opens
        // jdbc:welrovo:bar: followed by the name=value pairs. User and password travel only as
        // properties, and only when not null.
        return DriverManager.getConnection("jdbc:welrovo:" + name().toLowerCase(Locale.ROOT) + ":" + implGetPropertyNameValuePairs(), p);
    }

    @Override
    protected String getFactoryClassName() {
        return getClass().getName() + "Factory";
    }
}
