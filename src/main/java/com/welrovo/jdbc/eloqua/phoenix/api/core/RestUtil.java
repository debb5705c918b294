/*
 * Adds nothing to Util, so its static helpers are reachable under this name too.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.core;

public class RestUtil extends Util {
}
