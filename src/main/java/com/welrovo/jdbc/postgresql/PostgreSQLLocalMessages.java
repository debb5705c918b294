/*
 * Declares an empty subclass of PostcoreLocalMessages, so all message behaviour is inherited
 * unchanged.
 */
package com.welrovo.jdbc.postgresql;

import com.welrovo.jdbc.postgresql.postcore.PostcoreLocalMessages;

public class PostgreSQLLocalMessages extends PostcoreLocalMessages 
{
}
