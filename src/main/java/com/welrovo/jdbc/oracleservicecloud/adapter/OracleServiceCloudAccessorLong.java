/*
 * Reads and writes 64-bit integer column values through the single LONG instance, using the same
 * parsing scheme as the integer accessor but with long arithmetic. parseCSV parses one CSV field
 * via convertToInt64. writeValueForChange writes either an IDValue or a LongValue SOAP element,
 * depending on the custom attribute type, or marks the open element nil when the value is null.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorLong extends OracleServiceCloudAccessor<Long> {

	public final static OracleServiceCloudAccessor<Long> LONG = new OracleServiceCloudAccessorLong();
	
	private OracleServiceCloudAccessorLong() {}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		int len = getValueLength(chars, startIndex, endIndex);
		Long val = null;
		if (len > 0) {
			val = convertToInt64(chars, startIndex, len);
		}

		row.set(resultSetIndex, val);		
		int offset = startIndex + len;
		// Counts the separating comma, so "123," read from index 0 returns 4.
		return (offset < endIndex) && (chars[offset] == ',') ? (len + 1) : len;
	}


	/**
	 * The int sign is widened to long before multiplying, so values beyond int range such as
	 * "-9000000000" keep their full long magnitude.
	 */
	static long convertToInt64(char[] chars, int offset, int len) {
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
		return sign * convertToUInt64(chars, offset, len);
	}
	
	
	static long convertToUInt64(char[] chars, int offset, int len) {
		long result = 0L;
		for (int i = 0; i < len; i++) {
			char c = chars[offset + i];
			// Any non-digit, including a second sign or a space, throws NumberFormatException.
			if (c < 48 || c > 57) {
				throw new NumberFormatException();
			}
			result *= 10L;
			result += (c & 0xf); //'0' & 0x0f = 0
		}
		return result;
	}
	
	
	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException
	{
		if (value != null) 
		{
			// customAttributeType must not be null here, since its ordinal is read for every
			// non-null value.
			Long longValue = (Long)value;
			// attribute type with ordinal 5 is written as an ID reference
			if (customAttributeType.ordinal() == 5) 
			{
				xsw.writeStartElement("ns2", "IDValue", "urn:generic.ws.rightnow.com/v1_4");
			    // The id goes in an attribute rather than as element text, unlike the LongValue
			    // branch.
			    xsw.writeAttribute("id", longValue.toString());			
			}
			else 
			{
				xsw.writeStartElement("ns2", "LongValue", "urn:generic.ws.rightnow.com/v1_4");
			    xsw.writeCharacters(longValue.toString());
			}
		    xsw.writeEndElement();
		}
		else {
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public String toString(Long obj, OracleServiceCloudMetaField field, XMLStreamWriter w) throws ServiceException {
		return null;
	}

	@Override
	public Object toNative(Long obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return null;
	}

}
