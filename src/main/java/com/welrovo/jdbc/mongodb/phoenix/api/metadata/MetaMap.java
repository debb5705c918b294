/*
 * Holds a database's mapped schemas and the relationships between their tables, offers name, key
 * and identity lookups, and can write the whole map as indented UTF-8 XML. Schemas and
 * relationships arrive as lists through setSchemas and setRelationships, which copy them into
 * arrays and rebuild the lookup maps; the array-based methods need these calls first. One
 * constructor takes the name and the adapter from a MetaDatabase; the other, built from a session,
 * leaves catalog and adapter null. The database name, version and location calls therefore need
 * the first constructor. The timestamp methods delegate to the native metadata.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MetaMap extends MetaElement {
    static final int FORMAT_VERSION = 1;
    final NativeMetaDataBase nativeMetadata;
    final ConfigOptions configOptions;
    final MetaDatabase catalog;
    MetaSchema[] schemas;
    HashMap<String, MetaSchema> schemasByName;
    private HashMap<MetaPackage, MetaSchema> schemasByKey;
    private KeyMeta[] relationships;
    private HashMap<String, KeyMeta> relationshipsByName;
    /**
     * Taken from the catalog's adapter, and null when the map is built from a session.
     */
    private final MetaMapInfo databaseNames;
    /**
     * Set by persistToStream and shared with the write helpers for the length of one write.
     */
    XMLStreamWriter xmlWriter;

    MetaMap(MetaDatabase databaseMeta, NativeMetaDataBase nativeMetadata, ConfigOptions config) {
        this.catalog = databaseMeta;
        this.databaseNames = databaseMeta.adapter;
        this.name = this.databaseNames.getName();
        this.nativeMetadata = nativeMetadata;
        this.configOptions = config;
    }

    public MetaMap(AbstractPhoenixSession session, NativeMetaDataBase nativeMetadata) {
        this.catalog = null;
        this.databaseNames = null;
        this.name = nativeMetadata.name;
        this.nativeMetadata = nativeMetadata;
        this.configOptions = session.getConfigOptions();
    }

    public MetaDatabase getCatalog() {
        return this.catalog;
    }

    public NativeMetaDataBase getNativeMetadata() {
        return this.nativeMetadata;
    }

    public void setNativeMetadataTimestamp(String date) {
        this.nativeMetadata.setNativeMetadataTimestamp(date);
    }

    public String getNativeMetadataTimestamp() {
        return this.nativeMetadata.getNativeMetadataTimestamp();
    }

    public boolean hasNativeMetadataChanged(String compareDate) {
        return this.nativeMetadata.hasNativeMetadataChanged(compareDate);
    }

    public int getSchemaCount() {
        return this.schemas.length;
    }

    /**
     * The index must lie between 0 and getSchemaCount() - 1.
     */
    public MetaSchema getSchema(int index) {
        return this.schemas[index];
    }

    public MetaSchema[] getSchemas() {
        return this.schemas;
    }

    public MetaSchema getSchemaByName(String schemaName) {
        return this.schemasByName.get(schemaName);
    }

    public MetaSchema getSchemaByKey(MetaPackage schemaKey) {
        return this.schemasByKey.get(schemaKey);
    }

    public MetaSchema getDefaultSchema() {
        // The first flagged schema wins even when later ones are flagged too. When none is
        // flagged, the change below persists, so later calls find the schema flagged. An empty
        // array gives null.
        MetaSchema defOne = null;

        for (MetaSchema mc : this.schemas) {
            if(mc.isDefault())
                return mc;

            if(defOne == null)
                defOne = mc;
        }

        // no schema marked as default: the first one becomes the default
        if(defOne != null) {
            defOne.setDefault(true);
            return defOne;
        }

        return null;
    }

    /**
     * Compares by identity across each TableMeta of every schema; the first match wins, and null
     * means none.
     */
    public TableMeta findTable(MetaObject souceObject) {
        for (MetaSchema mc : this.schemas) {
            for (TableMeta mt : mc.getColumns()) {
                if(mt.getMetaObject() == souceObject)
                    return mt;
            }
        }
        return null;
    }

    /**
     * Null when no schema has exactly that name.
     */
    public TableMeta getTable(String schema, String table) {
        MetaSchema mc = getSchemaByName(schema);
        if(mc != null) {
            return mc.getColumnByName(table);
        }
        return null;
    }

    /**
     * Both maps are rebuilt from scratch; with a duplicate name or package the map keeps the later
     * schema, while the array keeps both.
     */
    public void setSchemas(ArrayList<MetaSchema> schemaList) {
        this.schemasByName = new HashMap<String, MetaSchema>();
        this.schemasByKey = new HashMap<MetaPackage, MetaSchema>();
        this.schemas = new MetaSchema[schemaList.size()];
        schemaList.toArray(this.schemas);

        for (MetaSchema mc : this.schemas) {
            this.schemasByName.put(mc.getName(), mc);
            this.schemasByKey.put(mc.metaPackage, mc);
        }
    }

    /**
     * The map's capacity is the count plus 30, and a duplicate name keeps the last relationship.
     */
    public void setRelationships(ArrayList<KeyMeta> relList) {
        this.relationships = new KeyMeta[relList.size()];
        relList.toArray(this.relationships);

        this.relationshipsByName = new HashMap<String, KeyMeta>(this.relationships.length + 30);

        for (KeyMeta mr : this.relationships) {
            this.relationshipsByName.put(mr.getName(), mr);
        }
    }

    public KeyMeta getRelationship(int ix) {
        return this.relationships[ix];
    }

    public int getRelationshipCount() {
        return this.relationships.length;
    }

    public KeyMeta getRelationshipByName(String name) {
        return this.relationshipsByName.get(name);
    }

    /**
     * Matches in either direction, so (A, B) and (B, A) find the same relationships; returns null
     * rather than an empty list when nothing matches.
     */
    public ArrayList<KeyMeta> findRelationships(TableMeta mpTable, TableMeta flTable) {
        ArrayList<KeyMeta> res = null;

        for (KeyMeta mr : this.relationships) {
            TableMeta mpt = mr.getSource();
            TableMeta flt = mr.getTarget();

            if(((mpt == mpTable) && (flt == flTable)) || ((flt == mpTable) && (mpt == flTable))) {
                if(res == null)
                    res = new ArrayList<KeyMeta>();
                res.add(mr);
            }
        }

        return res;
    }

    /**
     * For a reversed relationship the columns are swapped before indexOfKeyPair, so the pair is
     * always checked with the relationship's own source column first; null when nothing matches.
     */
    public ArrayList<KeyMeta> findRelationshipsByColumns(TableMeta sourceTable, ColumnMetadata sourceCol, TableMeta targetTable, ColumnMetadata targetCol) {
        ArrayList<KeyMeta> res = null;

        for (KeyMeta mr : this.relationships) {
            TableMeta mpt = mr.getSource();
            TableMeta flt = mr.getTarget();

            if((mpt == sourceTable) && (flt == targetTable)) {
                if(-1 != mr.indexOfKeyPair(sourceCol, targetCol)) {
                    if(res == null)
                        res = new ArrayList<KeyMeta>();
                    res.add(mr);
                }
            }
            else if((flt == sourceTable) && (mpt == targetTable)) {
                if(-1 != mr.indexOfKeyPair(targetCol, sourceCol)) {
                    if(res == null)
                        res = new ArrayList<KeyMeta>();
                    res.add(mr);
                }
            }
        }

        return res;
    }

    /**
     * Unlike the finders above, this returns an empty list rather than null. Only the first target
     * key is compared, by identity, and the relationship's target must be the field's owner table.
     */
    public List<KeyMeta> getRelationshipsOf(ColumnMetadata field) {
        TableMeta table = field.getOwnerTable();
        List<KeyMeta> rels = new ArrayList<KeyMeta>();

        for (KeyMeta kr : this.relationships) {
            if((kr.getFirstTargetKey() == field) && (kr.getTarget() == table))
                rels.add(kr);
        }

        return rels;
    }

    public String getDatabaseName() {
        return this.databaseNames.getDatabaseName();
    }

    public String getDatabaseVersion() {
        return this.databaseNames.getDatabaseVersion();
    }

    public ConfigOptions getConfigOptions() {
        return this.configOptions;
    }

    public String getDatabaseLocation() {
        return this.databaseNames.getDatabaseLocation();
    }

    /**
     * Writes one Database element holding every schema and then every relationship, then flushes
     * and closes the XML writer. Both setters must have run first, or the loops read null arrays.
     */
    public void persistToStream(OutputStream stream) throws XMLStreamException {
        XMLOutputFactory xof = AbstractSqlExecutor.newXMLOutputFactoryInstance();

        this.xmlWriter = xof.createXMLStreamWriter(stream, "UTF-8");

        // Every later write goes through the indenting wrapper.
        this.xmlWriter = new IndentingXmlWriter(this.xmlWriter);

        this.xmlWriter.writeStartDocument();

        this.xmlWriter.writeStartElement("Database");

        for(MetaSchema mc : this.schemas)
            writeSchema(mc);

        for(KeyMeta mr : this.relationships)
            writeRelationship(mr);

        this.xmlWriter.writeEndElement();

        this.xmlWriter.writeEndDocument();

        this.xmlWriter.flush();

        this.xmlWriter.close();
    }

    private void writeSchema(MetaSchema mSchema) throws XMLStreamException {
        this.xmlWriter.writeStartElement("Schema");
        this.xmlWriter.writeAttribute("name", mSchema.getName());

        int len = mSchema.getColumnCount();

        for(int i = 0; i < len; i++) {
            // Each entry the schema returns is written as a Table element.
            writeTable(mSchema.getColumn(i));
        }

        this.xmlWriter.writeEndElement();
    }

    private void writeTable(TableMeta table) throws XMLStreamException {
        this.xmlWriter.writeStartElement("Table");
        this.xmlWriter.writeAttribute("name", table.getName());
        // SourceField joins the owning object's name and the mapping's name with an underscore;
        // for example, "orders" and "items" give "orders_items".
        if(table.mapping != null) {
            String ownerPackage = table.getMetaObject().getName();
            String relativeName = table.getMapping().getName();
            this.xmlWriter.writeAttribute("SourceField", ownerPackage + "_" + relativeName);
        }

        for(int i = 0; i < table.getColumnCount(); i++)
            writeColumnElement(table.getColumn(i));

        this.xmlWriter.writeEndElement();
    }

    private void writeColumnElement(ColumnMetadata column) throws XMLStreamException {
        // An empty element, so all of the column's data go into attributes.
        this.xmlWriter.writeEmptyElement("Column");

        this.xmlWriter.writeAttribute("name", column.getName());

        this.xmlWriter.writeAttribute("nativeType", column.getNativeTypeName());

        this.xmlWriter.writeAttribute("id", Integer.toString(column.getIndex()));

        int primecol = column.getPrimaryKeyOrdinal();

        // -1 means outside the key, and the attribute is then left out; the value stays 0-based
        // here, unlike the key attribute of ColumnSpec.writeColumn.
        if(primecol != -1)
            this.xmlWriter.writeAttribute("primaryKeyOrdinal", Integer.toString(primecol));

        // For a nested field, SourceField joins the owner table's name and the parent field's name
        // with an underscore.
        if(column.getParentField() != null) {
            String ownerPackage = column.getOwnerTable().getName();
            String relativeName = column.getParentField().getName();
            this.xmlWriter.writeAttribute("SourceField", ownerPackage + "_" + relativeName);
        }
    }

    private void writeRelationship(KeyMeta relationship) throws XMLStreamException {
        this.xmlWriter.writeStartElement("Relationship");

        this.xmlWriter.writeAttribute("name", relationship.getName());

        this.xmlWriter.writeAttribute("pkTable", relationship.getSource().getName());

        this.xmlWriter.writeAttribute("fkTable", relationship.getTarget().getName());

        // Both directions are written as "true" or "false".
        this.xmlWriter.writeAttribute("parentToChild", Boolean.toString(relationship.allowsDown()));

        this.xmlWriter.writeAttribute("childToParent", Boolean.toString(relationship.allowsUp()));

        this.xmlWriter.writeStartElement("pkColumn");

        for(int i = 0; i < relationship.getSourceKeyCount(); i++)
            writeColumnElement(relationship.getSourceKey(i));

        this.xmlWriter.writeEndElement();

        this.xmlWriter.writeStartElement("fkColumn");

        // The source key count also bounds the target keys, so both key lists must be the same
        // length.
        for(int i = 0; i < relationship.getSourceKeyCount(); i++)
            writeColumnElement(relationship.getTargetKey(i));

        this.xmlWriter.writeEndElement();

        this.xmlWriter.writeEndElement();
    }

    /*
     * The same parts under the names the authenticators and writers use.
     */

    public NativeMetaDataBase getNativeMetaData() {
        return getNativeMetadata();
    }

    /** The native metadata, which for REST drivers is their adapter. */
    public NativeMetaDataBase getAdapter() {
        return getNativeMetadata();
    }

    public NativeMetaDataBase getConnection() {
        return getNativeMetadata();
    }

    public KeyMeta getKeyMeta(int index) {
        return getRelationship(index);
    }

    public int getKeyMetaCount() {
        return getRelationshipCount();
    }

    /**
     * Replaces the relationships and their name index, as setRelationships does.
     */
    public void setKeys(ArrayList<KeyMeta> keys) {
        setRelationships(keys);
    }
}
