/*
 * Wraps a parsed SQL node tree and reports the value text of the root's third child as the
 * database version.
 */
package com.welrovo.jdbc.mongodb.base;

public class ServerInfo
extends EscapeContext {
    private static String footprint = "$Revision$";

    public ServerInfo(SqlNode node, BaseExceptions exceptions) {
        super(node, exceptions);
    }

    // value of the third child node
    public final String getDatabaseVersion() {
        return this.node.getFirstChild().getNextSibling().getNextSibling().value;
    }
}
