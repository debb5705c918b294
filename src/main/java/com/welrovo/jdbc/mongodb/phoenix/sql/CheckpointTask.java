package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * The database's checkpoint. The catalog is held in memory, with no log file to write out, so a
 * checkpoint only counts.
 */
public class CheckpointTask {

    private int count;

    public synchronized void start() {
        // Synchronized so that counts from concurrent checkpoints are not lost.
        count++;
    }

    public synchronized int getCount() {
        return count;
    }
}
