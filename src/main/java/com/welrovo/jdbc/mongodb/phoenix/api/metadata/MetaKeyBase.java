/*
 * Base for a key made of a fixed number of fields that live in one container. The size of the
 * keyParts array is set at construction and never changes. The parse method reads the name and
 * canNavigate attributes, and persist writes attributes only, so a caller must already have opened
 * the element. Navigation is allowed unless it is switched off.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class MetaKeyBase extends MetaElement
{
	static String footprint = "$Revision$";

	protected MetaKeyBase(FieldContainer container, int keyPartCount)
	{
		this.container = container;
		keyParts = new BaseMetaField[keyPartCount];
	}

	final protected BaseMetaField[] keyParts;

	protected FieldContainer container;

	protected boolean canNavigate = true;

	protected void parse(XMLStreamReader in) throws XMLStreamException
	{
		name = in.getAttributeValue(null, "name");
		// Passes true as the last argument, matching the field's default when the attribute is
		// absent.
		canNavigate = getAttributeValue(in, null, "canNavigate", true);
	}

	void persist(XMLStreamWriter out) throws XMLStreamException
	{
		out.writeAttribute("name", name);
		// Writes canNavigate only when it is false, and keyParts only when there is more than one
		// part. A reader must therefore treat a missing attribute as true or one.
		if( !canNavigate )
			out.writeAttribute("canNavigate", "false");
		if( keyParts.length > 1 )
		{
			out.writeAttribute("keyParts", Integer.toString(keyParts.length));
		}
		// Hook for subclasses to add attributes. It runs after the common ones, while the element
		// is still open.
		persistNativeAttributes(out);
	}

	protected void persistNativeAttributes(XMLStreamWriter out) throws XMLStreamException
	{
	}

	public MetaObject getObject()
	{
		return container.getObject();
	}

	public FieldContainer getContainer()
	{
		return container;
	}

	public void setContainer(FieldContainer container)
	{
		this.container = container;
	}

	public BaseMetaField getFirstKeyPart()
	{
		return keyParts[0];
	}

	public BaseMetaField getKeyPart(int index)
	{
		return keyParts[index];
	}

	public int getKeyPartCount()
	{
		return keyParts.length;
	}

	public void setKeyPart(int index, MetaField keyPart)
	{
		// The part is cast to BaseMetaField, so passing any other MetaField throws
		// ClassCastException.
		keyParts[index] = (BaseMetaField)keyPart;
	}

	public boolean canNavigate()
	{
		return canNavigate;
	}

	public void setCanNavigate(boolean canNavigate)
	{
		this.canNavigate = canNavigate;
	}
}
