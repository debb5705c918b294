package com.welrovo.jdbc.mongodb.phoenix.sql.result;

import com.welrovo.jdbc.mongodb.phoenix.sql.ValueWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * The columns of a result, or the parameters of a statement: for each, its description, label,
 * type, type name, nullability and, for parameters, its mode. The arrays are made once, at the
 * column count, and filled in place.
 */
public final class ResultMetaData {

    /** result metadata and parameter metadata */
    public static final int RESULT_METADATA = 1;
    public static final int PARAM_METADATA = 2;

    /** parameter modes, as java.sql.ParameterMetaData gives them */
    public static final byte MODE_UNKNOWN = 0;
    public static final byte MODE_IN = 1;
    public static final byte MODE_INOUT = 2;
    public static final byte MODE_OUT = 4;

    /**
     * A single shared instance with zero-length arrays, so there is nothing in it to fill.
     * emptyMetaData is this same instance.
     */
    public static final ResultMetaData EMPTY = new ResultMetaData(RESULT_METADATA, 0);
    public static final ResultMetaData emptyMetaData = EMPTY;
    public static final ResultMetaData EMPTY_PARAMETERS = new ResultMetaData(PARAM_METADATA, 0);

    public final int kind;
    public ValueWriter[] columns;
    /** the columns' sources; the same array as columns */
    public ValueWriter[] columnRefs;
    /** the adapter's type id of each column, where the adapter gives one */
    public int[] nativeTypeIds;
    /** the column types; columnTypes is the same array */
    public final Collator[] types;
    public final Collator[] columnTypes;
    /** the column labels; columnLabels is the same array */
    public final String[] labels;
    public final String[] columnLabels;
    /** type names given by the source, null where the type's own name applies */
    public final String[] typeNames;
    public final String[] comments;
    public final byte[] nullability;
    public final byte[] parameterModes;

    private ResultMetaData(int kind, int count) {
        this.kind = kind;
        columns = new ValueWriter[count];
        // Both fields can be reassigned, so replacing one with a new array breaks the aliasing and
        // leaves the other on the old array.
        columnRefs = columns;
        types = new Collator[count];
        // This alias is final, so writes through either name are seen through both.
        columnTypes = types;
        labels = new String[count];
        columnLabels = labels;
        typeNames = new String[count];
        comments = new String[count];
        nullability = new byte[count];
        // Starts every column at unknown, so an undescribed column never reports the array's zero
        // default.
        java.util.Arrays.fill(nullability, (byte) ValueWriter.NULLABLE_UNKNOWN);
        parameterModes = new byte[count];
    }

    public static ResultMetaData newResultMetaData(int columnCount) {
        return new ResultMetaData(RESULT_METADATA, columnCount);
    }

    public static ResultMetaData newMetaData(int columnCount) {
        return newResultMetaData(columnCount);
    }

    public static ResultMetaData create(int columnCount) {
        return newResultMetaData(columnCount);
    }

    public static ResultMetaData newParameterMetaData(int parameterCount) {
        ResultMetaData md = new ResultMetaData(PARAM_METADATA, parameterCount);
        // Every parameter starts as IN until a mode is set.
        java.util.Arrays.fill(md.parameterModes, MODE_IN);
        return md;
    }

    public static ResultMetaData createForParameters(int parameterCount) {
        return newParameterMetaData(parameterCount);
    }

    /** the count of columns, hidden ones included; a result of the driver has none hidden */
    public int getExtendedColumnCount() {
        return getColumnCount();
    }

    public int getColumnCount() {
        // The count is fixed when the arrays are made, whatever columns later holds.
        return types.length;
    }

    public Collator[] getTypes() {
        return types;
    }

    public Collator[] getParameterTypes() {
        return types;
    }

    /**
     * Fills labels, types and nullability from the column descriptions, where they are set.
     */
    public void prepareData() {
        // Bounded by both lengths because columns is not final and may be replaced by an array of
        // another length.
        for (int i = 0; i < columns.length && i < types.length; i++) {
            ValueWriter column = columns[i];
            if (column == null) {
                continue;
            }
            // A label or type already set is kept. Only nulls are filled from the description.
            if (labels[i] == null) {
                labels[i] = column.getName();
            }
            if (types[i] == null) {
                types[i] = column.getType();
            }
            // Unlike label and type, nullability is always overwritten from the description.
            nullability[i] = (byte) column.getNullability();
        }
    }

    public boolean isParameterMetaData() {
        return kind == PARAM_METADATA;
    }

    /**
     * Whether values described by other can stand where this describes them: the same number of
     * columns, each of a type this one's type converts from (a recompiled statement is kept only
     * then).
     */
    public boolean isCompatibleWith(ResultMetaData other) {
        if (types.length != other.types.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A type missing on either side counts as compatible. Conversion runs from other's
            // type into this one's.
            if (types[i] != null && other.types[i] != null
                    && !types[i].getEngineType().canConvertFrom(other.types[i].getEngineType())) {
                return false;
            }
        }
        return true;
    }

    /** writes the column labels and type names to a log message the caller started */
    public void logMetaData(com.ellefen.portal.api.LoggerAPI log) {
        log.addLogPair("columns", (Object) Integer.valueOf(getColumnCount()));
        if (labels != null) {
            log.addLogPair("labels", labels);
        }
        if (typeNames != null) {
            log.addLogPair("types", typeNames);
        }
    }
}
