package com.welrovo.jdbc.redshift.postcore;

/**
 * Redshift's message texts are those of the PostgreSQL drivers.
 */
public class PostcoreLocalMessages extends com.welrovo.jdbc.postgresql.postcore.PostcoreLocalMessages
{
}
