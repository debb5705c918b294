/*
 * Holds one option of an option set (a value, a label and a default-selected flag) and reads it
 * from, or writes it to, an Option XML element. The label defaults to the value on parse and is
 * left out on persist when the two match, so the element stays short across a round trip.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class MetaOption
    extends MetaElement
{
    private static String footprint = "$Revision$";
	private String value;
    private String label;
    private boolean defaultSelected;

    public void copyFrom(final MetaOption source)
    {
        value = source.getValue();
        label = source.getLabel();
        defaultSelected = source.isDefaultSelected();
    }

    /**
     * Unlike parse, this leaves label null when the attribute is absent, and Boolean.parseBoolean
     * makes any defaultValue other than "true" (case-insensitive) read as false.
     */
    protected void parseWithDefault(final XMLStreamReader xmlReader)
        throws XMLStreamException
    {
        value = xmlReader.getAttributeValue(null, "value");
        label = xmlReader.getAttributeValue(null, "label");

        final String ds = xmlReader.getAttributeValue(null, "defaultValue");
        defaultSelected = false;
        if (ds != null)
            defaultSelected = Boolean.parseBoolean(ds);

        // Leaves the reader on this option's END_ELEMENT, so MetaOptionSet.parse, whose next()
        // call then moves past it, doesn't mistake that event for the end of the whole set.
        while(xmlReader.getEventType() != XMLStreamReader.END_ELEMENT) {
        	xmlReader.next();
        }

    }

    protected void parse(final XMLStreamReader xmlReader)
        throws XMLStreamException
    {
        value = xmlReader.getAttributeValue(null, "value");
        label = xmlReader.getAttributeValue(null, "label");
        if (label == null)
            label = value;

    defaultSelected = getAttributeValue(xmlReader, null, "defaultValue", false);

        while(xmlReader.getEventType() != XMLStreamReader.END_ELEMENT) {
        	xmlReader.next();
        }

    }

    void persist(final XMLStreamWriter xmlWriter)
        throws XMLStreamException
    {
        //
        //    <Option value="$value" label="$label" defaultValue="true" />
        //
        xmlWriter.writeEmptyElement("Option");
        xmlWriter.writeAttribute("value", value);
        // The label is written only when it differs from the value, so parse's fallback rebuilds
        // the same label.
        if (label != null && !value.equals(label))
        {
            xmlWriter.writeAttribute("label", label);
        }
        // A false flag is omitted because both parse methods read a missing defaultValue as false.
        if (defaultSelected)
  			xmlWriter.writeAttribute("defaultValue", "true");
    }

    /**
     * @return Returns the value.
     */
    public String getValue()
    {
        return value;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel()
    {
        return label;
    }

    public void setLabel(final String label)
    {
        this.label = label;
    }

    /**
     * @return Returns the defaultSelected.
     */
    public boolean isDefaultSelected()
    {
        return defaultSelected;
    }

    public void setDefaultSelected(final boolean defaultSelected)
    {
        this.defaultSelected = defaultSelected;
    }

}
