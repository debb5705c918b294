/*
 * Converts plain string attribute values between CSV query rows, single-quoted native command
 * literals and StringValue change XML. parseCSV finds a field's extent with getValueLength, which
 * honours double-quoted sections. It then strips the surrounding quotes, collapses doubled quotes,
 * normalizes the text through NumberFactory and stores it in the row list at the given column. It
 * returns the characters it consumed so the caller can move to the next field.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorString extends OracleServiceCloudAccessor<String>
{
    public final static OracleServiceCloudAccessor<String> instance = new OracleServiceCloudAccessorString();
    
    private OracleServiceCloudAccessorString()
    {
        super();
    }
    
    @Override
    public int parseCSV(OracleServiceCloudSession session, OracleServiceCloudMetaField field, char[] value, int offset, int endOffset, List<Object> list, int columnIndex)
    {
        Object normalized;
        int len = getValueLength(value, offset, endOffset);

        // A zero-length field, such as two adjacent commas or the end of the row, becomes null
        // rather than an empty string.
        if (len > 0)
        {
            String temp;
            // For the quoted field "a""b" followed by a comma, len is 6: dropping the outer quotes
            // gives a""b, and the loop below turns each "" pair into one quote, giving a"b.
            if (value[offset] == '"' && value[offset+len-1] == '"')
            {
                temp = new String(value, offset+1, len-2);
                final StringBuilder strbld = new StringBuilder(temp);
                int length = temp.length();

                for (int i=0; i<length; i++) 
                {                        
                    // this looks a little complicated. However, it is a lot faster than a Patten or replaceAll
                    if (strbld.charAt(i) == '"' && strbld.charAt(i+1) == '"') 
                    {
                         strbld.deleteCharAt(i); // use one of the quotes and toss the other.
                         length--;               // since we tossed one, reduce our length count to avoid overrun.
                    }
                }
                temp = strbld.toString();
            }
            else
            {
                temp = new String(value, offset, len);
            }

            normalized = NumberFactory.normalizeString(temp);
        }
        else
        {
            normalized = null;
        }

        // List.set replaces an existing slot, so the list must already be sized past columnIndex.
        list.set(columnIndex, normalized);

        offset += len;

        // The separating comma counts as consumed, so for abc,def at offset 0 the result is 4 and
        // the next field starts at def.
        if (offset < endOffset && value[offset] == ',')
        {
            return len+1;
        }

        return len;
    }

    @Override
    public void formatValueForNativeCommand(StringBuilder b, Object value)
        throws ServiceException
    {
        // Escapes quote and backslash with a backslash, e.g. O'Brien becomes 'O\'Brien'; value
        // must be non-null because toString is called on it.
        b.append('\'');
        appendEscaped(b, value.toString());
        b.append('\'');
    }

    private static void appendEscaped(StringBuilder b, String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\'' || c == '\\')
            {
                b.append('\\');
            }
            b.append(c);
        }
    }
  
    @Override
    public int getValueLength(char[] value, int offset, int endOffset)
    {
        // Commas between an opening and a closing double quote do not end the field. For "x,y",z
        // at offset 0 the result is 5; with no unquoted comma the count runs to endOffset.
        boolean inQuotes = false;
        for (int i = offset; i < endOffset; i++)
        {
            if (value[i] == '"')
            {
                inQuotes = !inQuotes;
            }
            else if (value[i] == ',' && !inQuotes)
            {
                return i-offset;
            }
        }
        return endOffset-offset;
    }
    
    @Override
    public void writeValueForChange(Object value, XMLStreamWriter parser, ServiceSessionApi session, AttributeType strAtt) throws XMLStreamException, ServiceException
    {
        final String v = (String) value;

        // Null and the empty string are both written as xsi:nil on the caller's open element, so
        // an empty string is sent the same way as null.
        if (v == null || v.length() == 0)
        {
            parser.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
        }
        else
        {
            parser.writeStartElement("ns2", "StringValue", "urn:generic.ws.rightnow.com/v1_4");
            parser.writeCharacters((String)value);
            parser.writeEndElement();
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
