package com.welrovo.jdbc.mongodb.base;

/**
 * 
 * Class to hold the token type and value.
 *
 */
public class Token {
    
    private static String footprint = "$Revision$";
	public String value; // the literal text from the string
	public int    type;  // the token type

}
