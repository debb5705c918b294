package com.welrovo.jdbc.mongodb.phoenix.api.props;

/**
 * Values of the CreateMap connection option, by index: 0 never creates map files, 1 builds a new
 * map on every connection, 2 builds one only when none exists, 3 builds one for the session only.
 */
public final class CreateMapOptions {

    /**
     * The index is the option's numeric value, so reordering changes what stored numbers mean.
     */
    public static final String[] CREATE_MAP_NAMES = { "no", "forceNew", "notExist", "session" };

    private CreateMapOptions() {
    }
}
