/*
 * Implements RowResult with no members of its own.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.RowResult;

public class DefaultRowResult implements RowResult {
}
