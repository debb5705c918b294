package com.welrovo.jdbc.postgresql;

import com.welrovo.jdbc.postgresql.postcore.ah;

/**
 * Adds nothing; it gives PostgreSQL a message class of its own name.
 */
public class PostgreSQLLocalMessages extends ah 
{
}
