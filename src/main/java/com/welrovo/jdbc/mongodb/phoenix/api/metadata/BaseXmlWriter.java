/*
 * Wraps a StAX XMLStreamWriter to write indented XML, tracking nesting depth so that each indented
 * start, empty and end element begins on a new line with one tab per level. Callers must call
 * start first, which creates the writer and writes the document header, and finish last. Between
 * them, each start element is paired with one of the end methods so that the depth stays balanced.
 * The attribute helpers turn boolean and int values into text before writing them.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeSqlExecutor;

public abstract class BaseXmlWriter {

    @SuppressWarnings("unused")
    static String footprint = "$Revision$";

    /**
     * Indent prefixes indexed by depth: entry n is a newline followed by n tabs, so indenting
     * covers depths 0 through 7.
     */
    private static final String[] INDENTS = new String[]{"\n", "\n\t", "\n\t\t", "\n\t\t\t", "\n\t\t\t\t", "\n\t\t\t\t\t", "\n\t\t\t\t\t\t", "\n\t\t\t\t\t\t\t"};
    protected XMLStreamWriter writer;
    /**
     * Current nesting level. Each indented start raises it and every end method lowers it, so it
     * selects the indent for the next tag.
     */
    private int depth;

    public BaseXmlWriter() {
        super();
    }

    public void start(OutputStream os) throws XMLStreamException {
        // Output is encoded as UTF-8 on the given stream, through a factory obtained from
        // NativeSqlExecutor.
        this.writer = NativeSqlExecutor.newXMLOutputFactoryInstance().createXMLStreamWriter(os, "UTF-8");
        this.writer.writeStartDocument();
    }

    public void setDefaultNamespace(String namespace) throws XMLStreamException {
        this.writer.setDefaultNamespace(namespace);
    }

    public void writeNamespace(String prefix, String namespace) throws XMLStreamException {
        this.writer.writeNamespace(prefix, namespace);
    }

    public void writeStartElement(String localName) throws XMLStreamException {
        // The indent is written as character data before the tag, so at depth 2 the element starts
        // on a new line after two tabs.
        this.writer.writeCharacters(INDENTS[this.depth]);
        this.writer.writeStartElement(localName);
        ++this.depth;
    }

    /**
     * Closes the element without a newline, so the end tag stays on the same line as its text,
     * e.g. <name>abc</name>.
     */
    public void endElementNoIndent() throws XMLStreamException {
        --this.depth;
        this.writer.writeEndElement();
    }

    public void writeEndElement() throws XMLStreamException {
        // Depth is lowered before the indent is chosen, so the end tag lines up with its matching
        // start tag.
        --this.depth;
        this.writer.writeCharacters(INDENTS[this.depth]);
        this.writer.writeEndElement();
    }

    /**
     * Behaves the same as endElementNoIndent.
     */
    public void endElementNoIndentNested() throws XMLStreamException {
        --this.depth;
        this.writer.writeEndElement();
    }

    /**
     * Empty elements are indented at the current depth but leave it unchanged, since they need no
     * matching end call.
     */
    public void writeEmptyElement(String localName) throws XMLStreamException {
        this.writer.writeCharacters(INDENTS[this.depth]);
        this.writer.writeEmptyElement(localName);
    }

    public void writeAttribute(String localName, String value) throws XMLStreamException {
        this.writer.writeAttribute(localName, value);
    }

    public void writeAttribute(String namespace, String prefix, String localName, String value) throws XMLStreamException {
        this.writer.writeAttribute(namespace, prefix, localName, value);
    }

    public void writeBooleanAttribute(String namespace, String prefix, String localName, boolean value) throws XMLStreamException {
        String stringValue = value ? "true" : "false";
        this.writer.writeAttribute(namespace, prefix, localName, stringValue);
    }

    public void writeIntAttribute(String namespace, String prefix, String localName, int value) throws XMLStreamException {
        this.writer.writeAttribute(namespace, prefix, localName, Integer.toString(value));
    }

    public void writeIntAttributeLocal(String localName, int value) throws XMLStreamException {
        this.writer.writeAttribute(localName, Integer.toString(value));
    }

    public void writeBooleanAttributeLocal(String localName, boolean value) throws XMLStreamException {
        String stringValue = value ? "true" : "false";
        this.writer.writeAttribute(localName, stringValue);
    }

    public void writeCharacters(String text) throws XMLStreamException {
        this.writer.writeCharacters(text);
    }

    /**
     * Must be the last call: it ends the document, flushes buffered output and closes the writer;
     * under StAX, closing the writer does not close the underlying OutputStream.
     */
    public void finish() throws XMLStreamException {
        this.writer.writeEndDocument();
        this.writer.flush();
        this.writer.close();
    }

    /** Same as writeIntAttributeLocal. */
    public void writeIntAttribute(String localName, int value) throws XMLStreamException {
        writeIntAttributeLocal(localName, value);
    }

    /** Same as writeBooleanAttributeLocal. */
    public void writeBooleanAttribute(String localName, boolean value) throws XMLStreamException {
        writeBooleanAttributeLocal(localName, value);
    }
}
