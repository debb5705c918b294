package com.welrovo.jdbc.mongodb.phoenix.sql.result;

import org.hsqldb.result.ResultProperties;

/**
 * Properties of a result set, packed in the flags of a result as the engine packs them
 * (ResultProperties): holdability, scrollability, updatability, sensitivity, and whether the
 * rows are held on the server, to be closed there by the result's id.
 */
public final class ResultFlags {

    private ResultFlags() {
    }

    public static boolean isScrollable(int flags) {
        return ResultProperties.isScrollable(flags);
    }

    public static boolean isUpdatable(int flags) {
        return ResultProperties.isUpdatable(flags);
    }

    public static boolean isHoldable(int flags) {
        return ResultProperties.isHoldable(flags);
    }

    /** whether the rows are held on the server */
    public static boolean isServerSide(int flags) {
        // The engine calls this property "held": the rows stay on the server until the result is
        // closed there by its id.
        return ResultProperties.isHeld(flags);
    }

    public static int setServerSide(int flags, boolean held) {
        // Returns the new flags and leaves the given value as it was, so callers must store the
        // result.
        return ResultProperties.addIsHeld(flags, held);
    }
}
