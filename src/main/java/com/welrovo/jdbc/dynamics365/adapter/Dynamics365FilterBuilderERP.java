/*
 * Renders a SQL LIKE as an OData filter comparison: the builder writes the left-hand expression,
 * then eq and the quoted pattern that modifyLikeString produces. The converter is static and
 * package-private, and Dynamics365FilterCheckerERP calls it too.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.query.Expression;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.ODataFilterBuilder;

public class Dynamics365FilterBuilderERP extends ODataFilterBuilder {

    Dynamics365FilterBuilderERP(SessionContext sessionContext) {
        super(sessionContext);
    }

    @Override
    protected void visitLike(Expression expr, String regpat, char matchAny, char esc) {
        // The expression is visited first so its text comes before the operator; '_' is always
        // passed as the one-character wildcard. Example: Name LIKE 'Jo%n_' with % as matchAny
        // becomes Name eq 'Jo*n?'.
        expr.accept(this);
        // The ten spare characters leave room for doubled quotes and added backslashes.
        StringBuilder rbuf = new StringBuilder(regpat.length() + 10);
        filterBuffer.append(" eq '");
        modifyLikeString(regpat, matchAny, '_', esc, rbuf);
        filterBuffer.append(rbuf);
        filterBuffer.append('\'');
    }

    // Converts a LIKE pattern into a wildcard pattern: match-most becomes '*',
    // match-one becomes '?', escaped chars are copied literally, quotes are doubled
    // and literal '?' and '*' are escaped with a backslash.
    static void modifyLikeString(String regpat, char matchMost, char matchOne, char esc, StringBuilder rbuf) {
        // Clears the buffer first, so a reused buffer holds only this result. Runs collapse: a%%b
        // gives a*b, and O'Ne gives O''Ne. An escape as the last character is dropped, and an
        // escaped character is copied without doubling or a backslash: with esc '!', a!* gives a*.
        rbuf.setLength(0);
        int n = regpat.length();
        for (int i = 0; i < n; ) {
            char ch = regpat.charAt(i);

            if (ch == esc) {
                if (++i < n) {
                    ch = regpat.charAt(i++);
                    rbuf.append(ch);
                }
            } else if (ch == matchMost) {
                rbuf.append('*');
                // eat duplicate chars.
                while (++i < n && regpat.charAt(i) == matchMost) {
                }
            } else if (ch == matchOne) {
                rbuf.append('?');
                i++;
            } else {
                if (ch == '\'') {
                    rbuf.append('\'');
                }
                if (ch == '?' || ch == '*') {
                    rbuf.append('\\');
                }
                rbuf.append(ch);
                i++;
            }
        }
    }

}
