package com.welrovo.jdbc.mongodb.portal.impl.util;

import javax.xml.stream.XMLInputFactory;

public class XmlInputFactoryProvider {
    private XmlInputFactoryProvider() {}

    /**
     * Returns an instance of XML input factory of streaming parser with DTD support and external
     * entities disabled to prevent {@code XEE}, {@code XXE} and {@code SSRF}. Use this method to initialize instances
     * of {@link XMLInputFactory} instead of the {@link XMLInputFactory#newInstance} method.
     * @return Instance of XML input factory.
     */
    public static XMLInputFactory newXMLInputFactoryInstance()
    {
        // Must run before newInstance, which locates the factory through the context class loader.
        adjustClassLoader();
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Turns off DTDs and external entities, as the method comment describes.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }

    /**
     * -1 means not read yet, 1 means enabled, 0 means disabled. The property is read only once.
     */
    private static int classLoaderWorkaround = -1;
    /**
     * Cached and reused while the context loader it wraps stays the same. Not synchronized.
     */
    private static DelegatingClassLoader workaroundLoader = null;

    /**
     * Wraps the thread context class loader so that lookups fall back to this class's loader.
     * Enabled unless the system property ELLEFEN.enableClassLoaderWorkaround is false.
     */
    /*package*/ static void adjustClassLoader()
    {
        if (classLoaderWorkaround == -1)
        {
            boolean def = true;
            String srv = System.getProperty("ELLEFEN.enableClassLoaderWorkaround");
            if (srv != null)
                def = Boolean.parseBoolean(srv);
            classLoaderWorkaround = def ? 1 : 0;
        }

        if (classLoaderWorkaround == 1)
        {
            try
            {
                Thread t = Thread.currentThread();
                ClassLoader ctx = t.getContextClassLoader();
                // Skips the work when the context is already the wrapper, or is this class's own
                // loader.
                if (ctx != workaroundLoader && ctx != XmlInputFactoryProvider.class.getClassLoader())
                {
                    if (workaroundLoader == null || workaroundLoader.getPrimary() != ctx)
                    {
                        // If the context loader's class is a supertype of DelegatingClassLoader,
                        // its parent is wrapped instead. This also covers a DelegatingClassLoader
                        // that is not the cached one.
                        ClassLoader primary = ctx.getClass().isAssignableFrom(DelegatingClassLoader.class)
                            ? ctx.getParent() : ctx;
                        workaroundLoader = new DelegatingClassLoader(primary, XmlInputFactoryProvider.class.getClassLoader());
                    }
                    // Changes the calling thread's context class loader for good. It is never
                    // restored.
                    t.setContextClassLoader(workaroundLoader);
                }
            }
            catch (Throwable ignore){ /* Ignored */ }
        }
    }
}
