package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseFloatData;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataFloat extends BaseFloatData implements DDCloudData {

    /**
     * Constructs a DataFloat.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param connection Connection.
     */
    DDCloudDataFloat(BaseConnection connection) {
        super(connection, FLOAT_TYPE);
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
        // 获取消息阅读器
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
                // The marker byte only signals presence, and the float follows it. After -1 or -3,
                // floatValue keeps whatever it held before, so callers must check isNull first.
                floatValue = rd.readFloat();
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
