/*
 * Converts boolean field values read from the response stream, from user text and from bulk
 * strings. Booleans pass into query form unchanged.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;

class SfAccessorBoolean extends SfAccessor<Boolean> {
    static String footprint =
            "$Revision$";

    static final SfAccessor<Boolean> INSTANCE = new SfAccessorBoolean();

    /**
     * {@inheritDoc}
     *
     * @see ValueAccessor#toJava(Object, SfMetaField, SfAccessorContext)
     */
    @Override
    public Boolean toJava(Object value, SfMetaField metaField, SfAccessorContext context) {
        SfBuffer buffer = ((SfBuffer) value).parse(context.reader);
        if (buffer == null) {
            return null;
        }
        return buffer.isTrue();
    }

    @Override
    public Boolean toJavaFromText(CharSequence value, SfMetaField metaField, SfAccessorContext context) {
        if (value != null && value.length() >= 1) {
            // Matching ignores case against 1/true/t and 0/false/f. For example, "TRUE" gives
            // true, while "yes" raises error 458.
            String val = value.toString().toLowerCase();
            if (val.equals("1") || val.equals("true") || val.equals("t")) {
                return true;
            } else if (val.equals("0") || val.equals("false") || val.equals("f")) {
                return false;
            }
            throw ErrorFactory.error(458);
        }
        return null;
    }

    @Override
    public Boolean toJavaFromBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        String strvalue = (String) value;
        // Compares exactly against the true and false strings of the field's native type, without
        // case folding. A null value matches neither, so it raises error 458.
        if (metaField.getNativeType().getTrue().equals(strvalue)) {
            return true;
        } else if (metaField.getNativeType().getFalse().equals(strvalue)) {
            return false;
        }
        throw ErrorFactory.error(458);
    }

    @Override
    public Object toQuery(Object value, SfMetaField metaField, SfAccessorContext context) {
        return value;
    }
}
