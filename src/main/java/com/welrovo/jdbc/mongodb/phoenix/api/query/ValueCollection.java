/*
 * A RowValueReader backed by a set, holding distinct values for one slot under a fixed collator
 * type. Callers add and clear values, and the readers return them as arrays, converting to another
 * type when one is asked for. Because a HashSet backs it, duplicates collapse and array order is
 * unspecified. It reports support for no operator.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.Checks;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ValueCollection implements RowValueReader
{
    static String footprint = "$Revision$";
    public final int slot;
    private final Collator type;
    private final HashSet<Object> values = new HashSet<Object>();

    public ValueCollection(int slot, AggregateSpec type)
    {
        this.slot = slot;
        // The given AggregateSpec is cast to Collator, so it must be one.
        this.type = (Collator) type;
    }

    @Override
    public Object readRow(AbstractSqlExecutor executor, AggregateSpec type)
            throws SqlException
    {
        Checks.check(false);
        // The single-value read returns the whole array rather than one value.
        return readRowArray(executor, type);
    }

    @Override
    public Object readScalar(AbstractSqlExecutor executor)
            throws SqlException
    {
        Checks.check(false);
        return readScalarArray(executor);
    }

    @Override
    public Object[] readRowArray(AbstractSqlExecutor executor, AggregateSpec valType)
            throws SqlException
    {
        Object[] result;

        // Types are compared by reference, so only the identical type object returns the stored
        // values unchanged. Otherwise each non-null value is converted to valType: a SqlException
        // with code -3401 keeps the unconverted value, and any other failure drops it. Example:
        // three values, one null and one whose conversion throws another SqlException, give an
        // array of one.
        if (valType != type) {
            ArrayList list = new ArrayList();
            Iterator iter = values.iterator();
            while (iter.hasNext()) {
                Object val = iter.next();
                if (val == null)
                    continue;
                try {
                    val = ((Collator) valType).convert(executor.getOwnerSession(), val,
                            (Collator) valType);
                    list.add(val);
                }
                catch (SqlException any) {
                    if (any.getErrorCode() != -3401) {
                        continue;
                    }
                    list.add(val);
                }
                catch (Exception _ex) {
                    continue;
                }
            }
            result = list.toArray(new Object[list.size()]);
            return result;
        }
        // The same-type path keeps a null if one was added, unlike the converting path.
        return readScalarArray(executor);
    }

    @Override
    public Object[] readScalarArray(AbstractSqlExecutor executor)
            throws SqlException
    {
        // Sized to the set so toArray fills this array in place; an empty set gives an empty
        // array.
        Object result[] = new Object[values.size()];
        values.toArray(result);
        return result;
    }

    public Collator getType()
    {
        return type;
    }

    public void addValue(Object value)
    {
        values.add(value);
    }

    public void clear()
    {
        values.clear();
    }

    public int size()
    {
        return values.size();
    }

    @Override
    public boolean supportsOperator(int operatorCode)
    {
        // Because no operator is supported, ValueExpression.isIndexed is false whenever its reader
        // is one of these.
        return false;
    }

    @Override
    public AggregateSpec getDataType()
    {
        return getType();
    }
}
