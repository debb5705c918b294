/*
 * Reads a long binary value into a LobBuffer. Inline data comes with a length prefix and is copied
 * in one step. The marker -4 means the value is split across messages: the current message is
 * saved in messageBuffer, a continue request fetches the next one, and chunks are appended until a
 * message no longer ends with -4. messageBuffer stays alive between calls, and the next readFrom
 * releases it. tryReadFrom only moves past a value without filling the LOB buffer, and
 * readFromValue copies from another value's stream.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageBuffer;
import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.BaseLongBinaryData;
import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.welrovo.jdbc.ddcloud.util.ConversionException;
import com.welrovo.jdbc.ddcloud.util.LobBuffer;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataLongBinary extends BaseLongBinaryData implements DDCloudData {

    /**
     * 提供读取数据块所用的缓冲区
     */
    final ChunkSource chunkSource;

    /**
     * 阈值
     */
    final int threshold;

    /**
     * 消息的buff对象
     */
    private MessageBuffer messageBuffer;

    /**
     * 数据的长度
     */
    private long length;

    /**
     * DataLongBinary constructor comment.
     */
    public DDCloudDataLongBinary(BaseConnection connection, DDCloudImplConnection implConnection, ChunkSource chunkSource) {
        super(connection, LONG_BINARY_TYPE);

        this.chunkSource = chunkSource;

        // 从配置对象中获取到阈值选项
        threshold = implConnection.optionSet.getIntOption(34);
    }

    /**
     * Copy from data value.
     *
     * @param dv BaseDataValue to copy.
     * @throws SQLException
     */
    public void readFromValue(BaseDataValue dv) throws SQLException {
        super.readFromValue(dv);

        // The stream is opened only when isNull is false after the superclass copy.
        if (!isNull) {
            try {
                if (lobBuffer == null) {
                    lobBuffer = new LobBuffer(Integer.MAX_VALUE);
                } else {
                    lobBuffer.truncate(0L);
                }

                // The buffer was emptied with truncate(0L) and writing starts at offset 0, so
                // length takes exactly the value writeFrom returns for the new content.
                length = lobBuffer.writeFrom(0L, dv.openStream(-1, connection, connection.getExceptions(), false));
            } catch (Exception e) {
                // Every exception, runtime ones included, is wrapped into a SQLException by the
                // connection's factory.
                throw connection.getExceptions().wrap(e);
            }
        }
    }

    /**
     * Read response message doing final data value conversion if necessary.
     *
     * @param dReq Data request.
     */
    public void readFrom(DDCloudRequest dReq) throws SQLException {
        MessageReader rd = dReq.reader;

        // Chunked state left from the previous value is released first. A clear request goes to
        // the server only when the previous length exceeded the threshold from option 34: with a
        // threshold of 1000, a previous length of 5000 sends one and 500 does not.
        if (null != messageBuffer && 0 != messageBuffer.size) {
            if (length > threshold) {
                dReq.connection.getHttpRequest().sendClearRequest(messageBuffer);
            }

            messageBuffer.clear();
        }

        // Null and inline values keep length at 0, because only the -4 branch sets it.
        length = 0;

        try {
            int byteLen = rd.readLength();

            // A negative length other than -1, -4 or -2 changes nothing, not even isNull.
            if (byteLen < 0) {
                // -1: null, -4: chunked data follows, -2: error follows
                if (byteLen == -1) {
                    isNull = true;
                } else if (byteLen == -4) {
                    isNull = false;

                    if (lobBuffer == null) {
                        lobBuffer = new LobBuffer(2048);
                    } else {
                        lobBuffer.reset(2);
                    }

                    // consume size byte
                    rd.finish();

                    // The continue request is sent first. The total LOB length is then read from
                    // the original rd, while chunk data comes from the returned reader.
                    MessageReader reader = readNextChunk(rd, dReq);
                    length = rd.readLobLength();

                    boolean hasLink = readChunks(reader);

                    // Each reader is finished before the next continue request, and the loop stops
                    // when a message does not end with -4.
                    while (hasLink) {
                        reader.finish();
                        reader = readNextChunk(reader, dReq);
                        hasLink = readChunks(reader);
                    }
                } else if (byteLen == -2) {
                    // consume size byte
                    rd.finish();
                    throw dReq.connection.readErrorChain(rd, dReq);
                }
            } else {
                isNull = false;

                if (lobBuffer == null) {
                    lobBuffer = new LobBuffer(2048);
                } else {
                    lobBuffer.reset(2);
                }

                // A length of 0 gives an empty, non-null value.
                byte[] data = chunkSource.takeBuffer(byteLen);

                rd.readFully(data, 0, byteLen);

                lobBuffer.write(0, data, 0, byteLen);
            }
        } catch (IOException e) {
            throw connection.getExceptions().wrap(e);
        } catch (ConversionException e) {
            throw connection.getExceptions().wrap(e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.welrovo.jdbc.ddcloud.DDCloudData#tryReadFrom(com.welrovo.jdbc.ddcloud.DDCloudRequest)
     */
    public boolean tryReadFrom(DDCloudRequest dReq) throws SQLException {
        // Inline bytes are read into a chunkSource buffer but not kept in lobBuffer. In the -4
        // case, the message is only saved and its bufferId is recorded on dReq, with no continue
        // request.
        MessageReader rd = dReq.reader;

        try {
            int byteLen = rd.readLength();

            if (byteLen >= 0) {
                byte[] data = chunkSource.takeBuffer(byteLen);

                if (byteLen != 0) {
                    rd.readFully(data, 0, byteLen);
                }

                return true;
            } else {
                if (byteLen == -1) {
                    isNull = true;

                    return true;
                } else if (byteLen == -4) {
                    if (messageBuffer == null) {
                        messageBuffer = new MessageBuffer();
                    }

                    // consume size byte
                    rd.finish();

                    messageBuffer.readFrom(rd);

                    dReq.bufferId = messageBuffer.bufferId;

                    // The LOB length is read to move past it and is discarded; the length field is
                    // not updated.
                    rd.readLobLength();

                    return true;
                } else if (byteLen != -2) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw connection.getExceptions().wrap(e);
        }

        // Only -2 reaches this point; the reader is not finished and no error is thrown.
        return false;
    }

    /**
     * Saves rd into the reused messageBuffer, records its bufferId on dReq, and returns the reader
     * for the following message.
     */
    private MessageReader readNextChunk(MessageReader rd, DDCloudRequest dReq) throws IOException, SQLException {
        if (messageBuffer == null) {
            messageBuffer = new MessageBuffer();
        }

        messageBuffer.readFrom(rd);

        dReq.bufferId = messageBuffer.bufferId;

        return dReq.connection.getHttpRequest().sendContinueRequest(messageBuffer);
    }

    /**
     * Appends the chunks of the reader to the LOB buffer.
     *
     * @param rd MessageReader
     * @return true when another chunked message follows
     * @throws IOException
     * @throws ConversionException
     */
    private boolean readChunks(MessageReader rd) throws IOException, ConversionException, SQLException {
        int byteLen = rd.readLength();
        // Chunks are appended after the content already there. For example, if earlier messages
        // wrote 3000 bytes, a 1000-byte chunk goes to offset 3000 and the next one to 4000.
        long offset = lobBuffer.size();
        int cumulativeReadCount = 0;

        // The loop ends at the first length that is not positive; only -4 means another linked
        // message follows.
        while (byteLen > 0) {
            byte[] data = chunkSource.takeBuffer(byteLen);
            rd.readFully(data, 0, byteLen);
            lobBuffer.write(offset + cumulativeReadCount, data, 0, byteLen);

            cumulativeReadCount += byteLen;
            byteLen = rd.readLength();
        }

        return byteLen == -4;
    }
}
