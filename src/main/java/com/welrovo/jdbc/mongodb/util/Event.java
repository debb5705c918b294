package com.welrovo.jdbc.mongodb.util;

/**
 * Marker interface for events passed to a {@link StateListener}.
 */
public interface Event {

}
