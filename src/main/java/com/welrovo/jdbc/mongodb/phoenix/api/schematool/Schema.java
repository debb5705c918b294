package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.SchemaToolFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.IdentifierMapper;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseXmlWriter;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.KeywordChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * <p>Cached Schema Class</p>
 */

public class Schema extends SchemaNode {

    /**
     * May be null, in which case the schema has no tables until some are added or read from XML.
     */
    MetadataSource metadataSource;

    /**
     * Null means not loaded yet; getTables loads it lazily.
     */
    ArrayList<Table> tables;

    public Schema(String name,
                  MetadataSource metadataSource,
                  boolean upperCase) {
        super(name, upperCase);
        this.metadataSource = metadataSource;
    }

    /**
     * Constructor that creates a blank schema.
     * @param schema The reference schema from which data is copied.
     */
    public Schema(Schema schema) {
        // Only the name, source and case rule are copied; tables are left unloaded.
        this(schema.nativeName, schema.metadataSource, schema.upperCase);
    }

    /**
     * Load tables from the source.
     */
    public void loadTables() {
        if(metadataSource == null) {
            tables = new ArrayList<Table>();
            return;
        }
        // The source list is kept as is and its names are made unique right away.
        this.tables = metadataSource.detectTablesForSchema(this);
        resolveNameConflicts(tables);
    }

    /**
     * Add a table. Table is not verified against the source.
     * @param table The table to be added.
     */
    public void addTable(Table table) {
        if (null == tables)
            tables = new ArrayList<Table>();

        // Each add reruns the conflict pass over the whole list, so the cost grows with the list
        // size.
        tables.add(table);
        // If there are duplicates, fix them.
        resolveNameConflicts(tables);
    }

    public void removeTable(Table table) {
        if (null == tables)
            return;

        // Name conflicts are not rechecked after removal; earlier renames stay.
        tables.remove(table);
    }

    /**
     * Set visibility for all tables, including their columns.
     * @param isVisible The value for visibility.
     */
    public void setTablesVisible(boolean isVisible) {
        setVisible(isVisible);
        if (null != tables) {
            for (Table table : tables)
                table.setColumnsVisible(isVisible);
        }
    }

    /**
     * Set 'useNativeName' for all tables, including their columns.
     * @param useNativeName The value for 'useNativeName'.
     */
    public void setTablesNativeName(boolean useNativeName) {
        setUseNativeName(useNativeName);
	   if (null != tables) {
	        for (Table table : tables)
	            table.setColumnsNativeName(useNativeName);
        }
    }

    public void setTablesKind(int kind) {
        setKind(kind);

        if (null != tables) {
            for (Table table : tables) {
                table.setColumnsKind(kind);
            }
        }
    }

    /**
     * Returns the tables of this schema.
     * The tables are loaded if they have not already been loaded.
     * @return The list of tables.
     */
    public ArrayList<Table> getTables() {
        if (null == tables) {
            loadTables();
        }
        return tables;
    }

    public Table findTable(String tableName, boolean isNative) {
        // Loads tables if needed; the loop then relies on tables being non-null.
        getTables();

        for (Table table : tables) {
            String name;
            // Tables with a null name of the kind asked for never match.
            if (isNative ? null != (name = table.getNativeName()) && name.equals(tableName)
                  : null != (name = table.getMappedName()) && name.equals(tableName))
                return table;
        }
        return null;
    }

    public Table findTableByNativeName(String nativeName) {
        getTables();
        for (Table table : tables) {
            // Only native tables match, so a user-defined table sharing a native name is skipped.
            if (table.isNativeType() && nativeName.equals(table.getNativeName()))
                return table;
        }
        return null;
    }

    public void readXml(XMLStreamReader reader, SchemaToolFactory factory) throws XMLStreamException {
        if (null == tables)
            tables = new ArrayList<Table>();

        isVisible = getAttributeValue(reader, null, VISIBLE_ATTR, true);

        int event;
        Table table;
        String mappedName, tableName;
        // Reads child elements until the schema's own end tag; each child table consumes its own
        // end tag in Table.readXml.
        while ((event = reader.next()) != XMLEvent.END_ELEMENT) {
            if (event == XMLEvent.START_ELEMENT) {
                requireElement(reader, "Table");

                mappedName = reader.getAttributeValue(null, MAPPED_NAME_ATTR);
                tableName = NameCache.intern(reader.getAttributeValue(null, NATIVE_NAME_ATTR));
                table = factory.createSchemaToolTable(tableName, this, null, upperCase);
                // A table whose native name was already read is user defined.
                table.setNativeType(!hasNativeTableName(tableName));
                // nativeName is set in the Table constructor.
                table.setMappedName(mappedName);
                table.readXml(reader, factory);
                tables.add(table);
            }
        }
    }

    /**
     * Compares against tables already added in this read, not the whole source.
     */
    private boolean hasNativeTableName(String tableName) {
        for (Table table : tables) {
            String name;
            if (null != (name = table.getNativeName()) &&
                0 == name.compareTo(tableName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the schema tree as XML.
    	 * @param writer XmlWriter for serializing data from Schema tree.
     */
    public void writeXml(BaseXmlWriter writer) throws XMLStreamException {
        writer.writeStartElement("MappedSchema");
        writer.writeAttribute("name", getNativeName());
        writer.writeBooleanAttributeLocal(VISIBLE_ATTR, isVisible);

        writeXmlExtras(writer);
        // getTables may load tables from the source during writing.
        if (null != getTables()) {
            for (Table table : tables) {
                table.writeXml(writer);
            }
        }
        writer.writeEndElement();
    }

    /**
     * This method is used to save subclass specific xml elements
     * @param writer XmlWriter for serializing data from Schema tree.
     */
    public void writeXmlExtras(BaseXmlWriter writer) throws XMLStreamException {
        // no-op in defined base class, overridden by subclasses
    }

    /**
     * Copy non-name-based attributes from another node.
     * @param fromNode may be of the same class
     */
    @Override
    public void copyFrom(SchemaNode fromNode) {
        super.copyFrom(fromNode);
    }

    /**
     * Apply Schema mapping to a Schema Tree.
     * This includes:
     * <ol>
     *   <li>Expanding the tables if the schema is visible</li>
     *   <li>Adding the expanded tables to this schema</li>
     *   <li>Sorting the table list</li>
     * </ol>
     *
     * @param executor the JDBC executor used to access resources for
     * detecting expansion properties.
     * @param depth Tells how many levels of "nesting" must be scanned.
     */
    public void applyMapping(AbstractSqlExecutor executor, int depth) {
        // From here on the schema reports its mapped name.
        setUseNativeName(false);
        ArrayList<Table> allTables = getTables();
        if (null == allTables)
            return;
        // Only a visible schema expands; a hidden one just hides its tables.
        if (isVisible()) {
            // Create the sprout list (e.g. list of tables that must be expanded)
            ArrayList<Table> expandedTables = new ArrayList<Table>();

        	for (Table table : allTables) {
        	    table.expandColumns(executor, this, depth, expandedTables);
        	}

            // Add the expanded tables at the end of the list.
            for (Table table : expandedTables) {
                table.setColumnsKind(SchemaNode.KIND_DERIVED);
                // addTable appends to the same list as allTables, which is why the sort below also
                // covers the expanded tables.
                addTable(table);
            }
        }
        else {
            // don't apply the mapping, just hide the tables
            for (Table table : allTables) {
                table.setUseNativeName(false);
                table.setColumnsVisible(false);
            }
        }

        // Sort the list
        if (allTables != null && !allTables.isEmpty())
            Collections.sort(allTables);
    }

    /**
     * The new table uses this schema's metadata source, not newSchema's.
     */
    public Table copyTableTo(SchemaToolFactory factory, Table fromTable, Schema newSchema) {

        Table table = factory.createSchemaToolTable(fromTable.getNativeName(),
                                                      newSchema,
                                                      metadataSource,
                                                      upperCase);
        table.copyFrom(fromTable);
        table.setUseNativeName(true);

        for (Column column : fromTable.getColumns()) {
            Column newColumn = factory.createSchemaToolColumn(column.getNativeName(),
                                                                          column.getSimpleName(),
                                                                          upperCase);
            newColumn.copyNativeFrom(column, true);
            newColumn.setUseNativeName(true);
            table.addColumn(newColumn);
            List<Column> children = column.getChildren();
            // Nested columns are copied recursively, so the copy keeps the full column tree.
            if (!children.isEmpty())
                copyColumnTree(factory, newColumn, children);
        }

        return table;
    }

    private void copyColumnTree(SchemaToolFactory factory, Column column, List<Column> children) {
        for (Column child : children) {
            Column newChild = factory.createSchemaToolColumn(child.getNativeName(),
                                                                         child.getSimpleName(),
                                                                         upperCase);
            newChild.copyNativeFrom(child, true);
            newChild.setUseNativeName(true);
            column.addChild(newChild);
            // Parent links are set explicitly so getParent works on the copied tree.
            newChild.setParent(column);
            List<Column> nestedChildren = child.getChildren();
            if (!nestedChildren.isEmpty())
                copyColumnTree(factory, newChild, nestedChildren);
        }
    }

    /**
     * Apply Mapping to the native tables of a Schema Tree.
     * Auto-kind tables are expanded; the other native tables expand their
     * column lists. The expanded tables are added to this schema.
     *
     * @param executor the JDBC executor used to access resources for
     * detecting expansion properties.
     */
    public void applyMappings(AbstractSqlExecutor executor) {
        ArrayList<Table> allTables = getTables();

        // Create the sprout list (e.g. list of tables that must be expanded)
        ArrayList<Table> expandedTables = new ArrayList<Table>();
	    if (null != allTables) {
            for (Table table : allTables) {
            		// Only native tables are expanded.
                    if(!table.isNativeType())
                        continue;

                    // Auto tables expand fully with depth -1; the others only expand their column
                    // list.
                    if(table.isAutoKind()) {
                        // visibility is inherited from the schema
                        table.setColumnsVisible(isVisible());
                        table.setColumnsKind(SchemaNode.KIND_DERIVED);
                        table.expandColumns(executor, this, -1, expandedTables);
                    }
                    else {
                         table.expandColumnsList(executor, this, expandedTables);
                    }
        	}
            // Add the expanded tables at the end of the list.
            for (Table table : expandedTables) {
                table.setColumnsKind(SchemaNode.KIND_DERIVED);
                addTable(table);
            }
	}
    }

    /**
     * Auto tables become fully visible and derived; others only re-show auto columns whose parents
     * allow it.
     */
    public void refreshTables() {
        for(Table table : getTables()) {
            if(table.isAutoKind()) {
                table.setColumnsVisible(true);
                table.setColumnsKind(SchemaNode.KIND_DERIVED);
            }
            else
                table.markHiddenParentsVisible();
        }
    }

	/**
	 * helper for expand- style operations: adjust the mapping for tables
	 * in order to prevent name conflicts
	 * @param tables
	 */
    private void resolveNameConflicts(ArrayList<Table> tables) {

        // First pass: build set of all mapped names of the tables
        // that already exist, for speedy checking.
        HashSet<String> names = new HashSet<String>();

        // The suffix is added only for reserved native names; a table with a reserved name
        // therefore never counts as unchanged below.
        for (Table table : tables) {

            // eliminate reserved words that clash with table names
            // by adding a valid suffix to the mapped name
            String suffix = KeywordConfig.getKeywordConflictSuffix();
            if (!StringUtils.isNullOrEmpty(suffix) && KeywordChecker.isReservedWord(table.getNativeName())
                    && !table.getMappedName().endsWith(suffix)) {
                table.setMappedName(table.getMappedName().concat(suffix));
            }

            // Collect mappings that are left as is, in order to prevent
            // the renamings (in the loop below) from clashing with them
            if (table.getMappedName().equals(table.getNativeName()))
                names.add(table.getMappedName());
        }

        // Second pass: go over all renamed tables; adjust the name against the set.
        for (Table table : tables) {
            // Unchanged names are already in the set and keep priority over renamed ones.
            if (table.getMappedName().equals(table.getNativeName()))
                continue;

            // A renamed table that collides gets a unique name and is flagged; for example two
            // tables mapped to the same name keep the first and rename the second.
            if (names.contains(table.getMappedName())) {
                String unique = IdentifierMapper.makeUnique(table.getMappedName(), names);
                table.setMappedName(unique);
                // The name was automatically changed in order to making it unique
                table.renamed = true;
                names.add(unique);
            } else
                names.add(table.mappedName);
        }
    }

}
