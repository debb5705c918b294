package com.welrovo.jdbc.greenplum.postcore;

/**
 * Greenplum's message texts are those of the PostgreSQL drivers.
 */
public class ah extends com.welrovo.jdbc.postgresql.postcore.ah
{
}
