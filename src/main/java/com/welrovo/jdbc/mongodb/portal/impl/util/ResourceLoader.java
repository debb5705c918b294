package com.welrovo.jdbc.mongodb.portal.impl.util;

import com.ellefen.portal.errors.ResourceNotFoundException;

import java.io.FilterInputStream;
import java.sql.Driver;

public class ResourceLoader extends FilterInputStream {

    // Create a resource loader that will load the given resource, giving preference to
    // whether a "resourceName.gz" file exists or not.
    public ResourceLoader(Driver driver, String resourceName) throws ResourceNotFoundException {
        // FilterInputStream gets no stream yet. The inherited field in is assigned by the lookups
        // below.
        super(null);
        Class<?>    cls = driver.getClass();
        // For a driver class in package a.b this gives "/a/b/portal/". Each name is tried under it
        // first, then at the classpath root.
        String      pkg = '/' + cls.getPackage().getName().replace('.', '/') + "/portal/";

        if (resourceName.endsWith(".gz")) {
            // See whether you can first find the resource locally and relative to the portal
            in = cls.getResourceAsStream(pkg + resourceName);
            if (in == null)
                in = cls.getResourceAsStream('/' + resourceName);

            // If that fails, consider the non gzipped file
            if (in == null) {
                // Drops ".gz" for the lookups below, so the stream found may be uncompressed.
                resourceName = resourceName.substring(0, resourceName.length()-3);
            }
        }
        else {
            // Prefer the gzipped file, first relative to the portal and then at the root
            in = cls.getResourceAsStream(pkg + resourceName + ".gz");
            if (in == null)
                in = cls.getResourceAsStream('/' + resourceName + ".gz");
            if (in != null)
                resourceName += ".gz"; // We have gzipped content after all
        }

        if (in == null) {
            // See whether you can find the resource locally and relative to the portal
            in = cls.getResourceAsStream(pkg + resourceName);
            if (in == null)
                in = cls.getResourceAsStream('/' + resourceName);
        }

        // The message carries the last name tried, which has no ".gz" if that suffix was stripped.
        if (in == null)
            throw new ResourceNotFoundException(resourceName);
        // Records the name actually found. A trailing ".gz" tells callers the stream must be
        // gunzipped.
        this.resourceName = resourceName;
    }

    String getResourceName() {
        return resourceName;
    }

    private final String resourceName;
}
