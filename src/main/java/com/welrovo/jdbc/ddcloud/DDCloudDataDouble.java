package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDoubleData;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Provides parse and conversion methods for retrieving response data for primitive double values.
 */
class DDCloudDataDouble extends BaseDoubleData implements DDCloudData {

    /**
     * Constructs a DataDouble.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param connection Connection.
     */
    DDCloudDataDouble(BaseConnection connection) {
        super(connection, DOUBLE_TYPE);
    }

    /*
     * DDCloudData implementation.
     */

    public void readFrom(DDCloudRequest dReq) throws SQLException {
        // 从请求中获得消息阅读器
        MessageReader rd = dReq.reader;

        try {
            // read first byte for null check.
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

                // The marker byte only signals that a value is present; the double is read after
                // it. On -3 doubleValue keeps the previous row's value.
                doubleValue = rd.readDouble();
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
