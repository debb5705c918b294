package com.welrovo.jdbc.googleanalytics4.phoenix.api.type;

/** Size settings of a column type. */
public class TypeOptions {
    /**
     * Zero or less makes a VARCHAR column 4000 wide.
     */
    private final int size;

    public TypeOptions(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
