/*
 * Handles named-ID hierarchy columns through the single NAMED_ID_HIERARCHY instance. When reading,
 * XML values are skipped and replaced by a fixed marker string, and CSV fields consume nothing.
 * When writing, a NamedIdHierarchy becomes a NamedIDHierarchyValue element. That element holds the
 * value's optional ID and Name, followed by one parent block with the same ID and Name layout.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapReaderUtil;
import com.welrovo.jdbc.oracleservicecloud.soap.NamedId;
import com.welrovo.jdbc.oracleservicecloud.soap.NamedIdHierarchy;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorNamedIDHierarchy extends OracleServiceCloudAccessor<String>
{
	public static final OracleServiceCloudAccessor<String> NAMED_ID_HIERARCHY = new OracleServiceCloudAccessorNamedIDHierarchy();
	
	private OracleServiceCloudAccessorNamedIDHierarchy() {
	}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
		return 0;
	}
	
	@Override
	public Object parse(XMLStreamReader xsr, ServiceSessionApi easSession) throws XMLStreamException {
		// skipElement consumes the whole element, so the reader ends up positioned after it; its
		// content is never read.
		String obj = "<NAMED_ID_HIERARCHY>";
	    SoapReaderUtil.skipElement(xsr);
	    return obj;
	}

	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
			NamedIdHierarchy namedId = (NamedIdHierarchy)value;
			Long id = namedId.getId();
		    String name = namedId.getName();
		    // parents is read unconditionally, so a non-null value must carry a non-null parents
		    // list.
		    List<NamedId> parents = namedId.getParents();
		    
		    xsw.writeStartElement("ns2", "NamedIDHierarchyValue", "urn:generic.ws.rightnow.com/v1_4");
		    if (id != null) {
			    xsw.writeStartElement("ns3", "ID", "urn:base.ws.rightnow.com/v1_4");
			    xsw.writeAttribute("id", id.toString());
			    xsw.writeEndElement();		    	
		    }
		    if (name != null) {
			    xsw.writeStartElement("ns3", "Name", "urn:base.ws.rightnow.com/v1_4");
			    xsw.writeCharacters(name);
			    xsw.writeEndElement();		    	
		    }
		    
		    // exactly one parent is supported
		    switch (parents.size()) {
		    
		    // Any count other than one, zero included, falls to the default branch. That check
		    // runs after ID and Name are already written, so a failure leaves a partly written
		    // NamedIDHierarchyValue open in the writer.
		    case 1:
		        NamedId parent = parents.get(0);
		        // The parent block reuses the value's own layout: an optional ID with an id
		        // attribute, then optional Name text.
		        xsw.writeStartElement("ns3", "Parnets", "urn:base.ws.rightnow.com/v1_4");
		        xsw.writeAttribute("xsi", "urn:base.ws.rightnow.com/v1_4", "type", "n2:NamedReadOnlyID");
		        xsw.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		        Long parentId = parent.getId();
		        String parentName = parent.getName();		        
		        if (parentId != null) {
				    xsw.writeStartElement("ns3", "ID", "urn:base.ws.rightnow.com/v1_4");
				    xsw.writeAttribute("id", parent.getId().toString());
				    xsw.writeEndElement();
		        }
		        if (parentName != null) {
				    xsw.writeStartElement("ns3", "Name", "urn:base.ws.rightnow.com/v1_4");
				    xsw.writeCharacters(parentName);
				    xsw.writeEndElement();
		        }
		        xsw.writeEndElement();		    	
		        break;
		        
		    default:
		    	// The numeric code is handed to ErrorUtils, which builds the exception thrown
		    	// here.
		    	throw ErrorUtils.createException(10813);
		    	
		    }
		    
		    // Closes NamedIDHierarchyValue; the parent block was already closed inside the case.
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
