package com.welrovo.jdbc.mongodb.phoenix.sql.rights;

/**
 * The rights a grantee checks before it reads or changes an object. The engine's users hold every
 * right on the adapter's tables (the adapter's server decides what a user may do), so the checks
 * pass for every object; a read-only session is refused changes by the session itself.
 */
public class GrantedRights extends AccessRights {

    public GrantedRights(String name, boolean admin) {
        super(name, admin);
    }

    /**
     * A grantee is its own grantee, so this returns the same object with its name and admin flag.
     */
    public AccessRights getGrantee() {
        return this;
    }

    /**
     * These checks return for every argument, null included, and never throw, so no read or change
     * is refused here.
     */
    public void checkAccess(Object object) {
    }

    public void checkInsert(Object table) {
    }

    public void checkUpdate(Object table, Object columns) {
    }

    public void checkDelete(Object table, Object columns) {
    }

    public void checkSelect(Object table, Object columns) {
    }
}
