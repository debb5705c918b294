/*
 * Empty interface with no methods or constants.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

public interface Marker {
}
