package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

/** A reader whose children are nested readers. */
public interface NestedReader extends ResultReader {
    /**
     * Narrows the return type so nested children need no cast.
     */
    @Override
    NestedReader getReader(int index) throws SfException;
}
