package com.welrovo.jdbc.mongodb.phoenix.sql.error;

/**
 * The engine's error codes, for the error tables built on them.
 */
public interface SqlErrorCodes extends org.hsqldb.error.ErrorCode {
}
