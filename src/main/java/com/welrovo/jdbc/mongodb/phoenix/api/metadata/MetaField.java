package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ColumnSource;

/**
 * Represents a field in a MetaObject and defines the various flags
 * that define the physical properties of the field.
 *
 */
public abstract class MetaField extends MetaElement implements ColumnSource  {

	protected final MetaObject owner;
	protected int  primaryKeyOrdinal/* For pk fields only */= -1;

	protected String label;		// label to be used in place of name for display purposes
	protected String remark;

	/**
	 * The default 64 (0x40) sets the new flag, so every field starts as new.
	 */
	protected int 	_flags = 64;
	protected ComplexField parentField = null;
	
	protected MetaPath metaPath;

	/**
	 * Base constructor
	 * 
	 * @param owner - The owning object
	 */
	public MetaField(MetaObject owner) {
		this.owner = owner;
		// Bit 1 is set from the runtime class and is the source for isComplex and isSimple.
		this._flags |= (this instanceof ComplexField)? 1: 0; 
	}

	protected abstract void persist(XMLStreamWriter writer) throws XMLStreamException;
	protected abstract void parse(XMLStreamReader reader) throws XMLStreamException;
	protected abstract void postInitialize(AbstractPhoenixSession session);
	protected abstract MetaField copyOf(Map<MetaElement, String> map,boolean copyId,int ordinal);
	protected abstract MetaField copyOf(Map<MetaElement, String> map,boolean copyId,MetaPath mp);

    /**
     * Used to get the owning object for this field
     * 
     * @return The object that owns this field
     */
    public MetaObject getOwner() {
		return owner;
	}

    /**
     * Used to get the Label that should be used for display 
     * 
     * @return The label for this field
     */
    public String getLabel() {
		return label;
	}

    /**
     * Used to set the Label used for display
     * 
     * @param label  The label to be used for this field
     */
    public void setLabel(String label) {
		this.label = label;
	}

    /**
     * Used to get the remark for this field
     * 
     * @return The remark for the field
     */
    public String getRemark() {
		return remark;
	}

    /**
     * Used to set a remark (or short description) for this field
     * 
     * @param remark  A short description of the field
     */
    public void setRemark(String remark) {
		this.remark = remark;
	}

    /**
     * Used to get the Primary Key Ordinal. Fields that are not part of a primary key
     * have this set to -1 (the default)
     * 
     * @return primaryKeyOrdinal
     */
    @Override
    public int getPrimaryKeyOrdinal(){
    	return primaryKeyOrdinal;
    }

    /**
     * Used to set the Ordinal for a field that is used as part of a primary key.
     * 
     * @param primaryKeyOrdinal	The ordinal for a primary key field or -1 for non primary key fields
     */
	public void setPrimaryKeyOrdinal(int primaryKeyOrdinal) {
		this.primaryKeyOrdinal = primaryKeyOrdinal;
	}
	
    /**
     * Used to get the Parent field
     * 
     * @return The parent ComplexField that owns this field, or null for a field at the object root
     */
	public ComplexField getParentField(){
		return parentField;
	}

	public FieldContainer getContainer(){
		return parentField == null ? owner : parentField;
	}

	public boolean normalize(MetaObject mo,ArrayList<MetaField> vector,
				String suffix)
	{ return false; }

	public String getDistinctName()
	{ return name; }

	@Override
	public MetaPath getMetaPath()
	{ return metaPath; }

    /**
     * Used to set the Parent object for a field
     * 
     * @param parentField	The parent ComplexField that owns this field
     */
	public void setParentField(ComplexField parentField){
		this.parentField = parentField;
	}

	public void setNew(boolean flag)
	{
		// Each setter clears its bit first, then ORs it back in only when the flag is true.
		_flags = _flags & ~0x40 | (flag ? 0x40 : 0);
	}

	public boolean isNew()
	{
		return (_flags & 0x40) != 0;
	}

	public void setUpgrade(boolean flag)
	{
		_flags = _flags & ~0x20 | (flag ? 0x20 : 0);
	}

	public boolean isUpgrade()
	{
		return (_flags & 0x20) != 0;
	}

    /**
     * Used to get the Nullable flag
     * 
     * @return true if the field is nullable
     */
    public boolean isNullable() {
		return (_flags & 0x10) != 0 ;
	}

    /**
     * Used to set the Nullable flag
     * 
     * @param nullable true if the field can have a null value
     */
	public void setNullable(boolean nullable) {
		_flags = _flags & ~0x10 | (nullable ? 0x10 : 0) ;
	}

    /**
     * Used to get the Unique flag
     * 
     * @return true if the field must contain a unique value
     */
    public boolean isUnique() {
		return (_flags & 8) != 0 ;
	}

    /**
     * Used to set the Unique flag
     * 
     * @param unique true if the field can only have unique values
     */
	public void setUnique(boolean unique) {
		_flags = _flags & ~8 | (unique ? 8 : 0) ;
	}

    /**
     * Used to get the Generated flag
     * 
     * @return true if the field is system generated.
     */
    public boolean isGenerated() {
		return (_flags & 2) != 0 ;
	}

    /**
     * Used to set the Generated flag
     * 
     * @param generated true if the field is system generated
     */
	public void setGenerated(boolean generated) {
		_flags = _flags & ~2 | (generated ? 2 : 0) ;
	}

    public boolean isComplex(){
    	return (_flags & 1) != 0 ;
    }

    public boolean isSimple(){
    	return (_flags & 1) == 0 ;
    }

	/**
     * Used to get the Computed status (true or false) representing if the field was computed.
     * 
     * @return true if a fields only purpose is to return a computed value
     */
    public boolean isComputed(){
    	return (_flags& 4 ) != 0;
    }

	/**
     * Used to set the Computed status (true or false) representing if the field was computed.
     * 
     * @param computed true if a fields only purpose is to return a computed value
     */
    public void setComputed(boolean computed){
    	_flags = computed ? _flags | 4 : _flags & ~4 ;
    }

	public boolean isJsonified()
	{
		// Bits 0xc000 form one two-bit field: 32768 means jsonified and 16384 means raw data.
		// Setting either one clears the other, so a field is never both.
		return (_flags & 0xc000) ==
				32768;
	}

	public void setJsonified(boolean flag)
	{
		_flags = _flags & ~0xc000 |
				(flag ? 32768 : 0);
	}

	public boolean isRawData()
	{
		return (_flags & 0xc000) ==
				16384;
	}

	public void setRawData(boolean flag)
	{
		_flags = _flags & ~0xc000 |
				(flag ? 16384 : 0);
	}

	public void setMandatory(boolean flag)
	{
		_flags = _flags & ~0x40000 | (flag ? 0x40000 : 0);
	}

	public boolean isMandatory()
	{ return (_flags & 0x40000) != 0; }

	public void setEchoed(boolean flag)
	{
		_flags = _flags & ~0x800000 | (flag ? 0x800000 : 0);
	}

	public boolean isEchoed()
	{ return (_flags & 0x800000) != 0; }

	public void setCreateable(boolean flag)
	{
		_flags = _flags & ~0x100 | (flag ? 0x100 : 0) ;
	}

	public boolean isCreateable()
	{ return (_flags & 0x100) != 0; }

	public void setUpdateable(boolean flag)
	{
		_flags = _flags & ~0x80 | (flag ? 0x80 : 0) ;
	}

	public boolean isUpdateable()
	{ return (_flags & 0x80) != 0; }

	public boolean isArtificial()
	{ return isArtificialName(name); }

	@Override
	protected void initialize(MetaElement template)
	{
		super.initialize(template);
		// Copies every flag bit from the template, including the new and complex bits.
		_flags = ((MetaField)template)._flags;
	}

	/**
	 * Builds a name of the form schema.object.path, joining the names from the outermost parent
	 * down to this field. Example: parent a, field b gives s.o.a.b.
	 */
	public String getQualifiedName()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(owner.owner.name).append('.').append(owner.name).append
				('.');

		StringBuilder path = new StringBuilder();
		appendRealName(this,path);

		for (ComplexField cf = parentField; cf != null; cf = cf.parentField)
		{
			path.insert(0,'.');
			appendRealName(cf,path);
		}

		sb.append(path);

		return sb.toString();
	}

	/**
		Prepends the field name, or the bracketed type name for unnamed or artificial fields.
	 */

	private void appendRealName(MetaField field,StringBuilder sb)
	{
		// Example: a complex field of type ARRAY becomes "<ARRAY>" at the front of the path.
		if( field.name.isEmpty() || MetaElement.isArtificialName(field
				.name) )
		{
			sb.insert(0,'<');

			if( field.isComplex() )
			{
				ComplexField cf = (ComplexField)field;

				sb.insert(1,cf.complexType.toString()).insert
						(cf.complexType.toString().length() + 1,'>');
			}
			else
			{
				BaseMetaField bf = (BaseMetaField)field;

				sb.insert(1,bf.nativeTypeName).insert
						(bf.nativeTypeName.length() + 1,'>');
			}
		}
		else
			sb.insert(0,field.name);
	}

	public abstract String getErrorMessageName();
}
