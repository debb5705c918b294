/*
 * Handles named-ID columns, whose values pair an optional numeric ID with an optional name,
 * through the single NAMED_ID instance. Reading does not decode them: CSV parsing consumes
 * nothing, and XML parsing skips the element and yields a fixed marker string. Writing turns a
 * NamedId into a NamedIDValue SOAP element.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapReaderUtil;
import com.welrovo.jdbc.oracleservicecloud.soap.NamedId;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorNamedID extends OracleServiceCloudAccessor<String> 
{
	public static final OracleServiceCloudAccessor<String> NAMED_ID = new OracleServiceCloudAccessorNamedID();
	
	private OracleServiceCloudAccessorNamedID()
	{
		
	}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		return 0;
	}

	@Override
	public Object parse(XMLStreamReader xsr, ServiceSessionApi easSession) throws XMLStreamException {
		// The returned string is a fixed marker. skipElement consumes the element's content,
		// nested children included, so the reader ends past it.
		String obj = "<NAMED_ID>";
	    SoapReaderUtil.skipElement(xsr);
	    return obj;
	}

	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
		    // value must be a NamedId. The ID and Name children are each written only when
		    // non-null, so if both are null the result is an empty NamedIDValue element.
		    NamedId namedId = (NamedId)value;       
		    Long id = namedId.getId();
		    String name = namedId.getName();
		    xsw.writeStartElement("ns2", "NamedIDValue", "urn:generic.ws.rightnow.com/v1_4");
		    if (id != null) {
			    xsw.writeStartElement("ns3", "ID", "urn:base.ws.rightnow.com/v1_4");
			    // The ID is carried in an id attribute of the base-namespace ID element, not as
			    // text.
			    xsw.writeAttribute("id", id.toString());
			    xsw.writeEndElement();		    	
		    }
		    if (name != null) {
			    xsw.writeStartElement("ns3", "Name", "urn:base.ws.rightnow.com/v1_4");
			    xsw.writeCharacters(name);
			    xsw.writeEndElement();		    	
		    }
		    xsw.writeEndElement();
		}
		else {
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public String toString(String obj, OracleServiceCloudMetaField field, XMLStreamWriter w) throws ServiceException {
		return null;
	}


	@Override
	public Object toNative(String obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return null;
	}


}
