/*
 * Accessor for binary values that are written into a change request as Base64 text. CSV parsing is
 * delegated to the long accessor, and because the constructor is private, base64Binary holds the
 * single shared instance.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.BinaryUtil;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorBase64Binary extends OracleServiceCloudAccessor<BinaryValue> {
	public static final OracleServiceCloudAccessor<BinaryValue> base64Binary = new OracleServiceCloudAccessorBase64Binary();

	private OracleServiceCloudAccessorBase64Binary() {
	}

	@Override
	public int parseCSV(OracleServiceCloudSession session, OracleServiceCloudMetaField metaField, char[] data,
			int offset, int length, List<Object> rowList, int column) throws ServiceException {
		// The cell is handled exactly as OracleServiceCloudAccessorLong.LONG handles it, including
		// what is stored in rowList and the count returned.
		return OracleServiceCloudAccessorLong.LONG.parseCSV(session, metaField, data, offset, length, rowList, column);
	}

	@Override
	public void writeValueForChange(Object toWrite, XMLStreamWriter xmlStreamWriter,
			ServiceSessionApi serviceSessionApi, AttributeType attributeType)
			throws XMLStreamException, ServiceException {
		// A value becomes a Base64BinaryValue child element with the ns2 prefix. A null value
		// instead adds xsi:nil="true" to the element already open, so this must be called right
		// after that element's start tag, before any content.
		if (toWrite != null) {
			BinaryValue javaObject = (BinaryValue) toWrite;
			String valueString = BinaryUtil.toBase64(javaObject.getBytes());
			xmlStreamWriter.writeStartElement("ns2", "Base64BinaryValue", "urn:generic.ws.rightnow.com/v1_4");
			xmlStreamWriter.writeCharacters(valueString);
			xmlStreamWriter.writeEndElement();
		} else {
			xmlStreamWriter.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public Object toNative(BinaryValue javaObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter)
			throws ServiceException {
		return null;
	}

	@Override
	public String toString(BinaryValue javaObject, OracleServiceCloudMetaField metaField, XMLStreamWriter xmlStreamWriter)
			throws ServiceException {
		return null;
	}
}
