/*
 * Reads the rows of an already open JDBC ResultSet into in-memory row stores, converting each
 * value to the driver's internal form by its column's JDBC type. getResult walks every row, and
 * when the session has an async result queue it hands full blocks to that queue and starts a fresh
 * store; the last store becomes the result's navigator. convertValue is static and shared, and
 * coerce is the same call.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.AsyncResultQueue;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.BaseNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

public class PassthruStatement extends NativeStatement {

    public PreparedStatement preparedStatement = null;
    /**
     * The caller must set this before getResult runs; getResult reads it to the end but does not
     * close it.
     */
    public ResultSet resultSet = null;
    private int paramCount;

    public PassthruStatement(String query) {
        super(query);
    }

    @Override
    public QueryResult getResult(Session session, AbstractSqlExecutor provider, QueryResult result) {

		// The first store is set on the result at once and replaced by the final store at the end,
		// so with a queue the result keeps only the rows after the last block handed off.
		BaseNavigator reader		= newReader(result.metaData);

		result.setNavigator(reader);

		int accumRows				= 0;
		int blockRows				= 0;


        // 异步查询时，结果分块放入队列
		AsyncResultQueue asyncQueue		= session.state.batchTask;

		// The metadata is queued ahead of any row block, so a consumer sees the layout before the
		// rows.
		if (asyncQueue != null) {
			asyncQueue.setStartTime(session.getCommitId());
			asyncQueue.addObject(result.metaData);
		}
        int columnCount = result.metaData.getColumnCount();
		try {
			while (resultSet.next()) {
				List<Object> row	= new ArrayList<Object>();

                // JDBC columns are 1-based while columnTypes is 0-based, hence index - 1.
                for (int index = 1; index <= columnCount; index++) {
                    row.add(convertValue(resultSet.getObject(index), result.metaData.columnTypes[index - 1]));
                }

				reader.addRow(row.toArray());

				session.state.rowCount++;

				// blockRows counts the rows added before the current one, so with block size 3 the
				// check first passes once row 4 is in the store: rows 1 to 4 go out as one block,
				// accumRows grows by 3, and each later block holds three rows.
				if(asyncQueue != null && blockRows == asyncQueue.getBlockSize()) {
					accumRows += blockRows;

					reader.reset();
					asyncQueue.addObject(reader);
					reader				= newReader(result.metaData);
					blockRows			= 0;

					// Once the queue reports finished, reading stops and the remaining rows stay
					// unread.
					if(asyncQueue.isFinished()) {
						if (session.logger.isLoggable(Level.FINE)) {
							session.logBuilder.startLogMessage("worker canceled").addLogPair("rowsQueued", accumRows);
							session.logBuilder.log(Level.FINE, "StatementNativeDMQL.getResult");
						}
						break;
					}
				}


				blockRows++;
			}
		} catch (SQLException ex) {
			throw ErrorFactory.build(ex.getMessage(), ex.getSQLState(), ex.getErrorCode());
		}

		reader.reset();
		result.navigator			= reader;
		
		return result;
	}

    /**
     * Null passes through for every type, and types with no case below pass through unchanged.
     */
    public static Object convertValue(Object value, Collator columnType) {
        Object retval = null;

        if (null == value) {
            return null;
        }

        switch (columnType.getJdbcType()) {
            case Types.TIME:
                IntPair timepair = null;
                Time tempTime = (Time) value;
                // The cast applies to getTime() before the division, so the milliseconds must fit
                // an int; for example, 45 296 000 ms gives IntPair(45 296, 0).
                timepair = new IntPair((int) tempTime.getTime() / 1000, 0);
                retval = timepair;
                break;

            case Types.DATE:
                Date tempDate = (Date) value;

                long datetime = tempDate.getTime();

                // The default zone's offset at that instant is added, so the value holds local
                // wall-clock seconds; for example, 0 ms at an offset of 3 600 000 ms gives 3 600.
                TimeZone timezone = TimeZone.getDefault();
                int zoneoffset = timezone.getOffset(datetime);

                retval = new LongIntPair((datetime + zoneoffset) / 1000);
                break;

            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                Timestamp timestamp = (Timestamp) value;
                // getNanos holds the whole fraction of the second, milliseconds included, so that
                // part is taken out of getTime to leave whole seconds; for example, 1 500 ms with
                // 500 000 000 nanos gives 1 000 ms, then 1 second, the nanos, and the zone offset
                // in seconds.
                int tsecs = timestamp.getNanos();
                long tmillis = timestamp.getTime() - (tsecs / 1000000);
                int tzoffset = TimeZone.getDefault().getOffset(tmillis);

                retval = new LongIntPair(tmillis / 1000, tsecs, tzoffset / 1000);
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                // Long and Integer values become BigDecimal; any other type, BigDecimal included,
                // passes as is.
                if (value instanceof Long) {
                    retval = new BigDecimal((Long) value);
                } else if (value instanceof Integer) {
                    retval = new BigDecimal((Integer) value);
                } else {
                    retval = value;
                }
                break;

            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                if (value instanceof Long) {
                    retval = Double.valueOf((Long) value);
                } else if (value instanceof Integer) {
                    retval = Double.valueOf((Integer) value);
                } else if (value instanceof Float) {
                    retval = Double.valueOf((Float) value);
                } else {
                    retval = value;
                }
                break;

            case Types.BINARY:
            case Types.VARBINARY:
                byte bytes[] = (byte[]) value;

                retval = new BinaryBytes(bytes, false);
                break;

            // A Boolean maps to the shared true or false constant and a Byte to a one-byte value;
            // any other type gives null.
            case Types.BIT:
                if(value instanceof Boolean) {
                    retval = ((Boolean) value)
                        ? BinaryBytes.TRUE_VALUE : BinaryBytes.FALSE_VALUE;
                }
                else if (value instanceof Byte) {
                    retval = new BinaryBytes(new byte[] {(Byte)value}, 1L);
                }

                break;

            default:
                retval = value;
        }

        return retval;
    }


    public int getParamCount() {
        return paramCount;
    }

    public void setParamCount(int paramCount) {
        this.paramCount = paramCount;
    }

    /** An in-memory block of rows laid out as the metadata says. */
    private static BaseNavigator newReader(ResultMetaData metaData) {
        BaseNavigator reader = new RowStore();
        reader.setMetaData(metaData);
        return reader;
    }

    /** Same as convertValue. */
    public static Object coerce(Object value, Collator columnType) {
        return convertValue(value, columnType);
    }
}
