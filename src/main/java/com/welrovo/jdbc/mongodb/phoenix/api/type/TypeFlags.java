/*
 * Declares three int constants, LEVEL_ONE to LEVEL_THREE, valued 1 to 3.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

public interface TypeFlags {
    int LEVEL_ONE = 1;

    int LEVEL_TWO = 2;

    int LEVEL_THREE = 3;
}
