package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

/**
 * Turns a data element read from the service into the value of a column's SQL type.
 *
 * @param <T> the class of the values made
 */
public interface Converter<T> {

    /**
     * @param session   the session the value is read in (options, time zone, logger)
     * @param column    the column the value is for; null where it is for no column
     * @param element   the element read
     * @param precision the column's length or precision, 0 where unlimited
     * @param scale     the column's scale or fraction digits, negative where none is set
     * @return the value, or null
     */
    T convert(AbstractPhoenixSession session, ColumnMetadata column, DataElement element, long precision, int scale);
}
