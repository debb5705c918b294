package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection;

/**
 * The rows of a result that stays open on the server, read block by block: it starts with the
 * block that came with the result and asks the connection for the next block, from the row after
 * the last one read, when a block is used up. An empty block ends the rows.
 */
public class NavigatorWrapper extends ParameterBatch {

    private final CloudConnection client;
    private ParameterBatch block;
    private int blockStart;
    private boolean ended;

    public NavigatorWrapper(CloudConnection client, ParameterBatch firstBlock) {
        this.client = client;
        this.block = firstBlock;
        // The id and metadata of the first block are used for every later fetch.
        this.id = firstBlock.getId();
        this.metaData = firstBlock.getMetaData();
    }

    @Override
    public boolean hasNext() {
        if (block.hasNext()) {
            return true;
        }
        // Once a fetch has come back empty, hasNext asks the connection no more.
        return !ended && fetchNextBlock();
    }

    @Override
    public boolean next() {
        if (hasNext()) {
            block.next();
            // currentPos counts rows over all blocks, not within the current block.
            currentPos++;
            return true;
        }
        return false;
    }

    private boolean fetchNextBlock() {
        // The next block is asked for from the row after the last one read. It is the size of the
        // block just used, and at least 1. For example, a first block of 50 rows starting at row 0
        // leads to asking for rows 50 to 99.
        int read = block.getSize();
        int fetchSize = Math.max(read, 1);
        ParameterBatch fetched = client.requestNavigator(id, blockStart + read, fetchSize, metaData);
        if (fetched == null || fetched.getSize() == 0) {
            ended = true;
            return false;
        }
        // blockStart moves only when a non-empty block arrives, so it is always the index of the
        // current block's first row.
        blockStart += read;
        block = fetched;
        // The new block is put before its first row so that block.next() in next() lands on its
        // row 0.
        block.reset();
        return block.hasNext();
    }

    @Override
    public Object[] getCurrentRow() {
        return block.getCurrentRow();
    }

    @Override
    public void addRow(Object[] row) {
        throw new UnsupportedOperationException("rows of a server result are read only");
    }

    /** the rows read so far, this block included */
    @Override
    public int getSize() {
        // For example, after blocks of 50 and 30 rows this gives 50 + 30 = 80.
        return blockStart + block.getSize();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("a server result is read forward only");
    }

    @Override
    public void release() {
        block.release();
        ended = true;
    }
}
