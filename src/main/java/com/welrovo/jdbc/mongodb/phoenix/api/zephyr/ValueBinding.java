/*
 * Holds one binding as four public, mutable fields: table metadata, a column array, an index and a
 * value array. The constructor stores its arguments as given, and its table argument is stored in
 * the field of type MetaObject.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.Marker2;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;

public class ValueBinding implements Marker2
{

    public MetaObject meta;
    public ColumnMetadata[] columns;
    public int index;
    public Object[] values;
    
    public ValueBinding(ZephyrTable meta, ColumnMetadata[] columns, int index, Object[] values)
    {
        this.meta = meta;
        this.columns = columns;
        this.index = index;
        this.values = values;
    }
    
    
    
}
