/*
 * Reads a schema reference from XML: it takes the name attribute of the current element, then
 * advances the reader to the next end element.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class SchemaUse extends MetaElement {
    @SuppressWarnings("unused")
    static String footprint = "$Revision$";

    void readFromXml(XMLStreamReader reader) throws XMLStreamException {
        this.name = reader.getAttributeValue(null, "name");
        int nextEvent = reader.next();
        while (true) {
            // Stops at the first END_ELEMENT, which is this element's own end tag only when the
            // element has no child elements.
            if (nextEvent == XMLEvent.END_ELEMENT) break;
            nextEvent = reader.next();
        }
    }

}
