package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * Array helpers of the engine, under the names the statement code uses.
 */
public final class ArrayUtil {

    /**
     * Only static helpers; there are no instances.
     */
    private ArrayUtil() {
    }

    /** a new array of count elements of source, from start */
    public static int[] copyRange(int[] source, int start, int count) {
        return org.hsqldb.lib.ArrayUtil.arraySlice(source, start, count);
    }

    /** a shallow copy of an array of any element type */
    public static Object duplicate(Object source) {
        return org.hsqldb.lib.ArrayUtil.duplicateArray(source);
    }

    /** the indexes of the true elements, in ascending order */
    public static int[] trueIndexes(boolean[] flags) {
        // The result has one element per true flag, so flags with no true element give an empty
        // array.
        return org.hsqldb.lib.ArrayUtil.booleanArrayToIntIndexes(flags);
    }
}
