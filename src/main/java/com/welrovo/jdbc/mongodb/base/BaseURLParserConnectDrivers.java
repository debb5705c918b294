package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class BaseURLParserConnectDrivers implements BaseURLParser {
    private static String footprint = "$Revision$";
    protected String url;
    protected String remainder;
    protected BaseConnectionProperties properties;
    /**
     * Parallel to closeQuotes: index 0 is parentheses, 1 the single quote and 2 the double quote,
     * and the same index selects the entry in keepQuoteFlags and nestingFlags.
     */
    public static final String openQuotes = "('\"";
    public static final String closeQuotes = ")'\"";

    /**
     * The result is false unless every stage that runs succeeds; the fields keep whatever the
     * earlier stages consumed.
     */
    @Override
    public boolean parse(String url, String remainder, BaseConnectionProperties properties) throws SQLException {
        boolean result = false;

        this.url = url;
        this.remainder = remainder;
        this.properties = properties;

        // The match ignores case. Without a match the URL is not for this parser and false is
        // returned.
        if ((this.remainder != null) && ("jdbc:".regionMatches(true, 0, this.remainder, 0, 5))) {
            this.remainder = this.remainder.substring(5);
        } else {
            return result;
        }

        if (stripDriverPrefix()) {
            // With null properties only the prefix and the url name are checked; the host and
            // properties text is not parsed.
            if (properties != null) {
                if (parseHostAndPort()) {
                    if (parseProperties()) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Accepts "welrovo:", "merant:" or "neon:" in any case, then this.url. Under "neon:" a
     * remainder that does not match url is read as a data source name.
     */
    protected final boolean stripDriverPrefix() {
        boolean result = false;
        boolean dataSourceSyntax = false;

        String legacyPrefix = "merant";
        String currentPrefix = "welrovo";
        String dataSourcePrefix = "neon";

        if (this.remainder.regionMatches(true, 0, currentPrefix, 0, currentPrefix.length())) {
            this.remainder = this.remainder.substring(currentPrefix.length());

            if (this.remainder.charAt(0) == ':') {
                this.remainder = this.remainder.substring(1);
                result = true;
            }
        } else if (this.remainder.regionMatches(true, 0, legacyPrefix, 0, legacyPrefix.length())) {
            this.remainder = this.remainder.substring(legacyPrefix.length());

            if (this.remainder.charAt(0) == ':') {
                this.remainder = this.remainder.substring(1);
                result = true;
            }
        } else if (this.remainder.regionMatches(true, 0, dataSourcePrefix, 0, dataSourcePrefix.length())) {
            this.remainder = this.remainder.substring(dataSourcePrefix.length());

            if (this.remainder.charAt(0) == ':') {
                this.remainder = this.remainder.substring(1);
                result = true;
                dataSourceSyntax = true;
            }
        }

        // A prefix alone is not enough. The url name must follow it, except that the data-source
        // prefix also accepts any other text.
        if (result) {
            result = false;

            if (this.remainder.regionMatches(true, 0, this.url, 0, this.url.length())) {
                this.remainder = this.remainder.substring(this.url.length());

                // The name must be followed by the end of the text, a ':' or a space, so for url
                // "mongodb" the text "mongodbx" is rejected.
                if ((this.remainder.length() == 0) || (this.remainder.charAt(0) == ':') || (this.remainder.charAt(0) == ' ')) {
                    result = true;
                }

            } else if (dataSourceSyntax) {
                // For example, "MyDS;User=a" becomes "dataSourceName=MyDS;User=a", which
                // parseHostAndPort leaves alone and parseProperties reads as an ordinary property.
                int semicolon = this.remainder.indexOf(';');

                if (semicolon == -1) {
                    this.remainder = ("dataSourceName=" + this.remainder);
                } else {
                    String datasource = this.remainder.substring(0, semicolon);

                    this.remainder = ("dataSourceName=" + datasource + this.remainder.substring(semicolon));
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Reads the text after the url name. "://" starts a server part made of an optional user@, a
     * plain or bracketed host, an optional /path, and an optional :port with its own /path, stored
     * as user, serverName, serverPath and portNumber. The remainder is then left at the
     * properties. Any other text passes through, less one leading ':'.
     */
    protected final boolean parseHostAndPort() throws SQLException {
        boolean result = false;
        int portIdx = -1;
        int delimiter = -1;
        boolean ipv6_notation = false;

        // An empty remainder, meaning nothing follows the url name, fails the parse.
        if ((this.remainder == null) || (this.remainder.length() == 0)) {
            return false;
        }

        if (this.remainder.regionMatches(true, 0, ":http://", 0, 8)) {
            this.properties.setProperty("encryptionMethod", "noEncryption");
            this.remainder = this.remainder.substring(5);
        } else if (this.remainder.regionMatches(true, 0, ":https://", 0, 9)) {
            this.properties.setProperty("encryptionMethod", "SSL");
            this.remainder = this.remainder.substring(6);
        }

        if (this.remainder.regionMatches(true, 0, "://", 0, 3)) {
            this.remainder = this.remainder.substring(3);

            int firstSemiColon = this.remainder.indexOf(';');

            // A single trailing ';' is dropped, so "h:1;" parses like "h:1".
            if ((firstSemiColon >= 0) && (firstSemiColon == this.remainder.length() - 1)) {
                this.remainder = this.remainder.substring(0, firstSemiColon);
                firstSemiColon = -1;
            }

            // With no ';', firstSemiColon is -1 and these three searches all return -1, so
            // isIpV6AndWinAuth is false.
            int lastColon = this.remainder.lastIndexOf(':', firstSemiColon);
            int lastBackslash = this.remainder.lastIndexOf('\\', firstSemiColon);
            boolean isIpV6AndWinAuth = (lastBackslash < firstSemiColon) && (lastBackslash != -1);
            int lastSquareBrace = this.remainder.lastIndexOf(']', firstSemiColon);

            String namePortion = null;
            if (firstSemiColon > 0) {
                namePortion = this.remainder.substring(0, firstSemiColon);
            } else {
                namePortion = this.remainder;
            }
            // For "[::1]:27017", "]:" is found at 4, so portIdx becomes 5, the colon before the
            // port.
            if ((!this.remainder.isEmpty()) && (this.remainder.charAt(0) == '[')) {
                portIdx = this.remainder.indexOf("]:");

                if (portIdx != -1) {
                    portIdx++;
                } else if ((isIpV6AndWinAuth) && (lastColon > lastBackslash)) {
                    portIdx = lastColon;
                }
                ipv6_notation = true;
            } else if (namePortion.contains(",")) {
                portIdx = firstSemiColon;
            } else {
                portIdx = this.remainder.indexOf(':');
            }

            // delimiter 1 means a port follows portIdx. 2 means the host runs to the end with
            // nothing after it. -1 means the host ends at a ';' and there is no port.
            if ((portIdx != -1) && ((firstSemiColon == -1) || (firstSemiColon > portIdx))) {
                delimiter = 1;
            } else {
                portIdx = this.remainder.indexOf(';');

                if (portIdx == -1) {
                    portIdx = this.remainder.length();
                    delimiter = 2;
                }
            }
            // A portIdx of 0, as in "://:27017", stores nothing and leaves result false.
            if (portIdx > 0) {
                String serverPort = null;

                if (this.properties != null) {
                    String portion = this.remainder.substring(0, portIdx);
                    int atSign = portion.lastIndexOf('@');

                    // The last '@' splits off the user, so a user name may itself contain '@'.
                    if (atSign != -1) {
                        String propertyValue = portion.substring(0, atSign);

                        this.properties.setUser(propertyValue.toCharArray());
                        portion = portion.substring(atSign + 1, portion.length());
                    }
                    if (ipv6_notation) {
                        if (isIpV6AndWinAuth) {
                            // Drops the '[' and the text from ']' up to the backslash, so
                            // "[::1]\x" becomes "::1\x".
                            portion = portion.substring(1, lastSquareBrace) + portion.substring(lastBackslash);
                        } else {
                            // Strips the enclosing brackets, so "[::1]" gives "::1".
                            portion = portion.substring(1, portion.length() - 1);
                        }
                    }
                    // A '/' after the host's first character starts serverPath, which a path after
                    // the port can replace below.
                    int pathDelimiter = portion.indexOf('/');

                    if (pathDelimiter > 0) {
                        String propertyValue = portion.substring(pathDelimiter);

                        this.properties.setProperty("serverPath", propertyValue);
                        portion = portion.substring(0, pathDelimiter);
                    }
                    this.properties.setProperty("serverName", portion);
                }
                // Skips the ':' or ';' at portIdx.
                if (delimiter != 2) {
                    this.remainder = this.remainder.substring(portIdx + 1);
                } else {
                    this.remainder = "";
                }
                if (delimiter == 1) {
                    int firstSemiColon2 = this.remainder.indexOf(';');
                    int firstSlash = this.remainder.indexOf('/');

                    // A '/' after the first ';' belongs to the properties and is not a path.
                    if ((firstSemiColon2 != -1) && (firstSemiColon2 < firstSlash)) {
                        firstSlash = -1;
                    }
                    if (firstSlash == -1) {
                        if (firstSemiColon2 == -1) {
                            serverPort = this.remainder;
                        } else {
                            serverPort = this.remainder.substring(0, firstSemiColon2);
                        }
                    } else {
                        serverPort = this.remainder.substring(0, firstSlash);
                    }
                    if (serverPort != null) {
                        boolean isDigit = true;
                        try {
                            Integer.parseInt(serverPort);
                        } catch (NumberFormatException e) {
                            isDigit = false;
                        }
                        // A non-numeric port leaves result false, which fails the whole parse.
                        if (isDigit) {
                            result = true;

                            if (this.properties != null) {
                                this.properties.setProperty("portNumber", serverPort);
                            }

                            this.remainder = this.remainder.substring(serverPort.length());
                        }
                    }

                    if (firstSlash > -1) {
                        String serverPath = null;
                        if (firstSemiColon2 > -1) {
                            // firstSemiColon2 was measured before the port was cut off, so the
                            // port's length is subtracted. For "1/db;x=y" it is 4, which gives 3
                            // characters: serverPath "/db", with ";x=y" left over.
                            int portValueLength = firstSemiColon2 - serverPort.length();
                            serverPath = this.remainder.substring(0, portValueLength);
                            this.remainder = this.remainder.substring(serverPath.length());
                        } else {
                            serverPath = this.remainder;
                            this.remainder = "";
                        }
                        this.properties.setProperty("serverPath", serverPath);
                    }
                } else {
                    // Without a port, storing the host is enough for success.
                    result = true;
                }
            }
        } else if (this.remainder.charAt(0) == ':') {
            this.remainder = this.remainder.substring(1);
            result = true;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Parentheses are kept in the value and nest; single and double quotes are dropped and do not
     * nest, and a doubled quote stands for itself.
     */
    protected static final boolean[] keepQuoteFlags = {true, false, false};
    protected static final boolean[] nestingFlags = {true, false, false};

    /**
     * Reads name=value pairs separated by ';' and passes each one to properties; "x='a;b';y=(c;d)"
     * gives x = a;b and y = (c;d). The result is false when a pair has no name before '=', or when
     * a quote or parenthesis is left open.
     */
    protected boolean parseProperties() throws SQLException {
        boolean result = true;

        while ((this.remainder.length() > 0) && (result)) {
            result = false;

            int i = 0;
            while (i < this.remainder.length()) {
                char ch = this.remainder.charAt(i);

                // Leading ';' and whitespace between pairs are skipped. If nothing else remains,
                // equalsIndex is -1 and the method returns false.
                if ((ch == ';') || Character.isWhitespace(ch)) {
                    i++;
                } else {
                    break;
                }
            }
            this.remainder = this.remainder.substring(i);

            int equalsIndex = this.remainder.indexOf("=");

            // With no '=', or with '=' first so that the name is empty, result stays false and the
            // loop ends.
            if (equalsIndex > 0) {
                String propertyName = null;
                String propertyValue = null;

                propertyName = this.remainder.substring(0, equalsIndex);
                this.remainder = this.remainder.substring(equalsIndex + 1).trim();

                if (this.remainder.length() > 0) {
                    int nestCount = 0;
                    int commandDelim = -1;
                    boolean valueQuoted = false;

                    StringBuilder propertyValueBuilder = new StringBuilder();

                    int j = 0;
                    boolean finishedParsingValue = false;

                    // quoteIdx indexes openQuotes, closeQuotes and both flag arrays; -1 means the
                    // value is unquoted.
                    int quoteIdx = "('\"".indexOf(this.remainder.charAt(j));
                    // Whether the value starts with '{' is passed on to setUrlProperty.
                    boolean leavingArgInIsoFormat = this.remainder.charAt(j) == '{';

                    if (quoteIdx != -1) {
                        valueQuoted = true;
                        nestCount++;

                        if (keepQuoteFlags[quoteIdx]) {
                            propertyValueBuilder.append(this.remainder.charAt(j));
                        }
                    } else if (this.remainder.charAt(j) != ';') {
                        propertyValueBuilder.append(this.remainder.charAt(j));
                    }

                    // A value of one character, or one starting with ';', is settled here, and the
                    // loop below does not run.
                    if ((this.remainder.charAt(j) == ';') || (j == this.remainder.length() - 1)) {
                        finishedParsingValue = true;

                        if (this.remainder.charAt(j) == ';') {
                            commandDelim = j;
                        }
                    }

                    for (j++; !finishedParsingValue; j++) {
                        boolean atLast = j >= this.remainder.length();
                        if (atLast) {
                            // Reaching the end while a quote or parenthesis is still open fails
                            // the parse.
                            if ((valueQuoted) && (nestCount != 0)) {
                                return false;
                            }
                            finishedParsingValue = true;
                            break;
                        }

                        boolean atSecondToLast = j == this.remainder.length() - 1;

                        // For quotes the opening and closing characters are the same, so escaping
                        // and closing are both true.
                        boolean escaping = (valueQuoted) && (openQuotes.charAt(quoteIdx) == this.remainder.charAt(j));

                        boolean closing = (valueQuoted) && (closeQuotes.charAt(quoteIdx) == this.remainder.charAt(j));

                        if ((escaping) || (closing)) {
                            if (keepQuoteFlags[quoteIdx]) {
                                propertyValueBuilder.append(this.remainder.charAt(j));
                            }
                            // Parentheses count depth, so "(a(b)c)" is kept whole, inner pair
                            // included.
                            if (nestingFlags[quoteIdx]) {
                                if (escaping)
                                    nestCount++;
                                else
                                    nestCount--;
                            } else {
                                // A quote in the last position closes the value, so "'abc'" yields
                                // abc.
                                if (atSecondToLast) {
                                    commandDelim = -1;
                                    finishedParsingValue = true;
                                    nestCount--;
                                    break;
                                }
                                // a doubled quote stands for one literal quote character
                                if (this.remainder.charAt(j) == this.remainder.charAt(j + 1)) {
                                    // For 'it''s' the doubled quote adds one quote and its second
                                    // character is stepped over, giving it's.
                                    propertyValueBuilder.append(this.remainder.charAt(j));
                                    j++;
                                } else if (this.remainder.charAt(j + 1) == ';') {
                                    nestCount--;
                                }
                            }
                        } else if (this.remainder.charAt(j) == ';') {
                            // Inside an open quote or parenthesis, a ';' is part of the value.
                            if ((valueQuoted) && (nestCount != 0))
                                propertyValueBuilder.append(this.remainder.charAt(j));
                            else {
                                commandDelim = j;
                                finishedParsingValue = true;
                            }
                        } else {
                            // Once a parenthesised value has closed, a plain character after it
                            // fails the parse, as in "(a)b".
                            if ((valueQuoted) && (nestCount == 0)) {
                                return false;
                            }

                            propertyValueBuilder.append(this.remainder.charAt(j));
                        }
                    }

                    // commandDelim -1 means the value ran to the end. Above 0, the text after its
                    // ';' is kept for the next pair. 0 means the value was empty, as in "a=;b=c":
                    // only the ';' is dropped, and a gets no value.
                    if (commandDelim == -1) {
                        propertyValue = propertyValueBuilder.toString();
                        this.remainder = "";
                        result = true;
                    } else if (commandDelim > 0) {
                        propertyValue = propertyValueBuilder.toString();
                        this.remainder = this.remainder.substring(commandDelim + 1);
                        result = true;
                    } else if (commandDelim == 0) {
                        this.remainder = this.remainder.substring(1);
                        result = true;
                    }

                    if ((propertyValue != null) && (this.properties != null)) {
                        // USER, PASSWORD and NEWPASSWORD, in any case, go to the char[] setters;
                        // every other name goes to setUrlProperty.
                        if (propertyName.compareToIgnoreCase("USER") == 0) {
                            this.properties.setUser(propertyValue.toCharArray());
                        } else if (propertyName.compareToIgnoreCase("PASSWORD") == 0) {
                            this.properties.setPassword(propertyValue.toCharArray());
                        } else if (propertyName.compareToIgnoreCase("NEWPASSWORD") == 0) {
                            this.properties.setNewPassword(propertyValue.toCharArray());
                        } else {
                            this.properties.setUrlProperty(propertyName, propertyValue, leavingArgInIsoFormat);
                        }
                    }
                } else {
                    // A name with nothing after '=' is accepted but sets nothing; the remainder is
                    // now empty, so the loop ends.
                    result = true;
                }
            }
        }

        return result;
    }
}
