package com.welrovo.jdbc.eloqua.phoenix.api.core;

/**
 * Adds nothing; the static helpers and constants of Util are reachable through this name too.
 */
public class CoreUtils extends Util {
}
