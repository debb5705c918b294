package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseBinaryData;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Variable-length binary value. On the wire it is a length followed by that many bytes.
 */
public class DDCloudDataBinary extends BaseBinaryData implements DDCloudData {

    /**
     * Constructs a DataBinary.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param connection Connection.
     */
    DDCloudDataBinary(BaseConnection connection, int maxLength) {
        super(connection, BINARY_TYPE, maxLength);
    }

    /*
     * DDCloudData implementation.
     */

    /**
     * Reads response message doing final data value conversion if necessary.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param dReq DataRequest.
     *
     * @throws SQLException
     */
    public void readFrom(DDCloudRequest dReq) throws SQLException {
        MessageReader rd = dReq.reader;

        try {
            int byteLen = rd.readLength();

            if (byteLen < 0) {
                // -1 marks null, -3 leaves the value unchanged, any other negative length is an error
                if (byteLen == -1) {
                    isNull = true;
                } else if (byteLen != -3) {
                    rd.finish();
                    throw ((DDCloudImplConnection) connection.implConnection).readErrorChain(rd, dReq);
                }
            } else {
                isNull = false;

                // A new array is allocated only when the value is longer than the current one;
                // otherwise the array is reused. Bytes past byteLength may still hold an earlier,
                // longer value.
                if (byteLen > bytes.length) {
                    bytes = readGrowing(rd, byteLen);
                } else {
                    rd.readFully(bytes, 0, byteLen);
                }

                // byteLength, not bytes.length, tells how much of the array is valid.
                byteLength = byteLen;
            }
        } catch (IOException e) {
            throw connection.getExceptions().wrap(e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.welrovo.jdbc.ddcloud.DDCloudData#tryReadFrom(com.welrovo.jdbc.ddcloud.DDCloudRequest)
     */
    public boolean tryReadFrom(DDCloudRequest dReq) throws SQLException {
        readFrom(dReq);

        return true;
    }

    /**
     * Reads byteLen bytes, enlarging the array only as the data actually arrives.
     */
    private static byte[] readGrowing(MessageReader rd, int byteLen) throws IOException {
        // Starts at no more than 8192 bytes and doubles up to byteLen, so a large length does not
        // allocate the full size before the data arrives. For byteLen 20000 the sizes are 8192,
        // then 16384, then 20000.
        byte[] buf = new byte[Math.min(byteLen, 8192)];
        int read = 0;

        while (read < byteLen) {
            if (read == buf.length) {
                buf = Arrays.copyOf(buf, (int) Math.min((long) byteLen, 2L * buf.length));
            }

            int n = buf.length - read;
            rd.readFully(buf, read, n);
            read += n;
        }

        return buf;
    }

}
