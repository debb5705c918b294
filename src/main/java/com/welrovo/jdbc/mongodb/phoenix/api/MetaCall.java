package com.welrovo.jdbc.mongodb.phoenix.api;

import java.io.IOException;
import java.io.Writer;

/**
 * A "$call" in a service description: code that builds part of the description by calling the
 * service. The reader gives it a Requestor, then takes the JSON object it writes.
 */
public abstract class MetaCall {

    /**
     * Null until the reader calls setRequestor, so writeResult must not run before that.
     */
    protected Requestor requestor;

    public void setRequestor(Requestor requestor) {
        this.requestor = requestor;
    }

    public Requestor getRequestor() {
        return requestor;
    }

    /** Writes the result, one JSON object, to the writer. */
    public abstract void writeResult(Writer out) throws IOException;
}
