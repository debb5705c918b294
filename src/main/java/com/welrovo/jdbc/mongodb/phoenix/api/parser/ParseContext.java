/*
 * Empty interface with no members, usable only as a type.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.parser;

public interface ParseContext {
}
