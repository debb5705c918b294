/*
 * Receives SAX events and re-emits them through a StAX stream writer into an in-memory paged
 * buffer, whose bytes are read back through getInputStream. Namespace mappings from
 * startPrefixMapping wait on a stack as prefix/URI pairs and are applied at the next startElement,
 * after its start tag is written. Events must run from startDocument to endDocument, since
 * endDocument is the only call that flushes the writer.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class SaxToXmlWriter implements ContentHandler
{
  public static String footprint = "$Revision$";

  com.welrovo.jdbc.mongodb.util.PagedBuffer buffer;

  private XMLStreamWriter writer = null;
  /**
   * Entries alternate, each prefix pushed before its URI, so every pair pops URI first.
   */
  private final Stack prefixStack;

  SaxToXmlWriter()
  {
    buffer = new com.welrovo.jdbc.mongodb.util.PagedBuffer();
    OutputStream byteQueue = buffer.getOutputStream();
    // No charset is given, so the platform default encoding is used.
    OutputStreamWriter charQueue = new OutputStreamWriter(byteQueue);

    // the writer stays null if it cannot be created
    try
    {
      writer = XMLOutputFactory.newInstance().createXMLStreamWriter
        (charQueue);
    }
    catch (Exception e)
    {

    }
    prefixStack = new Stack();
  }


  public InputStream getInputStream()
  {
    return buffer.getInputStream();
  }


  public void endDocument() throws org.xml.sax.SAXException
  {

    try
    {
      writer.writeEndDocument();
      // Pushes output still cached in the stream writer through to the buffer's output stream.
      writer.flush();
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  public void startDocument() throws org.xml.sax.SAXException
  {
    try
    {
      writer.writeStartDocument();
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  /**
   * The array parameter shadows the buffer field; only the SAX characters are written.
   */
  public void characters(char buffer[], int start, int length) throws org.xml.sax.SAXException
  {
    try
    {
      writer.writeCharacters(buffer, start, length);
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  /**
   * Whitespace is written as ordinary text rather than dropped.
   */
  public void ignorableWhitespace(char buffer[], int start, int length) throws org.xml.sax.SAXException
  {
    characters(buffer, start, length);
  }


  /**
   * Nothing to undo, because startElement already consumes each stored mapping.
   */
  public void endPrefixMapping(String prefix) throws org.xml.sax.SAXException
  {

  }


  public void skippedEntity(String str) throws org.xml.sax.SAXException
  {
    try
    {
      writer.writeEntityRef(str);
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  public void setDocumentLocator(Locator locator)
  {

  }


  public void processingInstruction(String target, String data) throws org.xml.sax.SAXException
  {
    try
    {
      writer.writeProcessingInstruction(target, data);
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException
  {
    // The reserved xml prefix is bound implicitly, so it is never stored.
    if (prefix.equals("xml"))
      return;

    if (prefix == null)
      prefix = "";

    prefixStack.add(prefix);
    prefixStack.add(uri);
  }


  public void endElement(String namespaceUri, String localName, String qName) throws org.xml.sax.SAXException
  {
    try
    {
      writer.writeEndElement();
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  public void startElement(String uri, String localName, String qName, Attributes attributes) throws org.xml.sax.SAXException
  {
    try
    {
      // The prefix is the part of qName before the colon, so "x:item" gives "x" and "item" gives
      // "".
      writer.writeStartElement(prefixOf(qName), localName, uri);
      String prefix, nsUri;
      // Drains every pending mapping so it applies only to the element just opened; an empty
      // prefix sets the default namespace.
      while (prefixStack.size() != 0)
      {
        nsUri = (String) prefixStack.pop();
        prefix = (String) prefixStack.pop();
        if (prefix.length() == 0)
          writer.setDefaultNamespace(nsUri);
        else
          writer.setPrefix(prefix, nsUri);
      }
      writeAttributes(attributes);
    }
    catch (XMLStreamException ex)
    {
      throw new SAXException(ex);
    }
  }


  private void writeAttributes(Attributes attributes) throws XMLStreamException
  {
    for (int i = 0; i < attributes.getLength(); i++)
    {
      writer.writeAttribute(prefixOf(attributes.getQName(i)),
        attributes.getURI(i),
        attributes.getLocalName(i),
        attributes.getValue(i));
    }
  }


  private String prefixOf(String qName)
  {
    int colon = qName.indexOf(':');
    if (colon == -1)
      return "";
    return qName.substring(0, colon);
  }
}
