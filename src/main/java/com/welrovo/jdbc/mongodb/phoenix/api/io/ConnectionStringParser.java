/*
 * Parses a connection string into options keyed by canonical keyword names and keeps the text it
 * does not consume. The constructor walks the string entry by entry with PropertyParser, maps each
 * raw key through keywordMap and stores non-empty values with setOption. It copies any entry that
 * isParsedKeyword does not claim into the remainder. Subclasses fill the keyword map with
 * putKeyword or putKeywordValue and read values back through the typed getters.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParseException;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParser;
import java.util.HashMap;
import java.util.Map;

public abstract class ConnectionStringParser {
    static String footprint = "$Revision$";
    protected final HashMap<String, String> keywordMap;
    private final String connectionString;
    private final HashMap<String, String> options;
    private final StringBuilder remainder = new StringBuilder();
    protected final ErrorFactory2 errorFactory;

    /**
     * isIgnoredKeyword and isParsedKeyword run inside this constructor, before a subclass's own
     * fields are set, so overrides must not depend on subclass instance fields.
     */
    protected ConnectionStringParser(HashMap<String, String> keywordMap, String connectionString, ErrorFactory2 errorFactory) throws ConversionException {
        this.errorFactory = errorFactory;
        // A null string is treated as empty, so the loop never runs and the remainder stays empty.
        String cs = connectionString == null ? "" : connectionString;
        this.keywordMap = keywordMap;
        this.connectionString = cs;
        this.options = new HashMap<>();
        PropertyParser pp = new PropertyParser(this.connectionString);
        int ii = pp.getStart();
        int jj = pp.getLength();
        while (ii < jj) {
            boolean isParsedKeyword = false;
            int rawEntryLen;
            try {
                // parseEntry returns how many characters the entry at ii takes up, and ii advances
                // by exactly that count.
                rawEntryLen = pp.parseEntry(ii);
            } catch (PropertyParseException e) {
                // Parser failures surface as code 9501, with the parser's own code as the message
                // argument.
                throw this.errorFactory.newException(e, 9501, new Object[]{Integer.valueOf(e.getCode())});
            }
            String rawKeyword = pp.getKey();
            if (rawKeyword.length() != 0) {
                // The map turns a raw keyword into its canonical name. A key absent from it, or
                // one the subclass ignores, aborts construction.
                String keyword = this.keywordMap.get(rawKeyword);
                if (keyword == null) {
                    throw this.errorFactory.keywordNotSupported(rawKeyword);
                }
                if (isIgnoredKeyword(keyword)) {
                    throw this.errorFactory.keywordNotSupported(rawKeyword);
                }
                isParsedKeyword = isParsedKeyword(keyword);
                String value = pp.getValue();
                // An empty value is not stored, so the getters return their default for that
                // keyword.
                if (value.length() != 0) {
                    setOption(keyword, value);
                }
            }
            // entries consumed here are left out of the remainder
            if (!isParsedKeyword) {
                this.remainder.append(this.connectionString.substring(ii, ii + rawEntryLen));
            }
            ii += rawEntryLen;
        }
    }

    public String getRemainder() {
        return this.remainder.toString();
    }

    protected static void putKeyword(HashMap<String, String> map, String kw) {
        map.put(kw, kw);
    }

    protected static void putKeywordValue(HashMap<String, String> map, String key, String kw) {
        map.put(key, kw);
    }

    protected String getOption(String kw, String dvalue) {
        String value = this.options.get(kw);
        return value == null ? dvalue : value;
    }

    protected int getIntOption(String kw, int dvalue) throws ConversionException {
        String value = this.options.get(kw);
        if (value == null) {
            return dvalue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw this.errorFactory.invalidConnectionOptionValue(kw);
        }
    }

    protected Boolean getBooleanOption(String kw, Boolean dvalue) {
        String value = this.options.get(kw);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" read
        // as false.
        return value == null ? dvalue : Boolean.parseBoolean(value);
    }

    /**
     * A keyword repeated in the string keeps the value of its last occurrence.
     */
    void setOption(String kw, String value) {
        if (this.options.get(kw) != null) {
            this.options.remove(kw);
        }
        this.options.put(kw, value);
    }

    boolean isIgnoredKeyword(String keyword) {
        return false;
    }

    protected boolean isParsedKeyword(String keyword) {
        return false;
    }

    protected abstract void validateOptions() throws ConversionException;

    /**
     * Entries come out in HashMap order, which is unspecified. Each value is quoted, so options
     * a=1 and b=x give a="1",b="x" in some order.
     */
    public final String getOptionsString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : this.options.entrySet()) {
            sb.append(sb.length() == 0 ? "" : ",").append(entry.getKey()).append('=').append(entry.getValue() == null ? "null" : '\"' + entry.getValue() + '\"');
        }
        return sb.toString();
    }
}
