package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

// Walks the key and value tokens of a parsed, brace-delimited node tree.
public class TokenParser extends SqlNodeWalker
{
	private static String footprint = "$Revision$";

	private SqlNode current;
	private SqlNode scanner;
	private SqlNode lookahead;
	private int tokenType;

	public static final int TYPE_NUMBER = 1036;
	public static final int TYPE_STRING = 1037;
	public static final int TYPE_LITERAL = 1035;

	private SqlNode leftToken = null;
	private SqlNode rightToken = null;

	private boolean scanStarted = true;
	private boolean lookaheadStarted = true;

	public TokenParser( SqlNode node, BaseExceptions e )
	{
		super( node, e );
		// Start at the first child, then skip two siblings
		current = node.firstChild();
		current = current.next();
		current = current.next();
	}

	/*
	 * Move to next key in chain.
	 * Returns false if no more keys.
	 */

	public boolean advanceToKey()
	{
		boolean result = true;
		if( scanStarted )
		{
			// Skip past leading value nodes to the first key
			scanner = current;
			while( isValueType( scanner.kind ) ) 
			{
				scanner = scanner.firstChild();
				scanner = scanner.next();
				scanner = scanner.next();
			}
			scanStarted = false;
		}
		scanner = scanner.next();
		//End if scanner is tree terminator
		if( scanner.value.equals( "}" ) )
			result = false;
		if( result )
		{
			leftToken = scanner.next();
			// Set next value to get value type
			scanner = scanner.previous();
			tokenType = scanner.kind;
		}
		else
		{
			leftToken = null;
			tokenType = 1016;
			result = false;
		}
		return result;
	}

	/* Advance to next value in key/value pair
	 *
	 */
	public boolean advanceToValue()
	{
		boolean result = true;
		if( lookaheadStarted )
		{
			// Start with current
			lookahead = current;
			tokenType = lookahead.kind;
			lookahead = lookahead.firstChild();
			rightToken = lookahead;
			lookaheadStarted = false;
		}
		else
		{
			// Move two nodes ahead
			lookahead = lookahead.next();
			lookahead = lookahead.next();
			// Kind 1023 is taken as the value node itself, value kinds step to their first child,
			// and kind 1038 ends the values; any other kind leaves rightToken unchanged while
			// still returning true.
			if( lookahead.kind == 1023 )
				rightToken = lookahead;
			else if( isValueType( lookahead.kind ) )
			{
				// Set next top value node
				lookahead = lookahead.firstChild();
				rightToken = lookahead;
			}
			else if( lookahead.kind == 1038 )
			{
				// No more values
				result = false;
				rightToken = null;
			}
		}
		return result;
	}

	private boolean isValueType( int type )
	{
		return TYPE_LITERAL == type || TYPE_NUMBER == type
			|| TYPE_STRING == type;
	}

	public String getLeftText()
	{
		if( leftToken == null )
			return null;
		try
		{
			return formatter.render( leftToken, false, exceptions );
		}
		catch( SQLException e )
		{
			return null;
		}
	}

	public int getTokenType()
	{
		 return tokenType;
	}

	public String getRightText()
	{
		// Needs advanceToValue to have set rightToken; a null rightToken throws here.
		SqlNode valueNode = rightToken.firstChild();
		try
		{
			return formatter.render( valueNode, false, exceptions );
		}
		catch( SQLException e )
		{
			return null;
		}
	}

	public String getRightNextText()
	{
		SqlNode valueNode = rightToken.firstChild().next();
		if( valueNode == null )
			return null;
		try
		{
			return formatter.render( valueNode, false, exceptions );
		}
		catch( SQLException e )
		{
			return null;
		}
	}
}
