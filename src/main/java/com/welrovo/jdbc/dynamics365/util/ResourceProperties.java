/*
 * Reads a properties file found on the class path, with its name resolved against an anchor class
 * the way Class.getResourceAsStream resolves it, and reads it again on each load call.
 */
package com.welrovo.jdbc.dynamics365.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** A properties file read from the class path, next to a class. */
public class ResourceProperties {
    private final Class<?> anchor;
    private final String name;

    public ResourceProperties(Class<?> anchor, String name) {
        this.anchor = anchor;
        this.name = name;
    }

    public Properties load() throws ResourceLoadException {
        try (InputStream in = anchor.getResourceAsStream(name)) {
            if (in == null) {
                // A missing resource is reported with no cause.
                throw new ResourceLoadException(name + " not found next to " + anchor.getName(), null);
            }
            Properties p = new Properties();
            p.load(in);
            return p;
        } catch (IOException e) {
            throw new ResourceLoadException(name, e);
        }
    }
}
