/*
 * Wraps a date, time or timestamp escape literal. The constructor takes the text from the node's
 * third child and drops its first and last characters. The getters then slice fixed positions out
 * of that text by node type, with no numeric checks, and return null when the type lacks the part.
 */
package com.welrovo.jdbc.mongodb.base;

/*
 * Node types: 8193 is a time literal, 8194 a date literal, 8196 a timestamp literal.
 */
public class DateLiteral extends EscapeContext
{
    private static String	footprint	= "$Revision$";
    private String		value		= "";

    public DateLiteral(SqlNode n, BaseExceptions e)
    {
	super(n, e);
	value = n.getFirstChild().getNextSibling().getNextSibling().value;
	stripQuotes();
    }

    /**
     * Removes the first and last character (the quotes) of the value.
     */
    public final void stripQuotes()
    {
	// Needs at least two characters: an empty value makes substring(1, -1) throw
	// StringIndexOutOfBoundsException.
	value = value.substring(1, value.length() - 1);
    }

    public final String getYearPart()
    {
	String year;

	// Dates and timestamps share the layout of year, month and day at offsets 0, 5 and 8, so both
	// branches use the same offsets. Text shorter than an offset throws
	// StringIndexOutOfBoundsException.
	if (8194 == this.getNodeType())
	{
	    year = value.substring(0, 4);
	}
	else if (8196 == this.getNodeType())
	{
	    year = value.substring(0, 4);
	}
	else
	{
	    year = null;
	}

	return year;
    }

    public final String getMonthPart()
    {
	String month;

	if (8194 == this.getNodeType())
	{
	    month = value.substring(5, 7);
	}
	else if (8196 == this.getNodeType())
	{
	    month = value.substring(5, 7);
	}
	else
	{
	    month = null;
	}

	return month;
    }

    public final String getDayPart()
    {
	String day;

	if (8194 == this.getNodeType())
	{
	    day = value.substring(8, 10);
	}
	else if (8196 == this.getNodeType())
	{
	    day = value.substring(8, 10);
	}
	else
	{
	    day = null;
	}

	return day;
    }

    public final String getHourPart()
    {
	String hour;

	// A time literal starts with the hour, so hh:mm:ss sits at offsets 0, 3 and 6. In a timestamp
	// these fields follow the date and a space, at offsets 11, 14 and 17.
	if (8193 == this.getNodeType())
	{
	    hour = value.substring(0, 2);
	}
	else if (8196 == this.getNodeType())
	{
	    hour = value.substring(11, 13);
	}
	else
	{
	    hour = null;
	}

	return hour;
    }

    public final String getMinutePart()
    {
	String minute;

	if (8193 == this.getNodeType())
	{
	    minute = value.substring(3, 5);
	}
	else if (8196 == this.getNodeType())
	{
	    minute = value.substring(14, 16);
	}
	else
	{
	    minute = null;
	}

	return minute;
    }

    public final String getSecondPart()
    {
	String second;

	if (8193 == this.getNodeType())
	{
	    second = value.substring(6, 8);
	}
	else if (8196 == this.getNodeType())
	{
	    second = value.substring(17, 19);
	}
	else
	{
	    second = null;
	}

	return second;
    }

    public final String getFractionPart()
    {
	String fraction;
	// The dot is searched for whatever the node type, and the returned text keeps it, so
	// hh:mm:ss.123 yields .123. No dot, or a dot at offset 0, gives null.
	int sep = value.indexOf('.');

	if (sep > 0)
	{
	    fraction = value.substring(sep, value.length());
	} else {
	    fraction = null;
	}

	return fraction;
    }

    public final String getLiteral()
    {
        return value;
    }

    public final String getRawText()
    {
        return value;
    }

    public final String getDisplayText()
    {
        return value;
    }
}
