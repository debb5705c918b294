package com.welrovo.jdbc.mongodb.phoenix.sql.rights;

/**
 * A grantee: a user or role, by name, and whether it holds every right.
 */
public class AccessRights {

    /**
     * The name and admin flag are set once, when the grantee is made, and never change afterwards.
     */
    private final String name;
    private final boolean admin;

    public AccessRights(String name, boolean admin) {
        this.name = name;
        this.admin = admin;
    }

    public String getNameString() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }
}
