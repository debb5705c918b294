/*
 * Wraps a double under type code 53 and carries an extra subType that is copied, streamed and
 * checked during formatting; subType 7 makes getString print the value at float precision.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.DoubleBaseData;
import com.welrovo.jdbc.mongodb.base.DataReader;
import com.welrovo.jdbc.mongodb.base.DataWriter;

import java.sql.SQLException;

public class FloatValue extends DoubleBaseData implements TypedValue {
    /**
     * Set by the constructor, assignFrom and readFrom, and written ahead of the number by writeTo.
     */
    public int subType;

    public FloatValue(BaseConnection connection, int subType) {
        super(connection, 53);
        this.subType = subType;
    }

    /**
     * Copies the base state through populate and then copies the subType.
     */
    public void assignFrom(FloatValue source) throws SQLException {
        super.populate(source);
        this.subType = source.subType;
    }

    @Override
    public BaseData copy()
            throws SQLException {
        FloatValue fv = new FloatValue(this.connection, this.subType);
        fv.isNull = this.isNull;
        fv.value = this.value;
        return fv;
    }


    @Override
    public void writeTo(DataWriter out)
            throws SQLException {
        out.writeBoolean(isNull);
        // The subType follows the flag even for NULL values, which matches the order readFrom
        // reads them in.
        out.writeInt(this.subType);
        if (!isNull) {
            out.writeDouble(this.value);
        }
    }


    @Override
    public void readFrom(DataReader in)
            throws SQLException {
        isNull = in.readBoolean();
        this.subType = in.readInt();
        if (!isNull) {
            this.value = in.readDouble();
        }
        // Cleared after reading so that no stale pending value is applied over the new one.
        isdataChanged = false;
        pendingValues = null;
    }

    @Override
    public void setValue(Object value) throws SQLException {
        // setValue hands the argument to the inherited setObject under code 53.
        setObject(53, value);
    }


    @Override
    public String getString(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (this.isNull) return null;
        // sub type 7 holds a single-precision value
        if (this.subType == 7) {
            // A value widened from 0.1f prints here as 0.1 instead of its longer double digits.
            return String.valueOf((float) this.value);
        }
        return super.getString(maxWidth, ex);
    }
}
