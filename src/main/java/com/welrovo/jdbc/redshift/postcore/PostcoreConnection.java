package com.welrovo.jdbc.redshift.postcore;

/**
 * Redshift's name for the PostgreSQL protocol connection; Redshift speaks the same protocol.
 */
public class PostcoreConnection extends com.welrovo.jdbc.postgresql.postcore.PostcoreConnection
{
}
