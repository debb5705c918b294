/*
 * Passes both factory requests to XmlFactories unchanged and returns what it builds; the private
 * constructor leaves only the static methods.
 */
package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.welrovo.jdbc.sforce.phoenix.api.io.XmlFactories;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;

public final class XmlSupport {
    private XmlSupport() {
    }

    public static XMLInputFactory newXMLInputFactoryInstance() {
        return XmlFactories.newXMLInputFactoryInstance();
    }

    public static SAXParserFactory saxParserFactory() {
        return XmlFactories.saxParserFactory();
    }
}
