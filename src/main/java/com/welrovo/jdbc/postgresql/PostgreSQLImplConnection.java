package com.welrovo.jdbc.postgresql;

import com.welrovo.jdbc.postgresql.postcore.PostcoreConnection;

/**
 * PostgreSQL connection that gates features on the server major version held in afa.
 */
public class PostgreSQLImplConnection extends PostcoreConnection 
{
    @Override
    protected boolean A()
    {
        return true;
    }
    
    @Override
    public boolean B()
    {
        // When aft is set this feature is off whatever the server version.
        if (aft) 
        {
            return false;
        }
        // Needs a major version of 10 or later; 9 gives false.
        return afa > 9;
    }
    
    @Override
    public boolean C()
    {
        // Both this and D need a server of major version 12 or later.
        return afa >= 12;
    }
    
    @Override
    public boolean D()
    {
        return afa >= 12;
    }
}
