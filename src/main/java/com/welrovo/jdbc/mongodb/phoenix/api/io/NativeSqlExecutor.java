package com.welrovo.jdbc.mongodb.phoenix.api.io;

import javax.xml.stream.XMLOutputFactory;

/**
 * Factories the native metadata writers use; see XmlFactories.
 */
public final class NativeSqlExecutor {

    private NativeSqlExecutor() {
    }

    /**
     * Same as XmlFactories.newXMLOutputFactoryInstance: a new default output factory on each call.
     */
    public static XMLOutputFactory newXMLOutputFactoryInstance() {
        return XmlFactories.newXMLOutputFactoryInstance();
    }
}
