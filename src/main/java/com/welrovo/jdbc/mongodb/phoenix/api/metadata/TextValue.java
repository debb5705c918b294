/*
 * A named piece of text read from XML, with the name taken from an attribute and the value from
 * the element's text.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class TextValue extends MetaElement

{
	static String footprint = "$Revision$";

	private String value;

	void readFromXml(XMLStreamReader in) throws XMLStreamException
	{
		name = in.getAttributeValue(null, "name");
		// The reader must be on the start element. It ends on the matching end element and throws
		// if there are child elements.
		value = in.getElementText();
	}

	public String getValue()
	{
		return value;
	}
}
