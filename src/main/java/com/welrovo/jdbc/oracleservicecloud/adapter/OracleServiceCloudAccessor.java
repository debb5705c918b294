/*
 * Base for per-type value accessors working with SOAP and CSV data. Subclasses parse one CSV cell
 * into a row list and write one value into an XML change request, while this class supplies shared
 * defaults and CSV helpers. toJava passes values through without conversion, XML reading is handed
 * to SoapReaderUtil, and null is shown as <NULL> when logged or turned into a string.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapValueParser;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapReaderUtil;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class OracleServiceCloudAccessor<T>
		implements TypeAccessor<T, OracleServiceCloudMetaField, XMLStreamWriter>, SoapValueParser {
	static final char COMMA_CHAR = ',';
	static final char QUOTE_CHAR = '\"';

	public abstract int parseCSV(OracleServiceCloudSession session, OracleServiceCloudMetaField metaField,
			char[] data, int offset, int length, List<Object> rowList, int column) throws ServiceException;

	public abstract void writeValueForChange(Object toWrite, XMLStreamWriter xmlStreamWriter,
			ServiceSessionApi serviceSessionApi, AttributeType attributeType)
			throws XMLStreamException, ServiceException;

	@Override
	public T toJava(Object nativeObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter)
			throws ServiceException {
		// This is an unchecked cast with no conversion, so a value of the wrong type fails with
		// ClassCastException only where the caller uses it as T.
		@SuppressWarnings("unchecked")
		T typedObject = (T) nativeObject;
		return typedObject;
	}

	@Override
	public String toString(Object nativeObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter) {
		return (nativeObject == null) ? "<NULL>" : nativeObject.toString();
	}

	@Override
	public Object toQuery(T javaObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter)
			throws ServiceException {
		return null;
	}

	@Override
	public Object parse(XMLStreamReader xmlStreamReader, ServiceSessionApi serviceSessionApi) throws XMLStreamException {
		return SoapReaderUtil.readValue(xmlStreamReader, serviceSessionApi);
	}

	void describeValue(SessionLogger sessionLogger, Object nativeObjec) {
		if (nativeObjec == null) {
			sessionLogger.addText("<NULL>");
		} else {
			sessionLogger.addText(nativeObjec.toString());
		}
	}

	public void formatValueForNativeCommand(StringBuilder formatBuffer, Object formatObject) throws ServiceException {
		formatBuffer.append(formatObject.toString());
	}

	/**
	 * length is an exclusive end index into csv, not a count from offset, and the scan stops at
	 * the first comma. For "12,ab" with length 5, offset 0 returns 2; offset 3 finds no comma and
	 * returns 5 - 3 = 2.
	 */
	public int getValueLength(char[] csv, int offset, int length) {
		for (int currentColumn = offset; currentColumn < length; ++currentColumn) {
			if (csv[currentColumn] == COMMA_CHAR) {
				return currentColumn - offset;
			}
		}
		return length - offset;
	}

	/**
	 * Splits data between start and end on commas outside double quotes, writing one field per
	 * slot, so strings needs a slot for every field. Empty fields come back null, and if the row
	 * ends with a comma the last slot keeps its old value.
	 */
	public static void splitCSVRow(char[] data, int start, int end, String[] strings) {
		boolean quotesFound = false;
		int count = 0;
		int columnStart = start;
		int insideQuotes = 0;

		for (int i = start; i < end; ++i) {
			switch (data[i]) {
				case QUOTE_CHAR:
					// Each quote flips the inside state, so a comma between a quote pair stays in
					// the field; quotesFound makes parseStringFromCSV strip that field's first and
					// last characters.
					insideQuotes = (insideQuotes == 0) ? 1 : 0;
					if (!quotesFound) {
						quotesFound = true;
					}
					break;

				default:
					break;
						
				case COMMA_CHAR:
					if (insideQuotes == 0) {
						strings[count++] = parseStringFromCSV(data, columnStart, i - columnStart, quotesFound);
						quotesFound = false;
						// This sets columnStart to i + 1, the character after the comma.
						columnStart += i - columnStart + 1;
					}
					break;
			}
		}

		if (columnStart < end) {
			strings[count] = parseStringFromCSV(data, columnStart, end - columnStart, quotesFound);
		}
	}

	public static String parseStringFromCSV(char[] values, int offset, int length, boolean foundQuotes) {
		String parsed = null;

		// For a quoted field, one character is dropped from each end: the five characters of x,y
		// wrapped in quotes give x,y. A result length of zero or less returns null, as for an
		// empty field or a bare pair of quotes.
		if (foundQuotes) {
			offset++;
			length -= 2;
		}

		if (length > 0) {
			parsed = new String(values, offset, length);
		}

		return parsed;
	}
}
