package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of a database file store, read from the properties file at scriptsPath (or
 * migration.properties in that folder): url, user, password of the store's database, retryCount,
 * blobBufferSize and blobPoolSize.
 */
public class MigrationContext {

    private final Properties settings = new Properties();
    final ErrorFactory2 errors;

    public MigrationContext(String scriptsPath, ErrorFactory2 errors) {
        this.errors = errors;
        if (scriptsPath != null) {
            File f = new File(scriptsPath);
            if (f.isDirectory()) {
                f = new File(f, "migration.properties");
            }
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    settings.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }
    }

    private int intSetting(String key, int dflt) {
        String v = settings.getProperty(key);
        return v == null ? dflt : Integer.parseInt(v.trim());
    }

    public int getRetryCount() {
        return intSetting("retryCount", 3);
    }

    public int getBlobBufferSize() {
        return intSetting("blobBufferSize", 64 * 1024);
    }

    public int getBlobPoolSize() {
        return intSetting("blobPoolSize", 4);
    }

    /** a new connection to the store's database */
    public Connection openConnection() throws SQLException {
        return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"),
                settings.getProperty("password"));
    }
}
