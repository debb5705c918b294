/*
 * Reads and writes decimal column values as BigDecimal through the single DECIMAL instance.
 * parseCSV turns one comma-separated field into a row entry. writeValueForChange emits the value
 * as a DecimalValue SOAP element, or marks the open element nil when the value is null.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorDecimal extends OracleServiceCloudAccessor<BigDecimal>
{
	public static final OracleServiceCloudAccessor<BigDecimal> DECIMAL = new OracleServiceCloudAccessorDecimal();
	
	private OracleServiceCloudAccessorDecimal() {}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		int len = getValueLength(chars, startIndex, endIndex);
		BigDecimal val = null;
		if (len > 0) {
			// The text goes straight to BigDecimal, which throws NumberFormatException on anything
			// it cannot read; an empty field leaves null in the row.
			val = new BigDecimal(chars, startIndex, len);		
		}

		row.set(resultSetIndex, val);		
		int offset = startIndex + len;
		// Consumes the separating comma too, so "3.50,x" read from index 0 returns 5.
		return (offset < endIndex) && (chars[offset] == ',') ? (len + 1) : len;
	}
	
	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
			BigDecimal val = (BigDecimal)value;
		    xsw.writeStartElement("ns2", "DecimalValue", "urn:generic.ws.rightnow.com/v1_4");
		    // toPlainString avoids exponent notation, so a value of 1E+3 is written as 1000.
		    xsw.writeCharacters(val.toPlainString());
		    xsw.writeEndElement();			
		}
		else {
			// With a null value, xsi:nil goes on the element the caller currently has open, so
			// this must run before any content is written into it.
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public String toString(BigDecimal obj, OracleServiceCloudMetaField field, XMLStreamWriter w) throws ServiceException {
		return null;
	}

	@Override
	public Object toNative(BigDecimal obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return null;
	}

}
