/*
 * Declares objects that can be invalidated and report their owner.
 */
package com.welrovo.jdbcx.dynamics365.base;

interface BaseDependent {

    static final String revision = "$Revision$";

    void invalidate();

    Object getOwner();
}
