/*
 * Reads a user element from XML: the name and defaultSchema attributes, then each UseSchema child
 * into a SchemaUse, all stored as an array. Fine-level logging records the attributes as they are
 * read. getDefaultSchema falls back to the first listed schema when no default is set.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class UserMetadata extends MetaElement {
    static String footprint = "$Revision$";
    private SchemaUse[] schemas;
    private String defaultSchema;

    void initializeFromXml(MetaDatabase metaMap, XMLStreamReader reader) throws XMLStreamException {
        this.name = reader.getAttributeValue(null, "name");
        this.defaultSchema = reader.getAttributeValue(null, "defaultSchema");
        if (metaMap.logBuilder.isFineLoggable()) {
            metaMap.logBuilder.startLogMessage();
            metaMap.logBuilder.addLogPair("name", this.name);
            metaMap.logBuilder.addLogPair("defaultSchemaName", this.defaultSchema);
            metaMap.logBuilder.log(Level.FINE, "MetaUser.initialize");
        }
        ArrayList<SchemaUse> schemaList = new ArrayList<SchemaUse>();
        // Loops until the END_ELEMENT that closes the user, skipping non-element events.
        // readFromXml consumes each child up to its end tag, so the next end element seen belongs
        // to the user.
        for (int event = reader.next(); event != XMLEvent.END_ELEMENT; event = reader.next()) {
            if (event != XMLEvent.START_ELEMENT) continue;
            requireElement(reader, "UseSchema");
            SchemaUse schema = new SchemaUse();
            schema.readFromXml(reader);
            schemaList.add(schema);
        }
        // With no children the array is empty, not null.
        this.schemas = new SchemaUse[schemaList.size()];
        schemaList.toArray(this.schemas);
    }

    public SchemaUse[] getSchemas() {
        return this.schemas;
    }

    public void setSchemas(SchemaUse[] userSchemas) {
        this.schemas = userSchemas;
    }

    public int getSchemaCount() {
        return this.schemas.length;
    }

    public SchemaUse getSchema(int index) {
        return this.schemas[index];
    }

    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
    }

    public String getDefaultSchema() {
        if (this.defaultSchema != null) return this.defaultSchema;
        // Returns null when no default is set and no schemas are listed. For example, schemas main
        // and archive with no default give main.
        if (this.schemas.length <= 0) return null;
        return this.schemas[0].getName();
    }
}
