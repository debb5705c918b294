/*
 * Reads and writes 32-bit integer column values through the single INTEGER instance. parseCSV
 * parses one CSV field with convertToInt32 and its unsigned helper, then boxes the result via
 * NumberFactory. writeValueForChange writes an IntegerValue SOAP element, or marks the open
 * element nil when the value is null.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorInteger extends OracleServiceCloudAccessor<Integer> {
	public static final OracleServiceCloudAccessor<Integer> INTEGER = new OracleServiceCloudAccessorInteger();
	
	private OracleServiceCloudAccessorInteger() {}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		int len = getValueLength(chars, startIndex, endIndex);
		Integer val = null;
		if (len > 0) {
			// An empty field stores null instead of parsing.
			val = NumberFactory.valueOf(convertToInt32(chars, startIndex, len));
		}

		row.set(resultSetIndex, val);		
		int offset = startIndex + len;
		// The return value counts the trailing comma when present, so "42,7" read from index 0
		// returns 3.
		return (offset < endIndex) && (chars[offset] == ',') ? (len + 1) : len;
	}

	/**
	 * Strips one leading sign and parses the rest as digits. For "-123", offset moves forward and
	 * len drops by one, then 123 times -1 gives -123.
	 */
	static int convertToInt32(char[] chars, int offset, int len) {
		int sign = 1;
		if (chars[offset] == '-') {
			sign = -1;
			offset++;
			len--;
		}
		else if (chars[offset] == '+') {
			offset++;
			len--;		
		}
		return sign * convertToUInt32(chars, offset, len);
	}
	
	
	/**
	 * Accumulates decimal digits left to right and rejects any character outside '0' to '9' with
	 * NumberFormatException. For "42", 0*10+4 gives 4, then 4*10+2 gives 42.
	 */
	static int convertToUInt32(char[] chars, int offset, int len) {
		int result = 0;
		for (int i = 0; i < len; i++) {
			char c = chars[offset + i];
			if (c < 48 || c > 57) {
				throw new NumberFormatException();
			}
			result *= 10;
			result += (c & 0xf); //'0' & 0x0f = 0
		}
		return result;
	}
	
	
	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
			Integer intValue = (Integer)value;
		    xsw.writeStartElement("ns2", "IntegerValue", "urn:generic.ws.rightnow.com/v1_4");
		    xsw.writeCharacters(intValue.toString());
		    xsw.writeEndElement();
		}
		else {
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
		
	}

	@Override
	public String toString(Integer obj, OracleServiceCloudMetaField field, XMLStreamWriter w) throws ServiceException {
		return null;
	}

	@Override
	public Object toNative(Integer obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return null;
	}
}
