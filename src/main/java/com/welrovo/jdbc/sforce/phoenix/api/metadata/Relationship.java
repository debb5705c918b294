package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A relationship between two objects through key fields of the owning object (object) and
 * fields of the other object, named by the other object's name until resolved.
 */
public abstract class Relationship extends MetaElement {
    protected final MetaTable object;
    protected final MetaColumn[] keyFields;
    protected final String[] otherFieldNames;
    protected String otherObjectName;
    /**
     * Navigable unless setCanNavigate(false) is called.
     */
    private boolean canNavigate = true;

    protected Relationship(MetaTable object, int size) {
        this.object = object;
        // The owning table is also the element's owner.
        this.owner = object;
        // Both arrays get one slot per key field, and index i of one pairs with index i of the
        // other. Slots stay null until set.
        this.keyFields = new MetaColumn[size];
        this.otherFieldNames = new String[size];
    }

    /** The object that owns the relationship. */
    public MetaTable getObject() {
        return object;
    }

    public int getKeyCount() {
        return keyFields.length;
    }

    public MetaColumn getKeyField(int i) {
        return keyFields[i];
    }

    public void setKeyField(int i, MetaColumn field) {
        keyFields[i] = field;
    }

    public boolean canNavigate() {
        return canNavigate;
    }

    public void setCanNavigate(boolean canNavigate) {
        this.canNavigate = canNavigate;
    }

    /** The other object, found by name in the owning object's package. */
    protected MetaTable resolveOther() {
        // Any missing link in the chain gives null instead of throwing.
        if (otherObjectName == null || object == null || object.getPackage() == null) {
            return null;
        }
        return object.getPackage().getMetaObject(otherObjectName);
    }

    protected void parse(XMLStreamReader reader) throws XMLStreamException {
    }

    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
    }
}
