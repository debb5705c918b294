/*
 * Decodes MongoDB query results from a server cursor into Row and DataElement trees, one BSON
 * document per row. Before reading, initialize sets the batch bounds and the row's forwardOnly
 * flag, and does the same for every nested reader. readNativeRow then advances through the cursor,
 * fetching new batches with getMore and killing the cursor when none remain. It decodes each
 * document through readDataElement and its typed helpers, which all share the buffer and _offset
 * fields. Nested readers, one per nested query, share this reader's cursor and response reader, so
 * they read from the same stream of server replies.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractRowReader;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ElementFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ListElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.data.UdtElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.UuidCodec;
import com.welrovo.jdbc.mongodb.wireprotocol.MessageVisitor;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerConnection;
import com.welrovo.jdbc.mongodb.wireprotocol.WireKey;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;

public class MongoDBReader extends AbstractRowReader {
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    /**
     * A 12-byte length, used both for ObjectId values (type 7) and for the bytes skipped after a
     * type 12 string.
     */
    public final static int OBJECT_ID_LENGTH = 12;
    private final MongoDBRow row;
    private final Query query2;
    private final MongoDBFormat formatter;
    private final MongoDBStats stats;
    private boolean isClosed;
    /**
     * Starts at -1 so that the first increment in readNativeRow yields 0, which selects
     * readRowWithAuth instead of readNextRow.
     */
    private int nativeRowIndex = -1;
    /**
     * Exclusive index where the current batch ends; readNativeRow extends it when nativeRowIndex
     * reaches it.
     */
    private int batchEnd;
    private ServerConnection cursor;
    private MessageVisitor responseReader;
    private StringBuilder logBuilder;
    // "errmsg"
    private static final byte[] ERRMSG_KEY = {101, 114, 114, 109, 115, 103};
    public static final WireKey ERRMSG_FIELD
            = new WireKey(ERRMSG_KEY, 0, ERRMSG_KEY.length);
    // "code"
    private static final byte[] CODE_KEY = {99, 111, 100, 101};

    public static final WireKey CODE_FIELD
            = new WireKey(CODE_KEY, 0, CODE_KEY.length);

    /**
     * Builds a top-level reader: it has no list owner and no holder, so isNested is false and
     * close kills the cursor.
     */
    MongoDBReader(final MongoDBSession session, final ServerConnection cursor, final Query query) {
        this(session, cursor, query, null, null);
    }

    /**
     * Each nested query gets a child reader built recursively with the same cursor and this
     * reader's response reader as list owner; a non-null holder marks the child as nested.
     */
    private MongoDBReader(final MongoDBSession session, final ServerConnection cursor, final Query query,
                          final MessageVisitor listOwner, final MongoDBReader holder) {
        super(query, session, null);
        row = new MongoDBRow(session, query, false, listOwner);
        // The row's state object is the visitor the cursor fills on each read, so the row and this
        // reader see the same response.
        this.responseReader = this.row.state;
        this.isNested = null != holder;

        this.cursor = cursor;
        this.query2 = query;
        stats = cursor.getStats();
        formatter = session.getFormatter();

        // logBuilder exists only when a logger does; logHeader relies on this because it is called
        // only under the same condition.
        if (null != this.logger) logBuilder = new StringBuilder();

        final int nestedCount = query.getNestedQueryCount();
        nestedReaders = new MongoDBReader[nestedCount];
        for (int index = 0; index < nestedCount; ++index) {
            final Query subQuery = query.getNestedQuery(index);
            nestedReaders[index] = new MongoDBReader(session, cursor, subQuery, this.responseReader, this);
        }

        if ((null != this.logger)
                && this.logger.isLoggable(Level.FINER)
                && (!query.isNestedQuery())) {
            logHeader();
            this.logger.log(Level.FINER, "reader", "Reader contains " + nestedCount + " nested readers.");
            this.logger.log(Level.FINER, "reader", "Query contains " + query.getReferenceCount() + " nested references");
        }

        // closed is true only when the cursor has push-down and the server version value is at
        // least 20600; readNativeRow fills columnValues only when both flags are true.
        this.row.scrollable = this.cursor.hasPushDown;
        this.row.closed = this.row.scrollable && (20600 <= session.getServerInfo().getServerVersion());
    }

    @Override
    public MongoDBReader getReader(final int destinationId) throws ConversionException {
        // destinationId indexes nestedReaders directly, so a value outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        return (MongoDBReader) nestedReaders[destinationId];
    }

    /**
     * Resets the row position and decides forwardOnly from the field list. lastField ends as the
     * final field in the list, or as its owner's generated row-id field if that final field is a
     * normalized foreign key. Only that field's normal base is consulted after the loop.
     */
    void initialize(final int batchEnd) throws ConversionException {
        this.nativeRowIndex = -1;
        this.batchEnd = batchEnd;
        MongoDBMetaField lastField
                = null;
        this.row.forwardOnly = false;
        String normalBase = null;
        for (final MongoDBMetaField candidateField
                : this.row.fields) {
            lastField = candidateField;
            // An array-member field under a normalized array forces forward-only reading, unless
            // the row is closed.
            if (candidateField.couldBeArrayMember()
                    && ((MongoDBMetaObject) candidateField.getOwner())
                    .isNormalizedArray()
                    && (!this.row.closed)) this.row.forwardOnly = true;
            else if (candidateField
                    .isNormalizedForeignKey()) {
                final MetaObject obj = candidateField.getOwner();
                final int fldCount = obj.getFieldCount();
                for (int fldIdx = 0;
                     fldIdx < fldCount; ++fldIdx) {
                    final MongoDBMetaField candidateRowIdField
                            = (MongoDBMetaField) obj
                            .getField(fldIdx);
                    if (candidateRowIdField.isGeneratedRowId()) {
                        lastField = candidateRowIdField;
                        break;
                    }
                }
            }
        }
        if (null != lastField) normalBase = lastField.getNormalBase();
        // forwardOnly therefore ends true whenever the chosen field has a normal base, whatever
        // the loop decided.
        if ((null != normalBase)
                && (!this.row.forwardOnly)) this.row.forwardOnly = true;
        for (final MongoDBReader reader
                : (MongoDBReader[]) nestedReaders) reader
                .initialize(1);
        this.isClosed = false;
    }

    private void logHeader() {
        this.logBuilder.setLength(0);
        this.describeResultHeader(this.logBuilder);
        this.logger.log(Level.FINER,
                "reader", this.logBuilder.toString());
    }

    /**
     * Recurses into the nested readers so that their headers appear inside this one's parentheses,
     * giving RESULT(outer:...RESULT(inner:...)).
     */
    private void describeResultHeader(final StringBuilder builder) {
        builder.append("RESULT(");
        builder.append(row.metaObject.getName());
        builder.append(":");
        row.describeRowHeader(builder);
        for (final MongoDBReader reader
                : (MongoDBReader[]) nestedReaders) reader
                .describeResultHeader(builder);
        builder.append(")");
    }

    @Override
    protected boolean readNativeRow() throws ConversionException {
        ++this.nativeRowIndex;
        // End of the current batch: either one more buffered row or a new batch from the server
        if (this.batchEnd == this.nativeRowIndex) {
            if (this.cursor.hasMoreRows()) ++this.batchEnd;
            else {
                final int batchSize = this.cursor.getMore();
                if (0 == batchSize) {
                    this.cursor.killCursors();
                    this.isClosed = true;
                    return (false);
                }
                this.batchEnd += batchSize;
            }
        }

        final boolean hasRow;
        if (0 == this.nativeRowIndex)
            hasRow = this.cursor.readRowWithAuth(this.responseReader);
        else
            hasRow = this.cursor.readNextRow(this.responseReader);
        if (!hasRow) return (false);

        // Elements are decoded until a zero type byte ends the document; each loop pass consumes
        // the type byte before readDataElement reads the name and value.
        byte nativeType;
        this.buffer = responseReader
                .getBuffer();
        final Row dataRow = newDataRow();
        // Decoding starts at the document offset the response reader reports within its shared
        // buffer.
        this._offset = responseReader.getDocumentOffset();
        while (0 != (nativeType = this.buffer[this._offset
                ++])) dataRow.addElement(this
                .readDataElement(nativeType));

        if ((this.hasColumnValues = (this.row.scrollable
                && this.row.closed))) {
            final int colCount = this.query2.getColumnCount();
            for (int colIdx = 0;
                 colIdx < colCount; ++colIdx) {
                char nativeTypeId = 0;
                final ColumnMetadata metadata = this
                        .query2.getColumnMetadata(colIdx);
                final MetaPath path;
                // For jsonified columns the path suffix comes from the native type name: "array"
                // gives L, "longvarchar" gives *, and anything else gives U. A column a of type
                // array is read through "_id/U" + escape("a") + "/L".
                if (metadata.isJsonified()) {
                    switch (metadata.getColumnDef()
                            .getNativeTypeName().toLowerCase()) {
                        case "array" -> nativeTypeId = 'L';
                        case "longvarchar" ->
                                nativeTypeId = '*';
                        default -> nativeTypeId = 'U';
                    }
                    path = MetaPath.parse("_id/U"
                            + MetaPath.escape(metadata.getColumnDef().getName())
                            + '/' + nativeTypeId);
                } else
                    path = MetaPath.parse("_id/U"
                            + MetaPath.escape(metadata.getColumnDef().getName())
                            + "/*");
                this.columnValues[colIdx] = this
                        .readDataElement(path.getBytes(),
                                0, null, 1);
            }

            // Extra paths are stored after the regular columns, at index colCount + colIdx.
            if (null != this.query2.extraPaths) {
                for (int colIdx = 0,
                     len = this.query2.extraPaths.length; colIdx < len; ++colIdx) {
                    final MetaPath path = MetaPath
                            .parse(this.query2.extraPaths[colIdx]
                                    + "/*");
                    this.columnValues[colCount + colIdx] = this
                            .readDataElement(path.getBytes(),
                                    0, null, 0);
                }
            }
        }

        // Counts only rows actually returned; the early false returns above skip this.
        if (null != this.stats) ++this.stats.returnedRowCount;
        return (true);
    }


    @Override
    public void close() throws ConversionException {
        // Nested readers, and readers whose cursor already ran dry, only rewind their position;
        // only an open top-level reader kills the server cursor.
        if (this.isClosed || isNested) this.nativeRowIndex = -1;
        else this.cursor.killCursors();
    }

    @Override
    public boolean isRowDeleted() throws ConversionException {
        return false;
    }

    @Override
    public long getLastModifiedTime() throws ConversionException {
        return 0;
    }

    /**
     * Shared decode position into buffer; every readBson helper reads at _offset and advances it,
     * so helpers must run in the order the bytes appear.
     */
    private int _offset = 0;
    private byte[] buffer = null;

    /**
     * Each element is a name string followed by a value whose layout depends on nativeType. Type
     * 10 and types without a case yield null after consuming only the name.
     */
    private DataElement readDataElement(final byte nativeType) {

        DataElement element = null;
        String elementName = this.readBsonName();

        // Types without a case (6, undefined) carry no value bytes and return null.
        switch (nativeType) {
            case 1 -> element = this.readDataElementDouble(elementName);
            case 2, 13,
                    14 -> element = this.readDataElementString(elementName);
            case 3 -> element = this.readDataElementUDT(elementName);
            case 4 -> element = this.readDataElementList(elementName);
            case 5 -> element = this.readDataElementBinary(elementName);
            case 7 -> element = this.readDataElementObjectId(elementName);
            case 8 -> element = this.readDataElementBoolean(elementName);
            case 9 -> element = this.readDataElementDateTime(elementName);
            case 10 -> element = this.readDataElementNull(elementName);
            case 11 -> element = this.readDataElementRegEx(elementName);
            // Reads a string, then skips the 12 bytes that follow it.
            case 12 -> {
                element = this.readDataElementString(elementName);
                this._offset += OBJECT_ID_LENGTH;
            }
            case 15 -> {
                // The left operand is evaluated before readBsonInt moves _offset, so end is the
                // start of the length field plus the total length. Setting _offset to end skips
                // whatever follows the string inside that span.
                final int end = this._offset + this.readBsonInt();
                element = this.readDataElementString(elementName);
                this._offset = end;
            }
            case 16 -> element = this.readDataElementInteger(elementName);
            case 17 -> element = readDataElementTimestamp(elementName);
            case 18 -> element = this.readDataElementLong(elementName);
            case 19 -> element = this.readDataElementDecimal128(elementName);
            // Types 127 and -1 carry no value bytes and become fixed marker strings.
            case 127 -> element = ElementFactory.INSTANCE.newStringElement(elementName, "{$maxKey:1}");
            case -1 -> element = ElementFactory.INSTANCE.newStringElement(elementName, "{$minKey:1}");
        }
        return (element);
    }


    /**
     * Skips the int32 document length and reads child elements until the zero terminator.
     */
    private UdtElement readDataElementUDT(final String elementName) {
        byte nativeType;
        UdtElement element = null;
        element = new UdtElement(elementName);
        this.readBsonInt();
        while (0 != (nativeType = this.buffer[this._offset
                ++])) element.addElement(this.readDataElement(nativeType));
        return element;
    }

    /**
     * Same layout as a document; the array index names are read as element names and kept on each
     * item.
     */
    private ListElement readDataElementList(final String elementName) {
        byte nativeType;
        ListElement element = null;
        element = new ListElement(elementName);
        this.readBsonInt();
        while (0 != (nativeType = this.buffer[this._offset
                ++])) element.addItem(this.readDataElement(nativeType));
        return element;
    }


    private DataElement readDataElementDouble(final String elementName) {
        final double value = this.readBsonDouble();
        return (ElementFactory.INSTANCE.newElement(elementName, Double.valueOf(value)));
    }

    /**
     * The int32 length counts the trailing zero byte: "ab" is stored as 3, a, b, 0, so len - 1
     * bytes are decoded and _offset moves past all len.
     */
    private DataElement readDataElementString(final String elementName) {
        final int len = this.readBsonInt();
        DataElement element
                = ElementFactory.INSTANCE
                .newStringElement(elementName, new String(this.buffer,
                        this._offset, len - 1, StringUtils.CHARSET));
        this._offset += len;
        return (element);
    }

    /**
     * Reads two zero-terminated strings, the pattern and the options, and builds /pattern/options.
     * Slashes are escaped and an empty pattern becomes (?:). Pattern a/b with options "xi" gives
     * "/a\/b/ix".
     */
    private DataElement readDataElementRegEx(final String elementName) {
        int len;
        final StringBuilder flagBuilder
                = new StringBuilder();
        for (len = 0;
             0 != this.buffer[this._offset + len]; ++len) ;
        flagBuilder.append('/');
        final String pattern = new String(this.buffer,
                this._offset, len, StandardCharsets.UTF_8)
                .replace("/", "\\/");
        if ("".equals(pattern)) flagBuilder.append("(?:)");
        else flagBuilder.append(pattern);
        flagBuilder.append('/');
        this._offset += len + 1;
        for (len = 0;
             0 != this.buffer[this._offset + len]; ++len) ;
        flagBuilder.append(this.sortOptionCharacters(
                new String(this.buffer, this._offset,
                        len, StandardCharsets.UTF_8)));
        this._offset += len + 1;
        return (ElementFactory.INSTANCE.newStringElement(elementName,
                flagBuilder.toString()));
    }

    /**
     * Sorting makes equal option sets print identically regardless of stored order.
     */
    private String sortOptionCharacters(final String options) {
        final char[] chars = options.toCharArray();
        Arrays.sort(chars);
        return (new String(chars));
    }

    /**
     * Layout is an int32 byte count, a subtype byte, then the bytes. Exactly 16 bytes with subtype
     * 3 or 4 become a GUID string through UuidCodec; everything else stays VarBinary.
     */
    private DataElement readDataElementBinary(final String elementName) {
        DataElement element = null;
        final int numberOfBytes = this.readBsonInt();
        final byte binaryType = this.readBsonByte();
        final byte[] octets = this
                .readBsonBinary(numberOfBytes);
        final BinaryValue binary
                = NumberFactory.newBinary(octets);
        // Subtypes 3 and 4 with 16 bytes hold a UUID
        if ((numberOfBytes == 16)
                && ((binaryType == 4) || (binaryType == 3)))
            element = ElementFactory.INSTANCE
                    .guid(elementName,
                            UuidCodec.fromBytes(octets).toString());
        else element = ElementFactory.INSTANCE.newElement(elementName,
                DataType.VarBinary, binary);
        return (element);
    }

    /**
     * Twelve raw bytes become 24 uppercase hex characters.
     */
    private DataElement readDataElementObjectId(final String elementName) {
        final String oid = hexifyRawBinary(this
                .readBsonBinary(OBJECT_ID_LENGTH), 0,
                OBJECT_ID_LENGTH);
        return (ElementFactory.INSTANCE.newStringElement(elementName, oid));
    }

    private DataElement readDataElementBoolean(final String elementName) {
        final DataElement element;
        if (this.readBsonBoolean()) element = ElementFactory.INSTANCE
                .newTrueElement(elementName);
        else element = ElementFactory.INSTANCE.newFalseElement(elementName);
        return (element);
    }

    private DataElement readDataElementDateTime(final String elementName) {
        // BSON datetime: milliseconds since the epoch
        final long mongodbDate = this.readBsonLong();
        // Division truncates toward zero, so negatives need borrowing. For -1500 ms, seconds is -1
        // and nanos -500000000, which become -2 and 500000000, meaning -1.5 s.
        long seconds = mongodbDate / 1000;
        int nanos = (int) (mongodbDate % 1000) * 1000000;
        if (0 > nanos) {
            nanos = 1000000000 + nanos;
            --seconds;
        }
        // getOffset returns milliseconds for that instant in the session's override zone; dividing
        // by 1000 gives the offset in seconds.
        final int offset = this.context.getOwnerSession()
                .calendarOverride.getTimeZone()
                .getOffset(mongodbDate) / 1000;
        return (ElementFactory.INSTANCE.newElement(elementName,
                DataType.TimestampWithTimeZone,
                NumberFactory.newTimestampWithTimeZone(seconds,
                        nanos, offset)));
    }

    private DataElement readDataElementNull(final String elementName) {
        return (null);
    }

    private DataElement readDataElementInteger(final String elementName) {
        final int value = this.readBsonInt();
        return (ElementFactory.INSTANCE.newIntegerElement(elementName, Integer.valueOf(value)));
    }

    private DataElement readDataElementLong(final String elementName) {
        final long value = this.readBsonLong();
        return (ElementFactory.INSTANCE.newElement(elementName, Long.valueOf(value)));
    }

    /**
     * The raw 8-byte value goes to the session formatter, which builds the element.
     */
    private DataElement readDataElementTimestamp(final String elementName) {
        return formatter.formatTimestamp(elementName, readBsonLong());
    }

    private DataElement readDataElementDecimal128(final String elementName) {
        final BigDecimal decimal = this.readDec128();
        return (ElementFactory.INSTANCE.newElement(elementName,
                DataType.Decimal, decimal));
    }

    private byte readBsonByte() {
        return (this.buffer[this._offset++]);
    }

    /**
     * Little-endian int32: the low three bytes are masked, and the top byte keeps its sign. Bytes
     * 03 00 00 00 give 3, and FF FF FF FF gives -1.
     */
    private int readBsonInt() {
        return ((this.buffer[this._offset++] & 0xff)
                | ((this.buffer[this._offset++] & 0xff) << 8)
                | ((this.buffer[this._offset++] & 0xff) << 16)
                | (this.buffer[this._offset++] << 24));
    }

    /**
     * Little-endian int64, built the same way as readBsonInt with eight bytes.
     */
    private long readBsonLong() {
        return ((long) (this.buffer[this._offset++] & 0xff)
                | ((long) (this.buffer[this._offset++] & 0xff) << 8)
                | ((long) (this.buffer[this._offset++] & 0xff) << 16)
                | ((long) (this.buffer[this._offset++] & 0xff) << 24)
                | ((long) (this.buffer[this._offset++] & 0xff) << 32)
                | ((long) (this.buffer[this._offset++] & 0xff) << 40)
                | ((long) (this.buffer[this._offset++] & 0xff) << 48)
                | ((long) this.buffer[this._offset++] << 56));
    }

    private double readBsonDouble() {
        return (Double
                .longBitsToDouble(this.readBsonLong()));
    }

    /**
     * Scans to the zero terminator, leaves _offset just past it, and decodes the bytes before it
     * as UTF-8.
     */
    private String readBsonName() {
        final int offset = this._offset;
        while (0 != this.buffer[
                this._offset++]) ;
        String result = null;
        try {
            result = new String(this.buffer,
                    offset, this._offset - offset - 1, "UTF8");
        } catch (final UnsupportedEncodingException ignored) {
            ignored.printStackTrace();
        }
        return (result);
    }

    private byte[] readBsonBinary(final int numberOfBytes) {
        final byte[] octets = new byte[numberOfBytes];
        System.arraycopy(this.buffer, this._offset,
                octets, 0, numberOfBytes);
        this._offset += numberOfBytes;
        return (octets);
    }

    private boolean readBsonBoolean() {
        return (1 == this.buffer[this._offset++]);
    }

    /**
     * Decimal128 always occupies 16 bytes, so the offset advances by 16 after decoding.
     */
    private BigDecimal readDec128() {
        final BigDecimal value = MongoDBDecimal128
                .fromReturnedBytes(this.buffer, this._offset);
        this._offset += 16;
        return value;
    }

    /**
     * Emits two characters per byte, high nibble first, so byte 0x0A becomes "0A"; a zero length
     * returns an empty string.
     */
    private static final String hexifyRawBinary(final byte[] data,
                                                int offset, int length) {
        if (0 == length) return ("");
        int index = 0;
        final char[] hexadecimal = new char[length << 1];
        while (0 < length--) {
            final byte octet = data[offset++];
            hexadecimal[index++] = HEX_DIGITS.charAt((octet & 0xf0) >> 4);
            hexadecimal[index++] = HEX_DIGITS.charAt(octet & 0x0f);
        }
        return (new String(hexadecimal));
    }
}
