/*
 * Shared base for migrators that pull events from a StAX reader and write a rewritten document to
 * a StAX writer. A subclass implements process() to walk the input, and uses the helpers here to
 * check element names, read attributes of the current element, build errors for stray events, and
 * write tab indents and newlines. The reader, writer and logger are fixed in the constructor and
 * shared by every helper. The attribute helpers read the reader's current START_ELEMENT, so they
 * must be called before the reader moves past it.
 */
package com.welrovo.jdbc.mongodb.migrate;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

abstract class AbstractXmlMigrator {
	AbstractXmlMigrator(XMLStreamReader reader, XMLStreamWriter writer, AsyncLogger logger) {
		this.reader = reader;
		this.writer = writer;
		this.logger = logger;
	}

	protected abstract void process() throws XMLStreamException;

	/**
	 * Returns the word that unexpectedEvent puts in its message, such as "config".
	 */
	protected abstract String getFileKind();

	// --------------------------------------------------------------------------------------------------------
	// Migration helper methods
	// --------------------------------------------------------------------------------------------------------

	protected void expectElement(String name) throws XMLStreamException {
		// The reader must be on a start or end element for getLocalName to be valid; a mismatch
		// names both the expected and the actual element.
		if (!name.equals(reader.getLocalName()))
			throw new XMLStreamException("Expected element " + name + " but saw " + reader.getLocalName());
	}

	/**
	 * Scans attributes from last to first, matching local names only and ignoring namespaces. It
	 * returns null when the attribute is absent. A value holding '/' is run through
	 * MetaPath.escape, because the paths built from these values use '/' between segments.
	 */
	protected String getAttribute(String attributeName) {
		for (int i = reader.getAttributeCount() - 1; i >= 0; i--) {
			if (attributeName.equals(reader.getAttributeLocalName(i))) {
				String value = reader.getAttributeValue(i);
				if (value.contains("/"))
					value = MetaPath.escape(value);
				return value;
			}
		}
		return null;
	}

	/**
	 * An absent attribute yields 0; a present but non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	protected int getIntAttribute(String attributeName) {
		for (int i = reader.getAttributeCount() - 1; i >= 0; i--) {
			if (attributeName.equals(reader.getAttributeLocalName(i)))
				return Integer.parseInt(reader.getAttributeValue(i));
		}
		return 0;
	}

	/**
	 * Boolean.valueOf gives true only for "true", in any letter case, so both an absent attribute
	 * and any other value give false.
	 */
	protected boolean getBooleanAttribute(String attributeName) {
		for (int i = reader.getAttributeCount() - 1; i >= 0; i--) {
			if (attributeName.equals(reader.getAttributeLocalName(i)))
				return Boolean.valueOf(reader.getAttributeValue(i));
		}
		return false;
	}

	// --------------------------------------------------------------------------------------------------------
	// XML stream event helpers
	// --------------------------------------------------------------------------------------------------------

	private static final Map<Integer, String> eventNames = new HashMap<Integer, String>();
	static {
		// Readable names for StAX event codes, used only in error text; a code not listed here
		// shows as "null" in the message.
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.START_ELEMENT, "start element");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.END_ELEMENT, "end element");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.PROCESSING_INSTRUCTION, "processing instruction");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.CHARACTERS, "characters");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.COMMENT, "comment");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.SPACE, "white space");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.START_DOCUMENT, "start document");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.END_DOCUMENT, "end document");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.ENTITY_REFERENCE, "entity reference");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.ATTRIBUTE, "attribute");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.DTD, "DTD");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.CDATA, "CDATA section");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.NAMESPACE, "a namespace declaration");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.NOTATION_DECLARATION, "notation");
		AbstractXmlMigrator.eventNames.put(XMLStreamReader.ENTITY_DECLARATION, "entity declaration");
	}

	/**
	 * Builds the exception without throwing it, so callers write "throw unexpectedEvent(event)";
	 * for a comment event in a config file the message reads "Unexpected comment while reading
	 * config file".
	 */
	protected XMLStreamException unexpectedEvent(int eventType) {
		return new XMLStreamException("Unexpected " + eventNames.get(eventType) + " while reading " + getFileKind() + " file");
	}

	private static final String newline = "\n";

	protected void writeNewline() throws XMLStreamException {
		writer.writeCharacters(newline);
	}

	private StringBuilder indentBuffer = new StringBuilder();

	protected void writeIndent(int indentCount) throws XMLStreamException {
		// The buffer is reused: setLength grows or truncates it, and the loop then overwrites
		// every slot, so writeIndent(3) writes exactly three tabs and writeIndent(0) writes an
		// empty string.
		indentBuffer.setLength(indentCount);
		for (int i = 0; i < indentCount; i++)
			indentBuffer.setCharAt(i, '\t');
		writer.writeCharacters(indentBuffer.toString());
	}

	// --------------------------------------------------------------------------------------------------------
	// Internal data
	// --------------------------------------------------------------------------------------------------------

	protected final XMLStreamReader reader;
	protected final XMLStreamWriter writer;
	protected final AsyncLogger logger;
}
