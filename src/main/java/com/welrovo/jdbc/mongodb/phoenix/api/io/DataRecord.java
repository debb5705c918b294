/*
 * Describes one record read from the source as indexed fields, nested readers and references.
 * ReadResult and Reference2 are themselves DataRecords, so records nest through getReader and
 * getReference.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;

public interface DataRecord {
    String footprint = "$Revision$";

    int getFieldCount();

    int getReaderCount();

    int getReferenceCount();

    ReadResult getReader(int i) throws ConversionException;

    Reference2 getReference(int i) throws ConversionException;

    BaseMetaField getMetaField(int i);

    MetaObject getMetaObject();

    Object getData(int i) throws ConversionException;

    Object getDataForAggregatedColumn(int i, AggregateSpec aggregateSpec) throws ConversionException;
}
