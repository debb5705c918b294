/*
 * Collects the text content of one XML element from a StAX reader into a reusable char array.
 * Accessors can then read the value as a String, a boolean test, bytes or raw characters without
 * allocating a buffer per field. parse is called with the reader on the element's start tag; it
 * consumes events up to the next end tag and reports xsi:nil elements as null. Each parse
 * overwrites the buffer, so getArray contents and getLength are valid only until the next call.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.type.BinaryCodec;
import com.welrovo.jdbc.sforce.phoenix.api.type.ParseRuntimeException;
import com.welrovo.jdbc.sforce.soap.SoapNamespaces;

import java.util.Arrays;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SfBuffer
{
        private int      length = 0;

        /**
         * Starts at 128 * 1024 chars and grows only when one element's text exceeds the current
         * size.
         */
        private char []  array  = new char[128 * 1024];

        public SfBuffer()
        {
        }

        
        public SfBuffer parse(XMLStreamReader reader) 
        {
          // The nil attribute must be read before next() moves the reader off the start element.
          String nullAttr = reader.getAttributeValue(SoapNamespaces.XSI.getUri(), "nil");
          boolean isNullObject = nullAttr != null && nullAttr.equals("true");
          reset();
          
          try
          {
            int eventType = reader.next();
			// Stops at the first END_ELEMENT event and appends only CHARACTERS events. A value
			// reported in several CHARACTERS events is joined in order.
			while (eventType != XMLStreamConstants.END_ELEMENT)   {
              if (eventType == XMLStreamConstants.CHARACTERS)
                append(reader);
              eventType = reader.next();
            }            
          }
          catch (XMLStreamException xmlEx)
          {
                throw new ParseRuntimeException (xmlEx);
          }
          
         // A nil element still has its events consumed, so the reader ends past its end tag either
         // way.
         return isNullObject ? null : this;
        }
        
        public String parseToString(XMLStreamReader reader) {
          return parse(reader) == null ? null : toString();
        }
        
        void append (XMLStreamReader reader)
        {
                int valueLength = reader.getTextLength();
                                
                // The array grows to exactly length + valueLength, and copyOf keeps the text
                // already collected.
                if (array.length < length + valueLength)
                        array = Arrays.copyOf(array, length + valueLength);
                
                System.arraycopy (reader.getTextCharacters(), reader.getTextStart(), array, length, valueLength);
                length += valueLength;
        }

        void reset ()
        {
                length = 0;
        }

        @Override
        public String toString ()
        {
                return new String (array, 0, length);
        }

        boolean isFalse ()
        {
                // Only the length and first letter are checked: 5 characters starting with 'f'
                // count as false, and 4 starting with 't' count as true.
                return length==5 && array[0]=='f';
        }

        boolean isTrue ()
        {
                return length==4 && array[0]=='t';
        }

        byte [] toBinary()
        {
                return BinaryCodec.toBytes(array, 0, null, 0, length);
        }

        int getLength()
        {
                return length;
        }
        
        char[] getArray() 
        {
                return array;
        }
}
