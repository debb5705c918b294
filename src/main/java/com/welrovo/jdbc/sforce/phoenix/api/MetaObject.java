package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOwner;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** A native object of a part: it creates its fields and relationships and reads/writes its attributes. */
public abstract class MetaObject extends MetaObjectBase {
    protected MetaObject(MetaPackageBase metaPackage) {
        super(metaPackage);
    }

    /** A field of a type (named by its native type name), for the metadata file. */
    public abstract MetaField createNativeMetaField(MetaOwner owner, String nativeTypeName);

    /**
     * Attributes that are absent leave the current name and label unchanged, so an element without
     * a label keeps the label set before.
     */
    protected void parse(XMLStreamReader reader) throws XMLStreamException {
        String n = reader.getAttributeValue(null, "name");
        if (n != null) {
            setName(n);
        }
        String l = reader.getAttributeValue(null, "label");
        if (l != null) {
            setLabel(l);
        }
    }

    /**
     * Writes nothing by default; objects with extra native attributes override this.
     */
    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
    }
}
