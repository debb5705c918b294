package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseBooleanData;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Boolean value. A single byte serves as both the null marker and the value.
 */
public class DDCloudDataBoolean extends BaseBooleanData implements DDCloudData {

    /**
     * Constructs a DataBoolean.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param connection Connection.
     */
    public DDCloudDataBoolean(BaseConnection connection) {
        super(connection, BOOLEAN_TYPE);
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
            // No second byte follows. A non-negative byte is the value itself: 0 is false and 1
            // through 127 are true.
            byte byteVal = rd.readByte();

            if (byteVal < 0) {
                // -1 marks null, -3 leaves the value unchanged, any other negative value is an error
                if (byteVal == -1) {
                    isNull = true;
                } else if (byteVal != -3) {
                    // Any unexpected marker ends this read. The error chain the connection reads
                    // from the same reader is thrown in its place.
                    rd.finish();
                    throw ((DDCloudImplConnection) connection.implConnection).readErrorChain(rd, dReq);
                }
            } else {
                isNull = false;
                booleanValue = byteVal != 0;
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
}
