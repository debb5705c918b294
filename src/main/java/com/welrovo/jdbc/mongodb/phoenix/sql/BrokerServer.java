/*
 * Empty subclass of server.Server, exposed under this package.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

public class BrokerServer extends com.welrovo.jdbc.mongodb.phoenix.sql.server.Server {

}
