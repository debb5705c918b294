/*
 * Adds nothing to SqlErrors, so its static create is reachable under this name too.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

public class SqlExceptions extends SqlErrors {
}
