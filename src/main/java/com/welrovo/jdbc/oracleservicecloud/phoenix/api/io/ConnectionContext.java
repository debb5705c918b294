package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

/** The I/O context of one connection, given to each of its sessions. */
public class ConnectionContext extends SessionIoContext {
}
