package com.welrovo.jdbc.mongodb.base;

/**
 * Handles storage of varchar type data for a parameter.
 */
public class VarcharData extends BooleanData
{
    /**
     * Creates a VarcharData object using the specified connection. 
     */
    public VarcharData(BaseConnection conn)
    {
        // Type code 9 is passed to the BooleanData constructor along with the connection.
        super(conn, 9);    
    }
}
