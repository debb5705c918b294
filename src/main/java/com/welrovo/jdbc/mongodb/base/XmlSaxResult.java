/*
 * A SAXResult whose content handler is fixed to a SaxToXmlWriter, so output sent to it becomes XML
 * readable through getInputStream.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;

import javax.xml.transform.sax.SAXResult;

import org.xml.sax.ContentHandler;

public class XmlSaxResult extends SAXResult
{
  public static String footprint = "$Revision$";

  boolean started = false;
  SaxToXmlWriter handler;

  XmlSaxResult()
  {
    handler = new SaxToXmlWriter();
    // Calls the superclass directly because this class's own setHandler does nothing.
    super.setHandler(handler);
  }


  // the handler is fixed; replacing it is ignored
  public void setHandler(ContentHandler handler)
  {

  }


  InputStream getInputStream()
  {
    return handler.getInputStream();
  }
}
