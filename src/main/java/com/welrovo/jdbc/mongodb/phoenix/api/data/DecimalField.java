/*
 * Holds a named BigDecimal and writes it as plain digits both in text and in the binary stream,
 * where it appears as tag 'n', a length and the characters.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

import java.math.BigDecimal;

public class DecimalField extends DataElement implements DataHolder {
    private BigDecimal decimalValue;

    DecimalField(String name, BigDecimal decimalValue) {
        super(name);
        this.decimalValue = decimalValue;
    }

    @Override
    public DataType getDataType() {
        return DataType.Decimal;
    }

    public BigDecimal getDecimalValue() {
        return decimalValue;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        // toPlainString never uses exponent notation; e.g. 1E+3 prints as 1000.
        sb.append(decimalValue.toPlainString());
        return sb;
    }

    @Override
    public String toString() {
        return _name + ":Decimal:" + decimalValue.toPlainString();
    }

    public static final void writeDecimal(ByteStringBuilder result, BigDecimal decVal) {
        result.appendByte((byte) 'n');
        String strVal = decVal.toPlainString();
        // The length is the char count of the plain string, so a reader knows how many chars
        // follow; e.g. -12.50 gives 6.
        result.appendInt(strVal.length());
        result.appendChars(strVal);
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        writeDecimal(result, decimalValue);
    }

    @Override
    public Object getData() {
        return getDecimalValue();
    }
}
