package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Element type codes of a MetaPath, as tested with MetaPath.containsType.
 */
public final class PathElementType {
    /** An array element: the path steps through a list. */
    public static final int ARRAY = DataType.LIST_TYPE;

    /**
     * Constants only; ARRAY is the same code DataType uses for lists.
     */
    private PathElementType() {
    }
}
