package com.welrovo.jdbc.ddcloud;

import java.sql.SQLException;

public interface DDCloudData {

    /**
     * Type codes passed to the data constructors, one per concrete class. The simple and integral
     * codes run from 51 to 61. The temporal, decimal and binary codes run from 151 to 156.
     */
    static final int STRING_TYPE = 51;

    static final int INTEGER_TYPE = 52;
    static final int DOUBLE_TYPE = 53;

    static final int SHORT_TYPE = 54;

    static final int BOOLEAN_TYPE = 55;
    static final int LONG_TYPE = 56;

    static final int LONG_STRING_TYPE = 57;

    static final int FLOAT_TYPE = 58;
    static final int BYTE_TYPE = 59;
    static final int LONG_BINARY_TYPE = 60;
    static final int UNSIGNED_BYTE_TYPE = 61;

    static final int TIMESTAMP_TYPE = 151;
    static final int TIMESTAMP_UTC_TYPE = 152;
    static final int DATE_TYPE = 153;
    static final int TIME_TYPE = 154;
    static final int DECIMAL_TYPE = 155;
    static final int BINARY_TYPE = 156;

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
    void readFrom(DDCloudRequest dReq) throws SQLException;

    /**
     * 会尝试去读数据.如果无法读取,就返回false
     *
     * @param dReq
     * @return
     * @throws SQLException
     */
    boolean tryReadFrom(DDCloudRequest dReq) throws SQLException;
}
