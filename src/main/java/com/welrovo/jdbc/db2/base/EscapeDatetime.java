/*
 * Splits a date, time or timestamp literal into text fields without checking them: every escape
 * but a time takes its date from the first ten characters, and every escape but a date reads
 * whatever follows as the time and fraction.
 */
package com.welrovo.jdbc.db2.base;

/**
 * A {d 'yyyy-mm-dd'}, {t 'hh:mm:ss'} or {ts 'yyyy-mm-dd hh:mm:ss.f'} escape, split into its fields
 * (null where the form has none). The fraction keeps its leading dot.
 */
public class EscapeDatetime
{
    private final int escapeType;
    private String year, month, day, hour, minute, second, fraction;

    public EscapeDatetime(int escapeType, String literal)
    {
        this.escapeType = escapeType;
        String s = literal.trim();
        if (escapeType != BaseEscapeTranslator.ESCAPE_TIME)
        {
            // A short date part yields fewer pieces; '12-3' gives year 12, month 3 and a null day,
            // and leaves nothing for the time.
            String[] d = s.substring(0, Math.min(10, s.length())).split("-");
            year = d[0];
            month = d.length > 1 ? d[1] : null;
            day = d.length > 2 ? d[2] : null;
            s = s.length() > 10 ? s.substring(10).trim() : "";
        }
        if (escapeType != BaseEscapeTranslator.ESCAPE_DATE && !s.isEmpty())
        {
            // The fraction starts at the first dot and keeps it, so '10:30:15.25' gives hour 10,
            // minute 30, second 15 and fraction '.25'.
            int dot = s.indexOf('.');
            String t = dot < 0 ? s : s.substring(0, dot);
            if (dot >= 0)
                fraction = s.substring(dot);
            String[] p = t.split(":");
            hour = p[0];
            minute = p.length > 1 ? p[1] : null;
            second = p.length > 2 ? p[2] : null;
        }
    }

    public int getEscapeType() { return escapeType; }
    public String getYear() { return year; }
    public String getMonth() { return month; }
    public String getDay() { return day; }
    public String getHour() { return hour; }
    public String getMinute() { return minute; }
    public String getSecond() { return second; }
    public String getFraction() { return fraction; }
}
