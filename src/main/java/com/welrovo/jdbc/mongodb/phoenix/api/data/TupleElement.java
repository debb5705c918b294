/*
 * Holds an ordered list of elements as a tuple. Text output is a JSON-like array of the items'
 * values, and the binary form is tag 'T', the item count, then each item's own encoding.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class TupleElement extends CollectionField {
    public TupleElement(String _name) {
        super(_name);
    }

    public TupleElement(String _name, int _capacity) {
        super(_name, _capacity);
    }

    @Override
    public DataType getDataType() {
        return DataType.Tuple;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        sb.append('[');
        // Items print without names; the first is written before the loop so commas appear only
        // between items, e.g. [1,"a"].
        StringBuilder result = items.get(0).appendTo(sb, false);
        for (int i = 1; i < items.size(); ++i) {
            result.append(',');
            items.get(i).appendTo(result, false);
        }
        result.append(']');
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_name).append(":Tuple:(");
        boolean first = true;
        for (DataElement e : items) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            if (e != null) {
                sb.append(e.toString());
            } else {
                // A null item shows as null; e.g. t:Tuple:(x:Double:1.0,null).
                sb.append("null");
            }
        }
        return sb.append(')').toString();
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        result.appendByte((byte) 'T');
        result.appendInt(items.size());
        for (DataElement e : items) {
            if (e != null) {
                e.writeTo(result);
            } else {
                // Null items still take a slot, so the count written above matches the encoded
                // entries.
                FieldUtils.writeNull(result);
            }
        }
    }
}
