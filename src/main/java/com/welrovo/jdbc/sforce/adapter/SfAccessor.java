/*
 * Base class for converters that move one field's value between Java objects, name/value pairs,
 * display text and query form. Subclasses must supply toQuery, because the default-value text and
 * the bulk form are both built from it. Parsing text returns the input unchanged, and reading bulk
 * values is refused unless a subclass overrides it.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueAccessor;

public abstract class SfAccessor<T> implements ValueAccessor<T, SfMetaField, SfAccessorContext> {
    static String footprint =
            "$Revision$";

    @Override
    public String toString(Object value, SfMetaField metaField, SfAccessorContext context) {
        if (value == null) {
            return "<NULL>";
        }
        return value.toString();
    }

    @Override
    public NameValuePair toNative(Object value, SfMetaField metaField, SfAccessorContext context) {
        // The field name becomes the pair name. The value must not be null, because toString is
        // called on it.
        return new BasicNameValuePair(metaField.getName(), value.toString());
    }

    @Override
    public T toJavaFromText(CharSequence value, SfMetaField metaField, SfAccessorContext context) {
        // by default assume value is a String
        return (T) value;
    }

    @Override
    public abstract Object toQuery(Object value, SfMetaField metaField, SfAccessorContext context);

    String formatValueForDefaultValue(Object value, SfMetaField metaField, SfAccessorContext context) {
        // The default-value text is the query form's toString, so it changes whenever a subclass
        // changes toQuery.
        return this.toQuery((T) value, metaField, context).toString();
    }

    @Override
    public String toTextQueryParameter(Object value, SfMetaField metaField, SfAccessorContext context) {
        return value.toString();
    }

    @Override
    public Object toNativeForBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        return this.toQuery((T) value, metaField, context);
    }

    @Override
    public T toJavaFromBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        // Throws for every input, so each subclass that reads bulk results must override this.
        throw new UnsupportedOperationException();
    }
}
