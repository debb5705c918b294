package com.welrovo.jdbc.greenplum.postcore;

/**
 * Greenplum's message texts are those of the PostgreSQL drivers.
 */
public class PostcoreLocalMessages extends com.welrovo.jdbc.postgresql.postcore.PostcoreLocalMessages
{
}
