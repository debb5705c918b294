package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

/**
 * A field that holds other fields: a LIST, MAP, SET, VARIANT, UDT or TUPLE. Its members are kept
 * in insertion order in a list and by distinct name in a map, and both are updated together.
 */
public class ComplexField extends MetaField implements FieldContainer {

    
    /**
     * Type of complex data - LIST, MAP, SET, VARIANT, UDT, or TUPLE
     */
    public ComplexKind complexType;

    /**
     * Name of the data type in the native system
     */
    public String nativeTypeName;


    private final ArrayList<MetaField>   members;


    private final Map<String, MetaField> memberMap;

    /**
     * Fixed array size; zero when the size is dynamic
     */
    private int arraySize;

    // Normalization hint as communicated by user (null if not yet resolved)
    private NormalizationHint normalizationHint;

    private boolean normalizationResolved;

    /**
     * Size hint.
     * 
     *  If zero, no size hint was provided by the user.
     *  If positive, value represents array size - for flatten.
     * 
     *  If negative, value represents (negative) length of string - for JSONify.
     */
    private int sizeHint;
    
    /**
     * The parent may be the owning object or another complex field; parentField is set only in the
     * second case, so a top-level field has a null parentField and parent() falls back to the
     * owner.
     */
    public ComplexField(FieldContainer parent, ComplexKind complexType, int size) {
        super(parent.getObject());
        nativeTypeName = null;
        normalizationHint = null;

        normalizationResolved = false;
        sizeHint = 0;

        if (parent instanceof ComplexField) {
            parentField = (ComplexField) parent;
        }
        this.complexType = complexType;
        this.arraySize = size;
        this.members = new ArrayList<MetaField>();
        this.memberMap = new HashMap<String, MetaField>();
    }

    //
    // Normalization hint and array size
    // --------------------------------------------------------------------------------------------
    
    /** 
     * Set a size-hint for the field, along with the NormalizationHint.
     * 
     * The hint is resolved again on the next call to the getter.
     * 
     * The size hint must be non-negative
     * 
     * @param hint
     * @param sizeHint
     */
    public void setNormalizationHint(NormalizationHint hint, int sizeHint) {
        // A negative sizeHint is reserved for JSON string lengths, so this setter accepts only
        // zero or a positive array size.
        if (sizeHint < 0)
            throw new IllegalArgumentException("Negative array size");

        this.normalizationHint  = hint;
        this.sizeHint           = sizeHint;
        // Clearing the resolved flag makes the next getNormalizationHint call work out the
        // strategy again from the new hint.
        normalizationResolved   =  false;
        
        if (hint == NormalizationHint.JSONIFY) {
            _flags |= 0x8000;
        }
    }

    /**
     * Set the length of a JSON string when the normalization hint is JSONIFY. Normalization hint
     * is automatically changed to JSONIFY by this call. 
     * 
     * @param jsonFieldLength Length of string
     */
    public void setJsonFieldLength(int jsonFieldLength) {
        if (jsonFieldLength < 0)
            throw new IllegalArgumentException("Negative field length");
        
        this.normalizationHint    = NormalizationHint.JSONIFY;
        this.normalizationResolved= false;
        
        _flags |= 0x8000;
        
        // The length is stored negated, so 120 is kept as -120 and read back by getJsonFieldLength
        // as 120, while getArraySizeHint returns 0.
        sizeHint = - jsonFieldLength;
    }

    /**
     * Checks if all the descendants of the container can be flattened
     * 
     * @param container Container to check
     * 
     * @return true, if every descendant can be flattened
     */
    private boolean areAllChildrenFlattenable(ComplexField container) {
        // Recurses through every complex descendant; simple members never block flattening.
        for (MetaField child : container.getMembers()) {
            if (child.isSimple())
                continue;

            ComplexField complexChild = (ComplexField) child;
            if (complexChild.complexType == ComplexKind.SET 
               || complexChild.complexType == ComplexKind.MAP)
                // These cannot be flattened
                return false;

            if (complexChild.complexType == ComplexKind.LIST && complexChild.getArraySize() == 0) {
                // Dynamic list cannot be flattened
                return false;
            }
            
            if (!areAllChildrenFlattenable(complexChild)) {
                return false; // Descendant cannot be flattened
            }
        }
        return true;
    }

    /**
     * Check if the complex value must be JSON-ified
     * 
     * @param allowRawFields User has allowed use of raw fields - matters in the presence of children
     * which cannot be flattened. 
     * 
     * @return true if JSON-ify must be used
     */
    private boolean checkIfJsonify(boolean allowRawFields) {
        // Explicit JSONIFY or RAWDATA hints win over every structural rule below.
        if (normalizationHint == NormalizationHint.JSONIFY 
            || normalizationHint == NormalizationHint.RAWDATA) {
            
            return true; 
        } else if (complexType == ComplexKind.TUPLE 
                || complexType == ComplexKind.UDT 
                || complexType == ComplexKind.VARIANT) { // Flattened
            return false;
        } else if (complexType == ComplexKind.LIST && getArraySize() > 0) {
            // Fixed size list is not JSON-ified
            return false;
        } else if (normalizationHint == NormalizationHint.NORMALIZE) {
            // Only reached for a NORMALIZE hint on a SET, MAP or dynamic LIST, where raw fields
            // decide the outcome.
            return allowRawFields;
        } else {
            assert complexType == ComplexKind.LIST 
                 || complexType == ComplexKind.SET 
                 || complexType == ComplexKind.MAP : "Must be non-flattenable complex type here";

            if (!allowRawFields) {
                // Raw fields not allowed
                return false;
            }

            // With raw fields allowed, a repeating field is JSON-ified only when some descendant
            // cannot be flattened.
            return !areAllChildrenFlattenable(this);
        }
    }

    /**
     * Identify the strategy for normalizing the data structure. The strategy is resolved once 
     * and then cached until a hint is set again.
     * 
     * LIST               FLATTEN if a size hint was given, else UNWIND|NORMALIZE
     * SET/MAP            UNWIND|NORMALIZE
     * TUPLE/UDT/VARIANT  FLATTEN
     * Other types        JSONIFY
     * 
     * Afterwards the strategy turns to JSONIFY (RAWDATA stays as is) when the value must be 
     * JSON-ified.
     *                                                      
     * @param rowIdIndex       1 if row-id is defined at position zero
     *                           0 if no row-id field
     * @param maxFlatten       User-defined value of maximum number of columns for a flattened field.
     * @param allowRawFields   User has enabled the use of raw types
     *  
     * @return the normalization strategy for the array
     */
    protected NormalizationHint getNormalizationHint(int rowIdIndex, int maxFlatten, boolean allowRawFields) {

        // Resolve only once
        if ( !this.normalizationResolved ) {
            
            // Only a LIST with no hint gets a default from the row-id position; other kinds fall
            // through to the switch below.
            if ( this.normalizationHint == null && this.complexType == ComplexKind.LIST ) {

                if ( !this.getOwnerRowIdName().isEmpty() )
                    rowIdIndex = 1;

                switch ( rowIdIndex ) {

                case 0:
                    setNormalizationHint(NormalizationHint.NORMALIZE, getArraySize());
                    break;

                case 1:
                    // Flatten when the size fits within maxFlatten
                    int childSize = (this.sizeHint <= 0 ? getArraySize() : this.sizeHint);
                    if ( childSize > 0 && childSize <= maxFlatten) {
                        this.normalizationHint = NormalizationHint.FLATTEN;
                        setNormalizationHint(NormalizationHint.FLATTEN, childSize);
                    }
                    break;
                }
            }

            boolean isWindable;
            
            // Still null here for a LIST only when rowIdIndex was 1 and the size did not fit
            // maxFlatten, or for any other kind with no hint.
            if ( this.normalizationHint == null ) {
                switch ( this.complexType ) {
                
                case MAP:
                case SET:
                    windableOnlyIfParentIsWindable:
                    {
                        // A MAP or SET is unwound only when its nearest repeating ancestor holds
                        // exactly one repeating descendant.
                        isWindable = isUnwindAllowed(true);
                        this.normalizationHint = isWindable ? NormalizationHint.UNWIND : NormalizationHint.NORMALIZE;
                    }
                    break;

                case LIST:
                    arraySize:
                    {
                        int size = getArraySize();

                        // setNormalizationHint resets normalizationResolved, which is harmless
                        // because it is set to true at the end of this method.
                        if (this.sizeHint <= 0) {
                            isWindable = isUnwindAllowed(true);
                            setNormalizationHint(isWindable ? NormalizationHint.UNWIND : NormalizationHint.NORMALIZE, size);

                        } else {
                            this.normalizationHint = NormalizationHint.FLATTEN;
                        }
                        
                        if ( this.normalizationHint == NormalizationHint.FLATTEN ) {
                            if ( this.sizeHint <= 0 )
                                throw ErrorFactory2.newException(9280, new Object[]{"Field '" + getErrorMessageName() + "' cannot be flattened"});
                        }
                    }
                    break;

                case VARIANT:
                case TUPLE: 
                case UDT:
                    dynamic:
                    {
                        this.normalizationHint = NormalizationHint.FLATTEN;
                    }
                    break;
                    
                default:
                    this.normalizationHint = NormalizationHint.JSONIFY;
                    this._flags |= 0x8000;
               }
            } else if (  this.complexType == ComplexKind.UDT 
                      && this.parentField != null && this.parentField.normalizationHint == NormalizationHint.NORMALIZE 
                      && this.normalizationHint == NormalizationHint.NORMALIZE
                      ) {
                // A normalized UDT that is the value of a normalized MAP, or the element of a 
                // normalized LIST, is flattened
                
                if (   ( this.parentField.complexType == ComplexKind.MAP )
                    && ( this.parentField.getMember(1) == this )
                    ) {
                    this.normalizationHint = NormalizationHint.FLATTEN;
                } else if (  this.parentField.complexType == ComplexKind.LIST ) {
                    this.normalizationHint = NormalizationHint.FLATTEN;
                }
            } else if ( this.normalizationHint == NormalizationHint.UNWIND ) {
                // An explicit UNWIND hint is checked against ancestors only, not against sibling
                // repeating fields.
                if ( !this.isUnwindAllowed(false) ) {
                    throw ErrorFactory2.newException(9280, new Object[]{"Field [" + this.getErrorMessageName() + "] cannot be unwound"});
                }
            }

            // This runs after every branch above, so a non-flattenable structure can still
            // override FLATTEN, UNWIND or NORMALIZE with JSONIFY.
            if (this.checkIfJsonify(allowRawFields)) {
                if (this.normalizationHint == NormalizationHint.RAWDATA) {
                    // RAWDATA keeps its own hint and gets a separate flag from JSONIFY.
                    this._flags |= 0x4000;
                    // No change to this.normalizationHint - leave it as RAWDATA
                } else {
                    this.normalizationHint = NormalizationHint.JSONIFY;
                    this._flags |= 0x8000;
                }
            }
            
            // Marked resolved only after every branch completes; a thrown exception leaves it
            // unresolved so the next call retries.
            this.normalizationResolved = true;
            
        }
        
        return this.normalizationHint;
    }

    public String getOwnerRowIdName() {
        // TODO Get this right!
        return "";
    }

    /**
     * Climbs past TUPLE, UDT and VARIANT ancestors; returns the owning object when no LIST, MAP or
     * SET lies between.
     */
    private FieldContainer getNearestRepeatingParent() {
        FieldContainer parent = this.parent();
        FieldContainer owner = getObject();

        while (parent != owner) {
            // The cast holds because every parent short of the owner is a ComplexField, as
            // parent() shows.
            ComplexField mc = (ComplexField) parent;
            switch (mc.getComplexType()) {
            case LIST:
            case MAP:
            case SET:
                return mc;

            default:
                parent = mc.parent();
            }
        }

        return parent;
    }

    /**
     * Examines whether a field can be unwound, judging by its ancestors.
     * 
     * @param includeRepAncestors - when true, the nearest LIST, MAP or SET ancestor (or the object)
     *  must hold exactly one repeating descendant.
     * 
     * @return true if field can be marked unwind repeating field
     */
    public boolean isUnwindAllowed(boolean includeRepAncestors) {
        if (includeRepAncestors) {
            FieldContainer parent = getNearestRepeatingParent();
            // Exactly one repeating field must sit under that ancestor; zero, several, or a simple
            // member all make descend return something other than 1.
            if (descend(parent, 0) != 1) {
                return false;
            }
        }

        if (parent() == getObject()) {
            return true;
        }

        ComplexField prev = this, anc = this.parentField;

        while (null != anc) {

            // Flattening ancestors add no repetition, so the walk climbs through them and
            // remembers the child it came from.
            if ( anc.complexType == ComplexKind.TUPLE || anc.complexType == ComplexKind.VARIANT
                    || anc.complexType == ComplexKind.UDT 
                    || (anc.complexType == ComplexKind.LIST && anc.normalizationHint == NormalizationHint.FLATTEN) ) {
                prev = anc;
                anc = anc.parentField;
            } else if (anc.complexType == ComplexKind.LIST) {
                return true;
            } else {
                if (anc.complexType == ComplexKind.SET) {
                    return false;
                } else if (anc.complexType == ComplexKind.MAP) {
                    // A field under a MAP key cannot be unwound; one under the value can.
                    if (anc.members.get(0) == prev)
                        return false;
                }
                break;
            }
        }

        return true;
    }

    /**
     * Counts repeating descendants from rep upward, stopping early once above 1. Returns -1 when
     * an unskipped simple member is met, which makes the caller's check fail.
     */
    private int descend(FieldContainer container, int rep) {
        boolean isMap = container instanceof ComplexField && ((ComplexField) container).complexType == ComplexKind.MAP;
        int ordinal = -1;

        for (MetaField child : container.children()) {

            ordinal++;

            // Primary-key members and the key member (index 0) of a MAP are not counted.
            if (child.primaryKeyOrdinal >= 0 || (ordinal == 0 && isMap))
                continue;

            if (child.isSimple()) {
                rep = -1;
                break;
            }

            ComplexField childContainer = (ComplexField) child;

            // Fixed-size and JSON-ified or raw children produce no extra rows, so they are
            // skipped.
            if (childContainer.getArraySize() > 0 
                    || childContainer.normalizationHint 
                       == NormalizationHint.JSONIFY
                    || childContainer.normalizationHint 
                       == NormalizationHint.RAWDATA) {
                
                continue;
            }

            switch (childContainer.complexType) {

            case LIST:
            case SET:
            case MAP:
                ++rep;
                break;

            case TUPLE:
            case UDT:
            case VARIANT:
                rep = descend(childContainer, rep);
                if (rep == -1)
                    return rep;

                break;

            default: // simple
                break;
            }

            if (rep > 1) {
                return rep;
            }
        }

        return rep;
    }

    public int getArraySizeHint() {
        return this.sizeHint <= 0 ? 0 : this.sizeHint;
    }

    public int getJsonFieldLength() {
        return this.sizeHint <= 0 ? -this.sizeHint : 0;
    }
    // --------------------------------------------------------------------------------------------
    

    //
    // Complex field copy
    // --------------------------------------------------------------------------------------------
    /**
     * Copy constructor. Returned container does not have its children copied.
     * 
     * @param other  Other field
     */
    protected ComplexField(ComplexField other) {
        // Members start empty; copyOfImpl fills them with copied children afterwards.
        super(other.owner);

        this.arraySize        = other.arraySize;
        this._flags           = other._flags;
        this.label            = other.label;
        this.remark           = other.remark;
        this.nativeTypeName   = other.nativeTypeName;
        this.parentField      = other.parentField;
        this.metaPath         = other.metaPath;
        this.primaryKeyOrdinal= other.primaryKeyOrdinal;
        this.complexType      = other.complexType;
        this.sizeHint         = other.sizeHint;
        this.normalizationHint= other.normalizationHint;

        this.members          = new ArrayList<MetaField>();
        this.memberMap        = new HashMap<String, MetaField>();
    }

    /** {@inheritDoc} */
    @Override
    protected ComplexField copyOf(Map<MetaElement, String> nameMap, boolean anonymize, int index) {
        // Index 0 keeps this field's own path; other indexes build a fresh path under the parent,
        // which requires parentField to be non-null.
        return this.copyOf(nameMap, anonymize, index == 0 ? this.metaPath
                                                          : new MetaPath(this.parentField.getMetaPath(),
                                                                         index, this.complexType.getTypeOrdinal()));
    }

    /** {@inheritDoc} */
    @Override
    protected ComplexField copyOf(Map<MetaElement, String> nameMap, boolean anonymize,
                                     MetaPath relPath) {
        return this.copyOfImpl(new ComplexField(this), nameMap, anonymize, relPath);
    }
    
    /* helper methods */
    
    final protected ComplexField copyOfImpl(ComplexField coo,
                                            Map<MetaElement, String> nameMap,
                                            boolean anonymize,
                                            MetaPath metaPath) {

        coo.metaPath = metaPath;
        if (anonymize) {
            // Clear up field name
            coo.name = "";
            // Anonymized copies are registered under an empty name.
            MetaElement.updateNameMap(coo, null);
        } else {
            coo.name = this.name;
        }

        nameMap.put(coo, coo.name);

        for (MetaField child : this.members) {
            // Children are never anonymized, even when this copy is.
            MetaField childField = child.copyOf(nameMap, false, (child.metaPath == null
                    ? null
                            : new MetaPath(this.metaPath, metaPath, child.metaPath)));

            childField.parentField = this;
            coo.addField(childField);
        }
        return coo;
    }
    
    /** {@inheritDoc} */
    public MetaObject getObject() {
        return owner;
    }

    /** {@inheritDoc} */
    public void addField(MetaField m) {

        // Members inherit this field's primary-key ordinal.
        m.setParentField(this);
        m.setPrimaryKeyOrdinal(this.getPrimaryKeyOrdinal());

        // A member whose distinct name already exists replaces the old one in place, keeping its
        // position; otherwise it is appended.
        if ( updateNameMap(m, memberMap) ) { // name found in map
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getDistinctName().equals(m.getDistinctName())) {
                    members.set(i, m);
                    break;
                }
            }
        } else
            members.add(m);

        // Runs after each addition, so an excess member has already been stored when the exception
        // is thrown.
        validate();
    }
    
    public int getArraySize() {
        return this.arraySize;
    }

    /* methods below override basic field methods */

    /** {@inheritDoc} */
    public void setFields(Collection<? extends MetaField> c) {
        this.members.clear();
        this.memberMap.clear();
        addFields(c);
    }
    
    /** {@inheritDoc} */
    public void addFields(Collection<? extends MetaField> c) {
        for (MetaField m : c) {
            addField(m);
        }
        validate();
    }
    
    private void validate() {
        switch (complexType) {
        case MAP:
            // A MAP holds at most a key and a value; a SET holds at most one element type.
            if (members.size() > 2) {
                throw ErrorFactory2.newException(9281, new Object[]{complexType.toString(), 
                                                                    Integer.valueOf(2), 
                                                                    Integer.valueOf(members.size())});
            }
            break;

        case SET:
            if (members.size() > 1) {
                throw ErrorFactory2.newException(9281, new Object[]{complexType.toString(), 
                                                                    Integer.valueOf(1), 
                                                                    Integer.valueOf(members.size())});
            }
            break;

        default:
        }
    }

    public MetaField getFieldFromVariant(int variantTypeCode) {
        
        if (complexType != ComplexKind.VARIANT)
            return null;

        for (MetaField m : members) {
            if (m.isSimple()) {
                // A simple member matches only the primitive type code; complex members match by
                // their kind's ordinal.
                if (variantTypeCode == DataType.PRIMITIVE_TYPE_CODE) {
                    return m;
                } 
            } else if (variantTypeCode == ((ComplexField) m).complexType.getTypeOrdinal()) {
                    return m;
            }
        }

        return null;
    }

    // Container
    // --------------------------------------------------------------------------------------------

    public FieldContainer parent() {
        return (this.parentField == null ? this.owner : this.parentField);
    }

    public List<MetaField> children() {
        return members;
    }

    public ArrayList<MetaField> getMembers() {
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }

    public MetaField getMember(int i) {
        
        if (i >= 0 && i < members.size()) {
            return members.get(i);
        } else
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + members.size());
    }

    /** {@inheritDoc} */
    public MetaField child(int idx) {
        return members.get(idx); 
    }
    
    /** {@inheritDoc} */
    public void swap(MetaField curr, MetaField child) {
        // Matches by identity, not equality; if curr is absent nothing changes.
        for(int i=0;i< members.size();++i)
            if (members.get(i) == curr) {
                members.set(i, child);
                memberMap.remove(curr.getDistinctName());
                updateNameMap(child, memberMap);
                break;
            }
    }
    
    /** {@inheritDoc} */
    public MetaField getField(String name) {
        return getMember(name);
    }

    /**
     * Get a member field with the specified name. 
     * 
     * @param name Name of field, which is unique within collection
     * 
     * @return Field with the specified name, or null if not found!
     */
    public MetaField getMember(String name) {
        return memberMap.get(name);
    }

    /**
     * Get the data type name from the native system
     * @return the name of the native data type
     */
    public String getNativeTypeName() {
        return nativeTypeName;
    }

    /**
     * Set the name of the native type 
     * @param nativeTypeName the name of the native type.
     */
    public void setNativeTypeName(String nativeTypeName) {
        this.nativeTypeName = nativeTypeName;
    }

    /**
     * Gets the complex type of this datatype - one of LIST, MAP, SET, VARIANT, 
     * UDT, or TUPLE 
     * @return the complexType
     */
    public ComplexKind getComplexType() {
        return complexType;
    }

    /**
     * Set the send-if-empty flag for the field
     * 
     * @param yes should-send-even-when-empty
     */
    public void setSendIfEmpty(boolean yes) {
        // Bit 20 holds send-if-empty; other flag bits are preserved.
        this._flags = (this._flags & ~(1 << 20)) | (yes ? (1 << 20) : 0);
    }


    /**
     * Get state of the send-if-empty flag
     * 
     * @return true, if value interpreted as empty is sent
     */
    public boolean isSendIfEmpty() {
        return (this._flags & (1 << 20)) != 0 ? true : false;
    }
    


    //
    // Complex field serialization and de-serialization

    /* XML streaming methods */

    @Override
    final protected void parse(XMLStreamReader reader) throws XMLStreamException {

        // Bit 6 is always cleared before the attributes are read.
        this._flags &= ~(1 << 6);
        
        this.name         = reader.getAttributeValue(null, "name");
        this.label        = reader.getAttributeValue(null, "label");
        this.remark       = reader.getAttributeValue(null, "remark");
        this.nativeTypeName = reader.getAttributeValue(null, "nativeTypeName");

        this.setNullable(      getAttributeValue(reader, null, "nullable", false));
        this.setUnique(        getAttributeValue(reader, null, "unique", false));
        this.setGenerated(     getAttributeValue(reader, null, "generated", false));
        this.setComputed(      getAttributeValue(reader, null, "computed", false));
        this.setSendIfEmpty(   getAttributeValue(reader, null, "sendIfEmpty", false));
        this.setUpdateable(    getAttributeValue(reader, null, "updateable", false));
        this.setCreateable(    getAttributeValue(reader, null, "createable", false));

        this.arraySize = getAttributeValue(reader, null, "arraySize", 0);
        parseNativeAttributes(reader);

        // Parse members
        int evtcode;
        // Reads until the first END_ELEMENT reached in this loop; the nested parse of Members is
        // expected to consume its own subtree.
        while ((evtcode = reader.next()) != XMLStreamReader.END_ELEMENT) {
            if (evtcode == XMLStreamReader.START_ELEMENT && reader.getLocalName().equals("Members")) {
                getObject().parseFields(reader, this);
            }
        }
    }

    protected void parseNativeAttributes(XMLStreamReader reader)	throws XMLStreamException {
    }

    @Override
    protected void persist(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("Field");
        writer.writeAttribute("name", this.name);
        // The leading asterisk marks the native type as a complex kind.
        writer.writeAttribute("nativeType", '*'+this.complexType.toString());

        // A dynamic size of zero is omitted, and parse reads a missing attribute back as 0.
        if ( this.arraySize > 0) {
            writer.writeAttribute("arraySize", Integer.toString(this.arraySize));
        }

        String typeName = this.getNativeTypeName();

        if (typeName != null) {
            writer.writeAttribute("nativeTypeName", typeName);
        }

        if (this.isNullable()) {
            writer.writeAttribute("nullable", "true");
        }

        if (this.isUnique()) {
            writer.writeAttribute("unique", "true");
        }

        if (this.isGenerated()) {
            writer.writeAttribute("generated", "true");
        }

        if (this.isComputed()) {
            writer.writeAttribute("computed", "true");
        }

        if (this.isSendIfEmpty()) {
            writer.writeAttribute("sendIfEmpty", "true");
        }

        if (this.isCreateable()) {
            writer.writeAttribute("createable", "true");
        }

        if (this.isUpdateable()) {
            writer.writeAttribute("updateable", "true");
        }
        
        if (this.label != null) {
            writer.writeAttribute("label", this.label);
        }

        if (this.remark != null) {
            writer.writeAttribute("remark", this.remark);
        }

        persistNativeAttributes(writer);

        writer.writeStartElement("Members");
        for (MetaField m : this.members) {
           m.persist(writer);
        }
        writer.writeEndElement();

        writer.writeEndElement();
    }

    protected void persistNativeAttributes(XMLStreamWriter writer)	throws XMLStreamException {
    }
    
    @Override
    protected void postInitialize(AbstractPhoenixSession session) {

        int ord = 0;
        
        for (MetaField child : members) {
            
            int typeCode = (child instanceof ComplexField) 
                     ? ((ComplexField) child).complexType.getTypeOrdinal()
                     : DataType.PRIMITIVE_TYPE_CODE;
            
            // Paths already set, for instance by copying, are kept. UDT members are addressed by
            // name, SET and VARIANT members by -1, the rest by position.
            if (child.metaPath == null) {
                switch (complexType) {
                case UDT:
                    child.metaPath = new MetaPath(metaPath, child.name, typeCode);
                    break;

                case SET:
                case VARIANT:
                    child.metaPath = new MetaPath(metaPath, -1, typeCode);
                    break;

                default:
                    child.metaPath = new MetaPath(metaPath, ord, typeCode);
                    break;
                }
            }
            
            child.postInitialize(session);

            // The position counts every member, including those whose path was already set.
            ord++;
        }
    }

    @Override
    public String toString() {
        return getErrorMessageName() + " (" + complexType + ')'; 
    }

    @Override
    public String getErrorMessageName() {
        StringBuilder path = new StringBuilder();

        if (getObject().name != null)
            MetaPath.appendEscapedTo(path, getObject().name, true);

        // The dot is always written, even when the object has no name.
        path.append('.');
        
        if (this.metaPath == null) {
            if (this.name != null)
                MetaPath.appendEscapedTo(path, this.name, true);
        } else 
            this.metaPath.formatPath(path);

        
        return path.toString();
    }
}
