package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseLongData;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataLong extends BaseLongData implements DDCloudData {

    /**
     * Constructs a DataLong.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param connection Connection.
     */
    DDCloudDataLong(BaseConnection connection) {
        super(connection, LONG_TYPE);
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
     * @throws SQLException
     */
    public void readFrom(DDCloudRequest dReq) throws SQLException {
        MessageReader rd = dReq.reader;

        try {
            byte byteValue = rd.readByte();

            if (byteValue < 0) {
                // -1 marks null, -3 leaves the value unchanged, any other negative value is an error
                if (byteValue == -1) {
                    isNull = true;
                } else if (byteValue != -3) {
                    // An unexpected marker ends this read and throws the error chain read from the
                    // same reader.
                    rd.finish();
                    throw ((DDCloudImplConnection) connection.implConnection).readErrorChain(rd, dReq);
                }
            } else {
                isNull = false;

                // The long follows the marker byte, which only says null, unchanged or present.
                // Negative values are carried in the long itself, not the marker.
                longValue = rd.readLong();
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
