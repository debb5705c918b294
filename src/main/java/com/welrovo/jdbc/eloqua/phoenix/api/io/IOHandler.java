/*
 * Adds nothing to IoManager; it collects connection warnings under another name.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.io;

public class IOHandler extends IoManager {
}
