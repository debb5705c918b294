/*
 * Offers TextUtil's toBoolean under a second class name and adds nothing.
 */
package com.welrovo.jdbc.eloqua.util;

public class TextUtils extends TextUtil {
}
