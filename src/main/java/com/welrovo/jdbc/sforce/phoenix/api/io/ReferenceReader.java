package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentRelationship;

/** The parent row of the current row, read through a parent relationship. */
public interface ReferenceReader extends ResultReader {
    ParentRelationship getMetaNativeParentRelationship();

    @Override
    default boolean read() {
        return true;
    }

    @Override
    default void close() {
    }
}
