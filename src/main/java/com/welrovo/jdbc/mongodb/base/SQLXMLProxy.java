/*
 * Keeps one XML value in memory and serves it through the SQLXML read and write methods. Every
 * read goes through getText, which takes the newest content: an open writer's text, then an open
 * output stream's bytes, then the stored value. Every write method first calls setValue(null), so
 * later reads see only what was written. free clears all state, after which check fails on each
 * read or write.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * SQLXML value handed out for XML columns and parameters. It holds the XML as a String, Clob or
 * Blob (UTF-8 bytes) and reads it back as text; written content replaces it. Once freed, every
 * call fails with message 6149.
 */
public class SQLXMLProxy implements SQLXML {
	private static String footprint = "$Revision$";

	private final BaseExceptions exceptions;
	/**
	 * Null means no content; any type other than Clob or Blob is read through toString.
	 */
	private Object value;
	private boolean freed;
	/**
	 * Buffers returned by setCharacterStream and setBinaryStream; at most one is non-null, because
	 * both setters clear both buffers first.
	 */
	private StringWriter pendingWriter;
	private ByteArrayOutputStream pendingStream;

	public SQLXMLProxy(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/** Sets the content: a String, a Clob or a Blob holding UTF-8 bytes. */
	public void setValue(Object value) {
		// Replacing the value also drops an open writer or stream, so anything the caller writes
		// to it afterwards is no longer read.
		this.value = value;
		this.pendingWriter = null;
		this.pendingStream = null;
	}

	private void check() throws SQLException {
		if (freed) {
			throw exceptions.createByCode(6149);
		}
	}

	/** The content as text, or null. */
	public String getText() throws SQLException {
		check();
		if (pendingWriter != null) {
			return pendingWriter.toString();
		}
		// The bytes are decoded on every call, so text written so far is visible before the stream
		// is closed.
		if (pendingStream != null) {
			return new String(pendingStream.toByteArray(), StandardCharsets.UTF_8);
		}
		if (value == null) {
			return null;
		}
		if (value instanceof Clob) {
			Clob c = (Clob) value;
			// Clob and Blob positions start at 1, so this reads the whole content.
			return c.getSubString(1, (int) c.length());
		}
		if (value instanceof Blob) {
			Blob b = (Blob) value;
			return new String(b.getBytes(1, (int) b.length()), StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	/** The content as a reader, or null. */
	public Reader getReader() throws SQLException {
		String s = getText();
		return s == null ? null : new StringReader(s);
	}

	@Override
	public void free() throws SQLException {
		freed = true;
		value = null;
		pendingWriter = null;
		pendingStream = null;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		// Text is encoded again as UTF-8, so a Blob's bytes come back decoded and re-encoded
		// rather than exactly as stored.
		String s = getText();
		return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public OutputStream setBinaryStream() throws SQLException {
		check();
		setValue(null);
		pendingStream = new ByteArrayOutputStream();
		return pendingStream;
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return getReader();
	}

	@Override
	public Writer setCharacterStream() throws SQLException {
		check();
		setValue(null);
		pendingWriter = new StringWriter();
		return pendingWriter;
	}

	@Override
	public String getString() throws SQLException {
		return getText();
	}

	@Override
	public void setString(String value) throws SQLException {
		check();
		setValue(value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
		// Only a stream source can be built; a null class asks for the default kind.
		if (sourceClass != null && sourceClass != StreamSource.class && sourceClass != Source.class) {
			throw exceptions.createArgs(6003, new String[] { "SQLXML.getSource(" + sourceClass.getName() + ")" });
		}
		return (T) new StreamSource(getReader());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
		if (resultClass != null && resultClass != StreamResult.class && resultClass != Result.class) {
			throw exceptions.createArgs(6003, new String[] { "SQLXML.setResult(" + resultClass.getName() + ")" });
		}
		// Anything written through the returned result replaces the content, just as with
		// setCharacterStream.
		return (T) new StreamResult(setCharacterStream());
	}
}
