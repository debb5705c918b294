package com.welrovo.jdbc.postgresql;

import com.welrovo.jdbc.postgresql.postcore.PostcoreConnection;

/**
 * PostgreSQL connection that gates features on the server major version held in serverMajorVersion.
 */
public class PostgreSQLImplConnection extends PostcoreConnection 
{
    @Override
    protected boolean isPostgreSQLItself()
    {
        return true;
    }
    
    @Override
    public boolean supportsIdentityColumns()
    {
        // When notPostgreSQL is set this feature is off whatever the server version.
        if (notPostgreSQL) 
        {
            return false;
        }
        // Needs a major version of 10 or later; 9 gives false.
        return serverMajorVersion > 9;
    }
    
    @Override
    public boolean supportsGeneratedColumns()
    {
        // Both this and D need a server of major version 12 or later.
        return serverMajorVersion >= 12;
    }
    
    @Override
    public boolean usesPgGetExprForDefaults()
    {
        return serverMajorVersion >= 12;
    }
}
