package com.welrovo.jdbc.mongodb.phoenix.sql.result;

/**
 * Properties of a result set, packed in the flags of a result: scrollability, sensitivity,
 * updatability, holdability, and whether its rows stay on the server (a cursor read block by
 * block) or came with the result.
 */
public final class ResultFlags {

    public static final int SCROLLABLE = 1;
    public static final int SENSITIVE = 2;
    public static final int UPDATABLE = 4;
    public static final int HOLDABLE = 8;
    public static final int SERVER_SIDE = 16;

    private ResultFlags() {
    }

    public static boolean isScrollable(int flags) {
        return (flags & SCROLLABLE) != 0;
    }

    public static boolean isUpdatable(int flags) {
        return (flags & UPDATABLE) != 0;
    }

    public static boolean isHoldable(int flags) {
        return (flags & HOLDABLE) != 0;
    }

    public static boolean isServerSide(int flags) {
        return (flags & SERVER_SIDE) != 0;
    }
}
