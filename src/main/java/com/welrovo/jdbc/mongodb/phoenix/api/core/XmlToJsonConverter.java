/*
 * Turns an XML document into JSON bytes in two passes. buildTree walks a StAX reader and builds a
 * tree of converter nodes. Each node holds its attributes, its text, and its children grouped by
 * element name in document order, under a synthetic root. writeJson then serialises that tree:
 * nodes with children become objects with attributes first as "@name" keys. Text-only nodes become
 * strings, or bare numbers and booleans. Repeated element names become arrays. A single wrapper
 * whose only child name matches its own, per matchesElementName, is flattened into an array.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

/**
 * Converts XML document to JSON.
 *
 */
public class XmlToJsonConverter
{
    /**
     * Attributes of current element
     */
    private final Map<String, String> attributes;

    /**
     * Text value of the current element
     */
    private String text = null;

    /**
     * Child elements
     */
    private Map<String, List<XmlToJsonConverter>> children = null;

    /**
     * Converts XML data in a given input stream to an array of JSON bytes
     * @param inputStream an input stream with XML data
     * @return array of bytes with JSON data
     */
    public static byte [] convert(InputStream inputStream)
    {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // External entity support is switched off on the factory before any reader is created, so
        // the parser does not resolve external entities.
        inputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);

        XmlToJsonConverter root = null;

        try
        {
            XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(inputStream);
            root = buildTree(xmlReader);
            xmlReader.close();
        }
        catch (XMLStreamException e)
        {
            // Parse failures are wrapped in an IOException, handed to ErrorFactory2.ioException,
            // and its result is thrown.
            throw ErrorFactory2.ioException(new IOException(e));
        }

        ByteStringBuilder builder = new ByteStringBuilder();
        // The root's only child is the document element, so output is an object keyed by its name.
        // Example: <a>1</a> gives root children {a:[node]}; writeObject writes "a": and the node's
        // text "1" matches NUMBER_PATTERN, producing {"a":1}.
        root.writeJson(builder);
        return builder.toByteArray();
    }

    private static XmlToJsonConverter buildTree(XMLStreamReader reader)
            throws XMLStreamException
    {
        XmlToJsonConverter root = new XmlToJsonConverter();
        XmlToJsonConverter current = root;
        // Holds the ancestors of current; a push at each start and a pop at each end restore the
        // parent.
        Deque<XmlToJsonConverter> stack = new ArrayDeque<>();
        StringBuilder textBuffer = new StringBuilder();

        for (;;)
        {
            switch (reader.next())
            {
                case XMLStreamConstants.START_ELEMENT:
                    // Clearing here discards text that precedes a child, such as indentation
                    // between elements.
                    textBuffer.setLength(0);
                    stack.push(current);
                    // The constructor registers the new node in current's children.
                    current = new XmlToJsonConverter(reader, current);
                    break;

                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.SPACE:
                case XMLStreamConstants.CDATA:
                    textBuffer.append(reader.getText());
                    break;

                case XMLStreamConstants.END_ELEMENT:
                    // Only non-empty text is kept, so <a/> keeps text null and writes null unless
                    // it has attributes; <a x="1"/> gives {"@x":1}.
                    if (textBuffer.length() > 0)
                    {
                        current.text = textBuffer.toString();
                        textBuffer.setLength(0);
                    }

                    current = stack.pop();
                    break;

                case XMLStreamConstants.END_DOCUMENT:
                    // Other events, such as comments, processing instructions and the document
                    // start, are ignored.
                    return root;
            }
        }
    }

    private XmlToJsonConverter()
    {
        // Used only for the synthetic root, which has no attributes.
        this.attributes = null;
    }

    private XmlToJsonConverter(XMLStreamReader reader, XmlToJsonConverter parent)
    {
        int numAttributes = reader.getAttributeCount();

        if (numAttributes > 0)
        {
            this.attributes = new LinkedHashMap<>();

            for (int i = 0; i < numAttributes; ++i)
            {
                // Attribute keys carry an '@' prefix (see attributeName), so they cannot collide
                // with child element names in the same object.
                this.attributes.put(attributeName(reader, i), reader.getAttributeValue(i));
            }
        }
        else
        {
            this.attributes = null;
        }

        if (parent.children == null)
        {
            parent.children = new LinkedHashMap<>();
        }

        // Same-named children share one list in document order; LinkedHashMap keeps names in
        // first-seen order.
        parent.children.computeIfAbsent(elementName(reader), key -> new LinkedList<>()).add(this);
    }

    private static String attributeName(XMLStreamReader reader, int index)
    {
        String prefix = reader.getAttributePrefix(index);
        String name = reader.getAttributeLocalName(index);

        // The prefix is kept as written and namespace URIs are ignored, so xlink:href becomes
        // "@xlink:href".
        if (StringUtils.isEmpty(prefix))
        {
            return '@' + name;
        }
        else
        {
            return '@' + prefix + ':' + name;
        }
    }

    private static String elementName(XMLStreamReader reader)
    {
        String prefix = reader.getPrefix();
        String name = reader.getLocalName();

        if (StringUtils.isEmpty(prefix))
        {
            return name;
        }
        else
        {
            return prefix + ':' + name;
        }
    }

    private void writeJson(ByteStringBuilder target)
    {
        // Children take precedence over text, and text over attributes. A node with both text and
        // attributes writes only the text, and a node with children drops its text.
        if (this.children != null)
        {
            writeObject(target);
        }
        else if (this.text != null)
        {
            writeString(target, this.text);
        }
        else if (this.attributes != null)
        {
            target.appendByte((byte) '{');
            writeAttributes(target);
            target.appendByte((byte) '}');
        }
        else
        {
            target
            .appendByte((byte) 'n')
            .appendByte((byte) 'u')
            .appendByte((byte) 'l')
            .appendByte((byte) 'l');
        }
    }

    private void writeObject(ByteStringBuilder target)
    {
        target.appendByte((byte) '{');
        // writeAttributes returns true when it wrote nothing, which tells the loop whether the
        // first child needs a leading comma.
        boolean firstProperty = writeAttributes(target);

        for (Entry<String, List<XmlToJsonConverter>> c : this.children.entrySet())
        {
            if (firstProperty)
            {
                firstProperty = false;
            }
            else
            {
                target.appendByte((byte) ',');
            }

            target
                .appendByte((byte) '\"')
                .appendChars(c.getKey())
                .appendByte((byte) '\"')
                .appendByte((byte) ':');

            writeChildren(target, c.getKey(), c.getValue());
        }

        target.appendByte((byte) '}');
    }

    private void writeChildren(ByteStringBuilder target,
            String key, List<XmlToJsonConverter> converters)
    {
        // One element is written as a bare value and several as an array, so the same name can
        // produce either shape depending on its count.
        boolean quoted = converters.size() != 1;

        // Example: key "addresses" whose single element has only "address" children.
        // matchesElementName("addresses","address") is true because "address" is longer than 4 and
        // "addresses" starts with "addr". The inner items are then written as an array directly
        // under "addresses", even if there is one, and the wrapper's attributes are not written.
        if (converters.size() == 1 && converters.get(0).children != null
                && converters.get(0).children.size() == 1
                && matchesElementName(key, converters.get(0).children.keySet().iterator().next()))
        {
            converters = converters.get(0).children.values().iterator().next();
            quoted = true;
        }

        if (quoted)
        {
            target.appendByte((byte) '[');
        }

        boolean first = true;

        for (XmlToJsonConverter c : converters)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                target.appendByte((byte) ',');
            }

            c.writeJson(target);
        }

        if (quoted)
        {
            target.appendByte((byte) ']');
        }
    }

    private boolean writeAttributes(ByteStringBuilder target)
    {
        // Stays true when no attribute is written; the caller relies on this.
        boolean firstProperty = true;

        if (this.attributes != null)
        {
            for (Entry<String, String> a : this.attributes.entrySet())
            {
                if (firstProperty)
                {
                    firstProperty = false;
                }
                else
                {
                    target.appendByte((byte) ',');
                }

                target
                        .appendByte((byte) '\"')
                        .appendChars(a.getKey())
                        .appendByte((byte) '\"')
                        .appendByte((byte) ':');

                writeString(target, a.getValue());
            }
        }

        return firstProperty;
    }

    static boolean matchesElementName(String singular, String plural)
    {
        // Drops the last three characters of the second name and tests them as a prefix of the
        // first, e.g. "address" gives "addr". Names of 4 characters or fewer skip straight to the
        // singularize comparison.
        if (plural.length() > 4 && singular.startsWith(plural.substring(0, plural.length() - 3)))
        {
            return true;
        }

        return EnglishInflector.singularize(singular.toLowerCase()).equalsIgnoreCase(plural.toLowerCase());
    }

    /**
     * Matches eight digits with a leading year from 1900 to 2199 followed by month-like and
     * day-like digits; such values stay quoted even though they would pass NUMBER_PATTERN.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("^(19|2[01])[0-9]{2}[01][0-9][0-3][0-9]$");
    /**
     * Written unquoted: true, false, 0, decimals such as -0.5 or 12.75, and integers without
     * leading zeros; "007", "1e5" and "+3" stay strings.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^(true|false|0|-?0\\.[0-9]+|-?[1-9][0-9]*(\\.[0-9]+)?)$");

    static void writeString(ByteStringBuilder target, String text)
    {
        if (text == null)
        {
            target.appendChars("null");
        }
        else if (NUMBER_PATTERN.matcher(text).matches() && !DATE_PATTERN.matcher(text).matches())
        {
            target.appendChars(text);
        }
        else
        {
            target.appendByte((byte) '\"');
            int len = text.length();
            byte [] escapeBuffer = new byte [] { '\\', 'u', '0', '0', '0', '0' };

            for (int i = 0; i < len; ++i)
            {
                char ch = text.charAt(i);

                switch (ch)
                {
                    case '\r':
                        target.appendByte((byte)'\\').appendByte((byte)'r');
                        break;
                    case '\n':
                        target.appendByte((byte)'\\').appendByte((byte)'n');
                        break;
                    case '\t':
                        target.appendByte((byte)'\\').appendByte((byte)'t');
                        break;
                    case '\"':
                    case '\\':
                        target.appendByte((byte)'\\').appendByte((byte) ch);
                        break;
                    default:
                        if (Character.isISOControl(ch))
                        {
                            escapeBuffer[4] = (byte) ('0' + ((ch & 0xF0) >> 4));
                            ch &= 15;
                            escapeBuffer[5] = (byte) (ch + (ch < 10 ? '0' : 'A' - 10));
                            target.appendBytes(escapeBuffer);
                        }
                        else
                        {
                            target.appendChar(ch);
                        }
                }
            }

            target.appendByte((byte) '\"');
        }
    }
}
