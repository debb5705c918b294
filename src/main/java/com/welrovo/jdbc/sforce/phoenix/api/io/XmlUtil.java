/*
 * Hands out an XMLInputFactory from XmlFactories, with DTDs and external entities turned off.
 */
package com.welrovo.jdbc.sforce.phoenix.api.io;

import javax.xml.stream.XMLInputFactory;

public final class XmlUtil {
    private XmlUtil() {
    }

    public static XMLInputFactory newXMLInputFactoryInstance() {
        return XmlFactories.newXMLInputFactoryInstance();
    }
}
