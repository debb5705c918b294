/*
 * Base for the map-file entries that carry a mapped (renamed) name. It also provides two helpers
 * that test the reader's current event against element names while a parser walks an element's
 * children.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public abstract class FamilyContext implements ConfigIo {
	protected String mappedName;

	public String getMappedName() {
		return mappedName;
	}

	public void setMappedName(String mappedName) {
		this.mappedName = mappedName;
	}

	/**
	 * Returns false for any event that is not a start element, so it can be called on every event
	 * in a read loop.
	 */
	protected static boolean isStartElementNamed(XMLStreamReader reader, String elementName) {
		if (reader.getEventType() == XMLEvent.START_ELEMENT) {
			return reader.getLocalName().equals(elementName);
		}
		else
			return false;
	}

	/**
	 * True when the current start element's local name matches any of the given names. With no
	 * names given, or on any other event, it returns false.
	 */
	protected static boolean isStartElementIn(XMLStreamReader reader, String... elementName) {
		if (reader.getEventType() == XMLEvent.START_ELEMENT) {
			String localName = reader.getLocalName();
			for (String model : elementName)
				if (localName.equals(model))
					return true;
		}
		return false;
	}
}
