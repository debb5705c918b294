/*
 * Supplies what a socket connection needs from its owner: session options, the error factory, a
 * logger, a JIT logger name, and string, char and byte buffers of a requested size.
 */
package com.welrovo.jdbc.mongodb.network;

import com.welrovo.jdbc.mongodb.adapter.MongoDBError;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

public interface ConnectionContext {
	
    StringBuilder getStringBuilder();

    char[] getCharBuffer(int len);

    byte[] getByteBuffer(int len);

    AsyncLogger getLogBuilder();

    ConfigOptions getSessionOptions();

    MongoDBError getMongoDBError();
    
    String getJITLoggerName();
}
