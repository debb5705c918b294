package com.welrovo.jdbc.mongodb.phoenix.api.io;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/**
 * Creates the StAX factories used to read and write the map files. Readers do not resolve
 * external entities or DTDs.
 */
public final class XmlFactories {

    private XmlFactories() {
    }

    public static XMLInputFactory newXMLInputFactoryInstance() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // With both properties off, a map file being read cannot pull in external entities or a
        // DTD.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        return factory;
    }

    public static XMLOutputFactory newXMLOutputFactoryInstance() {
        return XMLOutputFactory.newInstance();
    }
}
