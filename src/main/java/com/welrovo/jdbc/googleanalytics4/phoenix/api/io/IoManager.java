package com.welrovo.jdbc.googleanalytics4.phoenix.api.io;

/** Settings of a connection's input and output: the time-out of requests. */
public class IoManager {
    /**
     * Zero until set; nothing here gives zero a meaning.
     */
    private int timeoutSeconds;

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
