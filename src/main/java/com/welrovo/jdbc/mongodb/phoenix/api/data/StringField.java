/*
 * Holds a named string, printed as a quoted and escaped text value and encoded as tag 's', a
 * length and the characters.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class StringField extends DataElement implements DataHolder<String> {
    private String stringValue;

    StringField(String name, String stringValue) {
        super(name);
        this.stringValue = stringValue;
    }

    @Override
    public DataType getDataType() {
        return DataType.VarChar;
    }

    @Override
    public String getData() {
        return stringValue;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        return appendQuoted(sb, stringValue);
    }

    @Override
    public String toString() {
        // The debug form marks the value with guillemets and leaves it unescaped; e.g.
        // n:VarChar:«hi».
        return _name + ":VarChar:«" + stringValue + '»';
    }

    public static final void writeString(ByteStringBuilder result, String value) {
        result.appendByte((byte)'s');
        // The length counts UTF-16 chars, not bytes, so a character outside the Basic Multilingual
        // Plane adds 2.
        result.appendInt(value.length());
        result.appendChars(value);
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        writeString(result, stringValue);
    }
}
