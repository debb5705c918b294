package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Accessor for the service's decimal attributes mapped to DOUBLE columns: parses the CSV text into
 * a Double and writes it back as a decimal value.
 */
public class OracleServiceCloudAccessorDouble extends OracleServiceCloudAccessor<Double>
{
	/**
	 * The one shared instance; the constructor is private.
	 */
	public static final OracleServiceCloudAccessor<Double> INSTANCE = new OracleServiceCloudAccessorDouble();

	private OracleServiceCloudAccessorDouble() {}

	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		// An empty value gives null. Otherwise the len characters from startIndex are parsed, and
		// non-numeric text throws NumberFormatException.
		int len = getValueLength(chars, startIndex, endIndex);
		Double val = null;
		if (len > 0) {
			val = Double.valueOf(new String(chars, startIndex, len));
		}
		row.set(resultSetIndex, val);
		int offset = startIndex + len;
		// Returns the characters used, counting one following comma if present, so the caller
		// lands on the next value. A value of length 3 followed by a comma returns 4.
		return (offset < endIndex) && (chars[offset] == ',') ? (len + 1) : len;
	}

	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
			xsw.writeStartElement("ns2", "DecimalValue", "urn:generic.ws.rightnow.com/v1_4");
			// Goes through BigDecimal so no exponent is written: 1.0E10 is sent as 10000000000.
			// NaN and infinite values throw NumberFormatException.
			xsw.writeCharacters(new java.math.BigDecimal(((Number) value).toString()).toPlainString());
			xsw.writeEndElement();
		}
		else {
			// Marks the element the caller opened as nil. This must come before any content of
			// that element, since XMLStreamWriter takes attributes only right after a start
			// element.
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public String toString(Double obj, OracleServiceCloudMetaField field, XMLStreamWriter w) throws ServiceException {
		// Double.toString may use an exponent, unlike the value written for a change.
		return obj == null ? null : obj.toString();
	}

	@Override
	public Object toNative(Double obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return obj;
	}
}
