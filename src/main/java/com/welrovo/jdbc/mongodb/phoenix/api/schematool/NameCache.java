package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import java.util.HashMap;
import java.util.Map;

/**
 * The Object for storing String Objects which
 * can be used for sharing as needed.
 *
 */
public class NameCache {

    /**
     * Shared by all threads and guarded by the class lock; entries are never removed, so the map only grows.
     */
    private static final Map<String, String> internedNames =
        new HashMap<String, String>(100000);

    /**
     * Returns a canonical string object
     *
     * @param string
     * @return The canonical String object
     */
    public static synchronized String intern(String string) {
        // A null key is stored like any other and returns null.
        String oldString = internedNames.get(string);
        if (oldString != null) {
            return oldString;
        }
        // The first string seen becomes the canonical copy returned for all equal strings.
        internedNames.put(string, string);
        return string;
    }
}
