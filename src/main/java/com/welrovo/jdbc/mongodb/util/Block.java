package com.welrovo.jdbc.mongodb.util;

/**
 * Block class for UtilPagedTempBuffer.
 */
/* package */ class Block {
    private static String footprint= "Contained By: UtilPagedTempBuffer";

    /**
     * Creates a new instance of type Block.
     *
     * @param pageSize the size of page.
     */
    Block(int pageSize) {
        data = new byte[pageSize];
        // A pageIndex of -1 marks a block holding no page; a block built around a given array
        // starts at page 0.
        pageIndex = -1L;
        dirty = false;
    }

    /**
     * Creates a new instance of type Block.
     *
     * @param data the data array that is used as
     *             internal buffer.
     */
    Block(byte[] data) {
        this.data = data;
        pageIndex = 0L;
        dirty = false;
    }

    /**
     * Reset the pageIndex and the dirty flag.
     */
    void reset() {
        // The data array is kept so the block can be reused.
        pageIndex = -1L;
        dirty = false;
    }

    /**
     * Data part of the block.
     */
    public byte[] data;
    /**
     * Index of the page held by this block.
     */
    public long pageIndex;
    /**
     * The flag indicating if this block has been updated.
     */
    public boolean dirty;
}
