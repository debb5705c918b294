/*
 * A class loader that answers class and resource lookups from a primary loader and asks a fallback
 * loader only when the primary returns null, finds nothing or throws. Assertion status settings
 * are passed to both loaders so they stay in step. getPrimary lets a caller such as
 * XmlInputFactoryProvider check which loader an existing instance already wraps.
 */
package com.welrovo.jdbc.mongodb.portal.impl.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Delegates to a primary class loader such as a context class loader, falling back to a second one.
 */
public class DelegatingClassLoader extends ClassLoader
{
    private final ClassLoader primary;
    private final ClassLoader fallback;

    public DelegatingClassLoader(ClassLoader primary, ClassLoader fallback)
    {
        // The no-arg super constructor makes the system class loader the parent, but the
        // overridden lookups consult the two wrapped loaders directly.
        super();
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public synchronized void clearAssertionStatus()
    {
        primary.clearAssertionStatus();
        fallback.clearAssertionStatus();
    }

    @Override
    public URL getResource(String aName)
    {
        // Any Throwable from the primary, errors included, counts as a miss; a failure in the
        // fallback reaches the caller.
        try
        {
            URL resource = primary.getResource(aName);
            if (resource != null)
                return resource;
        }
        catch (Throwable ignore) { /* Just use the other class loader */ }
        return fallback.getResource(aName);
    }

    @Override
    public InputStream getResourceAsStream(String aName)
    {
        try
        {
            InputStream stream = primary.getResourceAsStream(aName);
            if (stream != null)
                return stream;
        }
        catch (Throwable ignore) { /* Just use the other class loader */ }
        return fallback.getResourceAsStream(aName);
    }

    @Override
    public Enumeration<URL> getResources(String aName) throws IOException
    {
        try
        {
            Enumeration<URL> resources = primary.getResources(aName);
            // An empty enumeration counts as a miss, so the results of the two loaders are never
            // merged and only one loader's resources are returned.
            if (resources != null && resources.hasMoreElements())
                return resources;
        }
        catch (Throwable ignore) { /* Just use the other class loader */ }
        return fallback.getResources(aName);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException
    {
        try
        {
            // A class found by the primary wins even if the fallback has a class of the same name.
            Class<?> clazz = primary.loadClass(name);
            if (clazz != null)
                return clazz;
        }
        catch (Throwable ignore) { /* Just use the other class loader */ }
        return fallback.loadClass(name);
    }

    @Override
    public synchronized void setClassAssertionStatus(String aClassName, boolean aEnabled)
    {
        primary.setClassAssertionStatus(aClassName, aEnabled);
        fallback.setClassAssertionStatus(aClassName, aEnabled);
    }

    @Override
    public synchronized void setDefaultAssertionStatus(boolean aEnabled)
    {
        primary.setDefaultAssertionStatus(aEnabled);
        fallback.setDefaultAssertionStatus(aEnabled);
    }

    @Override
    public synchronized void setPackageAssertionStatus(String aPackageName, boolean aEnabled)
    {
        primary.setPackageAssertionStatus(aPackageName, aEnabled);
        fallback.setPackageAssertionStatus(aPackageName, aEnabled);
    }

    public ClassLoader getPrimary()
    {
        return primary;
    }
}
