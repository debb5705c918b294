package com.welrovo.jdbc.mongodb.base;

/**
 * Handles storage of character type data for a parameter.
 */
public class CharData extends ByteData
{    
    /**
     * Keyword placeholder string, never read by code in this class.
     */
    private static String footprint = "$Revision$";
    
    /**
     * Creates a CharData object using the specified 
     * connection.
     */
    public CharData(BaseConnection connection)
    {
        // Type code 1 is passed to the ByteData constructor along with the connection.
        super(connection, 1); 
    }
}
