/*
 * Package-private contract for objects that can reset their state and supply a value.
 */
package com.welrovo.jdbcx.postgresql.base;

interface BaseDependent {
    String footprint = "$Revision$";

    void clearState();

    Object fetchValue();
}
