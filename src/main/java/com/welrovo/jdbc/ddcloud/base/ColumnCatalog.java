/*
 * Collects data-type descriptors and turns them into rows for getTypeInfo, one row per descriptor
 * in insertion order. The columns are built from the given layout by ConnectionSettings.columns.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The data types of a data source, as getTypeInfo lists them.
 */
public class ColumnCatalog
{
    private final List<ColumnDescriptor> descriptors = new ArrayList<>();

    public void addDescriptor(ColumnDescriptor descriptor)
    {
        descriptors.add(descriptor);
    }

    public List<ColumnDescriptor> getDescriptors()
    {
        return descriptors;
    }

    ExceptionFactory.Rows toRows(String[] layout)
    {
        ExceptionFactory.Rows rows = new ExceptionFactory.Rows(ConnectionSettings.columns(layout));
        for (ColumnDescriptor d : descriptors) {
            // The values follow the 18-column TYPE_INFO layout. dataType is widened to int to fit
            // the INTEGER column, and a null dataType stays null. SQL_DATA_TYPE and
            // SQL_DATETIME_SUB are always null.
            rows.addRow(d.typeName, d.dataType == null ? null : (int) d.dataType, d.precision, d.literalPrefix, d.literalSuffix,
                    d.createParams, d.nullable, d.caseSensitive, d.searchable, d.unsignedAttribute, d.fixedPrecScale,
                    d.autoIncrement, d.localTypeName, d.minimumScale, d.maximumScale, null, null, d.numPrecRadix);
        }
        return rows;
    }
}
