/*
 * Declares a refresh operation, a handle accessor and a revision marker.
 */
package com.welrovo.jdbcx.mongodb.base;

interface BaseDependent
{

    static final String revision = "$Revision$";

    void refresh();

    Object getHandle();
}
