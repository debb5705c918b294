/*
 * Keeps an XML value as a String and gives it out as text, a reader, a UTF-8 byte stream or a
 * StreamSource. Writes through setCharacterStream, setBinaryStream or setResult go to a buffer
 * that the next read folds into the text, so writing must be finished before the first read. After
 * free, every read fails with 6009.
 */
package com.welrovo.jdbc.hive.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * An XML value held as text. It is written once (setString, a writer or a stream) and then read;
 * getReader gives its text for a parameter.
 */
public class BaseSQLXML implements SQLXML
{
  private final BaseExceptions exceptions;
  private String text;
  private StringWriter writer;
  private ByteArrayOutputStream bytes;
  private boolean freed;

  public BaseSQLXML(String text, BaseExceptions exceptions)
  {
    this.text = text;
    this.exceptions = exceptions;
  }

  /**
   * Folds pending writer output first, then pending bytes decoded as UTF-8, so when both were
   * opened the bytes win. Each buffer is dropped once folded, and text set by setString is
   * replaced by any buffer still pending.
   */
  private String text() throws SQLException
  {
    if (freed) throw exceptions.create(6009);
    if (writer != null) { text = writer.toString(); writer = null; }
    if (bytes != null) { text = new String(bytes.toByteArray(), StandardCharsets.UTF_8); bytes = null; }
    return text;
  }

  /** The text as a reader, or null when the value holds none. */
  public Reader getReader() throws SQLException
  {
    String t = text();
    return t == null ? null : new StringReader(t);
  }

  public void free() { freed = true; }
  public InputStream getBinaryStream() throws SQLException
  {
    String t = text();
    return t == null ? null : new ByteArrayInputStream(t.getBytes(StandardCharsets.UTF_8));
  }
  public OutputStream setBinaryStream() { bytes = new ByteArrayOutputStream(); return bytes; }
  public Reader getCharacterStream() throws SQLException { return getReader(); }
  public Writer setCharacterStream() { writer = new StringWriter(); return writer; }
  public String getString() throws SQLException { return text(); }
  public void setString(String value) { text = value; }

  public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException
  {
    // A null class leaves the choice to the driver, which here is a StreamSource over the text.
    // Any other Source class fails with 6003, SQLState 0A000.
    if (sourceClass == null || sourceClass == StreamSource.class)
    {
      return (T) new StreamSource(getReader());
    }
    throw exceptions.create(6003, new Object[] {"SQLXML.getSource(" + sourceClass.getName() + ")"});
  }

  public <T extends Result> T setResult(Class<T> resultClass) throws SQLException
  {
    if (resultClass == null || resultClass == StreamResult.class)
    {
      return (T) new StreamResult(setCharacterStream());
    }
    throw exceptions.create(6003, new Object[] {"SQLXML.setResult(" + resultClass.getName() + ")"});
  }
}
