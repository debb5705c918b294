/*
 * Reads a Java properties resource found relative to an anchor class. loadProperties calls
 * openStream, which fetches the stream inside a privileged block and passes it back through the
 * shared _in field. loadProperties then parses the stream and closes it in every case. A missing
 * resource, a read failure or a privileged-action failure all raise the same BufferException code,
 * naming the anchor's package plus the resource name.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/** 
 * Loads a property file. 
 */
public class PropertiesLoader {

    private static String footprint = "$Revision$";

    private Class anchorClass;
    private String resourceName;

    public PropertiesLoader(Class anchorClass, String resourceName) {
        this.anchorClass = anchorClass;
        this.resourceName = resourceName;
    }

    public Properties loadProperties() throws BufferException {
        Properties properties;

        InputStream in = null;
        try {
            in = openStream();
            // A null stream means the resource was not found. For example, anchor package com.x
            // with "a.properties" reports "com.x.a.properties".
            if (in == null) {
                throw new BufferException(1028, anchorClass.getPackage().getName() + "." + resourceName);
            }

            properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            throw new BufferException(1028, anchorClass.getPackage().getName() + "." + resourceName);
        } catch (PrivilegedActionException p) {
            throw new BufferException(1028, anchorClass.getPackage().getName() + "." + resourceName);
        } finally {
            if (in != null) {
                try {
                    // Close errors are swallowed so they cannot replace the returned properties or
                    // the exception already in flight.
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Carries the stream out of the anonymous action. openStream is synchronized, so concurrent
     * callers cannot overwrite each other's value between the assignment and the return.
     */
    private InputStream _in;

    public synchronized InputStream openStream() throws PrivilegedActionException {
        AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

            @Override
            public Object run() {
                _in = FileUtils.getResourceStream(anchorClass, resourceName);
                return null;
            }
        });
        return _in;
    }
}
