package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentRelationship;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Sforce extensions to ParentRelationship
 * 
 *
 */

public class SfMetaParentRelationship extends ParentRelationship {
	/**
	 * Not read in the code shown; it carries the revision keyword only.
	 */
	static String footprint = "$Revision$";
	private String sforceName;

	/**
	 * Construct a ParentRelationship
	 * 
	 * @param sfMetaObject The meta object to which this relationship belongs
	 * @param keyNumber The key sequence number
	 */
	SfMetaParentRelationship (SfMetaObject sfMetaObject, int keyNumber) {
		super (sfMetaObject, keyNumber);
	}

	/**
	 * Read the Sforce name attribute, then let the superclass parse the rest.
	 * 
	 * @param reader The XML reader positioned on the relationship element.
	 * 
	 * @exception XMLStreamException is thrown for problems reading the XML
	 */
	@Override
	protected void parse (XMLStreamReader reader) throws XMLStreamException {
		// Must be read before super.parse, which may advance the reader past this element's
		// attributes.
		sforceName = reader.getAttributeValue ("http://datadirect.com/cloud/native/sforce", "sforceName");
		super.parse (reader);
	}

	@Override
	protected void persistNativeAttributes (XMLStreamWriter writer) throws XMLStreamException {
		// Only written when set, so a relationship without a native name stays without one on the
		// next parse.
		if (sforceName != null) {
			writer.writeAttribute ("sf", "http://datadirect.com/cloud/native/sforce", "sforceName", sforceName);
		}

	}

	/**
	 * Falls back to the generic name when no native name was parsed or set.
	 */
	String getSforceName () {
		if (sforceName == null) {
			return name;
		}
		return sforceName;
	}

	void setSforceName (String sforceName) {
		this.sforceName = sforceName;
	}
}
