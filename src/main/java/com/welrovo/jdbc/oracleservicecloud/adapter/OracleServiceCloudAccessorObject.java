/*
 * Handles object-typed columns through the single OBJECT instance. Reading does not decode them:
 * CSV parsing consumes nothing, and XML parsing skips the element and returns a fixed marker
 * string. Writing turns a SoapObject into an ObjectValue element. It starts with an ObjectType
 * header holding the type name and an optional namespace, followed by each contained SoapElement
 * writing itself.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapElement;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapObject;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapReaderUtil;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorObject extends OracleServiceCloudAccessor<Object> 
{
	public static final OracleServiceCloudAccessor<Object> OBJECT = new OracleServiceCloudAccessorObject();
	
	private OracleServiceCloudAccessorObject() {
	}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		return 0;
	}

	@Override
	public Object parse(XMLStreamReader xsr, ServiceSessionApi easSession) throws XMLStreamException {
		String obj = "<OBJECT>";
		SoapReaderUtil.skipElement(xsr);
		return obj;
	}

	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
		    xsw.writeStartElement("ns2", "ObjectValue", "urn:generic.ws.rightnow.com/v1_4");
		    
		    // value must be a SoapObject whose getType() is non-null.
		    SoapObject soapObject = (SoapObject)value;
		    
		    xsw.writeStartElement("ns2", "ObjectType", "urn:generic.ws.rightnow.com/v1_4");
		    String namespace = soapObject.getType().getNamespace();
		    // Namespace is optional and omitted when null, while TypeName is always written.
		    if (namespace != null) {
			    xsw.writeStartElement("ns2", "Namespace", "urn:generic.ws.rightnow.com/v1_4");
			    xsw.writeCharacters(namespace);
			    xsw.writeEndElement();		    	
		    }
		    xsw.writeStartElement("ns2", "TypeName", "urn:generic.ws.rightnow.com/v1_4");
		    xsw.writeCharacters(soapObject.getType().getName());
		    xsw.writeEndElement();
		    // This closes ObjectType, so the elements written below become its siblings inside
		    // ObjectValue.
		    xsw.writeEndElement();
		    
		    for (SoapElement element : soapObject.getElements())
		    {
		    	// Each element serialises itself, in list order, with the same writer and session.
		    	// An empty list gives an ObjectValue holding only the type header.
		    	element.write(xsw, easSession);
		    }
		    xsw.writeEndElement();
		}
		else {
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public Object toNative(Object obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return null;
	}

}
