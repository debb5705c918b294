/*
 * Declares no members of its own; it only extends SqlPart.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlPart;

public interface QueryPart extends SqlPart
{
}
