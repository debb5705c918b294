/*
 * Deprecated empty subclass of server.Server, exposed under this package.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

@Deprecated
public class Server extends com.welrovo.jdbc.mongodb.phoenix.sql.server.Server {

}
