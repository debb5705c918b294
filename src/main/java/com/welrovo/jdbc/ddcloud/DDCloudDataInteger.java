package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseIntegerData;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataInteger extends BaseIntegerData implements DDCloudData {

    /**
     * Constructs a DataInteger.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param connection Connection.
     */
    DDCloudDataInteger(BaseConnection connection) {
        super(connection, INTEGER_TYPE);
    }

    /*
     * DDCloudData implementation.
     */

    /**
     * Reads response message doing final data value conversion if necessary.
     *
     * @param dReq dataRequest
     * @throws SQLException
     */
    public void readFrom(DDCloudRequest dReq) throws SQLException {
        MessageReader rd = dReq.reader;

        try {
            // 从reader读入第一个字节
            byte byteValue = rd.readByte();

            if (byteValue < 0) {
                //-1 是null的意思, -3 保持原值, 其他负值表示错误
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

                // 调用reader读int
                intValue = rd.readInt();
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
