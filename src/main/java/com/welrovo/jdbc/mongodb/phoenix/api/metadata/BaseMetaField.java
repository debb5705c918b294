package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.Asserts;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

public abstract class BaseMetaField
    extends MetaField
{

	//
	// Filterable operators
	//
	public static final int NONE = 0;
	public static final int EQ = 1;
	public static final int NE = 2;
	public static final int GE = 4;
	public static final int GT = 8;
	public static final int LE = 16;
	public static final int LT = 32;
	public static final int LIKE = 64;
	public static final int IN = 128;
	public static final int ISNULL = 256;
	public static final int NOTNULL = 512;
	public static final int ALL = 0x3ff;

	public static final Map<Integer, String> OPERATOR_NAMES = new HashMap<Integer, String>();
	static {
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.EQ, "EQ");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.NE, "NE");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.GE, "GE");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.GT, "GT");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.LE, "LE");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.LT, "LT");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.LIKE, "LIKE");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.IN, "IN");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.ISNULL, "ISNULL");
		BaseMetaField.OPERATOR_NAMES.put(BaseMetaField.NOTNULL, "NOTNULL");
	}

	protected final String nativeTypeName;
	protected int length;
	protected int precision;
	protected int scale;
	protected int filterable;
	/** The display size the product reports for the field; 0 when it reports none. */
	protected int displaySize;
	protected MetaOptionSet optionSet;					// optional set of values
	protected String defaultValue;
	protected AggregateSpec hsqlType;

	protected BaseMetaField(final FieldContainer parent, final String nativeType)
	{
		super(parent.getObject());
		_flags |= 0x1c0;
		nativeTypeName = nativeType;
		if (parent instanceof ComplexField){
			parentField = (ComplexField)parent;
		}
	}

	protected BaseMetaField(final MetaObject owner, final BaseMetaField source) {
		super(owner);
		name = source.name;
		metaPath = source.metaPath;
		_flags = source._flags;
		nativeTypeName = source.nativeTypeName;
		length = source.length;
		precision = source.precision;
		scale = source.scale;
		filterable = source.filterable;
		primaryKeyOrdinal = source.primaryKeyOrdinal;
		defaultValue = source.defaultValue;
		label = source.label;
		optionSet = source.optionSet;
		hsqlType = source.hsqlType;
	}
	
	/**
	 * Two fields can represent the same meta data even if some attributes differ.
	 * 
	 * @return true if this field is logically the same as field param f.
	 */
	public boolean isSame(final BaseMetaField f)
	{
		if(   name.equals(f.name)
				&& nativeTypeName.equals(f.nativeTypeName)
				&& MetaPath.isSameOrEqual(metaPath, f.metaPath)
				&& (_flags & ~0x40) == (f._flags & ~0x40)
				&& length == f.length
				&& precision == f.precision
				&& scale == f.scale
				&& filterable == f.filterable
				&& areObjectsEquivalent(defaultValue,f.defaultValue)
				&& areObjectsEquivalent(label,f.label)
				&& areObjectsEquivalent(remark,f.remark)
				) 
		{
			return true;
			
		}
			return false;
	}
	
    /**
     * {@code null}-safe equivalence test of 2 objects.
     * 
     * @param object1  an object to compare for equivalence
     * @param object2  the other object to compare for equivalence
     * @return true iff object1 and object2 are both <code>null</code> or have
     * identical state. 
     */
    protected static boolean areObjectsEquivalent(final Object object1, final Object object2) {
        return object1 == object2 || object1 != null && object1.equals(object2);
    }
    protected static boolean areMapsEquivalent(final Map<?, ?> map1, final Map<?, ?> map2) {
        
    	  if (map1 == map2)
              return true; // covers when both are null or the same object
          else if (map1 == null || map2 == null) {
              return false;
          } else if (map1.size() != map2.size()) {
              return false;
          } else {
              for (final Map.Entry entry : map1.entrySet()) {
                  if (!map2.containsKey(entry.getKey())) {
                      return false;
                  }
                  if (!areObjectsEquivalent(entry.getValue(), map2.get(entry.getKey()))) {
                      return false;
                  }
              }
              return true;
          }
    }


    @Override
    protected void initialize(final MetaElement source)
    {
	    super.initialize(source);
        final BaseMetaField src = (BaseMetaField)source;
        this._flags = src._flags;
				this.length = src.length;
				this.precision = src.precision;
				this.scale = src.scale;
	      this.filterable = src.filterable;
	      this.primaryKeyOrdinal = src.primaryKeyOrdinal;
	      this.optionSet = src.optionSet;
	      this.defaultValue = src.defaultValue;
	      this.label = src.label;
	      this.remark = src.remark;
	      this.hsqlType = src.hsqlType;
    }

    @Override
    protected final void parse(final XMLStreamReader xmlReader)
        throws XMLStreamException
    {
		name = xmlReader.getAttributeValue(null, "name");
		final String pathStr = xmlReader.getAttributeValue(null, "metaPath");
		metaPath = MetaPath.parse(pathStr == null ? name +  "/*": pathStr);
		// Use dummy field so we get defaults more easily.
		final BaseMetaField dummyField = owner.getMetaData().getDummyField(nativeTypeName);
		_flags &= ~0x40;
		setNullable(getAttributeValue(xmlReader, null, "nullable", dummyField.isNullable()));
		setUnique(getAttributeValue(xmlReader, null, "unique", dummyField.isUnique()));
		setGenerated(getAttributeValue(xmlReader, null, "generated", dummyField.isGenerated()));
		setComputed(getAttributeValue(xmlReader, null, "computed", dummyField.isComputed()));
		_flags = deserializeNormalizer(xmlReader.getAttributeValue(null,"normalizer"),_flags);
		setUpdateable(getAttributeValue(xmlReader, null, "updateable", dummyField.isUpdateable()));
		setCreateable(getAttributeValue(xmlReader, null, "createable", dummyField.isCreateable()));
	    setAggregatable(getAttributeValue(xmlReader, null, "aggregatable", dummyField.isAggregatable()));
		setGroupable(getAttributeValue(xmlReader, null, "groupable", dummyField.isGroupable()));
	    setRefId(getAttributeValue(xmlReader, null,"refid", dummyField.isRefId()));
        setRowId(getAttributeValue(xmlReader, null,"rowid", dummyField.isRowId()));
	    setCaseSensitive(getAttributeValue(xmlReader, null,"caseSensitive", dummyField.isCaseSensitive()));
	    // a HIERARCHY normalizer has set the external-id bit (0x11000); an absent attribute keeps it
	    setExternalId(getAttributeValue(xmlReader, null,"externalId", isExternalId() || dummyField.isExternalId()));
		length = getAttributeValue(xmlReader, null, "length", dummyField.length);
		precision = getAttributeValue(xmlReader, null, "precision", dummyField.precision);
		scale = getAttributeValue(xmlReader, null, "scale", dummyField.scale);
		filterable = getAttributeValue(xmlReader, null, "filterable", dummyField.filterable);
	    primaryKeyOrdinal = getAttributeValue(xmlReader, null, "primaryKeyOrdinal", dummyField.primaryKeyOrdinal);
	    // a row id without a key ordinal becomes the first key column
	    if(primaryKeyOrdinal == -1 && isRowId()){
	    	primaryKeyOrdinal = 0;
	    }
        final String optionSetName = xmlReader.getAttributeValue(null, "optionSet");
        if (optionSetName != null)
            optionSet = owner.getMetaData().getOptionSet(optionSetName);
        //
        setEchoed(getAttributeValue(xmlReader, null, "echoed", false) ||
        	  	  getAttributeValue(xmlReader, "http://datadirect.com/cloud/native/zephyr",  "echoed", false));
		defaultValue = xmlReader.getAttributeValue(null, "defaultValue");
	    label = xmlReader.getAttributeValue(null, "label");
	    remark = xmlReader.getAttributeValue(null, "remark");			

        this.parseNativeAttributes(xmlReader);

        while(xmlReader.getEventType() != XMLStreamReader.END_ELEMENT) {
        	xmlReader.next();
        }

    }

    @Override
    protected final void persist(final XMLStreamWriter xmlWriter)
        throws XMLStreamException
    {
        //
        //      <Field name="..." remark="..." nativeType="$type" nullable="..." unique="..."
        //        generated="..." computed="..." updateable="..." length="..." precision="..."
        //         scale="..." filterable="..." primaryKeyOrdinal="..." label="...">
        //      </Field>
        //
        xmlWriter.writeEmptyElement("Field");
        if (name != null || parentField == null)
            writeStringAttrIfSet(xmlWriter, "name", name);

        if (metaPath != null && !metaPath.toUnescapedString().equals(name +  "/*"))
            writeStringAttrIfSet(xmlWriter, "metaPath", metaPath.toUnescapedString());

		writeStringAttrIfSet(xmlWriter, "normalizer", serializeNormalizer(_flags));
		writeStringAttrIfSet(xmlWriter, "nativeType", nativeTypeName);
		final BaseMetaField dummyField = owner.getMetaData().getDummyField(nativeTypeName);
		writeBoolAttrIfChanged(xmlWriter, "nullable", isNullable(), dummyField.isNullable());
		writeBoolAttrIfChanged(xmlWriter, "unique", isUnique(), dummyField.isUnique());
		writeBoolAttrIfChanged(xmlWriter, "generated", isGenerated(), dummyField.isGenerated());
		writeBoolAttrIfChanged(xmlWriter, "computed", isComputed(), dummyField.isComputed());
		writeBoolAttrIfChanged(xmlWriter, "updateable", isUpdateable(), dummyField.isUpdateable());
		writeBoolAttrIfChanged(xmlWriter, "createable", isCreateable(), dummyField.isCreateable());
		writeBoolAttrIfChanged(xmlWriter, "aggregatable", isAggregatable(), dummyField.isAggregatable());
		writeBoolAttrIfChanged(xmlWriter, "groupable", isGroupable(), dummyField.isGroupable());
		writeBoolAttrIfChanged(xmlWriter, "echoed", isEchoed(), dummyField.isEchoed());
	    writeBoolAttrIfChanged(xmlWriter, "refid", isRefId(), dummyField.isRefId());
	    // write the rowid flag when it differs from the default, otherwise the primary key ordinal
        if (isRowId() != dummyField.isRowId())
        {
          	writeBoolAttrIfChanged(xmlWriter, "rowid", isRowId(), dummyField.isRowId());
        }
        else
        {
        	writeIntAttrIfChanged(xmlWriter, "primaryKeyOrdinal", primaryKeyOrdinal, dummyField.primaryKeyOrdinal);
        }	
    	writeBoolAttrIfChanged(xmlWriter, "externalId", isExternalId(), dummyField.isExternalId());
	    writeBoolAttrIfChanged(xmlWriter, "caseSensitive", isCaseSensitive(), dummyField.isCaseSensitive());
		persistDimensions(xmlWriter, dummyField);										
		writeIntAttrIfChanged(xmlWriter, "filterable", filterable, dummyField.filterable);
			
			if (optionSet != null)
				writeStringAttrIfSet(xmlWriter, "optionSet", optionSet.name);

			writeStringAttrIfSet(xmlWriter, "defaultValue", defaultValue);
			
		    writeStringAttrIfSet(xmlWriter, "label", label);
		    writeStringAttrIfSet(xmlWriter, "remark", remark);
		    
        this.persistNativeAttributes(xmlWriter);
    }
    
    protected void persistDimensions(final XMLStreamWriter xmlWriter, final BaseMetaField dummyField) throws XMLStreamException {
			writeIntAttrIfChanged(xmlWriter, "length", length, dummyField.length);
			writeIntAttrIfChanged(xmlWriter, "precision", precision,	dummyField.precision);
			writeIntAttrIfChanged(xmlWriter, "scale", scale, dummyField.scale);
    }

    protected void writeBoolAttrIfChanged(final XMLStreamWriter xmlWriter, final String name, final boolean value,
        final boolean defaultValue)
        throws XMLStreamException
    {
        if (value != defaultValue)
            xmlWriter.writeAttribute(name, Boolean.toString(value));
    }

    protected void writeIntAttrIfChanged(final XMLStreamWriter xmlWriter, final String name, final int value,
        final int defaultValue)
        throws XMLStreamException
    {
        if (value != defaultValue)
            xmlWriter.writeAttribute(name, Integer.toString(value));
    }

    protected void writeStringAttrIfSet(final XMLStreamWriter xmlWriter, final String name, String value)
        throws XMLStreamException
    {
        if (value != null) {
        	if (hasBadChar(value)) {
          	value = logBadChar(name,value);
          }
            xmlWriter.writeAttribute(name, value);
        }
    }
    
    /**
     * Return true if char is a control character other than tab, line feed or carriage return.  
     */
    private boolean isBadChar(final char c) {
		return (c < '\u0009') // see Character.isISOControl(char) for justification
				|| (c == '\u000b')             // vertical tabulation
		    || (c == '\u000c')             // formfeed
		    || (c > '\r' && c < '\u0020'); // see Character.isISOControl(char) for justification
	}
    
    /**
     * Return true if string contains any bad characters according to {@link #isBadChar(char)}.  
     */
    private boolean hasBadChar(final String s) {
    	for (int i = 0, x = s.length(); i < x; i++) {
    		if (isBadChar(s.charAt(i))) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Log an attribute value containing bad characters.  Return a sanitized string.  
     */
    private String logBadChar(final String attr, final String value) {
    	final StringBuilder sb = new StringBuilder();
			AsyncLogger logBuilder = ErrorFactory2.getLogBuilder();
			if (logBuilder == null) {
				logBuilder = new AsyncLogger(Logger.getLogger("datadirect.cloud.sql"));
			}
    	logBuilder
					.addText("inconceivable")
					.addLogPair("schema", quoteBadChar(sb, getOwner().getOwner().getName(), true))
					.addLogPair("table", quoteBadChar(sb, getOwner().getName(), true))
					.addLogPair("column", quoteBadChar(sb, name, true))
					.addLogPair("path", metaPath == null ? "null" : quoteBadChar(sb, metaPath.toUnescapedString(), true))
					.addLogPair("attr", quoteBadChar(sb, attr, true))
					.addLogPair("value", quoteBadChar(sb, value, true))
					.log(Level.SEVERE, "MetaNativeField.wa");
    	return quoteBadChar(sb, value, false);
    }
    
    private String quoteBadChar(final StringBuilder sb, final String value, final boolean quote) {
    	if (value == null)
    		return quote ? "null" : null;
    	final int x = value.length();
    	sb.setLength(0);
    	if (quote)
    		sb.append('"');
    	for (int i = 0; i < x; i += 1) {
    		final char c = value.charAt(i);
    		if (isBadChar(c)) {
    			sb.append(String.format("\\u%04x", c & Integer.MAX_VALUE));
    		} else {
    			if (quote && (c == '"' || c == '\\')) {
    				sb.append('\\');
    			}
    			sb.append(c);
    		}
    	}
    	if (quote)
    		sb.append('"');
    	return sb.toString();
    }

    /**
     * Use this to have subclass write native attributes.
     */
    protected void persistNativeAttributes(final XMLStreamWriter xmlWriter)
        throws XMLStreamException
    {
    }

    /**
     * Use this to have subclass parse native attributes.
     */
    protected void parseNativeAttributes(final XMLStreamReader xmlReader)
        throws XMLStreamException
    {
    }

    int getColumnFlags() {
    	return _flags & 0x1d000;
    }

    public String fieldNormalizer() {
    	return serializeNormalizer(_flags);
    }

    static String serializeNormalizer(final int flags) {
    	final StringBuilder sb = new StringBuilder();
    	if ((flags & 0x10000) != 0) {
    		sb.append((flags & 0x1000) != 0 ? "HIERARCHY " : "POSITION ");
    	}
    	if ((flags & 0xc000) == 0x8000) {
    		sb.append("JSONIFY ");
    	}
    	if ((flags & 0xc000) == 0x4000) {
    		sb.append("RAWDATA ");
    	}
    	if ((flags & 0x20000) != 0) {
    		sb.append("KEY ");
    	}
    	if (sb.length() == 0) {
    		return null;
    	}
    	// drop the trailing space
    	sb.setLength(sb.length() - 1);
    	return sb.toString();
    }

    static int deserializeNormalizer(final String normalizer, final int flags) {
    	int result = flags & ~0x3c000;
    	if (normalizer != null) {
    		if (normalizer.contains("POSITION")) {
    			result |= 0x10000;
    		}
    		if (normalizer.contains("HIERARCHY")) {
    			result |= 0x11000;
    		}
    		if (normalizer.contains("JSONIFY")) {
    			result |= 0x8000;
    		}
    		if (normalizer.contains("RAWDATA")) {
    			result |= 0x4000;
    		}
    		if (normalizer.contains("KEY")) {
    			result |= 0x20000;
    		}
    	}
    	return result;
    }

    @Override
    protected void postInitialize(final AbstractPhoenixSession context) {
    	Asserts.check(hsqlType != null, "expecting native driver to set hsqlType");
    }

    protected void processNativeElement(XMLStreamReader xmlReader) throws XMLStreamException {
    	requireElement(xmlReader,"Child");
    }

	@Override
	public MetaObject getOwner() {
		return owner;
	}
	
		public MetaOptionSet getOptionSet() {
			return optionSet;
		}

		/**
		 * Return native driver type name corresponding to this field.
		 */
	    public String getNativeTypeName() {
			return nativeTypeName;
		}

	    /**
		 * Get the driver type name for this meta field.
		 */
	    public String getMappedTypeName() {
	    	return nativeTypeName;
	    }

		/**
		 * Return native driver type number corresponding to this field. 
		 */
	    public abstract int getNativeTypeId();
		public int getSqlType() {
			return ((Collator)hsqlType).sqlType;
		}
	    
		public void setGroupable(final boolean groupable) {
			_flags = _flags & 0xdfffffff | (groupable ? 0x20000000 : 0);
		}
		public boolean isGroupable() {
			return (_flags & 0x20000000) != 0;
		}
		
		public void setAggregatable(final boolean aggregatable) {
			_flags = _flags & 0xefffffff | (aggregatable ? 0x10000000 : 0);
		}
		public boolean isAggregatable() {
			return (_flags & 0x10000000) != 0;
		}

		public boolean isRefId() {
			return (_flags & 0x200) != 0;
		}
		public void setRefId(final boolean refId) {
			_flags = _flags & ~0x200 | (refId ? 0x200 : 0);
		}
		public boolean isRowId() {
			return (_flags & 0x400) != 0;
		}
		public void setRowId(final boolean rowId) {
			_flags = _flags & ~0x400 | (rowId ? 0x400 : 0);
		}
		public boolean isCaseSensitive() {
			return (_flags & 0x800) != 0;
		}
		public void setCaseSensitive(final boolean caseSensitive) {
			_flags = _flags & ~0x800 | (caseSensitive ? 0x800 : 0);
		}
		public boolean isExternalId() {
			return (_flags & 0x1000) != 0;
		}
		public void setExternalId(final boolean externalId) {
			_flags = _flags & ~0x1000 | (externalId ? 0x1000 : 0);
		}
		public int getLength()
		{
			return length;
		}

		public void setLength(final int length)
		{
			this.length = length;
		}

		/**
		 * @return Returns the precision.
		 */
		public int getPrecision()
		{
			return precision;
		}

		public void setPrecision(final int precision)
		{
			this.precision = precision;
		}

		public int getScale()
		{
			return scale;
		}

		public void setScale(final int scale)
		{
			this.scale = scale;
		}

		/**
		 * @return Returns the filterable.
		 */
		public int getFilterable()
		{
			return filterable;
		}

		/**
		 * @param filterable The filterable to set.
		 */
		public void setFilterable(final int filterable)
		{
			this.filterable = filterable;
		}

		/**
		 * @return the isListPosition
		 */
		public boolean isListPosition() {
			return (_flags & 0x10000) != 0;
		}

		/**
		 * @param isListPosition the isListPosition to set
		 */
		public void setListPosition(final boolean isListPosition) {
	  		_flags = _flags & ~0x10000 | (isListPosition ? 0x10000 : 0);	
		}
		/**
		 * @return Returns the defaultValue.
		 */
		public String getDefaultValue() {
			return defaultValue;
		}

		/**
		 * @param defaultValue The defaultValue to set.
		 */
		public void setDefaultValue(final String defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public boolean canHandleAggregate(final int aggregateFunction) {
		  return false;
	}

	public boolean canFilterOperator(final int operator) 
	{
		int op = BaseMetaField.NONE;

		// map query operator codes to filterable operator bits
		switch(operator)
		{
			case QueryColumn.EQUAL_TYPE:
				op = BaseMetaField.EQ;
				break;
			case QueryColumn.NOT_EQUAL_TYPE:
				op = BaseMetaField.NE;
				break;
			case QueryColumn.GREATER_EQUAL_TYPE:
				op = BaseMetaField.GE;
				break;
			case QueryColumn.GREATER_TYPE:
				op = BaseMetaField.GT;
				break;

			case QueryColumn.LESS_EQUAL_TYPE:
				op = BaseMetaField.LE;
				break;
			case QueryColumn.LESS_TYPE:
				op = BaseMetaField.LT;
				break;
			case QueryColumn.LIKE_TYPE:
				op = BaseMetaField.LIKE;
				break;
			case QueryColumn.IN_TYPE:
				op = BaseMetaField.IN;
				break;

			case QueryColumn.IS_NULL_TYPE:
				op = BaseMetaField.ISNULL;
				break;

			case QueryColumn.NOT_NULL_TYPE:
				op = BaseMetaField.NOTNULL;
				break;
		}

		return (isFilterable(op));
	}

		public boolean isFilterable(final int op) {
	  	if ((op & this.filterable) == op)
        	return true;
    	return false;
	}

		/**
		 * @return the hsqlType
		 */
		public Collator getHSqlType() {
			return (Collator) hsqlType;
		}

		/**
		 * @param sqlType the sqlType to set
		 */
		public void setHSqlType(Collator sqlType) {
			this.hsqlType = sqlType;
		}

		public FieldContainer parent() {
			return parentField == null ? owner : parentField;
		}

	  protected final BaseMetaField copyOfImpl(final BaseMetaField newMetaField,
	                                               final Map<MetaElement, String> map,
	                                               final boolean nameless, int idx) {
	    MetaPath idxPath;
	    if (idx == 0) {
	    	idxPath = this.metaPath;
	    } else {
	    	idxPath = new MetaPath(this.parentField.getMetaPath(), idx, DataType.INDEX_ELEMENT);
	    }
	    return copyOfImpl(newMetaField, map, nameless, idxPath);
	  }

	    protected final BaseMetaField copyOfImpl(final BaseMetaField newMetaField,
	                                               final Map<MetaElement, String> map,
	                                               final boolean nameless, MetaPath idxPath) {
	  	newMetaField.metaPath = idxPath;
	  	if (nameless) {
	  		newMetaField.name = "";
	  		this.updateNameMap(newMetaField, null);
	  	}
	  	map.put(newMetaField, newMetaField.name);
	    return newMetaField;
	  }

    @Override
	public String toString() {
        StringBuilder b = getUsefulName(new StringBuilder());
        b.append(" <").append(nativeTypeName);
        switch (((Collator) hsqlType).typeCode) {
        // types sized by length
        case -10:
        case -9:
        case -8:
        case -7:
        case -4:
        case -3:
        case -2:
        case -1:
        case 1:
        case 12:
        case 14:
        case 15:
        case 30:
        case 40:
        case 60:
        case 61:
        case 100:
        case 2004:
        case 2005:
        case 2011:
        	b.append('(').append(length).append(')');
            break;
        // types sized by scale
        case 9:
        case 92:
        case 93:
        case 94:
        case 95:
        case 106:
        case 110:
        case 112:
        case 113:
            b.append('(').append(scale).append(')');
            break;
        // types sized by precision and scale
        case 2:
        case 3:
            b.append('(').append(precision).append(',').append(scale).append(')');
            break;
        }
        b.append('>');
        return b.toString();	
	}

    @Override
	public String getErrorMessageName() {
        return getUsefulName(new StringBuilder()).toString();
	}

    private StringBuilder getUsefulName(StringBuilder b) {
    	if (getOwner().name != null) {
    		MetaPath.appendEscapedTo(b, getOwner().name, true);
    	}
        b.append('.');
        if (metaPath == null) {
        	if (name != null) {
        		MetaPath.appendEscapedTo(b, name, true);
        	}
        } else {
            metaPath.formatPath(b);
        }
        return b;
    }

}
