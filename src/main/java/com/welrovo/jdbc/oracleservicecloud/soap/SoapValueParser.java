package com.welrovo.jdbc.oracleservicecloud.soap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Reads the value of the element the reader stands on. */
public interface SoapValueParser {
	/**
	 * The session is handed on with the reader.
	 */
	Object parse(XMLStreamReader reader, ServiceSessionApi session) throws XMLStreamException;
}
