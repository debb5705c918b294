/*
 * Empty deprecated abstract class; it declares no members and cannot be instantiated.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

@Deprecated
public abstract class LegacyConnectionBase {
}
