package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.SchemaToolFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.IdentifierMapper;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseXmlWriter;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.KeywordChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * A class to represent a table. A table is a top-level tabular data set with columns.
 */
public class Table extends SchemaNode {

    /**
     * To embed source control revision keywords.
     */
    static String footprint = "$Revision$";
    /**
     * May be null; then the table starts with an empty column list.
     */
    private final MetadataSource columnSource;

    public Schema schema;

    ArrayList<Column> columns;

    /**
     * Flattened cache of columns and nested children; built on first use and not rebuilt when
     * columns change except by addColumn.
     */
    ArrayList<Column> visibleColumns;


    /**
     * The cached row count.
     */
    protected Integer rowCount = null;

    /**
     * The name of the key column.
     */
    protected String keyColumn = "";
    /**
     * Indicates whether the table is native or user-defined.
     */
    boolean nativeType;

    /**
     * @param name The table name.
     * @param schema The schema to which this table belongs.
     * @param columnSource The source of the table's columns.
     * @param upperCase Whether mapped names are upper-cased.
     */
    public Table(String name,
                 Schema schema,
                 MetadataSource columnSource,
                 boolean upperCase) {
        super(name, upperCase);
        this.columnSource = columnSource;
        this.schema = schema;
        // by default it is always a native type
        this.nativeType = true;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    public String getSchemaNativeName() {
        return schema.getNativeName();
    }

    public String getSchemaMappedName() {
        return schema.getMappedName();
    }

    /**
     * @param isNative - whether this table is native or user-defined
     */
    public void setNativeType(boolean isNative) {
        this.nativeType = isNative;
    }

    /**
     * @return boolean - whether this table is native or user-defined
     */
    public boolean isNativeType() {
        return nativeType;
    }

    @Override
    public void copyFrom(SchemaNode fromNode) {

        super.copyFrom(fromNode);

    }

    /**
     * @return A cache of all columns in the table.
     */
    public ArrayList<Column> getColumns() {
        if (null == columns) {
            if (columnSource == null) {
                columns = new ArrayList<Column>();
                return columns;
            }
            columns = columnSource.getColumnListForTable(this);
            // Names are made unique once when columns are loaded.
            resolveNameConflicts(this.columns);
        }
        return columns;
    }

    /**
     * @return A cache of all columns, with nested columns flattened into the list.
     */
    public ArrayList<Column> getVisibleColumns() {
        if (null != visibleColumns)
            return visibleColumns;

        if (null == columns)
            getColumns();

        visibleColumns = new ArrayList<Column>();
        for (Column column : columns) {
            if (column.getChildren().isEmpty())
                visibleColumns.add(column);
            else
            	collectVisibleColumns(column);
        }
        return visibleColumns;
    }

	public void setVisibleColumns(ArrayList<Column> virtualColumns) {
		this.visibleColumns = virtualColumns;
	}

    public void setColumns(ArrayList<Column> columns) {
    	this.columns = columns;
    }
    private void collectVisibleColumns(Column column) {
        visibleColumns.add(column);
        for (Column child : column.getChildren()) {
        	if (child.getChildren().isEmpty())
        	    visibleColumns.add(child);
        	else
        		collectVisibleColumns(child);
        }
    }

    public Column getColumnByNativeName(String columnName) {
        return findColumn(columnName, true);
    }

    /**
     * Top-level matches win over nested ones; nested search only runs when a child name matches.
     */
    public Column findColumn(String columnName, boolean isNative) {
        getColumns();
        for (Column column : columns) {
            if (isNative) {
                if (columnName.equals(column.getNativeName()))
                    return column;
                if (column.hasChildren() && column.childNativeNameMatches(columnName)) {
                    Column nestedColumn = column.findChild(columnName, isNative);
                    if (null != nestedColumn)
                        return nestedColumn;
                }
            } else {
                if (columnName.equals(column.getMappedName()))
                    return column;
                if (column.hasChildren() && column.childMappedNameMatches(columnName)) {
                    Column nestedColumn = column.findChild(columnName, isNative);
                    if (null != nestedColumn)
                        return nestedColumn;
                }
            }
        }
        return null;
    }

    public void readXml(XMLStreamReader reader, SchemaToolFactory factory) throws XMLStreamException {
        if (null == columns)
            columns = new ArrayList<Column>();

        isVisible = getAttributeValue(reader, null, VISIBLE_ATTR, true);

        String tab = NameCache.intern(reader.getAttributeValue(null, "type"));
        // A missing type attribute makes tab null and throws here.
        nativeType = 0 == tab.compareTo(TYPE_NATIVE);
        readXmlExtras(reader);

        int event;
        Column column;
        String mappedName;
        while ((event = reader.next()) != XMLEvent.END_ELEMENT) {
            if (event == XMLEvent.START_ELEMENT) {
                requireElement(reader, "Column");
                mappedName = reader.getAttributeValue(null, MAPPED_NAME_ATTR);
                column = factory.createSchemaToolColumn(NameCache.intern(reader.getAttributeValue(null, NATIVE_NAME_ATTR)),
                                                                    NameCache.intern(reader.getAttributeValue(null, SIMPLE_NAME_ATTR)),
                                                                    upperCase);
                column.setMappedName(mappedName);
                column.readXml(reader);
                columns.add(column);
            }
        }
    }

    public void writeXml(BaseXmlWriter writer) throws XMLStreamException {
        writer.writeStartElement("Table");
        writer.writeAttribute("type", nativeType ? TYPE_NATIVE : TYPE_USER_DEFINED);

        // mappedName may be null
        if(null != mappedName) {
            writer.writeAttribute(MAPPED_NAME_ATTR, mappedName);
        }
        // Native tables are written as NATIVE; on reading back they are typed from this attribute.
        writer.writeAttribute(NATIVE_NAME_ATTR, nativeName);

        writer.writeBooleanAttributeLocal(VISIBLE_ATTR, isVisible);

        writeXmlExtras(writer);

        if (null == visibleColumns)
            getVisibleColumns();

        // Only the flattened visible list is written, so nested children appear as flat Column
        // elements.
        for (Column column : visibleColumns) {
            column.writeXml(writer);
        }

        writer.writeEndElement();
    }

    /**
     * This method is called by writeXml to write information specific to subclasses of table.
     * @param writer Writer for xml output.
     * @throws XMLStreamException
     */
    public void writeXmlExtras(BaseXmlWriter writer) throws XMLStreamException {
        // no-op in defined base class, overridden by subclasses
    }

    public void readXmlExtras(XMLStreamReader reader) throws XMLStreamException {
        // no-op in defined base class, overridden by subclasses
    }

     /**
     * Get the row count of the table.
     * @return The number of rows in the table.
      */
    public int getRowCount() {
       	// The count is cached after the first success; a result of -1 is not cached.
       	if (rowCount != null)
       	    return rowCount;

       	// Columns are loaded first; a table without columns counts as zero rows.
       	if(getColumns().isEmpty()) {
       	    rowCount = 0;
       	    return rowCount;
   	    }

        if(isNativeType()) {        // native normalized table
            int count = 0;
            // A native table counts rows as the sum of type counts on its row-id column, for
            // example counts 3 and 5 give 8.
            Column column = getColumnByNativeName(getRowIdColumn());
            if(column == null)
                return -1;

            int cnt = column.getTypeInfoCount();
            for(int ii=0; ii<cnt; ++ii) {
                if(null != column.getColumnStat(ii))
                    count += column.getColumnStat(ii).count;
            }
            rowCount =  count;
            return rowCount;
        }
        else {                  // user-defined representation of the above table
            // has a data reference to a native normalized table ?
            boolean isRef = false;
            String refTableName = null;
            // The first column with data and no data reference marks this table as a reference
            // into a native table.
            for(Column column : getColumns()) {
                if(column.dataRef == null && column.hasData) {
                    isRef = true;
                    refTableName = column.getNativeName();
                    break;
                }
            }

            if(isRef) {
                // find the referenced native table
                Table refTable = null;
                // The native table is found by this table's own native name.
                for(Table table : schema.getTables()) {
                    if(table.isNativeType() &&
                       table.getNativeName().equals(getNativeName())) {
                        refTable = table;
                        break;
                    }
                }
                if(refTable == null)
                    return -1;

                // The referenced column's children supply the counts; their sum is the row count.
                Column column = refTable.getColumnByNativeName(refTableName);
                List<Column> children = column.getChildren();
                int count = 0;
                for(Column oneChild : children) {
                    int cnt2 = oneChild.getTypeInfoCount();
                    for(int ii=0; ii<cnt2; ++ii) {
                        if(null != oneChild.getColumnStat(ii))
                            count += oneChild.getColumnStat(ii).count;
                    }
                }
                rowCount = count;
                return rowCount;
            }

            else {      // have no reference, but has an alias for a regular table
                boolean exist = false;
                for (Table table : schema.getTables()) {
                    if(table.isNativeType() &&
                       table.getNativeName().equals(getNativeName())) {
                         exist = true;
                         // An alias takes the row count of the native table with the same native
                         // name.
                         rowCount = table.getRowCount();
                         break;
                    }
                }
                if( ! exist)        // logical name exists, but underlying name doesn't ?
                    return -1;

                return rowCount;
	        }
        }
    }

    /**
     * Subclasses may return a different row-id column.
     */
    protected String getRowIdColumn() {
        return "_id";
    }

    /**
     * Add a column to the table. Does not verify the column against the source.
     * @param column The column to be added.
     */
    public void addColumn(Column column) {
        if (columns == null) {
            columns = new ArrayList<Column>();
            columns.add(column);
        } else
            columns.add(column);
        // Keeps the flattened cache in step, adding the column and its nested children.
        if (visibleColumns != null) {
            if (column.getChildren().isEmpty())
                visibleColumns.add(column);
            else
                collectVisibleColumns(column);
        }

        // Adding can rename existing columns as well as the new one.
        resolveNameConflicts(columns);
    }

    /**
     * Returns a mapped column name that is not yet used in this table.
     */
    public String uniqueColumnName(String columnName) {
        if (null == findColumn(columnName, false))
            return columnName;

        // Tries name__1, name__2 and so on until a free mapped name is found; each try rescans the
        // columns.
        String root = columnName + "__";
        int inc = 1;
        while (true) {
            String newName = root + inc++;
            if (null == findColumn(newName, false))
                return newName;
        }
    }

    public void expandColumns(AbstractSqlExecutor executor, Schema schema, int depth,
                              ArrayList<Table> expandedTables) {
        // default, no-op
    }

    /**
     * This method is used in to handle a nested column that may become invisible
     * if its parent column is not visible.
     */
    public void markHiddenParentsVisible() {

        for (Column column : this.getVisibleColumns()) {
            if (column.isAutoKind()) {
                boolean parentVisible = true;
                for (Column parent = column.getParent(); null != parent; parent = parent.getParent()) {
                    // An auto-kind parent does not block visibility even if hidden.
                    if (!(parent.isVisible() || parent.isAutoKind())) {
                        parentVisible = false;
                        break;
                    }
                }
                // Mark the column visible
                if (parentVisible) {
                    column.setVisible(true);
                    column.setKind(SchemaNode.KIND_DERIVED);
                }

            }
        }

    }

    /**
     * Set visibility for all columns in the table.
     * @param isVisible The value for visibility.
     */
    public void setColumnsVisible(boolean isVisible) {
        setVisible(isVisible);
        // Unloaded columns stay unloaded; only the table flag changes.
        if (null == columns)
            return;
	ArrayList<Column> cols = this.getVisibleColumns();
        if (null != cols) {
            for (Column column : cols)
                column.setVisible(isVisible);
        }
    }

    /**
     * Set 'useNativeName' for all columns in the table.
     */
    public void setColumnsNativeName(boolean useNativeName) {
        setUseNativeName(useNativeName);
        if (null == columns)
            return;
	    ArrayList<Column> cols = this.getVisibleColumns();
        if (null != cols) {
            for (Column column : cols)
                column.setUseNativeName(useNativeName);
        }
    }

    public void setColumnsKind(int kind) {
        setKind(kind);

        if (null == columns)
            return;

        ArrayList<Column> cols = this.getVisibleColumns();
        if (null != cols) {
            for (Column column : cols)
                column.setKind(kind);
        }
    }

    public void expandColumnsList(AbstractSqlExecutor executor, Schema schema, ArrayList<Table> expandedTables) {
        // default, no-op
    }

    /**
     *
     * @param columnNameIn The column name within the given table.
     * @param tableIn The table in which the column name is resolved.
     *
     * @return The column within table.
     */
    public Column findColumnByRef(String columnNameIn, Table tableIn) {
        getColumns();
        for (Column column : columns) {
            if (column.getNameIn(tableIn).equals(columnNameIn))
                return column;
        }
        return null;
    }

    /**
     * helper for expand- style operations: adjust the mapping for columns
     * in order to prevent name conflicts
     * @param columns
     */
    private void resolveNameConflicts(ArrayList<Column> columns) {

        // First pass: build set of all mapped names of the (top-level)
        // columns that already exist, for speedy checking.
        HashSet<String> names = new HashSet<String>();

        for (Column column : columns) {

            // eliminate reserved words that clash with column names
            // by adding a valid suffix to the mapped name.
            String suffix = KeywordConfig.getKeywordConflictSuffix();

            // Unlike tables, columns are checked by mapped name for reserved words.
            if (!StringUtils.isNullOrEmpty(suffix) && KeywordChecker.isReservedWord(column.getMappedName())) {
                column.setMappedName(column.getMappedName().concat(suffix));
            }

            // Collect mappings that are left as is, in order to prevent
            // the renamings (in the loop below) from clashing with them
            if (column.getMappedName().equals(column.getNativeName()))
                names.add(column.getMappedName());
        }

        // Second pass: go over all renaming columns; adjust the name against the set.
        for (Column column : columns) {
            if (column.getMappedName().equals(column.getNativeName()))
                continue;

            // The second test repeats the skip above, so only collisions decide.
            if (names.contains(column.getMappedName()) &&
                !column.getMappedName().equals(column.getNativeName())) {
                String unique = IdentifierMapper.makeUnique(column.getMappedName(), names);
                column.setMappedName(unique);
                // The name was automatically changed in order to making it unique
                column.renamed = true;
                names.add(unique);
            } else
                names.add(column.mappedName);
        }
    }

}
