/*
 * Declares a named node that can gain or lose children and carry an alias.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.parser;

public interface NameNode {
    String getName();

    void addChild(NameNode child);

    void removeChild(NameNode child);

    void setAlias(String alias, boolean preferAlias);

    String getAlias();
}
