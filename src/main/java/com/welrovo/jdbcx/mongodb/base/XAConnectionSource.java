package com.welrovo.jdbcx.mongodb.base;

import java.sql.SQLException;

/**
 * What an XA connection is made from: it supplies the XA resource that works on the XA
 * connection's physical connection.
 */
public interface XAConnectionSource {

    MongoXaResource createXaResource(MongoConnection xaConnection) throws SQLException;
}
