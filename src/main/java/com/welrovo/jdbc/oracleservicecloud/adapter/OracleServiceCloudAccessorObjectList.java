/*
 * Turns an object-list attribute value into RightNow v1_4 change XML, and returns a fixed marker
 * string when such a value is read back. Writing expects a List of SoapObject with exactly one
 * entry. It opens ObjectValueList, writes an ObjectType block with an optional Namespace and the
 * TypeName, then lets each element of the object write itself before closing the list. A null
 * value marks the enclosing element as xsi:nil instead. CSV parsing and the native and string
 * conversions produce no value.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapElement;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapObject;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapReaderUtil;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorObjectList extends OracleServiceCloudAccessor<String>
{
    /**
     * Shared single instance; the private constructor leaves this as the only way to get one.
     */
    public final static OracleServiceCloudAccessor<String> instance = new OracleServiceCloudAccessorObjectList();
    
    private OracleServiceCloudAccessorObjectList()
    {
        super();
    }
    @Override
    public int parseCSV(OracleServiceCloudSession session, OracleServiceCloudMetaField field, char[] value, int offset, int endOffset, List<Object> list, int columnIndex)
    {
        return 0;
    }
    @Override
    public Object parse(XMLStreamReader parser, ServiceSessionApi session)
         throws XMLStreamException
    {
        // The element's content is not decoded: the marker text is returned in its place, and
        // SoapReaderUtil.skip is called to move the reader past the element.
        String result =  "<OBJECT_LIST>";
        SoapReaderUtil.skip(parser);
        return result;
    }
    
    @Override
    public void writeValueForChange(Object value, XMLStreamWriter parser, ServiceSessionApi session, AttributeType metaData)
         throws XMLStreamException, ServiceException
    {
        if (value != null)
        {
            parser.writeStartElement("ns2", "ObjectValueList", "urn:generic.ws.rightnow.com/v1_4");
    
            // Unchecked cast: a value that is not a List raises ClassCastException here, and an
            // entry that is not a SoapObject fails when it is fetched below.
            List<SoapObject> objectList = (List<SoapObject>) value;
            int itemCount = objectList.size();
    
            // Only one item in the list is supported
            if (itemCount != 1)
            {
                // The error carries the actual count, e.g. 0 for an empty list or 3 for three
                // objects; the ObjectValueList start tag has already been written by then.
                throw ErrorUtils.create(10814, new Object[]{itemCount});
            }
    
            // Only the first element is written. Lists without exactly one item were rejected just
            // above.
            SoapObject currentObject = objectList.get(0);
    
            parser.writeStartElement("ns2", "ObjectType", "urn:generic.ws.rightnow.com/v1_4");
    
            String elementNamespace = currentObject.getType().getNamespace();
    
            // Namespace is written only when the type has one, while TypeName below is always
            // written.
            if (elementNamespace != null)
            {
                parser.writeStartElement("ns2", "Namespace", "urn:generic.ws.rightnow.com/v1_4");
                parser.writeCharacters(elementNamespace);
                parser.writeEndElement(); // Namespace
            }
    
            parser.writeStartElement("ns2", "TypeName", "urn:generic.ws.rightnow.com/v1_4");
            parser.writeCharacters(currentObject.getType().getName());
            parser.writeEndElement(); // TypeName
            parser.writeEndElement(); // ObjectType
    
            for (SoapElement element : currentObject.getElements())
                element.write(parser, session);
        
            parser.writeEndElement(); //ObjectValueList
         }
         else
         {
             // For null, no child element is written: the nil attribute goes on the element the
             // caller has open, so StAX needs a start element to be open at this point.
             parser.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
         }
     }
     @Override
     public Object toNative(String asNumberString, OracleServiceCloudMetaField field, XMLStreamWriter xmlWriter) throws ServiceException
     {
         return null;
     }
     
     @Override
     public String toString(String asNumberString, OracleServiceCloudMetaField field, XMLStreamWriter xmlWriter) throws ServiceException
     {
         return null;
     }
}
