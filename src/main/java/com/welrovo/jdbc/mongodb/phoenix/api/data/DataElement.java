/*
 * Base of the named elements that make up a record tree. Each subclass supplies its data type and
 * two renderings: appendTo for quoted JSON-like text and writeTo for the tagged binary stream. The
 * shared helpers here write the name prefix and escape strings. The path-binding and removal
 * methods are defaults that containers override; leaf elements inherit versions that assert and
 * return false.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;

import java.io.InputStream;

public abstract class DataElement {
    public static final String EMPTY_NAME = "";

    /**
     * Defaults to the EMPTY_NAME constant itself; hasName relies on that exact instance.
     */
    protected String _name = EMPTY_NAME;

    DataElement(String _name) {
        this._name = _name;
    }

    public abstract DataType getDataType();

    public boolean hasName() {
        // Compares references, so only the EMPTY_NAME instance itself counts as no name; an empty
        // string obtained elsewhere counts as a name.
        return this._name != EMPTY_NAME;
    }

    public String getName() {
        return _name;
    }

    public abstract StringBuilder appendTo(StringBuilder sb, boolean showName);

    StringBuilder appendName(StringBuilder sb) {
        // Produces the quoted, escaped name followed by a colon; e.g. name ab becomes "ab": ahead
        // of the value.
        return appendQuoted(sb, _name).append(':');
    }

    public abstract void writeTo(ByteStringBuilder result);

    public void readFrom(InputStream in) {
    }

    StringBuilder appendQuoted(StringBuilder sb, CharSequence value) {
        sb.append('"');
        char c;
        int i = 0, len = value.length();
        while (i < len) {
            switch (c = value.charAt(i++)) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                // Printable ASCII from space to tilde and most characters above U+00A0 pass
                // through unchanged. Other control characters, U+007F through U+00A0, U+FEFF, and
                // U+FFEF upward are written as six-character escapes.
                if ((c >= ' ' && c < 0x7f) || (c > '\u00a0' && c < '\uffef' && c != '\ufeff')) {
                    sb.append(c);
                } else {
                    // a surrogate is escaped together with the char that follows it
                    char second;
                    if (c >= '\ud800' && c <= '\udfff') {
                        sb.append("\\u");
                        sb.append(HexEncoder.HEX_CHARS[(c >> 12) & 0x0f]);
                        sb.append(HexEncoder.HEX_CHARS[(c >> 8) & 0x0f]);
                        sb.append(HexEncoder.HEX_CHARS[(c >> 4) & 0x0f]);
                        sb.append(HexEncoder.HEX_CHARS[c & 0x0f]);
                        second = i < len ? value.charAt(i++) : 0;
                        c = second;
                    }
                    // The four hex digits come from the char's nibbles, highest first; e.g. U+0001
                    // gives nibbles 0,0,0,1 and U+FEFF gives 15,14,15,15.
                    sb.append("\\u");
                    sb.append(HexEncoder.HEX_CHARS[(c >> 12) & 0x0f]);
                    sb.append(HexEncoder.HEX_CHARS[(c >> 8) & 0x0f]);
                    sb.append(HexEncoder.HEX_CHARS[(c >> 4) & 0x0f]);
                    sb.append(HexEncoder.HEX_CHARS[c & 0x0f]);
                }
                break;
            }
        }
        sb.append('"');
        return sb;
    }

    public int size() {
        // The base element has no size and refuses the call.
        throw new UnsupportedOperationException();
    }

    public boolean bindRecord(MetaPath.MetaEntry[] directives, int startPos, BulkBatch values, int columnGroupIndex,
            int columnIndex) {
        // With assertions enabled this throws AssertionError; otherwise it does nothing and
        // reports false. Subclasses such as UdtElement override it.
        assert (false);
        return false;
    }

    public boolean bindRecordStrict(MetaPath.MetaEntry[] directives, int startPos, BulkBatch bindings, int row, int col) {
        assert (false);
        return false;
    }

    public boolean removeField(MetaPath.MetaEntry[] directives, int startPos, BulkBatch bindings, int row) {
        assert (false);
        return false;
    }

    /** The element's type; containers may report the type they hold as. */
    public DataType getValueType() {
        return getDataType();
    }

    /** Same as appendTo. */
    public StringBuilder appendText(StringBuilder sb, boolean showName) {
        return appendTo(sb, showName);
    }

    /** Same as writeTo. */
    public void appendRaw(ByteStringBuilder result) {
        writeTo(result);
    }

    /** Sets the batch value at the path below this element; see bindRecord. */
    public boolean setAt(MetaPath.MetaEntry[] path, int startAt, BulkBatch batch, int row, int col) {
        return bindRecord(path, startAt, batch, row, col);
    }

    /** As setAt, for a value that must already exist; see bindRecordStrict. */
    public boolean setAtChecked(MetaPath.MetaEntry[] path, int startAt, BulkBatch batch, int row, int col) {
        return bindRecordStrict(path, startAt, batch, row, col);
    }

    /** Removes the value at the path below this element; see removeField. */
    public boolean removeAt(MetaPath.MetaEntry[] path, int startAt, BulkBatch batch, int row) {
        return removeField(path, startAt, batch, row);
    }
}
