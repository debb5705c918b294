/*
 * Builds the driver's table metadata for one MongoDB collection from a server-side schema
 * definition, and answers name and visibility questions about it. The constructor reads
 * SchemaFormat and ArrayNormalizationThreshold from the package's config options. These two values
 * then steer how digForSubColumns and tuplize turn each sampled column into a plain
 * MongoDBMetaField or a MongoDBMetaComplexField (list or UDT) with a normalization hint. One entry
 * point takes a proxy Table and flattens its column tree into one field list; the other takes an
 * internal Table plus a scanner and keeps the nesting. Both finish with setFields, so the fields
 * are only complete after one of them has run.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NormalizationHint;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class MongoDBMetaObject extends ApiEndpoint
{
    private String nativeName;
    private Table mapping;
    /**
     * Taken straight from the SchemaFormat option. The values 0 and 1 each take their own branch
     * in tuplize and digForSubColumns, and any other value takes the default branch.
     */
    private int schemaFormat;
    /**
     * The largest sampled array length that may still be flattened; it is at least 1, and
     * Integer.MAX_VALUE stands for no limit.
     */
    private int arrayNormalizationThreshold;
    private int normalizationMode;

    private static final int NORMALIZATION_NONE = 0;
    private static final int NORMALIZATION_DOCUMENT = 1;
    private static final int NORMALIZATION_ARRAY = 2;

    MongoDBMetaObject(MongoDBMetaPackage metaPackage)
    {
        super(metaPackage);

        ConfigOptions options = ((NativeMetadataAdapter)metaPackage.getMetaData()).getConfigOptions();
        schemaFormat = options.getInteger("SchemaFormat");

        // convert user provided threshold value to internal value
        Integer thresholdValue = options.getInteger("ArrayNormalizationThreshold");
        // Null, zero or negative thresholds all mean no limit. No int array length can exceed
        // Integer.MAX_VALUE, so tuplize then never rejects an array on size.
        if (thresholdValue != null && thresholdValue > 0)
        {
            arrayNormalizationThreshold = thresholdValue;
        }
        else
        {
           arrayNormalizationThreshold = Integer.MAX_VALUE;
        }
    }

    @Override
    public BaseColumn createNativeMetaField(FieldContainer parent, String nativeTypeName)
    {
        // fromValue maps unknown names to the string type, so the field always gets a type.
        MongoDBNativeType type = MongoDBNativeType.fromValue(nativeTypeName);
        return new MongoDBMetaField(parent, type);
    }

    @Override
    public MongoDBMetaComplexField createNativeMetaComplexField(FieldContainer parent, ComplexKind complexKind, int attributes)
    {
        return new MongoDBMetaComplexField(parent, complexKind, attributes);
    }

    @Override
    protected void parse(XMLStreamReader in) throws XMLStreamException
    {
        super.parse(in);
    }

    @Override
    protected void persistNativeAttributes(XMLStreamWriter out) throws XMLStreamException
    {
    }

    void initializeFromServerDefinition(Table proxyTable)
    {
        // initialize table properties
        setName(proxyTable.getName());
        canQuery(proxyTable.selectable);
        canInsert(proxyTable.insertable);
        // Update and delete permissions both follow the updatable flag, so the insertable and
        // updatable flags decide all write capabilities.
        canUpdate(proxyTable.updatable);
        canDelete(proxyTable.updatable);

        // initialize fields
        ArrayList<Column> columns = proxyTable.getColumns();
        ArrayList<MetaField> fields;
        // Each call below appends the column and its whole subtree to the same flat list, and
        // returns the position that is passed to the next top-level column.
        if (columns != null)
        {
            int nColumns = columns.size();
            fields = new ArrayList<MetaField>(nColumns);

            int position = 0;
            for (int i = 0; i < nColumns; i++)
            {
                position = initializeServerDefinedColumn(fields, (SchemaColumn) columns.get(i), position);
            }
        }
        else
        {
            // if we don't have proxy columns, create an empty list of columns
            fields = new ArrayList<MetaField>();
        }

        setFields(fields);
    }

    void initializeFromServerDefinition(com.welrovo.jdbc.mongodb.phoenix.api.metadata.Table internalTable, MongoDBScanner scanner)
    {
        // initialize table properties
        setName(internalTable.getName());
        // Internal tables are always queryable; the single read-only flag decides insert, update
        // and delete together.
        canQuery(true);
        canInsert(!internalTable.isReadOnly());
        canUpdate(!internalTable.isReadOnly());
        canDelete(!internalTable.isReadOnly());
        setTableType(internalTable.getType());

        // initialize fields
        List<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column> columns = internalTable.loadColumns(scanner);
        ArrayList<MetaField> fields;
        if (columns == null)
        {
            // if we don't have an table columns, create an empty list of columns
            fields = new ArrayList<MetaField>();
        }
        else
        {
            // At the top level only updatable columns are kept; nested list members are filtered
            // by selectable instead.
            fields = digForSubColumns(this, columns, false/*canQueryOnly*/, true/*canUpdateOnly*/);
        }

        setFields(fields);
    }

    /**
     * Recursively turns sampled columns into metadata fields under parent, skipping null entries
     * and entries that fail the active filter. The offset returned by each field's
     * initializeFromServerDefinition is handed to the next sibling, and every nested call starts
     * again at 0.
     */
    private ArrayList<MetaField> digForSubColumns(FieldContainer parent,
                                                  List<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column> columns, 
                                                  boolean canQueryOnly, boolean canUpdateOnly)
    {
        int listSize = columns.size();

        // a list parent only takes its first child column
        if ((parent instanceof ComplexField) && (((ComplexField)parent).getComplexType() == ComplexKind.LIST))
        {
            // Only the first entry is examined for a list parent. This is why an unflattened array
            // with several children is first merged into one entry by unionize.
            listSize = 1;
        }
        
        ArrayList<MetaField> out = new ArrayList<MetaField>(listSize);
        
        int offset = 0;
        for (int i = 0; i < listSize; i++)
        {
            SchemaColumn curColumn = (SchemaColumn) columns.get(i);
            
            // skip null columns
            if (curColumn == null) {
                continue;
            }
            
            // Each call in this class turns on exactly one filter: top-level and UDT members must
            // be updatable, and list members must be selectable.
            if ((canQueryOnly && !curColumn.selectable) || (canUpdateOnly && !curColumn.updatable))
            {
                continue;
            }

            // endpoints: columns flagged as complex, or columns without child columns
            // array columns with child columns are visited as lists
            boolean isEndpoint = (curColumn.isComplex || curColumn.getChildren().isEmpty());
            boolean mayHaveChildren = (curColumn.isArray && !curColumn.getChildren().isEmpty());
            boolean hasUnknownSubStructure = (curColumn.hasUnknownSubStructure);
            
            // Bit 1 marks an endpoint, bit 2 an array with children, bit 4 an unknown
            // sub-structure. Example: a non-complex array with children and a known structure
            // gives 0|2|0 = 2 and becomes a list. The same column flagged complex gives 2|1 = 3
            // and falls to default as JSON. A non-array, non-complex column with children and no
            // flag gives 0 and is kept as a simple field without its children.
            int visitPattern = (mayHaveChildren ? 2 : 0) |
                               (hasUnknownSubStructure ? 4 : 0) |
                               (isEndpoint ? 1 : 0);

            // convert type code to MongoDBNativeType
            MongoDBNativeType nativeType = MongoDBNativeType.fromValue(
                    BsonTypes.typeName((byte) (curColumn.getNativeTypeCode() & 0xff)));

            MongoDBMetaField metaColumn = null;
            MongoDBMetaComplexField metaGroup = null;
            switch (visitPattern)
            {
                case 0:
                case 1:
                    // simple column
                    metaColumn = new MongoDBMetaField(parent, nativeType);
                    // The returned offset is the starting offset for the next sibling.
                    offset = metaColumn.initializeFromServerDefinition(curColumn, offset);
                    out.add(metaColumn);
                    break;
                case 2:
                    // complex column
                    int arrayLength = tuplize(curColumn);
                    // array column is also a complex column
                    metaGroup = createNativeMetaComplexField(parent, ComplexKind.LIST, arrayLength);
                    // The tuplize result is passed as the list's attributes, where 0 means the
                    // array is not flattened.
                    offset = metaGroup.initializeFromServerDefinition(curColumn, offset);
                    
                    List<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column> children = curColumn.getChildren();
                    // array not flattened and has several children: merge all possible columns into one by union
                    if (arrayLength == 0 && children.size() > 1)
                    {
                        // A one-element list replaces the children, so the listSize = 1 rule in
                        // the recursive call sees the merged structure and not just the first
                        // variant.
                        children = new ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column>(1);
                        children.add(unionize(curColumn));
                    }

                    // set normalization for the list object
                    if (arrayLength > 0)
                    {
                        metaGroup.setNormalizationHint(NormalizationHint.FLATTEN, arrayLength);
                    }
                    else
                    {
                        // Unflattened arrays get a NORMALIZE hint only under schema format 1; any
                        // other format leaves the list without a hint.
                        if (schemaFormat == 1)
                        {
                            metaGroup.setNormalizationHint(NormalizationHint.NORMALIZE, arrayLength);
                        }
                    }

                    // List members are filtered by selectable, not updatable.
                    metaGroup.setFields(digForSubColumns(metaGroup, children, true/*canQueryOnly*/, false/*canUpdateOnly*/));
                    out.add(metaGroup);
                    break;
                case 4:
                    // complex column
                    // - for _id, make it json
                    // - for others, normalize when the schema format is 0
                    metaGroup = createNativeMetaComplexField(parent, ComplexKind.UDT, 0);
                    offset = metaGroup.initializeFromServerDefinition(curColumn, offset);
                    // Pattern 4 is a non-array, non-complex column with children that is also
                    // flagged as having an unknown sub-structure. Its members are recursed with
                    // the updatable filter, like top-level columns.
                    metaGroup.setFields(digForSubColumns(metaGroup, curColumn.getChildren(), false/*canQueryOnly*/, true/*canUpdateOnly*/));
                    if (curColumn.getName().equalsIgnoreCase("_id"))
                    {
                        metaGroup.setNormalizationHint(NormalizationHint.JSONIFY, 0);
                    }
                    else if (schemaFormat == 0)
                    {
                        metaGroup.setNormalizationHint(NormalizationHint.NORMALIZE, 0);
                    }

                    out.add(metaGroup);
                    break;
                default:
                    // complex column with unknown sub structures
                    // make it json
                    metaGroup = createNativeMetaComplexField(parent, ComplexKind.UDT, 0);
                    // Patterns 3, 5, 6 and 7 land here. Children are never visited, so the whole
                    // value is exposed as JSON.
                    metaGroup.setNormalizationHint(NormalizationHint.JSONIFY, 0);
                    offset = metaGroup.initializeFromServerDefinition(curColumn, offset);
                    out.add(metaGroup);
                    break;
            }
        }
        
        return out;
    }

    /**
     * Given sample encoding documents, decide how to treat an array
     * @param column - sampled schema column
     */
    private int tuplize(SchemaColumn column)
    {
        // get sample array length when failing to detect the schema
        Integer sampleLengthForFail = column.getCachedPrecision();
        
        // Returns the flatten length: 0 means do not flatten, and a positive value is the number
        // of elements to expose. The sampled maximum count is narrowed to int.
        int arrayLength = (int) column.getMaxCount();

        // threshold exceeded: don't flatten this array
        if (arrayLength > arrayNormalizationThreshold)
        {
            // Example: with a threshold of 10 and a sampled maximum of 12, this returns 0 before
            // the schema format is even checked.
            return 0;
        }
        
        switch (schemaFormat)
        {
            case 0:
                // Format 0 never flattens arrays.
                return 0;

            case 1:
                if (sampleLengthForFail != null)
                {
                    // With a cached precision, format 1 uses the full sampled length; without one
                    // it exposes a single element.
                    return arrayLength;
                }
                return 1;   // always singleton

            default:
                // flatten only when the hinted length matches the array length
                // and no child has children of its own
                boolean dirty  = sampleLengthForFail != null && sampleLengthForFail.intValue() == arrayLength;
                boolean safety = true;
                for (Column child: column.getChildren())
                {
                    if (child.hasChildren())
                    {
                        safety = false;
                        break;
                    }
                }
                return !dirty || !safety ? 0 : arrayLength; 
        }
    }

    /**
     * merge multi possible sub-structures into one
     */
    private Column unionize(Column arrColumn)
    {
        // Merges in place. The first child becomes the base and gains every grandchild of later
        // children whose simple name it lacks, so the first child object itself is changed.
        // Earlier names win: children {a, b} and {b, c} give a base with a, b and c, where b is
        // the first child's. The result is null when there are no children, and digForSubColumns
        // only calls this with two or more.
        Column baseColumn = null;
        Set<String> names = new HashSet<String>();
        for (Column column: arrColumn.getChildren())
        {
            if (baseColumn == null)
            {
                baseColumn = column;
                for (Column child: baseColumn.getChildren())
                {
                    names.add(child.getSimpleName());
                }
            }
            else
            {
                for (Column child: column.getChildren())
                {
                    if (!names.contains(child.getSimpleName()))
                    {
                        baseColumn.addChild(child);
                        names.add(child.getSimpleName()); 
                    }
                }
            }
        }
        return baseColumn;
    }
    
    private Column getLowestOfArray(Column column)
    {
        if (column.getChildren().size() == 0)
        {
            return null;
        }

        Column minColumn = null;
        int minIndex = Integer.MAX_VALUE;
        for (Column child: column.getChildren())
        {
            SchemaColumn sschildren = (SchemaColumn) child;
            if (!sschildren.selectable)
            {
                continue;
            }

            try
            {
                int index = Integer.parseInt(child.getSimpleName(), 16);
                if (index < 0)
                {
                    continue;
                }
                if (index == 0)
                {
                    return child;
                }

                if (index < minIndex)
                {
                    minIndex = index;
                    minColumn = child;
                }
            }
            catch (NumberFormatException e)
            {
                // ignore children whose names are not hexadecimal indexes
            }
        }
        
        return minColumn;
    }

    /**
     * Adds the column and then its subtree to the same flat list, each field with this table as
     * parent. Child positions restart at 0 for every parent. The returned position comes from this
     * column alone, so a sibling's position does not advance by the number of descendants.
     */
    private int initializeServerDefinedColumn(ArrayList<MetaField> fields, SchemaColumn proxyColumn, int position)
    {
        // convert type code to MongoDBNativeType
        MongoDBNativeType nativeType = MongoDBNativeType.fromValue(
                BsonTypes.typeName((byte) (proxyColumn.getNativeTypeCode() & 0xff)));

        // create current column
        MongoDBMetaField curColumn = new MongoDBMetaField(this, nativeType);
        position = curColumn.initializeFromServerDefinition(proxyColumn, position);
        fields.add(curColumn);

        // iterate through children columns
        if (proxyColumn.hasChildren())
        {
            int childPosition = 0;
            List<Column> children = proxyColumn.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                // recursive invoke self to initialize sub tree
                childPosition = initializeServerDefinedColumn(fields, (SchemaColumn) children.get(i), childPosition);
            }
        }

        return position;
    }

    public boolean isNormalizedArray()
    {
        return(normalizationMode == NORMALIZATION_ARRAY);
    }

    public boolean isNormalizedDocument()
    {
        return(normalizationMode == NORMALIZATION_DOCUMENT);
    }

    public boolean isNormalizedTable()
    {
        return(normalizationMode != NORMALIZATION_NONE);
    }

    public String getNativeName()
    {
        // Falls back to the display name when no native name is set.
        if (nativeName == null) {
            return name;
        }
        return nativeName;
    }

    public String getQualifiedNativeName()
    {
        if (nativeName != null) {
            // Prefixes the owner's name and a dot; for example, owner db and name users give
            // db.users.
            return owner.getName() + "." + nativeName;
        }
        return owner.getName() + "." + name;
    }

    public String getMappedName()
    {
        // The mapping's name is used only when a mapping exists and supplies a non-null name.
        if (mapping != null)
        {
            String mappedName = mapping.getMappedName();
            if (mappedName != null)
            {
                return mappedName;
            }
        }
        return name;
    }

    boolean isVisible()
    {
        // A table that cannot be queried, or that its mapping hides, is never visible, whatever
        // its fields.
        if (!canQuery())
        {
            return false;
        }
        if (mapping != null && !mapping.isVisible())
        {
            return false;
        }

        boolean hasVisibleColumn = false;
        int i = 0, nColumns = getFieldCount();
        // Stops at the first qualifying field. A MongoDBMetaField counts by its own isVisible; any
        // other field counts only when named _id, in any letter case. A table with no fields is
        // not visible.
        while (!hasVisibleColumn && (i < nColumns))
        {
            MetaField column = getField(i);
            if (column instanceof MongoDBMetaField)
            {
                hasVisibleColumn = ((MongoDBMetaField)column).isVisible();
            }
            else
            {
                if (column.getName().equalsIgnoreCase("_id"))
                {
                    hasVisibleColumn = true;
                }
            }
            i++;
        }

        return hasVisibleColumn;
    }
}
