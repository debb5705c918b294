/*
 * Models one table-like object of the native metadata: its fields, its parent and child
 * relationships to other objects, and a flag word holding permissions (query, insert, update,
 * delete, query-deleted) and modes (new, IN optimization, replace-on-update, data page,
 * put/patch). parse reads an Object XML element and the nested Fields, Children and Parents
 * elements; persist writes the same shape back. Boolean attributes are mostly written only when
 * they differ from the metadata's prototype object, and parse uses that prototype's values as
 * defaults. Fields live both in an ordered list and in a name map, which addField, swap and remove
 * keep in step. postInitialize must run after loading: it builds missing field paths and drops
 * relationships the session reports as unusable.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataObject;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.NameCache;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

/**
 * This is the base class for all objects in meta data.  It holds the fields, the relationships to other
 * objects and the common attributes of an object, including its JDBC TableType.
 */
public abstract class MetaObject extends MetaElement implements DataObject, FieldContainer
{

	static String footprint = "$Revision$";

	/**
	 * The flag word is not set here; it keeps its field initializer value, so a new object starts
	 * with the default permissions and NEW_FLAG set.
	 */
	public MetaObject(MetaPackage owner)
	{
		super();
		this.owner = owner;
		parentRelationships = new ArrayList<>();
		childRelationships = new ArrayList<>();
		fieldMap = new HashMap<>();
		fields = new ArrayList<MetaField>();

		primaryTableName = null;
		tableType = TableType.TABLE;
	}

	public NativeMetaDataBase getMetaData()
	{
		return owner.getMetaData();
	}

	public MetaPackage getOwner()
	{
		return owner;
	}

	@Override
	public MetaObject getObject()
	{
		return this;
	}

	/**
	 * This sets a marker indicating the object is new.
	 */
	public void setNew(boolean value)
	{
		// Clears the bit and then ORs it back only when value is true; for example, with _flags at
		// 0x4F, setNew(false) gives 0x0F and setNew(true) gives 0x4F again.
		_flags = (_flags & ~NEW_FLAG) | (value ? NEW_FLAG : 0);
	}

	/**
	 * This returns a marker indicating the object is new.
	 */
	public boolean isNew()
	{
		return (_flags & NEW_FLAG) != 0;
	}

	public void setInOptimization(boolean value)
	{
		_flags = (_flags & ~INOPT_FLAG) | (value ? INOPT_FLAG : 0);
	}

	public boolean useInOptimization()
	{
		return (_flags & INOPT_FLAG) != 0;
	}

	/**
	 * Sets a flag which selects patch mode instead of put mode.
	 */
	public void setPutPatchMode(boolean value)
	{
		_flags = (_flags & ~PUT_PATCH_MODE) | (value ? PUT_PATCH_MODE : 0);
	}

	/**
	 * This queries a flag which indicates that patch mode is selected.
	 */
	public boolean isPatchMode()
	{
		return (_flags & PUT_PATCH_MODE) != 0;
	}

	/**
	 * This queries a flag which indicates that patch mode is NOT selected.
	 * This is the inverse of isPatchMode()
	 *
	 * @see #isPatchMode()
	 */
	public boolean isPutMode()
	{
		// Tests the same bit as isPatchMode, so the two always return opposite values.
		return (_flags & PUT_PATCH_MODE) == 0;
	}

	public void setMustReplaceEntireRowForUpdate(boolean value)
	{
		_flags = (_flags & ~REPLACE_FOR_UPDATE) | (value ? REPLACE_FOR_UPDATE : 0);
	}

	public boolean mustReplaceEntireRowForUpdate()
	{
		return (_flags & REPLACE_FOR_UPDATE) != 0;
	}

	public boolean useDataPage()
	{
		return (_flags & USE_DATA_TABLE) != 0;
	}

	public void setUseDataPage(boolean value)
	{
		_flags = (_flags & ~USE_DATA_TABLE) | (value ? USE_DATA_TABLE : 0);
	}

	/**
	 * Create an instance of the NativeMetaData implementation class for fields
     *
     * @param kind the type of field - this is implementation type.
	 */
	abstract public BaseMetaField createNativeMetaField(FieldContainer container, String kind);

	/**
	 * Create an instance of the NativeMetaData implementation class for fields
	 */
	abstract public ComplexField createNativeMetaComplexField(FieldContainer container, ComplexKind complexKind, int arraySize);

	protected ParentRelationship createNativeMetaParentRelationship(int keyParts)
	{
		return new ParentRelationship(this, keyParts);
	}

	protected ChildRelation createNativeMetaChildRelationship(int keyParts)
	{
		return new ChildRelation(this, keyParts);
	}

	@Override
	protected void initialize(MetaElement source)
	{
		// The cast requires source to be a MetaObject, or it throws ClassCastException. Only the
		// whole flag word (every permission and mode bit, NEW_FLAG included), the table type, the
		// label and the remarks are copied here; fields, relationships and primaryTableName are
		// left as they are.
		super.initialize(source);
		MetaObject sourceMetaObject = (MetaObject) source;
		_flags = sourceMetaObject._flags;
		tableType = sourceMetaObject.tableType;
		label = sourceMetaObject.label;
		remarks = sourceMetaObject.remarks;
	}

	protected void parse(XMLStreamReader stream) throws XMLStreamException
	{
		// An object read from the stream is treated as existing metadata, so the new marker is
		// cleared whatever its prior state.
		_flags &= ~NEW_FLAG;
		name = stream.getAttributeValue(null, "name");
		primaryTableName = stream.getAttributeValue(null, "PrimaryTableName");

		// The metadata's prototype object supplies the default for each boolean attribute that is
		// absent, mirroring persist, which omits attributes that equal the prototype.
		MetaObject nativeDefaultDef = owner.metaData.nativeMetaObject;

		canQuery(getAttributeValue(stream, null, "canQuery", nativeDefaultDef.canQuery()));
		canInsert(getAttributeValue(stream, null, "canInsert", nativeDefaultDef.canInsert()));
		canUpdate(getAttributeValue(stream, null, "canUpdate", nativeDefaultDef.canUpdate()));
		canDelete(getAttributeValue(stream, null, "canDelete", nativeDefaultDef.canDelete()));
		canQueryDeleted(getAttributeValue(stream, null, "canQueryDeleted", nativeDefaultDef.canQueryDeleted()));
		setInOptimization(getAttributeValue(stream, null, "optimizeIN", nativeDefaultDef.useInOptimization()));
		setMustReplaceEntireRowForUpdate(getAttributeValue(stream, null, "mustReplace", nativeDefaultDef.mustReplaceEntireRowForUpdate()));
		setUseDataPage(getAttributeValue(stream, null, "dataPage", nativeDefaultDef.useDataPage()));

		// persist omits tableType when it is the default, so an absent attribute reaches
		// TableType.parse as null.
		tableType = TableType.parse(stream.getAttributeValue(null, "tableType"));
		label = NameCache.intern(stream.getAttributeValue(null, "label"));
		remarks = NameCache.intern(stream.getAttributeValue(null, "remark"));

		// The loop stops at the first END_ELEMENT seen at this level, which is the Object's own
		// end tag, because each nested parse method consumes events through its own end tag. Text
		// and other event types fall through the switch and are ignored, and child elements may
		// come in any order.
		for (int eventType = stream.next(); eventType != END_ELEMENT; eventType = stream.next())
		{
			switch (eventType)
			{
				case START_ELEMENT:
					String elementName = stream.getLocalName();
					if (elementName.compareTo("Fields") == 0)
					{
						parseFields(stream, this);
					} else if (elementName.compareTo("Children") == 0)
					{
						parseChildren(stream);
					} else
					{
						// Any element other than Fields or Children must be Parents and is checked
						// by requireElement.
						requireElement(stream, "Parents");
						parseParents(stream);
					}
					break;
			}
		}
	}

	protected void parseFields(XMLStreamReader stream, FieldContainer parent) throws XMLStreamException
	{
		// Parsed fields are collected first and handed to the container in one addFields call once
		// the Fields element has ended.
		ArrayList<MetaField> newFields = new ArrayList<>();
		for (int eventType = stream.next(); eventType != END_ELEMENT; eventType = stream.next())
		{
			switch (eventType)
			{
				case START_ELEMENT:
					requireElement(stream, "Field");

					String kind = NameCache.intern(stream.getAttributeValue(null, "nativeType"));
					MetaField metaField;
					// A nativeType starting with '*' marks a complex field: the remainder names a
					// ComplexKind constant, and arraySize defaults to 0. Any other nativeType is
					// passed to createNativeMetaField as the implementation kind.
					if (kind.charAt(0) == '*')
					{
						ComplexKind complexKind = ComplexKind.valueOf(kind.substring(1));
						metaField = createNativeMetaComplexField(this, complexKind, getAttributeValue(stream, null, "arraySize", 0));
					} else
					{
						metaField = createNativeMetaField(this, kind);
					}
					metaField.parse(stream);
					newFields.add(metaField);
			}
		}
		parent.addFields(newFields);
	}

	protected void parseChildren(XMLStreamReader stream) throws XMLStreamException
	{
		for (int eventType = stream.next(); eventType != END_ELEMENT; eventType = stream.next())
			switch (eventType)
			{
				case START_ELEMENT:
					requireElement(stream, "Child");
					// keyParts defaults to 1 and fixes how many key fields the new relationship is
					// built for before it parses itself.
					int fieldCount = getAttributeValue(stream, null, "keyParts", 1);
					ChildRelation childRel = createNativeMetaChildRelationship(fieldCount);
					childRel.parse(stream);
					childRelationships.add(childRel);
					break;
			}
	}

	protected void parseParents(XMLStreamReader stream) throws XMLStreamException
	{
		for (int eventType = stream.next(); eventType != END_ELEMENT; eventType = stream.next())
		{
			switch (eventType)
			{
				case START_ELEMENT:
					requireElement(stream, "Parent");
					int fieldCount = getAttributeValue(stream, null, "keyParts", 1);
					ParentRelationship parRel = createNativeMetaParentRelationship(fieldCount);
					parRel.parse(stream);
					parentRelationships.add(parRel);
					break;
			}
		}
	}

	void persist(XMLStreamWriter stream) throws XMLStreamException
	{
		stream.writeStartElement("Object");

		// Attributes must be written before any child element, so every attribute here, including
		// those from persistNativeAttributes, comes before the Fields element.
		stream.writeAttribute("name", name);
		if (primaryTableName != null)
			stream.writeAttribute("PrimaryTableName", primaryTableName);

		MetaObject nativeDefaultDef = owner.metaData.nativeMetaObject;

		if (canQuery() != nativeDefaultDef.canQuery())
			stream.writeAttribute("canQuery", Boolean.toString(canQuery()));
		if (canInsert() != nativeDefaultDef.canInsert())
			stream.writeAttribute("canInsert", Boolean.toString(canInsert()));
		if (canUpdate() != nativeDefaultDef.canUpdate())
			stream.writeAttribute("canUpdate", Boolean.toString(canUpdate()));
		if (canDelete() != nativeDefaultDef.canDelete())
			stream.writeAttribute("canDelete", Boolean.toString(canDelete()));
		if (canQueryDeleted() != nativeDefaultDef.canQueryDeleted())
			stream.writeAttribute("canQueryDeleted", Boolean.toString(canQueryDeleted()));
		// optimizeIN is written only when the flag is set, unlike the other booleans, which are
		// compared with the prototype object.
		if (useInOptimization())
			stream.writeAttribute("optimizeIN", Boolean.toString(true));
		if (mustReplaceEntireRowForUpdate() != nativeDefaultDef.mustReplaceEntireRowForUpdate())
			stream.writeAttribute("mustReplace", Boolean.toString(mustReplaceEntireRowForUpdate()));
		if (useDataPage() != nativeDefaultDef.useDataPage())
			stream.writeAttribute("dataPage", Boolean.toString(useDataPage()));
		if (!tableType.isDefault())
			stream.writeAttribute("tableType", tableType.toString());
		if (!StringUtils.isEmpty(label))
			stream.writeAttribute("label", label);
		if (!StringUtils.isEmpty(remarks))
			stream.writeAttribute("remark", remarks);

		persistNativeAttributes(stream);

		// Fields
		stream.writeStartElement("Fields");
		{
			for (MetaField field : fields)
			{
				field.persist(stream);
			}
		}
		stream.writeEndElement();

		// Children
		int count = childRelationships.size();
		if (count > 0)
		{
			stream.writeStartElement("Children");
			{
				for (int i = 0; i < count; ++i)
				{
					childRelationships.get(i).persist(stream);
				}
			}
			stream.writeEndElement();
		}

		// Parents
		count = parentRelationships.size();
		if (count > 0)
		{
			stream.writeStartElement("Parents");
			{
				for (int i = 0; i < count; ++i)
				{
					parentRelationships.get(i).persist(stream);
				}
			}
			stream.writeEndElement();
		}

		// End of Object
		stream.writeEndElement();
	}

	/**
	 * Empty hook for subclasses to add their own attributes to the Object element. It runs after
	 * the common attributes and before any child element.
	 */
	protected void persistNativeAttributes(XMLStreamWriter stream) throws XMLStreamException
	{
	}

	@Override
	public void setFields(Collection<? extends MetaField> c)
	{
		// Both the list and the name map are cleared, so they stay consistent when addFields
		// rebuilds them.
		fields.clear();
		fieldMap.clear();
		addFields(c);
	}

	@Override
	public void addFields(Collection<? extends MetaField> c)
	{
		if (fields == null)
		{
			setFields(c);
		} else
		{
			for (MetaField field : c)
			{
				addField(field);
			}
		}
	}

	@Override
	public void addField(MetaField field)
	{
    	/* Maintain the hash map */
        if (updateNameMap(field, fieldMap))
        {
            //Look up the linear array of fields and replace that field.
            for (int fi = 0; fi < fields.size(); fi++)
            {
                MetaField linearField = fields.get(fi);
                if (linearField.getDistinctName().equals(field.getDistinctName()))
                {
                    fields.set(fi, field);
                    break;
                }
            }
        }
        else
        {
            fields.add(field);
        }
    }

    public void remove(MetaField oldField)
    {
        // The map entry is removed only if the field was actually in the list.
        if (fields.remove(oldField))
        {
            fieldMap.remove(oldField.getDistinctName());
        }
	}

    @Override
    public void swap(MetaField oldField, MetaField newField)
    {
        // Matches by identity, and only the first occurrence is replaced. If oldField is not
        // present, neither the list nor the map changes.
        for (int i = 0; i < fields.size(); ++i)
        {
            if (fields.get(i) == oldField)
            {
                fields.set(i, newField);
                fieldMap.remove(oldField.getDistinctName());
                updateNameMap(newField, fieldMap);
                break;
            }
        }
    }
    /**
     * Swaps field with whatever sits at index i. For example, with [a, b, c], setFieldPosition(c,
     * 0) finds iOld 2, puts c at 0 and a at 2, giving [c, b, a]. The name map is untouched because
     * no name changes.
     */
    public void setFieldPosition(BaseMetaField field, int i)
    {
        int iOld = fields.indexOf(field);
        MetaField oldField = fields.get(i);
        fields.set(i, field);
        fields.set(iOld, oldField);
    }

	public void canQuery(boolean value)
	{
		// Bits 1, 2, 4, 8 and 0x10 hold the query, insert, update, delete and query-deleted
		// permissions. They are set and tested with the same clear-then-OR pattern as the named
		// flags.
		_flags = (_flags & ~1) | (value ? 1 : 0);
	}

	public boolean canQuery()
	{
		return (_flags & 1) != 0;
	}

	public void canInsert(boolean value)
	{
		_flags = (_flags & ~2) | (value ? 2 : 0);
	}

	public boolean canInsert()
	{
		return (_flags & 2) != 0;
	}

	public void canDelete(boolean value)
	{
		_flags = (_flags & ~8) | (value ? 8 : 0);
	}

	public boolean canDelete()
	{
		return (_flags & 8) != 0;
	}

	public void canUpdate(boolean value)
	{
		_flags = (_flags & ~4) | (value ? 4 : 0);
	}

	public boolean canUpdate()
	{
		return (_flags & 4) != 0;
	}

	public void canQueryDeleted(boolean value)
	{
		_flags = (_flags & ~0x10) | (value ? 0x10 : 0);
	}

	public boolean canQueryDeleted()
	{
		return (_flags & 0x10) != 0;
	}

	/**
	 * Returns the internal list itself. Changes made through it bypass the name map used by
	 * getField(String).
	 */
	public ArrayList<MetaField> getFields()
	{
		return fields;
	}

	@Override
	public int getFieldCount()
	{
		return fields.size();
	}

    @Override
    public List<MetaField> children()
    {
        return fields;
    }

    @Override
	public MetaField getField(int index)
	{
		return fields.get(index);
	}

    @Override
    public MetaField child(int index)
    {
        return fields.get(index);
    }

    @Override
	public MetaField getField(String fieldName)
	{
		// Looks up the name map kept by addField, swap and remove, so a field added directly to
		// the list returned by getFields is not found here. Returns null for an unknown name.
		return fieldMap.get(fieldName);
	}

	public int getChildRelationshipCount()
	{
		return childRelationships.size();
	}

	public ChildRelation getChildRelationship(int index)
	{
		return childRelationships.get(index);
	}

	public List<ChildRelation> getChildRelationships()
	{
		return childRelationships;
	}

	public int getParentRelationshipCount()
	{
		return parentRelationships.size();
	}

	/**
	 * Linear scan that returns the first relationship whose name equals relationshipName exactly,
	 * or null if none matches.
	 */
	public ParentRelationship getParentRelationship(String relationshipName)
	{
		int count = parentRelationships.size();
		for (int i = 0; i < count; i++)
		{
			ParentRelationship parRel = parentRelationships.get(i);
			if (relationshipName.compareTo(parRel.getName()) == 0)
				return parRel;
		}
		return null;
	}

	public ChildRelation getChildRelationship(String relationshipName)
	{
		int count = childRelationships.size();
		for (int i = 0; i < count; i++)
		{
			ChildRelation childRel = childRelationships.get(i);
			if (relationshipName.compareTo(childRel.getName()) == 0)
				return childRel;
		}
		return null;
	}

	public ParentRelationship getParentRelationship(int index)
	{
		return parentRelationships.get(index);
	}

	public ParentRelationship getParentRelationship(BaseMetaField metaField)
	{
		int count = parentRelationships.size();
		for (int i = 0; i < count; i++)
		{
			ParentRelationship parentRel = parentRelationships.get(i);
			// Matches the field by identity, not by name.
			if (parentRel.getField() == metaField)
				return parentRel;
		}
		return null;
	}

	public void addChildRelationship(ChildRelation childRel)
	{
		childRelationships.add(childRel);
	}

	public void addParentRelationship(ParentRelationship parentRel)
	{
		parentRelationships.add(parentRel);
	}

	void removeChildRelationships(ArrayList<ChildRelation> remove)
	{
		childRelationships.removeAll(remove);
	}

	public ChildRelation getChildRelationship(BaseMetaField metaField, MetaObject childObject, BaseMetaField childMetaField)
	{
		int count = childRelationships.size();
		for (int i = 0; i < count; i++)
		{
			ChildRelation childRel = childRelationships.get(i);
			// All three parts must be the same instances: the local field, the child object, and
			// the first field of the child key.
			if (childRel.getField() == metaField &&
				childRel.getChildObject() == childObject &&
				childRel.getFirstField() == childMetaField)
				return childRel;
		}
		return null;
	}

	/**
	 * Finds the parent relationship that mirrors childRel. It must target childRel's owning object
	 * and have the same key count. At every key position j, childRel's field must be the parent's
	 * target field, and childRel's target field must be the parent's child key path. All
	 * comparisons are by identity, and the first full match wins.
	 */
	public ParentRelationship getParentRelationship(ChildRelation childRel)
	{
		int keyCount = childRel.getKeyCount();
		MetaObject childObject = childRel.getObject();
		int count = parentRelationships.size();
		for (int i = 0; i < count; i++)
		{
			ParentRelationship parRel = parentRelationships.get(i);
			if (parRel.getTargetObject() == childObject &&
				parRel.getKeyCount() == keyCount)
			{
				boolean match = true;
				for (int j = 0; j < keyCount; j++)
				{
					if (childRel.getField(j) != parRel.getTargetField(j))
						match = false;
					else if (childRel.getTargetField(j) != parRel.getChildKeyPath(j))
						match = false;
				}
				if (match)
					return parRel;
			}
		}
		return null;
	}

	public ParentRelationship getParentRelationship(BaseMetaField metaField, MetaObject parent, BaseMetaField parentField)
	{
		int count = parentRelationships.size();
		for (int i = 0; i < count; i++)
		{
			ParentRelationship parentRel = parentRelationships.get(i);

			if (parentRel.getField() == metaField &&
				parentRel.getTargetObject() == parent &&
				parentRel.getTargetFirstField() == parentField)
				return parentRel;
		}
		return null;
	}

	public List<List<MetaField>> collectRequiredFilterFields(AbstractPhoenixDriver driver, boolean allFields)
	{
		return Collections.emptyList();
	}

	public void postInitialize(AbstractPhoenixSession session) throws ConversionException
	{
		int count, i;
		// Each field without a path gets one named after the field. A BaseMetaField gets the
		// scalar type; any other field is cast to ComplexField and takes its complex type's
		// ordinal. The field's own postInitialize then runs, so all fields are ready before the
		// relationship checks below.
		for (MetaField metaField : fields)
		{
			if (metaField.metaPath == null)
			{
				if (metaField instanceof BaseMetaField)
				{
					metaField.metaPath = new MetaPath(metaField.name, DataType.SCALAR);
				} else
				{
					ComplexField cf = (ComplexField)metaField;
					metaField.metaPath = new MetaPath(metaField.name, cf.complexType.getTypeOrdinal());
				}
			}
			metaField.postInitialize(session);
		}

		count = parentRelationships.size();
		// Unusable relationships are gathered and removed after the loop rather than inside it,
		// because the loop indexes up to a count taken before any removal.
		ArrayList<ParentRelationship> unusable = null;
		AsyncLogger logging = getMetaData().metaDatabase.getLogBuilder();
		for (i = 0; i < count; i++)
		{
			ParentRelationship parentRel = parentRelationships.get(i);
			if (!parentRel.isUsable(session))
			{
				if (unusable == null)
					unusable = new ArrayList<ParentRelationship>();
				if (logging.isFinestLoggable())
				{
					// The message is built only when FINEST logging is enabled, so building log
					// pairs costs nothing otherwise.
					logging.startLogMessage("Ignoring relationship");
					logging.addLogPair("ParentRelationship", parentRel.getName());
					logging.addLogPair("ObjectName", getName());
					logging.log(Level.FINEST, "MetaNativeObject.PostInitialize");
				}
				unusable.add(parentRel);
			}
		}
		if (unusable != null)
			parentRelationships.removeAll(unusable);

		count = childRelationships.size();
		ArrayList<ChildRelation> badChildren = null;
		for (i = 0; i < count; i++)
		{
			ChildRelation childRelation = childRelationships.get(i);
			if (!childRelation.isUsable(session))
			{
				if (badChildren == null)
					badChildren = new ArrayList<ChildRelation>();
				if (logging.isFinestLoggable())
				{
					logging.startLogMessage("Ignoring relationship");
					logging.addLogPair("childRelationship", childRelation.getName());
					logging.addLogPair("ObjectName", getName());
					logging.log(Level.FINEST, "MetaNativeObject.postInitialize");
				}
				badChildren.add(childRelation);
			}
		}
		if (badChildren != null)
			childRelationships.removeAll(badChildren);

	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getRemarks()
	{
		return remarks;
	}

	public void setRemarks(String remark)
	{
		remarks = remark;
	}

	public String getPrimaryTableName()
	{
		return primaryTableName;
	}
	public void setPrimaryTableName(String value)
	{
		primaryTableName = value;
	}

	@Override
	public FieldContainer parent()
	{
		// A MetaObject is the top of its field tree, so it has no parent container.
		return null;
	}


	@Override
	public String toString()
	{
		return name;
	}

	public void setTableType(TableType value)
	{
		tableType = value;
	}

	public TableType getTableType()
	{
		return tableType;
	}

	@Override
	public String getErrorMessageName()
	{
		return name;
	}


	protected MetaPackage owner;

	protected TableType tableType;

	/**
	 * Starts at 0x4F: the query, insert, update and delete bits (1, 2, 4, 8) plus NEW_FLAG 0x40.
	 * Query-deleted (0x10), IN optimization, replace-for-update, data page and patch mode all
	 * start off, so a new object is in put mode.
	 */
	protected int _flags = 0x4F;

	static final int NEW_FLAG = 0x40;
	static final int INOPT_FLAG = 0x80;
	static final int PUT_PATCH_MODE = 0x400;

	static final int REPLACE_FOR_UPDATE = 0x0100;
	static final int USE_DATA_TABLE = 0x0200;

	protected String label;
	protected String remarks;

    /**
     * The list keeps the field order used by index access and persist. fieldMap gives name lookup,
     * and both must be changed together through addField, swap, remove or setFields.
     */
    private final ArrayList<MetaField> fields;
	private final HashMap<String, MetaField> fieldMap;

	protected final ArrayList<ChildRelation> childRelationships;
	protected final ArrayList<ParentRelationship> parentRelationships;

	protected String primaryTableName;
}
