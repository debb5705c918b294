/*
 * Filters the rows of a delegate result set on the client. validateRow moves the delegate forward
 * until a row passes every condition in the ResultFilter given to setResultSet. Each condition
 * pairs a column number with a reference value and a flag. matchesFilter reads that column from
 * the delegate's current row and passes it to the static matchesValue. That method compares
 * integers, shorts, longs and booleans by equality, strings exactly or by a %/_ pattern, and
 * string arrays by case-insensitive membership. setResultSet must be called before any row is
 * validated, because matchesFilter dereferences the filter.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * FilteredResultSet filters the rows of its delegate
 * result set on the client side.
 */
public final class FilteredResultSet extends DelegatingResultSet
{
	private static String footprint = "$Revision$";
	
	/**
	 * Conditions to apply, read by index through size, getValueAt, getKeyAt and getFlagAt.
	 */
	ResultFilter resultSet;
    boolean filterDone = false;
	
	public void setResultSet(ResultFilter resultSet)
	{			
		this.resultSet = resultSet;
	}
			
			
	/**
	 * The row argument is not used: each call consumes delegate rows until one matches, and
	 * returns false once the delegate runs out. If every condition value is null, the first
	 * delegate row matches.
	 */
	@Override
	public boolean validateRow(int row) 
        throws SQLException 
    {
        while (delegate.next())
        {
            if (matchesFilter())
                return true;
        }
        
        return false;
	}
	
    /**
     * ANDs the conditions: the loop stops at the first failing one, and conditions with a null
     * reference value are skipped, so an empty filter yields true.
     */
    private boolean matchesFilter() 
        throws SQLException 
    {
        boolean value = true;
        for (int i = 0; i < resultSet.size() && value; i++)
        {
            Object ref = resultSet.getValueAt(i);
            if (ref == null)
                continue;
            
            int column = resultSet.getKeyAt(i);
            boolean isLike = resultSet.getFlagAt(i);
            // Reads the column from the delegate's current row, using the internal type mapped
            // from the column's declared metadata type.
            BaseData data = delegate.getColumnInfo(column , BaseData.toInternalType(resultMeta.getColumnInfo(column).getType()));
            value = matchesValue(data,ref,isLike, exceptions);
        }
        
        return value;
    }
    
    /**
     * Picks the comparison from the runtime class of object. Null data, or data holding SQL NULL,
     * never matches a non-null condition. Any exception during conversion or comparison yields
     * false instead of propagating.
     */
    public static boolean matchesValue(
        BaseData data, Object object, boolean isLike, BaseExceptions exceptions)
    {
        if (object == null)
            return true;
        
        if (data == null)
            return false;
        
        if (data.isNull())
            return false;
        
        // Scan state for the pattern matcher: restartPpos stays -1 until a % has been seen, and
        // while it is -1 any mismatch ends the match.
        int tpos = 0,          // Current text position
            ppos = 0,          // Current "pattern" position
            restartTpos = 0,   // When mismatched where was last %?
            restartPpos = -1;  // When mismatched where was last %?
        
        final char UNDERSCORE   = '_',
                   PERCENT      = '%',
                   BACKSLASH    = '\\';
        
        try 
        {
            if (object instanceof Integer)
            {
                int value = data.toInt(exceptions);
                return (((Integer)object).intValue() == value);
            }
            else
            if (object instanceof Short)
            {
                short value = data.toShort(exceptions);
                return (((Short)object).shortValue() == value);
            }
            else
            if (object instanceof Long)
            {
                // The column is read through toLong, so it is compared as a long value.
                long value = data.toLong(exceptions);
                return (((Long)object).longValue() == value);
            }
            else
            if (object instanceof Boolean)
            {
                boolean value = data.toBoolean(exceptions);
                return (((Boolean)object).booleanValue() == value);
            }
            else
            if (object instanceof String)
            {
                String pattern = (String) object;
                String text = data.toStringValue(-1, exceptions);
                
                // Both flags follow isLike. A pattern match uses the raw text with case and spaces
                // kept. A plain comparison trims the text and uppercases text and pattern, so text
                // 'abc ' equals pattern 'ABC'.
                boolean ignoreCase = isLike,
                        ignoreSpace = isLike;
                
                if (!ignoreSpace)
                    text = text.trim();
                
                if (!ignoreCase)
                {
                    text = text.toUpperCase();
                    pattern = pattern.toUpperCase();
                }
                            
                if (!isLike)
                {
                    return (0 == text.compareTo(pattern));
                }
                
                final int textLength = text.length(); 
                final int patternLength = pattern.length(); 
                
                // Matching with backtracking: after a % the following pattern position and the
                // current text position are remembered. On a mismatch the text restart moves one
                // character on. Example: pattern A%C against ABC matches A and records restart
                // text 1, pattern 2; B fails against C, so the text restarts at 2 and C matches.
                while (tpos != textLength)
                {
                    if (ppos == patternLength)
                    {
                        if (restartPpos == -1)
                            return false;
                        
                        // The pattern is used up but text remains, so retry from the last % with
                        // the text start shifted one character.
                        tpos = ++restartTpos;
                        ppos = restartPpos;
                    }
                    else if (pattern.charAt(ppos) == PERCENT)
                    {
                        // Skip past multiple %
                        for (;ppos < patternLength 
                              && pattern.charAt(ppos) == PERCENT;ppos++);                            
                            
                        // Skip past sequential _
                        for (;ppos < patternLength 
                                && pattern.charAt(ppos) == UNDERSCORE
                                && tpos < textLength;ppos++,tpos++);
                              
                        // Another % follows, handle it on the next pass
                        if (ppos < patternLength 
                            && pattern.charAt(ppos) == PERCENT) 
                        {
                            continue;
                        }
                        
                        // Pattern exhausted, the trailing % matches the rest
                        if (ppos == patternLength)
                        {
                            return true;
                        }
                                        
                        restartTpos = tpos;
                        restartPpos = ppos;
                    }
                    else if (pattern.charAt(ppos) == UNDERSCORE)
                    {
                        // _ consumes exactly one text character without comparing it; the loop
                        // guard ensures one is left.
                        ++ppos;
                        ++tpos;
                        continue;
                    }
                    else if (pattern.charAt(ppos) == BACKSLASH && ++ppos == patternLength)
                    {
                        if (restartPpos == -1)
                            return false;
                        
                        tpos = ++restartTpos;
                        ppos = restartPpos;
                    }
                    else if (pattern.charAt(ppos) == text.charAt(tpos))
                    {
                        ++tpos;
                        ++ppos;
                    }
                    else if (restartPpos == -1) 
                    {
                        return false;
                    } 
                    else
                    {
                        tpos = ++restartTpos;
                        ppos = restartPpos;
                    }
                }    
                // The text is exhausted: the match succeeds only if nothing but % remains, so ABC
                // matches ABC%% but not ABCD.
                while (ppos < patternLength 
                        && pattern.charAt(ppos) == PERCENT)
                    ++ppos;
                
                if (ppos == patternLength)
                    return true;
                
                return false;
            } 
            else
            if (object instanceof String[])
            {
                // Membership test: the column value is uppercased once and compared with each
                // uppercased element; an empty array never matches.
                String[] values = (String[])object;
                String value = 
                    data.toStringValue(-1, exceptions).toUpperCase();
                
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i].toUpperCase().equals(value))
                        return true;
                }
                
                return false;
            } 
            else 
            {
                // Any other condition type is logged and counts as no match.
                UtilDebug.logMessage(
                    "Unhandled data type in client side result set filter!",
                    false);
                return false;
            }
        }
        catch (Exception exc)
        {
            return false;
        }   
    }

}
