/*
 * Contract for data elements that report their DataType, hand out their value and serialize
 * themselves into a ByteStringBuilder; the byte constants are one-character type tags written
 * ahead of a value, as RawField does with TYPE_X.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public interface DataHolder<T> {


    byte TYPE_ONE = (byte) '1';
    byte TYPE_ZERO = (byte) '0';
    byte TYPE_QUERY = (byte) '?';
    byte TYPE_D = (byte) 'd';
    byte TYPE_F = (byte) 'f';
    byte TYPE_G = (byte) 'g';
    byte TYPE_I = (byte) 'i';
    byte TYPE_L = (byte) 'l';
    byte TYPE_M = (byte) 'm';
    byte TYPE_N = (byte) 'n';
    byte TYPE_S = (byte) 's';
    byte TYPE_T = (byte) 't';
    byte TYPE_X = (byte) 'x';
    byte TYPE_UPPER_L = (byte) 'L';
    byte TYPE_UPPER_M = (byte) 'M';
    byte TYPE_UPPER_R = (byte) 'R';
    byte TYPE_UPPER_S = (byte) 'S';
    byte TYPE_UPPER_T = (byte) 'T';
    byte TYPE_UPPER_U = (byte) 'U';

    DataType getDataType();

    T getData();

    void writeTo(ByteStringBuilder sb);
}
