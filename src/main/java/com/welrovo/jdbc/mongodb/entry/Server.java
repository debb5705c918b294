/*
 * Takes all its behavior from the inherited Server class and adds nothing.
 */
package com.welrovo.jdbc.mongodb.entry;

public class Server extends com.welrovo.jdbc.mongodb.phoenix.sql.server.Server {

}
