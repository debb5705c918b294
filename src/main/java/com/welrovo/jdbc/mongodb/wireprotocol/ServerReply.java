/*
 * Reads the reply to a write command into an affected count, the per-item write errors, an
 * optional write concern error and a top-level error message. All parsing happens in the
 * constructor through parse. parse looks up fields in the MessageVisitor and opens nested visitors
 * over the same buffer for sub-documents. The getters then only return the stored results. Strings
 * are decoded with the supplied CharsetConverter.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.util.DataException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the document returned by the server for a write query.
 */
public class ServerReply
{

    /**
     * One shared zero-length array, so a reply without write errors yields an empty array rather
     * than null.
     */
    private static final WriteError[] EMPTY_WRITE_ERRORS = new WriteError[0];

    /**
     * Holds the index, code and message values of one entry of the reply's write error array.
     */
    public static class WriteError
    {

        private final int index;
        private final int code;
        private final String message;

        public WriteError(int index, int code, String message)
        {
            this.index = index;
            this.code = code;
            this.message = message;
        }

        public int getIndex()
        {
            return index;
        }

        public int getCode()
        {
            return code;
        }

        public String getMessage()
        {
            return message;
        }
    }

    /**
     * Holds the code and message values of the reply's write concern error sub-document.
     */
    public static class WriteConcernError
    {

        private final int code;
        private final String message;

        public WriteConcernError(int code, String message)
        {
            this.code = code;
            this.message = message;
        }

        public int getCode()
        {
            return code;
        }

        public String getMessage()
        {
            return message;
        }
    }

    private static final byte[] nKey =
    {
        110
    };
    private static final byte[] writeErrorsKey =
    {
        119, 114, 105, 116, 101, 69, 114, 114, 111, 114, 115
    };
    private static final byte[] writeConcernErrorKey =
    {
        119, 114, 105, 116, 101, 67, 111, 110, 99, 101, 114, 110, 69, 114, 114, 111, 114
    };
    private static final byte[] indexKey =
    {
        105, 110, 100, 101, 120
    };
    private static final byte[] codeKey =
    {
        99, 111, 100, 101
    };

    private static final byte[] errmsgKey =
    {
        101, 114, 114, 109, 115, 103
    };

    private int affectedCount;
    private String errorMessage;
    private WriteError[] writeErrors;
    private WriteConcernError writeConcernError;

    public ServerReply(MessageVisitor reader, CharsetConverter converter) throws DataException
    {

        parse(reader, converter);
    }

    protected void parse(MessageVisitor reader, CharsetConverter converter) throws DataException
    {

        byte[] buffer = reader.getBuffer();

        // Rejecting the reply here keeps every offset lookup below from running against no data.
        if (null == buffer || 0 == buffer.length)
        {
            throw new IllegalArgumentException("Input document reader has not been initialized");
        }        

        int[] offsets;

        // When nKey is absent, affectedCount stays 0.
        if (null != (offsets = reader.findValueBytes(nKey)))
        {
            this.affectedCount = MessageVisitor.getInt32(buffer, offsets[1]);
        }

        this.writeErrors = parseWriteErrors(buffer, reader, converter);
        this.writeConcernError = parseWriteConcernError(buffer, reader, converter);

        // A missing errmsgKey leaves errorMessage null.
        this.errorMessage = readString(buffer, reader.findValueBytes(errmsgKey), converter);
    }

    private WriteConcernError parseWriteConcernError(byte[] buffer, MessageVisitor reader, CharsetConverter converter) throws DataException
    {
        int[] offsets = reader.findValueBytes(writeConcernErrorKey);

        if (null == offsets)
        {
            return null;
        }

        // A second visitor reset to the sub-document's offsets limits the code and message lookups
        // to that sub-document while reading the same buffer.
        MessageVisitor reader2 = new MessageVisitor();
        reader2.reset(buffer, offsets);

        // The code lookup indexes the returned offsets directly. The message is null when the
        // sub-document has no errmsgKey.
        return new WriteConcernError(MessageVisitor.getInt32(buffer, reader2.findValueBytes(codeKey)[1]),
                readString(buffer, reader2.findValueBytes(errmsgKey), converter));
    }

    protected WriteError[] parseWriteErrors(byte[] buffer, MessageVisitor reader, CharsetConverter converter) throws DataException
    {
        int[] offsets = reader.findValueBytes(writeErrorsKey);

        if (null == offsets)
        {
            return EMPTY_WRITE_ERRORS;
        }

        MessageVisitor reader2 = new MessageVisitor();
        // reader2 walks the array's elements in order. reader3 is reset onto each element in turn
        // and reused, and offsets2 receives the location of each element.
        reader2.reset(buffer, offsets);

        MessageVisitor reader3 = new MessageVisitor();
        int[] offsets2 = new int[3];
        List<WriteError> errors = new ArrayList<>();

        // readElementChecked fills offsets2 and returns false when no element is left, which ends
        // the loop, so an empty array gives an empty result.
        while (reader2.readElementChecked(offsets2))
        {
            reader3.reset(buffer, offsets2);
            errors.add(new WriteError(MessageVisitor.getInt32(buffer, reader3.findValueBytes(indexKey)[1]),
                    MessageVisitor.getInt32(buffer, reader3.findValueBytes(codeKey)[1]), readString(buffer,
                            reader3.findValueBytes(errmsgKey), converter)));
        }

        return errors.toArray(new WriteError[errors.size()]);
    }

    protected String readString(byte[] buffer, int[] offsets, CharsetConverter converter) throws DataException
    {

        if (null == offsets)
        {
            return null;
        }
        // Skips the 4-byte length prefix and the trailing NUL of a BSON string, so a value
        // spanning 9 bytes yields 4 bytes of text read from offsets[1] + 4.
        return converter.decode(buffer, offsets[1] + 4, offsets[2] - 5);
    }

    public int getAffectedCount()
    {
        return affectedCount;
    }

    public WriteError[] getWriteErrors()
    {
        return writeErrors;
    }

    public WriteConcernError getWriteConcernError()
    {
        return writeConcernError;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
