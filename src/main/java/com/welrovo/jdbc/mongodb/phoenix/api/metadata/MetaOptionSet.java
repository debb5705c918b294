package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class MetaOptionSet
    extends MetaElement
{
	protected ArrayList<MetaOption> options = new ArrayList<MetaOption>();

	protected void parse(final XMLStreamReader xmlReader)
		throws XMLStreamException
	{
		name = xmlReader.getAttributeValue(null, "name");

		while(true)
		{
			// Reads until the OptionSet end tag; each Option's parse consumes its own end tag, so
			// the first END_ELEMENT seen here belongs to the set itself.
			int eventType = xmlReader.next();

			if (eventType == XMLStreamReader.END_ELEMENT)
				break;
			else if (eventType == XMLStreamReader.START_ELEMENT)
			{
				// Any child other than Option stops parsing with an XMLStreamException.
				xmlReader.require(XMLStreamReader.START_ELEMENT, null, "Option");

				final MetaOption option = new MetaOption();
				option.parse(xmlReader);
				options.add(option);
			}
		}
	}

	void persist(final XMLStreamWriter xmlWriter)
	    throws XMLStreamException
	{
	    //
	    //  <OptionSet name="default">
        //      <Option value="$value" label="$label" defaultValue="false"/>
        //  </OptionSet>
	    //
	    xmlWriter.writeStartElement("OptionSet");
	        xmlWriter.writeAttribute("name", name);
	    	int count = options.size();
	    	for (int i = 0; i < count; i++)
	    	{
	        	final MetaOption option = options.get(i);
	        	option.persist(xmlWriter);
	    	}
	    xmlWriter.writeEndElement();
	}

	/**
	 * @return Returns the number of options.
	 */
	public int getOptionCount()
	{
		return options.size();
	}

	/**
	 * Looks up the option at position index.
	 * If the index is negative, or larger than the current size, a null object
	 * is returned
	 *
	 * @param index an index of the position in the option set
	 * @return the MetaOption object at the given index
	 */
	public MetaOption getOption(final int index)
	{
		MetaOption option = null;

		int count = getOptionCount();
		// Out-of-range or negative indexes, and an empty set, give null instead of throwing.
		if ((count > 0) && (index >= 0) && (index < count))
			option = options.get(index);

		return option;
	}

	/**
	 * Looks up the MetaOption with the given value
	 *
	 * @param value the value we're looking for in the option set
	 * @return the MetaOption object with the given value, else null if
	 * it wasn't found.
	 */
	public MetaOption findByValue(final String value)
	{
		MetaOption option = null;

		boolean found = false;
		int count = getOptionCount();
		// Returns the first match in list order, so for duplicate values the earlier option wins.
		for (int i=0; !found && (i<count); i++)
		{
			MetaOption next = getOption(i);
			// Throws if an option has a null value.
			if (next.getValue().equals(value))
			{
				option = next;
				found = true;
			}
		}

		return option;
	}

	public MetaOption findByLabel(final String label)
	{
		MetaOption option = null;

		boolean found = false;
		int count = getOptionCount();
		// First match wins; parse always gives each option a label, but an option with a null
		// label added later throws here.
		for (int i=0; !found && (i<count); i++)
		{
			MetaOption next = getOption(i);
			if (next.getLabel().equals(label))
			{
				option = next;
				found = true;
			}
		}

		return (option);
	}

	public void addOption(final MetaOption option)
	{
		this.options.add(option);
	}

}
