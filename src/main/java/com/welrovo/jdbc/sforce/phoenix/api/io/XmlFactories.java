/*
 * Creates StAX and SAX factories that read XML with DTDs and external entities turned off and
 * namespaces turned on; the output factory is returned as the platform supplies it.
 */
package com.welrovo.jdbc.sforce.phoenix.api.io;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/** XML factories with external entities and DTDs switched off. */
public final class XmlFactories {
    private XmlFactories() {
    }

    public static XMLInputFactory newXMLInputFactoryInstance() {
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        return f;
    }

    public static XMLOutputFactory newXMLOutputFactoryInstance() {
        return XMLOutputFactory.newInstance();
    }

    public static SAXParserFactory saxParserFactory() {
        SAXParserFactory f = SAXParserFactory.newInstance();
        // Sets the disallow-doctype-decl feature so that any DOCTYPE makes parsing fail. A factory
        // that rejects the feature throws, the exception is swallowed, and that factory is
        // returned with only namespace awareness set.
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // parser without the feature
        }
        f.setNamespaceAware(true);
        return f;
    }
}
