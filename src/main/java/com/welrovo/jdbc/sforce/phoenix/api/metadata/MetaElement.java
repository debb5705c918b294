package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** A named element of the native metadata (object, field, relationship, package). */
public abstract class MetaElement {
    protected String name;
    protected String label;
    protected MetaTable owner;

    protected MetaElement() {
    }

    protected MetaElement(MetaOwner owner) {
        // Null unless owner is a table.
        this.owner = owner instanceof MetaTable ? (MetaTable) owner : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The object this element belongs to. */
    public MetaTable getOwner() {
        return owner;
    }

    /** A boolean attribute: its value where present, else the default. */
    protected static boolean getAttributeValue(XMLStreamReader reader, String ns, String local, boolean defaultValue) {
        // Any value other than "true" in any case reads as false; only an absent attribute gives
        // the default.
        String v = reader.getAttributeValue(ns, local);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    /** Moves to the next start element and checks its name. */
    protected static void requireElement(XMLStreamReader reader, String local) throws XMLStreamException {
        // If the reader is already on a start element, it stays there; otherwise it skips events
        // until a start element or the end of the stream.
        while (reader.getEventType() != XMLStreamConstants.START_ELEMENT && reader.hasNext()) {
            reader.next();
        }
        // The name is compared case-sensitively and the namespace is not checked. Reaching the end
        // of the stream also throws.
        if (reader.getEventType() != XMLStreamConstants.START_ELEMENT || !local.equals(reader.getLocalName())) {
            throw new XMLStreamException("expected element " + local, reader.getLocation());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
