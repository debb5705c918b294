package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * A part of a statement the engine compiled (an expression, a query part).
 */
public interface SqlPart {
}
