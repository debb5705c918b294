/*
 * Accessor for boolean values carried as 1 or 0: it reads CSV cells into Boolean objects and
 * writes XML BooleanValue elements or nil markers. Because the constructor is private,
 * booleanAccessor holds the shared instance.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorBoolean extends OracleServiceCloudAccessor<Boolean> {
	public static final OracleServiceCloudAccessor<Boolean> booleanAccessor = new OracleServiceCloudAccessorBoolean();

	private OracleServiceCloudAccessorBoolean() {
	}

	@Override
	public int parseCSV(OracleServiceCloudSession session, OracleServiceCloudMetaField metaField, char[] data,
			int offset, int length, List<Object> rowList, int column) {
		Boolean value = null;

		// Only the first character decides: '1' gives true, any other non-empty cell gives false,
		// and an empty cell stores null.
		int valueLength = getValueLength(data, offset, length);
		if (valueLength > 0) {
			value = NumberFactory.cached(data[offset] == '1');
		}

		// rowList must already hold an element at column, because set replaces an element rather
		// than appending one.
		rowList.set(column, value);
		int nextChar = offset + valueLength;
		// A following comma counts as consumed, so the caller moves past it. For "1,0" at offset 0
		// with length 3, TRUE is stored and 2 is returned; for the last cell no comma follows, so
		// only its length is returned.
		if ((nextChar < length) && (data[nextChar] == COMMA_CHAR)) {
			valueLength++;
		}

		return valueLength;
	}

	@Override
	public void writeValueForChange(Object toWrite, XMLStreamWriter xmlStreamWriter,
			ServiceSessionApi serviceSessionApi, AttributeType attributeType)
			throws XMLStreamException, ServiceException {
		if (toWrite != null) {
			boolean booleanValue = ((Boolean) toWrite).booleanValue();
			xmlStreamWriter.writeStartElement("ns2", "BooleanValue", "urn:generic.ws.rightnow.com/v1_4");
			xmlStreamWriter.writeCharacters(booleanValue ? "1" : "0");
			xmlStreamWriter.writeEndElement();
		} else {
			xmlStreamWriter.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public void formatValueForNativeCommand(StringBuilder formatBuffer, Object formatObject) throws ServiceException {
		// Appends the single character '1' or '0'; a null formatObject throws
		// NullPointerException.
		formatBuffer.append(((Boolean) formatObject).booleanValue() ? '1' : '0');
	}

	@Override
	public Object toNative(Boolean javaObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter)
			throws ServiceException {
		// Writes the same XML as writeValueForChange and returns null whenever it completes,
		// because the output goes to the writer; stream failures become a ServiceException with
		// code 9917.
		try {
			if (javaObject != null) {
				xmlStreamWriter.writeStartElement("ns2", "BooleanValue", "urn:generic.ws.rightnow.com/v1_4");
				xmlStreamWriter.writeCharacters(javaObject.booleanValue() ? "1" : "0");
				xmlStreamWriter.writeEndElement();
			} else {
				xmlStreamWriter.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
			}
		} catch (XMLStreamException writeException) {
			throw ErrorUtils.createException((String) null, writeException, 9917);
		}

		return null;
	}

	@Override
	public String toString(Boolean javaObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter)
			throws ServiceException {
		return null;
	}

}
