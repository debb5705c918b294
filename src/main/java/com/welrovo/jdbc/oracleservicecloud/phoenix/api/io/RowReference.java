package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

/** A reference row as a driver implements it. */
public interface RowReference extends Reference {
}
