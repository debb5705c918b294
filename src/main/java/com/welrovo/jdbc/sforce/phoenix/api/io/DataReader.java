/*
 * Lets a caller read report rows and ask, per column index, for the name, SQL and native type
 * codes, precision, scale and size.
 */
package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.type.AggregateFunction;

/** A report result that also describes its columns. */
public interface DataReader extends ReportResult {
    String getName(int i);

    int getSqlType(int i);

    int getNativeType(int i);

    int getPrecision(int i);

    int getScale(int i);

    int getSize(int i);

    /**
     * The default answers null for every column and function.
     */
    default Object getDataForAggregatedColumn(int index, AggregateFunction function) throws SfException {
        return null;
    }
}
