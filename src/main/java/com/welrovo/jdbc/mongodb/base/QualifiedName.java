package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

/*
  Dotted name - can be:
  table
  schema.table
  catalog.schema.table
  schema.table.column
  catalog.schema.table.column
 */
public final class QualifiedName {

    private static String footprint = "$Revision$";

    /**
     * Dots are stored as parts, so "schema.table" is three parts and "catalog.schema.table" is
     * five.
     */
    LongList parts = new LongList();
    private int dotCount = 0;
    String alias = "";

    void addPart(String part) {
        if (part.equalsIgnoreCase(".")) {
            dotCount++;
        }
        parts.add(part);
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Get the alias for the name, or empty string if not set.
     *
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Get the catalog name, or empty string
     *
     * @return the catalog
     */
    public String getCatalog() {
        // Five parts ("c . s . t") give "c". A list with fewer than four parts gives "".
        if (parts.size() >= 4) {
            return (String) parts.elementAt(0);
        } else {
            return "";
        }
    }

    /**
     * Get the schema name, or empty string
     *
     * @return the schema
     */
    public String getSchema() {
        int limit = this.parts.size();
        // Five parts ("c . s . t") give "s", the third element. Three parts ("s . t") give "s",
        // the first element.
        if (limit == 5) {
            return (String) parts.elementAt(2);
        } else if (limit == 3) {
            return (String) parts.elementAt(0);
        } else {
            return "";
        }
    }

    /**
     * At least one part must have been added. The last part is returned unchanged unless
     * identifierCaseMode is 1.
     */
    public String getIdentifier(BaseConnection connection) {

        // the last part is the identifier; case settings apply in mode 1
        String identifier;
        identifier = (String) parts.elementAt(this.parts.size() - 1);

        if (connection.identifierCaseMode == 1) {
            return applyIdentifierCase(identifier, connection);
        }
        return identifier;
    }

    static String applyIdentifierCase(String identifier, BaseConnection connection) {

        if (identifier == null) {
            return identifier;
        }

        // A value is treated as quoted only when longer than two characters, so "\"\"" keeps its
        // quotes. Quoted names use settings 1 and 3, unquoted names use 0 and 2, and lowercase
        // wins over uppercase.
        boolean withQuote = (identifier.length() > 2
                && identifier.charAt(0) == '"'
                && identifier.charAt(identifier.length() - 1) == '"') ? true : false;
        boolean[] caseCfg = connection.getIdentifierCaseSettings();

        if (withQuote) {
            identifier = identifier.substring(1, identifier.length() - 1);
            if (caseCfg[1]) {
                return identifier.toLowerCase();
            } else if (caseCfg[3]) {
                return identifier.toUpperCase();
            }
            return identifier;
        }

        // without quote
        if (caseCfg[0]) {
            return identifier.toLowerCase();
        } else if (caseCfg[2]) {
            return identifier.toUpperCase();
        }
        return identifier;

    }

    /**
     * Get a qualified name for the node
     */
    String getQualifiedName() {

        int limit = this.parts.size();

        StringBuilder sb = new StringBuilder(this.parts.size());
        for (int i = 0; i < limit; i++) {
            // No separator is inserted, because dots are already parts: "s", ".", "t" gives "s.t".
            sb.append((String) this.parts.elementAt(i));
        }
        return sb.toString();
    }

}
