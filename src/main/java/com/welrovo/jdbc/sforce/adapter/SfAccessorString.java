/*
 * Converts text values between the service's answers and Java strings, and formats strings for
 * SOQL queries and for CSV bulk uploads. toJava parses buffered element text with the context's
 * reader. The bulk-reading path takes the value's own string.
 */
package com.welrovo.jdbc.sforce.adapter;

/**
 * Accessor of the text types: values are read as the element text and sent as they are; in a
 * query a string is quoted, with quote and backslash escaped.
 */
class SfAccessorString extends SfAccessor<String> {
    /**
     * A shared stateless instance that other classes also use, for example to quote ids in
     * queries.
     */
    static final SfAccessor<String> INSTANCE = new SfAccessorString();

    @Override
    public String toJava(Object value, SfMetaField metaField, SfAccessorContext context) {
        if (value instanceof SfBuffer) {
            return ((SfBuffer) value).parseToString(context.reader);
        }
        return value == null ? null : value.toString();
    }

    @Override
    public Object toQuery(Object value, SfMetaField metaField, SfAccessorContext context) {
        // value must not be null. Example: O'Brien\x becomes 'O\'Brien\\x'. The builder is sized
        // for the text plus its two quotes and grows when escapes are added.
        String s = value.toString();
        StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    @Override
    public Object toNativeForBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        String s = value.toString();
        // Quotes are added only when the text holds a comma, double quote, LF or CR, and inner
        // quotes are then doubled. Example: say "hi" becomes "say ""hi""", while plain text is
        // returned unchanged.
        if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            return '"' + s.replace("\"", "\"\"") + '"';
        }
        return s;
    }

    @Override
    public String toJavaFromBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        return value == null ? null : value.toString();
    }
}
