package com.welrovo.jdbc.mongodb.base;

public class BaseConnection implements java.sql.Connection {
	public BaseExceptions exceptions;
	public AbstractProtocolHandler implConnection;
	public String driverName;
}
