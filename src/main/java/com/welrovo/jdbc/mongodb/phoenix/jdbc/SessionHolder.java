/*
 * Package-private holder for one Session given at construction, plus a revision marker string.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

class SessionHolder {

    static String footprint = "$Revision$";

    Session session;

    SessionHolder(Session session) {
        this.session = session;
    }

}
