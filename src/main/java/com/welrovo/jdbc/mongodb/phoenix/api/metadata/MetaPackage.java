/*
 * Holds a named group of metadata objects in an insertion-ordered list, plus a name map that is
 * created lazily on the first add. parse reads a Package element and builds each Object through
 * the subclass factory createNativeMetaObject; persist writes the package and then each object in
 * list order. postInitialize runs in two passes: every object is initialized first, pruning its
 * own unusable relationships, and then child relationships with no matching parent relationship on
 * the child object are dropped. A flag word records whether the package is new and whether it is
 * the default package.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;

/**
 * The MetaPackage groups the MetaObjects of the native meta data and keeps them accessible by name.
 */
public abstract class MetaPackage extends MetaElement
{
	protected MetaPackage(NativeMetaDataBase metaData)
	{
		this.metaData = metaData;
		this.metaObjects = new ArrayList<>();
	}

	public NativeMetaDataBase getMetaData()
	{
		return metaData;
	}

	/**
	 * Returns true if and only if this package is the default package for its metadata
	 */
	public boolean isDefault()
	{
		return (_flags & DEFAULT_FLAG) != 0;
	}

	/**
	 * Marks this package as the default package for its metadata.
	 */
	public void setDefault(boolean flag)
	{
		_flags = (_flags & ~DEFAULT_FLAG) | (flag ? DEFAULT_FLAG : 0);		
	}

	public void setNew(boolean value)
	{
		_flags = (_flags & ~NEW_FLAG) | (value ? NEW_FLAG : 0);
	}

	public boolean isNew()
	{
		return (_flags & NEW_FLAG) != 0;
	}

	/**
	 * Create an instance of the MetaObject implementation class
	 */
	abstract public MetaObject createNativeMetaObject();

	abstract public MetaObject createNativeMetaObject(MetaObject from, MetaField fields);

	protected void parse(XMLStreamReader stream) throws XMLStreamException
	{
		_flags &= ~NEW_FLAG;
		name = stream.getAttributeValue(null, "name");
		// The metadata's prototype package supplies the default when isDefault is absent, matching
		// persist, which writes the attribute only when it differs.
		setDefault(getAttributeValue(stream, null, "isDefault", metaData.nativePackage.isDefault()));
		ArrayList<MetaObject> objects = new ArrayList<>();
		// Objects are collected while reading and registered in one addMetaObjects call after the
		// Package end tag.
		for (int eventType = stream.next(); eventType != END_ELEMENT; eventType = stream.next())
		{
			switch (eventType)
			{
				case START_ELEMENT:
					requireElement(stream, "Object");
					MetaObject object = createNativeMetaObject();
					object.parse(stream);
					objects.add(object);
					break;
			}
		}
		addMetaObjects(objects);
	}

	void persist(XMLStreamWriter stream) throws XMLStreamException
	{
		stream.writeStartElement("Package");

		stream.writeAttribute("name", name);
		if (isDefault() != metaData.nativePackage.isDefault())
			stream.writeAttribute("isDefault", Boolean.toString(isDefault()));

		persistNativeAttributes(stream);

		for (MetaObject obj : metaObjects)
			obj.persist(stream);

		stream.writeEndElement();
	}

	protected void persistNativeAttributes(XMLStreamWriter stream) throws XMLStreamException
	{
	}

	public int getObjectCount()
	{
		return metaObjects.size();
	}

	public List<MetaObject> getMetaObjects()
	{
		return metaObjects;
	}

	public MetaObject getMetaObject(int objectIndex)
	{
		return metaObjects.get(objectIndex);
	}

	/**
	 * The list keeps every object in order, duplicates included. If two objects share a name, the
	 * map keeps the later one, so getMetaObject(String) returns that one.
	 */
	public void addMetaObjects(List<? extends MetaObject> list)
	{
		if (null == metaObjectMap)
			metaObjectMap = new HashMap<>();
		int count = list.size();
		for (int i = 0; i < count; i++)
		{
			MetaObject nativeMetaObject = list.get(i);
			metaObjects.add(nativeMetaObject);
			metaObjectMap.put(nativeMetaObject.getName(), nativeMetaObject);
		}
	}

	public void addMetaObject(MetaObject nativeMetaObject)
	{
		if (metaObjectMap == null)
			metaObjectMap = new HashMap<String, MetaObject>();

		metaObjects.add(nativeMetaObject);
		metaObjectMap.put(nativeMetaObject.getName(), nativeMetaObject);
	}

	public MetaObject getMetaObject(String objectName)
	{
		// Returns null when no object has ever been added, since the map does not exist yet.
		if (metaObjectMap == null)
			return null;
		return metaObjectMap.get(objectName);
	}

	public void renameMetaObject(MetaObject obj, String name)
	{
		// The old key is removed before the rename and the object is re-added under its new name,
		// so lookups find it only by the new name.
		metaObjectMap.remove(obj.name);
		obj.setName(name);
		metaObjectMap.put(obj.name, obj);
	}

	void postInitialize(AbstractPhoenixSession session)
	{
		int objectCount = metaObjects.size();
		int i;
		// Every object finishes its own postInitialize before the second loop starts. That loop
		// looks up other objects' parent relationships, which this pass may already have pruned.
		for (i = 0; i < objectCount; i++)
		{
			MetaObject nativeObject = metaObjects.get(i);
			nativeObject.postInitialize(session);
		}

		AsyncLogger logging = getMetaData().metaDatabase.getLogBuilder();
		for (i = 0; i < objectCount; i++)
		{
			MetaObject nativeObject = metaObjects.get(i);
            int cr = nativeObject.getChildRelationshipCount();
			ArrayList<ChildRelation> badRelationships = null;
			// Drop child relationships that have no matching parent relationship on the child object
			for (int j = 0; j < cr; j++)
			{
				ChildRelation childRelationship = nativeObject.getChildRelationship(j);
				// On the child object, looks for a parent relationship whose local field is this
				// relationship's first child field, whose target is this object, and whose target
				// first field is this relationship's field.
				ParentRelationship comp = childRelationship.getChildObject().getParentRelationship(childRelationship.getFirstField(), nativeObject, childRelationship.getField());
				if (comp == null)
				{
					if (badRelationships == null)
						badRelationships = new ArrayList<ChildRelation>();
					badRelationships.add(childRelationship);
					if (logging.isFinestLoggable())
					{
						logging.startLogMessage("Ignoring relationship");
						logging.addLogPair("childRelationship", childRelationship.getName());
						logging.addLogPair("parentObject",nativeObject.getName());
						logging.log(Level.FINEST, "MetaNative.initialize");
					}
				}
			}
			if (badRelationships != null)
				nativeObject.removeChildRelationships(badRelationships);
		}
	}

	@Override
	public String toString()
	{
		if (isDefault())
			return name + " (default)";
		return name;
	}

	private static final int NEW_FLAG = 0x40;
	private static final int DEFAULT_FLAG = 0x20;

	/**
	 * Starts at 0x60, NEW_FLAG plus DEFAULT_FLAG, so a freshly built package counts as both new
	 * and default until parse or the setters change it.
	 */
	private int _flags = 0x60;

	protected NativeMetaDataBase metaData;
	protected ArrayList<MetaObject> metaObjects;
	protected HashMap<String, MetaObject> metaObjectMap;

}
