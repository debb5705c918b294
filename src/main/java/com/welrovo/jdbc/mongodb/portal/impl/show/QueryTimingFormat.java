/*
 * Turns query results and timings into display text: time columns are detected from metadata and
 * printed as HH:mm:ss.SSS, and printTiming writes one line holding the row count, the duration
 * text and a rate. duration builds on formatWithCommas, so the number text does not depend on the
 * default locale.
 */
package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;

public class QueryTimingFormat {
    private QueryTimingFormat() {}

    public static boolean isTimeColumn(ResultSetMetaData aMetaData, int aColumnNumber) throws SQLException
    {
        int type = aMetaData.getColumnType(aColumnNumber);
        return type == Types.TIME || type == 94;
    }

    public static String getTimeString(ResultSet aValues, int aColumnNumber) throws SQLException
    {
        Time time = aValues.getTime(aColumnNumber);
        // A SQL NULL time yields null; the formatter is created per call and uses the JVM default
        // time zone.
        return time == null? null : new SimpleDateFormat("HH:mm:ss.SSS").format(time);
    }

    /**
     * Writes formatted elapsed time and actual row rate.
     * @param out Output stream.
     * @param elapsedTime Elapsed time in milliseconds.
     * @param rowCount Row count.
     */
    public static void printTiming(PrintStream out, long elapsedTime, long rowCount)
    {
        final StringBuilder sb = new StringBuilder();
        if (rowCount == 1)
            sb.append("1 row in ");
        else
            sb.append(rowCount).append(" rows in ");
        sb.append(duration(elapsedTime));

        // Zero elapsed time skips the rate calculation and its division; only an empty result then
        // gets a rate text.
        if (elapsedTime == 0)
            sb.append(rowCount == 0 ? " is 0 rows/second" : "");
        else if (rowCount > 0)
        {
            long rowsPerSecond = rowCount * 1000 / elapsedTime;
            // A rate of 0 or 1 selects its own wording and anything from 2 up shares the default
            // case; for example 3 rows in 5,000 ms gives a rate of 0, so the line reads 1666
            // milliseconds/row instead.
            switch (rowsPerSecond < 2 ? (int)rowsPerSecond : 3)
            {
                case 0:
                    sb.append(" is ").append(elapsedTime / rowCount).append(" milliseconds/row");
                    break;
                case 1:
                    sb.append(" is 1 row/second");
                    break;
                default:
                    sb.append(" is ").append(rowsPerSecond).append(" rows/second");
            }
        }
        out.println(sb.toString());
    }

    /**
     * Returns a formatted duration string.
     * @param aElapsedMillis elapsed time in milliseconds
     * @return String with format H:MM:SS[.SSS] (=1,234ms)
     */
    public static String duration(long aElapsedMillis)
    {
        // Splits the total by successive remainders; e.g. 3,723,456 ms gives 456 ms, 3 s, 2 min
        // and 1 h, returned as 1:02:03.456 (=3,723,456ms).
        long temp = aElapsedMillis;
        long milliseconds = temp % 1000;
        temp = (temp - milliseconds) / 1000;
        long seconds = temp % 60;
        temp = (temp - seconds) / 60;
        long minutes = temp % 60;
        long hours = (temp - minutes) / 60;

        // Adding 100 or 1000 and dropping the first digit pads minutes and seconds to two digits
        // and milliseconds to three; the fraction is left out when milliseconds are zero, and
        // hours are neither padded nor capped.
        return Long.toString(hours) + ":" + Long.toString(100+minutes).substring(1) + ":"  + Long.toString(100+seconds).substring(1) + (milliseconds > 0? "." : "") + (milliseconds > 0? Long.toString(1000+milliseconds).substring(1) : "") + " (=" + formatWithCommas(aElapsedMillis) + "ms)";
    }

    /**
     * Returns a locale independent string of a long with thousands separators.
     * @param aNumber Number to format
     * @return Formatted number.
     */
    public static String formatWithCommas(long aNumber)
    {
        if (aNumber == 0) return "0";
        StringBuilder result = new StringBuilder();
        boolean isNeg = aNumber < 0;
        if (isNeg) aNumber = -aNumber;
        int digitCount = 0;
        long mod;
        while (aNumber > 0)
        {
            mod = aNumber % 10;
            result.insert(0, (char)(mod + 0x30));
            aNumber = (aNumber - mod) / 10;
            ++digitCount;
            // A comma goes in after each third digit only when more digits follow, so 123456
            // becomes 123,456 with no leading comma.
            if (aNumber > 0 && digitCount % 3 == 0)
                result.insert(0, ',');
        }
        if (isNeg) result.insert(0, '-');
        return result.toString();
    }
}
