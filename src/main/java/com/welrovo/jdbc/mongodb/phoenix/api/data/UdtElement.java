/*
 * Holds a structured value whose child fields are kept by name, and binds batch column values into
 * it along a metadata path. bindRecord and bindRecordStrict walk the path one entry per level:
 * they create missing child containers through ElementFactory and recurse, then build the leaf
 * from the column at the final entry. removeField walks the path the same way to drop a field.
 * Where the path asks for a Map but the existing child is a UDT, the child is replaced by a map
 * copy before the walk continues.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class UdtElement extends ContainerField {
    protected static final int KEY_INDEX = 0;
    protected static final int VALUE_INDEX = 1;

    public UdtElement(String _name) {
        super(_name);
    }

    public UdtElement(String _name, int _capacity) {
        super(_name, _capacity);
    }

    @Override
    public DataType getDataType() {
        return DataType.UDT;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_name).append(":UDT:{");
        boolean first = true;
        for (DataElement e : fields.values()) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            if (e != null) {
                // Each field prints as its name, an equals sign, then its own toString, which
                // repeats the name; e.g. a=a:Double:1.0.
                sb.append(e._name).append('=').append(e.toString());
            } else {
                sb.append("Null");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        result.appendByte((byte) 'U');
        result.appendInt(fields.size());
        // For each field: the name length, the name chars, then the field's own tagged encoding,
        // in fields.values() order.
        for (DataElement fieldEntry : fields.values()) {
            result.appendInt(fieldEntry._name.length());
            result.appendChars(fieldEntry._name);
            fieldEntry.writeTo(result);
        }
    }

    protected DataElement getFirstField() {
        return fields.get(0);
    }

    protected DataElement getSecondField() {
        return fields.get(1);
    }

    protected void putField(DataElement newField) {
        fields.remove(VALUE_INDEX);
        fields.put(newField._name, newField);
    }

    @Override
    public boolean bindRecord(MetaPath.MetaEntry[] directives, int startPos, BulkBatch bindings, int row, int col) {
        DataElement auxElement;
        boolean allocated = false;
        UdtElement _this = this;
        // startPos is advanced at once, so the test below asks whether the current entry is the
        // last one.
        MetaPath.MetaEntry current_directive = directives[startPos];
        ++startPos;
        if (startPos != directives.length) {
            // For an intermediate entry, reuse the child with this entry's name or create one from
            // the entry's descriptor.
            auxElement = _this.getField(current_directive.name);
            if (auxElement == null) {
                auxElement = ElementFactory.INSTANCE.fromDescriptor(current_directive);
                _this.put(auxElement);
            } else {
                // Only an existing UDT child is turned into a map; a freshly created one is used
                // as made.
                if (auxElement.getDataType() == DataType.UDT && current_directive.type == DataType.Map) {
                    auxElement = ((UdtElement) auxElement).copyToMap();
                    _this.putOrRemove(auxElement);
                }
            }
            // allocated is set only from this nested call, so this class itself never reports true
            // at a leaf.
            allocated = auxElement.bindRecord(directives, startPos, bindings, row, col);
        } else {
            // column
            ColumnMetadata column = bindings.columns[col];
            // The leaf is named after the column definition, not the path entry; e.g. path [a, b]
            // binds column c as field c inside child a.
            String columnName = column.getColumnDef().getName();
            Object rawValue = bindings.rows[row][col];
            // Raw-data columns become binary elements, jsonified ones become raw string values,
            // and all others are converted to the column's SQL type.
            if (column.isRawData()) {
                auxElement = ElementFactory.INSTANCE.binaryValue(columnName, (BinaryValue) rawValue);
            } else if (column.isJsonified()) {
                auxElement = ElementFactory.INSTANCE.rawValue(columnName, (String) rawValue);
            } else {
                auxElement = ElementFactory.INSTANCE.forceValue(columnName, column.getPxSqlType2(), rawValue);
            }
            _this.putOrRemove(auxElement);
        }
        return allocated;
    }

    @Override
    public boolean bindRecordStrict(MetaPath.MetaEntry[] directives, int startPos, BulkBatch bindings, int row, int col) {
        DataElement auxElement;
        boolean allocated = false;
        UdtElement _this = this;
        MetaPath.MetaEntry current_directive = directives[startPos];
        ++startPos;
        if (startPos != directives.length) {
            auxElement = _this.getField(current_directive.name);
            if (auxElement == null) {
                auxElement = ElementFactory.INSTANCE.fromDescriptor(current_directive);
                _this.put(auxElement);
            }
            // Unlike bindRecord, this conversion also applies to a child just created from the
            // descriptor.
            if (auxElement.getDataType() == DataType.UDT && current_directive.type == DataType.Map) {
                auxElement = ((UdtElement) auxElement).copyToMap();
                _this.putOrRemove(auxElement);
            }
            allocated = auxElement.bindRecordStrict(directives, startPos, bindings, row, col);
        } else {
            // column
            ColumnMetadata column = bindings.columns[col];
            String columnName = column.getColumnDef().getName();
            Object rawValue = bindings.rows[row][col];
            if (column.isRawData()) {
                auxElement = ElementFactory.INSTANCE.binaryValue(columnName, (BinaryValue) rawValue);
            } else if (column.isJsonified()) {
                auxElement = ElementFactory.INSTANCE.rawValue(columnName, (String) rawValue);
            } else {
                auxElement = ElementFactory.INSTANCE.forceValue(columnName, column.getPxSqlType2(), rawValue);
            }
            _this.putOrRemove(auxElement);
        }
        return allocated;
    }

    @Override
    public boolean removeField(MetaPath.MetaEntry[] directives, int startPos, BulkBatch bindings, int row) {
        DataElement auxElement;
        boolean removed = false;
        UdtElement _this = this;
        MetaPath.MetaEntry current_directive = directives[startPos];
        ++startPos;

        // A missing child means there is nothing to remove, so false is returned.
        auxElement = _this.getField(current_directive.name);
        if (auxElement == null) {
            return removed;
        }
        // At the last entry a non-map child is dropped by its name. A map child, or any child on
        // an inner entry, handles the rest of the path itself.
        if (startPos == directives.length && auxElement.getDataType() != DataType.Map) {
            // True only if the fields held an entry under that name.
            removed = _this.fields.remove(auxElement._name) != null;
        } else {
            if (auxElement.getDataType() == DataType.UDT && current_directive.type == DataType.Map) {
                auxElement = ((UdtElement) auxElement).copyToMap();
                _this.putOrRemove(auxElement);
            }
            removed = auxElement.removeField(directives, startPos, bindings, row);
        }

        return removed;
    }

    /*
     * Field access under the names the readers use.
     */

    public void addElement(DataElement element) {
        put(element);
    }

    public DataElement getChild(String name) {
        return getField(name);
    }

    /** The fields as a map element. */
    public MapElement asMap() {
        return copyToMap();
    }

    /** The single value a one-field UDT wraps; any other UDT is returned as is. */
    public DataElement unwrap() {
        return size() == 1 ? getValues()[0] : this;
    }
}
