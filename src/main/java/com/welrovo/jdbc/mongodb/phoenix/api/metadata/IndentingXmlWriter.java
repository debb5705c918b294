/*
 * Wraps another XMLStreamWriter and passes every call on to it. Before start and empty elements,
 * and before end elements not preceded by text, it also writes a newline and tabs, so each level
 * of nesting is one tab deeper. depth counts the open elements and textWritten records character
 * data since the last end element; both belong to this instance. Start and end calls must pair up:
 * an unmatched end element makes depth negative, and the next indent lookup then throws
 * IndexOutOfBoundsException.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class IndentingXmlWriter implements XMLStreamWriter {
	
	/**
	 * Shared by all instances. Entry i is a newline followed by i tabs, prefilled for i from 0 to
	 * 14, so indent(2) returns "\n\t\t".
	 */
	private static ArrayList<String> indentCache = new ArrayList<String>(10);
	static {
		StringBuilder b = new StringBuilder(10).append('\n');
		for (int i = 0; i < 15; i++) {
			indentCache.add(b.toString());
			b.append('\t');
		}
	}
	
	/**
	 * Returns the cached string for depth i. When i is past the end, it first grows the list from
	 * its last entry, one tab at a time; with 15 entries, indent(16) adds the entries for 15 and
	 * 16 and returns the second.
	 */
	private static String indent(int i) {
		if (i >= indentCache.size()) {
			StringBuilder b = new StringBuilder(indentCache.get(indentCache.size() - 1));
			while (indentCache.size() <= i) {
				b.append('\t');
				indentCache.add(b.toString());
			}
		}
		// Checked only when assertions are enabled: the entry holds the newline plus exactly i
		// tabs.
		assert indentCache.get(i).length() - 1 == i;
		return indentCache.get(i);
	}
	
	private final XMLStreamWriter delegate;
	
	public IndentingXmlWriter(XMLStreamWriter delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void close() throws XMLStreamException {
		delegate.close();
	}
	
	@Override
	public void flush() throws XMLStreamException {
		delegate.flush();
	}
	
	@Override
	public NamespaceContext getNamespaceContext() {
		return delegate.getNamespaceContext();
	}
	
	@Override
	public String getPrefix(String uri) throws XMLStreamException {
		return delegate.getPrefix(uri);
	}
	

	@Override
	public Object getProperty(String name) throws IllegalArgumentException {
		return delegate.getProperty(name);
	}
	

	@Override
	public void setDefaultNamespace(String uri) throws XMLStreamException {
		delegate.setDefaultNamespace(uri);
	}
	
	@Override
	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
		delegate.setNamespaceContext(context);
	}
	
	@Override
	public void setPrefix(String prefix, String uri) throws XMLStreamException {
		delegate.setPrefix(prefix, uri);
	}
	
	@Override
	public void writeAttribute(String localName, String value) throws XMLStreamException {
		delegate.writeAttribute(localName, value);
	}
	
	@Override
	public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
		delegate.writeAttribute(namespaceURI, localName, value);
	}
	
	@Override
	public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws
			XMLStreamException {
		delegate.writeAttribute(prefix, namespaceURI, localName, value);
	}
	
	@Override
	public void writeCData(String data) throws XMLStreamException {
		delegate.writeCData(data);
	}
	
	/**
	 * Set by either writeCharacters overload and cleared only by writeEndElement, so it stays set
	 * until the next end tag, whichever element that closes. Indentation is written straight to
	 * the delegate and never sets it.
	 */
	private boolean textWritten;
	
	@Override
	public void writeCharacters(String text) throws XMLStreamException {
		textWritten = true;
		delegate.writeCharacters(text);
	}
	
	@Override
	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
		textWritten = true;
		delegate.writeCharacters(text, start, len);
	}
	
	@Override
	public void writeComment(String data) throws XMLStreamException {
		delegate.writeComment(data);
	}
	
	@Override
	public void writeDTD(String dtd) throws XMLStreamException {
		delegate.writeDTD(dtd);
	}
	
	@Override
	public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
		delegate.writeDefaultNamespace(namespaceURI);
	}
	
	@Override
	public void writeEmptyElement(String localName) throws XMLStreamException {
		// Empty elements are indented at the current depth but leave depth unchanged, because they
		// have no end tag.
		delegate.writeCharacters(indent(depth));
		delegate.writeEmptyElement(localName);
	}
	
	@Override
	public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
		delegate.writeCharacters(indent(depth));
		delegate.writeEmptyElement(namespaceURI, localName);
	}
	
	@Override
	public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws
			XMLStreamException {
		delegate.writeCharacters(indent(depth));
		delegate.writeEmptyElement(prefix, localName, namespaceURI);
	}
	
	@Override
	public void writeEndDocument() throws XMLStreamException {
		delegate.writeEndDocument();
	}
	
	/**
	 * Start elements written minus end elements written; 0 before the first start tag.
	 */
	private int depth;
	
	@Override
	public void writeEndElement() throws XMLStreamException {
		// Decrementing first lines the end tag up with its start tag. Tracing <a><b>x</b></a>: a
		// is preceded by "\n" and b by "\n\t". Because b's end follows text, it gets no indent and
		// the flag is cleared. a's end then gets "\n" at depth 0.
		depth--;
		if (!textWritten) {
			delegate.writeCharacters(indent(depth));
		}
		else {
			textWritten = false;
		}
		delegate.writeEndElement();
	}
	
	@Override
	public void writeEntityRef(String name) throws XMLStreamException {
		delegate.writeEntityRef(name);
	}
	@Override
	public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		delegate.writeNamespace(prefix, namespaceURI);
	}

	@Override
	public void writeProcessingInstruction(String target) throws XMLStreamException {
		delegate.writeProcessingInstruction(target);
	}

	@Override
	public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
		delegate.writeProcessingInstruction(target, data);
	}
	
	@Override
	public void writeStartDocument() throws XMLStreamException {
		delegate.writeStartDocument();
	}
	
	@Override
	public void writeStartDocument(String version) throws XMLStreamException {
		delegate.writeStartDocument(version);
	}
	
	@Override
	public void writeStartDocument(String encoding, String version) throws XMLStreamException {
		delegate.writeStartDocument(encoding, version);
	}
	
	@Override
	public void writeStartElement(String localName) throws XMLStreamException {
		// Indents at the depth before the tag, then raises depth so children are one tab deeper;
		// the first element of a document is itself preceded by a newline.
		delegate.writeCharacters(indent(depth));
		delegate.writeStartElement(localName);
		depth++;
	}
	
	@Override
	public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
		delegate.writeCharacters(indent(depth));
		delegate.writeStartElement(namespaceURI, localName);
		depth++;
	}
	
	@Override
	public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		delegate.writeCharacters(indent(depth));
		delegate.writeStartElement(prefix, localName, namespaceURI);
		depth++;
	}
	
}
