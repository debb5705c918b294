/*
 * Encodes a byte parameter into a request and decodes one from a reply, sending an unchanged
 * marker when a value matches the last one written. When strictRange is true, writeValue reads a
 * byte directly. Otherwise it reads a short, accepts only 0 to 255, and narrows it, so 200 is
 * stored as the byte -56. readValue builds a fresh byte data object from the request and uses it
 * to fill the receive buffer.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.BaseExceptions;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterByte extends DDCloudParameter {

    static final int BYTE_SIZE = 1;
  
    /** Retained last written value. */
    private byte lastByte;

    /** Limited range checking. */
    private boolean strictRange;

    DDCloudParameterByte(DDCloudImplConnection connection, boolean strictRange) {
        super(connection);
        this.strictRange = strictRange;
        setSigned(strictRange);
    }

    @Override
    void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query)
            throws SQLException {
        try {
            if (value.isNull()) {
                messageWriter.writeNull();
                lastNull = true;
            } else {
                byte nextByte;
                if (strictRange) {
                    nextByte = value.getByte(connection.exceptions);
                } else {
                    short sValue = value.getShort(connection.exceptions);
                    // Values outside 0 to 255 are refused with error 6024 before anything is
                    // written, so no partial value reaches the writer.
                    if (sValue < 0 || sValue >= 256) {
                        throw connection.exceptions.fromErrorCode(
                                6024);
                    }
                    // The cast keeps the low eight bits, so 255 becomes -1, and that is what
                    // lastByte holds afterwards.
                    nextByte = (byte)sValue;
                }

                // lastByte only means something after a non-null write, so a null in between
                // forces a full write even when the byte matches.
                if (!lastNull && nextByte == lastByte) {
                    messageWriter.writeUnchanged();
                } else {
                    // A one-byte length of 1 comes first, then the byte itself.
                    messageWriter.writeUnsignedByte(1);
                    messageWriter.writeByte(nextByte);
                    lastByte = nextByte;
                    lastNull = false;
                }
            }
        } catch (IOException e) {
            throw connection.exceptions.fromIOException(e);
        }
    }
    
    @Override
    void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
        DDCloudDataByte data = new DDCloudDataByte(connection.context);
        data.readFrom(query);
        if (data.isNull()) {
            receiveBuffer.setNull(1);
        } else {
            receiveBuffer.setByte(data.getByte((BaseExceptions) null));
        }
    }
};
