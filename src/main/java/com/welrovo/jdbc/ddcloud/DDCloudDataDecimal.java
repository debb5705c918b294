package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.BaseDecimalData;
import com.welrovo.jdbc.ddcloud.base.BaseExceptions;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Arrays;

public class DDCloudDataDecimal extends BaseDecimalData implements DDCloudData {

    static final double LOG2_10 = 3.322;

    static final int precisionToBytes(int precision, int scale) {
        if (0 >= precision) {
            // no precision given: use a default size
            return 64;
        }

        if (4900 < precision) {
            return 2048;
        }
        final int unscaled_precision;

        if (0 > scale) {
            unscaled_precision = precision - scale;
        } else {
            unscaled_precision = precision;
        }

        int bytes = (int) (unscaled_precision * LOG2_10 + 1);

        return bytes / 8 + 3;
    }

    /**
     * Connection implementation class
     */
    final DDCloudImplConnection implConnection;

    /**
     * Data precision of value.
     */
    final int precision;

    /**
     * Rounding mode.
     */
    int roundingMode;

    /**
     * buffers for converting BigInteger to byte array. These buffers are used repeatedly for all byte array
     * to BigDecimal conversions for this bdc
     */
    byte buffers[][];

    /**
     * Constructs a DataDecimal.
     *
     * <p>
     *
     * @param connection Connection
     * @param implConnection ConnectionImpl.
     * @param precision  Data precision of value.
     * @param scale      Data scale of value.
     * @param byteSize   Data buffer size.
     */
    DDCloudDataDecimal(BaseConnection connection, DDCloudImplConnection implConnection,
                       int precision, int scale, int byteSize) {
        super(connection, DECIMAL_TYPE, precision, scale, byteSize);

        this.implConnection = implConnection;
        this.precision = precision;
        this.roundingMode = -1;
    }

    /**
     * Copy constructor.
     *
     * @param dt data to copy
     */
    public DDCloudDataDecimal(DDCloudDataDecimal dt) {
        super(dt.connection, DECIMAL_TYPE, dt.precision, dt.getScale(), dt.getDisplaySize());

        precision = dt.precision;
        implConnection = dt.implConnection;
        roundingMode = dt.roundingMode;

        isNull = dt.isNull;

        if (!isNull && (byteLength = dt.byteLength) > 0) {
            bytes = dt.bytes.clone();
        }
    }

    /**
     * Returns a copy of this Data item. Since the raw bytes of a received message are subject to change as
     * each message is received this should be used when raw bytes or the Data are retained longer than
     * during the extraction for the message.
     *
     * @return Copy
     * @throws SQLException SQLException
     */
    public BaseDataValue copy() throws SQLException {
        return new DDCloudDataDecimal(this);
    }

    /**
     * Returns BigDecimal object representation in specified scale.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param exceptions BaseExceptions factory for calling methods.
     * @param scale      data scale of value.
     * @return BigDecimal object representation in specified scale.
     * @throws SQLException
     */
    public BigDecimal getScaled(int scale, BaseExceptions exceptions) throws SQLException {
        BigDecimal val = getBigDecimal(exceptions);

        if (null == val) {
            return null;
        }

        int currentScale = val.scale();

        if (scale == currentScale) {
            return val;
        }

        if (scale > currentScale) {
            return val.setScale(scale);
        } else {
            if (0 > roundingMode) {
                // option 37 holds the rounding mode
                roundingMode = implConnection.optionSet.getIntOption(37);
            }

            return val.setScale(scale, roundingMode);
        }
    }

    /*
     * DDCloudData implementation.
     */

    /**
     * Read response message doing final data value conversion if necessary.
     *
     * <p>
     * Parameters
     * </p>
     *
     * @param dReq Data request.
     * @throws SQLException
     */
    public void readFrom(DDCloudRequest dReq) throws SQLException {
        MessageReader rd = dReq.reader;

        try {
            int byteLen;

            // protocol versions below 11 send a one-byte length
            if (implConnection.serverProtocolVersion < 11) {
                byteLen = rd.readByte();
            } else {
                byteLen = rd.readLength();
            }

            if (byteLen < 0) {
                // -1 marks null, -3 leaves the value unchanged, any other negative length is an error
                if (byteLen == -1) {
                    isNull = true;
                } else if (byteLen != -3) {
                    rd.finish();
                    throw implConnection.readErrorChain(rd, dReq);
                }
            } else {
                isNull = false;

                // without a size fixed by the precision (none given, or above 4900) the array grows to byteLen
                if (byteLen > bytes.length && (0 >= precision || 4900 < precision)) {
                    bytes = readGrowing(rd, byteLen);
                } else if (byteLen > bytes.length) {
                    // 如果字节数组长度小于从消息中取出的字节长度,报错
                    throw connection.getExceptions().create(18008, new String[]{Integer.toString(byteLen), Integer.toString(bytes.length)}, "HYC00");
                } else {
                    rd.readFully(bytes, 0, byteLen);
                }

                // 长度被设置为从消息消费的长度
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
     * Returns a BigDecimal representation of stored value.
     *
     * @return BigDecimal representation of stored value.
     * @throws SQLException
     */
    protected BigDecimal decodeBigDecimal() throws SQLException {

        // 前两个字节存储标度(scale),从高字节移到低字节
        int scale = (bytes[0] << 8) | (bytes[1] & 0xFF);

        // read mantissa
        int mantissaLen = byteLength - 2;
        byte[] mantissa = scratchBuffer(mantissaLen);

        System.arraycopy(bytes, 2, mantissa, 0, mantissaLen);

        BigInteger bi = new BigInteger(mantissa);

        return new BigDecimal(bi, scale);
    }

    /**
     * Reads byteLen bytes, enlarging the array only as the data actually arrives.
     */
    private static byte[] readGrowing(MessageReader rd, int byteLen) throws IOException {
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

    private byte[] scratchBuffer(int size) {
        if (0 == precision) {
            return new byte[size];
        }
        if (null == buffers) {
            buffers = new byte[precision][];
        }

        byte[] bytes = buffers[size - 1];

        if (null == bytes) {
            bytes = new byte[size];
            buffers[size - 1] = bytes;
        }

        return bytes;
    }

}
