/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

public interface Marker2 {
}
