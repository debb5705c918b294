/*
 * Describes a child object's link to a parent object or complex field, pairing the inherited key
 * parts (the child's fields) by index with key fields in the parent. Its state comes in two
 * stages. First, parse or the setters record names and paths. Then resolve looks them up in the
 * native metadata and fills parentContainer and parentKeyParts. The persist method and the parent
 * getters read the resolved container, so resolve or setParentContainer must come first.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ParentRelationship extends MetaKeyBase
{
	static String footprint = "$Revision$";

	private FieldContainer parentContainer;

	private final BaseMetaField[] parentKeyParts;

	protected boolean navigable;

	protected MetaPath parentComplex;

	protected String parentObject;

	protected String parentPackage;

	/**
	 * Parent key paths are kept unresolved until resolve turns them into parentKeyParts at the
	 * same index.
	 */
	protected final MetaPath[] parentKeyPaths;

	public ParentRelationship(MetaObject container, int keyPartCount)
	{
		super(container, keyPartCount);
		parentKeyPaths = new MetaPath[keyPartCount];
		parentKeyParts = new BaseMetaField[keyPartCount];
	}

	@Override
	protected void parse(XMLStreamReader in) throws XMLStreamException
	{
		super.parse(in);

		parentComplex = MetaPath.parse(in.getAttributeValue(null, "parentComplex"));
		parentObject = MetaPath.unescape(in.getAttributeValue(null, "parentObject"));
		parentPackage = MetaPath.unescape(in.getAttributeValue(null, "parentPackage"));

		// The reader must be on the start of this element. Text events are skipped, and each child
		// element must be a KeyPart, otherwise require throws. More KeyParts than the count given
		// at construction overflow the arrays.
		int eventType = in.next();
		int counter = 0;
		while( eventType != XMLStreamReader.END_ELEMENT )
		{
			if( eventType == XMLStreamReader.START_ELEMENT )
			{
				in.require(XMLStreamReader.START_ELEMENT, null, "KeyPart");
				parseKeyPart(in, counter++);
			}
			eventType = in.next();
		}
	}

	protected void parseKeyPart(XMLStreamReader in, int counter) throws XMLStreamException
	{
		MetaPath path = MetaPath.parse(in.getAttributeValue(null, "path"));
		MetaPath parentKeyPath = MetaPath.parse(in.getAttributeValue(null, "parentKeyPath"));

		// The child's own path is resolved at once against its object. The parent path is stored
		// for later, because the parent may live in another package.
		keyParts[counter] = (BaseMetaField)path.resolve(container.getObject(), false);
		parentKeyPaths[counter] = parentKeyPath;

		// Steps to the KeyPart's end element so the outer loop goes on after it.
		int eventType = in.getEventType();
		while( eventType != XMLStreamReader.END_ELEMENT )
		{
			eventType = in.next();
		}
	}

	@Override
	void persist(XMLStreamWriter out) throws XMLStreamException
	{
		out.writeStartElement("Parent");
		// The attributes must come right after the start element and before any KeyPart child, as
		// StAX requires.
		super.persist(out);

		out.writeAttribute("parentObject", MetaPath.escape(parentContainer.getObject().name));
		// parentComplex is written only when the parent is a complex field. Without it, the parent
		// is the top-level object.
		if( parentContainer instanceof ComplexField )
		{
			out.writeAttribute("parentComplex", ((ComplexField)parentContainer).metaPath.toUnescapedString());
		}
		out.writeAttribute("parentPackage", MetaPath.escape(parentContainer.getObject().getOwner().name));

		for( int i = 0; i < keyParts.length; i++ )
		{
			// Each KeyPart pairs the child path and the parent path at the same index, which is
			// the pairing that parse reads back.
			out.writeEmptyElement("KeyPart");
			out.writeAttribute("path", keyParts[i].metaPath.toUnescapedString());
			out.writeAttribute("parentKeyPath", parentKeyPaths[i].toUnescapedString());
		}

		out.writeEndElement();
	}

	public ComplexField getParentComplex()
	{
		return parentContainer instanceof ComplexField ? (ComplexField)parentContainer : null;
	}

	public MetaObject getParentObject()
	{
		return parentContainer == null ? null : parentContainer.getObject();
	}

	public MetaPackage getParentPackage()
	{
		// Needs a resolved parent container. Before resolve this throws a NullPointerException.
		return parentContainer.getObject().owner;
	}

	public BaseMetaField getFirstParentKeyPart()
	{
		return parentKeyParts[0];
	}

	public BaseMetaField getParentKeyPart(int index)
	{
		return parentKeyParts[index];
	}

	public void setParentObject(String parentObjectName, MetaPath parentComplexPath)
	{
		parentComplex = parentComplexPath;
		parentObject = parentObjectName;
	}

	public void setParentObjectName(String name)
	{
		// Clears the complex path, so the parent becomes the named top-level object itself.
		parentComplex = null;
		parentObject = name;
	}

	public void setParentPackageName(String name)
	{
		parentPackage = name;
	}

	public void setParentKeyPath(int index, MetaPath path)
	{
		parentKeyPaths[index] = path;
	}

	public void setParentKeyPathName(int index, String name)
	{
		parentKeyPaths[index] = new MetaPath(name, DataType.SIMPLE_ORDINAL);
	}

	public void setParentContainer(FieldContainer parentContainer)
	{
		this.parentContainer = parentContainer;
	}

	public void setParentKeyPart(int index, BaseMetaField parentKeyPart)
	{
		parentKeyParts[index] = parentKeyPart;
	}

	boolean resolve(AbstractSqlExecutor connection)
	{
		NativeMetaDataBase nativeMetaData = container.getObject().getMetaData();
		// With no package name, the parent is looked up in the child's own package.
		MetaPackage parentPackage_m = parentPackage == null ? container.getObject().owner : nativeMetaData.getMetaPackage(parentPackage);
		if( parentPackage_m == null )
		{
			return false;
		}

		MetaObject parentContainer_m;

		if( parentComplex == null )
		{
			parentContainer_m = parentPackage_m.getMetaObject(parentObject);
			parentContainer = parentContainer_m;
		}
		else
		{
			parentContainer_m = parentPackage_m.getMetaObject(parentObject);
			// For a complex parent, the path is resolved inside the named object to reach the
			// field container.
			parentContainer = (FieldContainer)parentComplex.resolve(parentContainer_m, false);
		}
		if( parentContainer == null )
			return false;

		// Parent key paths are resolved from the top-level object, even when the parent is a
		// complex field. The method stops at the first one that is missing, so earlier parts stay
		// filled.
		for( int i = 0; i < parentKeyPaths.length; i++ )
		{
			parentKeyParts[i] = (BaseMetaField)parentKeyPaths[i].resolve(parentContainer_m, false);
			if( parentKeyParts[i] == null )
				return false;
		}

		return true;
	}

	/*
	 * The relation under the names the object checks use: key parts are this object's fields,
	 * targets the parent's.
	 */

	public BaseMetaField getField()
	{
		return getFirstKeyPart();
	}

	public int getKeyCount()
	{
		return getKeyPartCount();
	}

	public MetaPath getChildKeyPath(int index)
	{
		BaseMetaField part = getKeyPart(index);
		// Returns null while that key part is not set.
		return part == null ? null : part.getMetaPath();
	}

	public BaseMetaField getTargetField(int index)
	{
		return getParentKeyPart(index);
	}

	public BaseMetaField getTargetFirstField()
	{
		return getFirstParentKeyPart();
	}

	public MetaObject getTargetObject()
	{
		return getParentObject();
	}

	/** Whether the session may navigate the relation. */
	public boolean isUsable(com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession session)
	{
		// The session argument does not change the result.
		return canNavigate();
	}
}
