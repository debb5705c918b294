package com.welrovo.jdbc.sforce.phoenix.api.type;

import org.apache.http.NameValuePair;

/**
 * Converts the values of one type between the service's forms (stream element, text, query
 * literal, bulk CSV) and the SQL layer's Java values.
 *
 * @param <T> the Java value type
 * @param <F> the field type
 * @param <C> the context type
 */
public interface ValueAccessor<T, F, C> {
    /** The value of the element the context's reader is on. */
    T toJava(Object value, F field, C context);

    /**
     * As toJava, from the text form of a value.
     */
    T toJavaFromText(CharSequence value, F field, C context);

    T toJavaFromBulk(Object value, F field, C context);

    /**
     * From here on the direction reverses: a Java value goes into one of the service's forms.
     */
    String toString(Object value, F field, C context);

    NameValuePair toNative(Object value, F field, C context);

    Object toQuery(Object value, F field, C context);

    String toTextQueryParameter(Object value, F field, C context);

    Object toNativeForBulk(Object value, F field, C context);
}
