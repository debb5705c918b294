/*
 * Describes one field of a record object by its name, metadata path and primary-key position.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;

public interface ColumnSource {
    int getPrimaryKeyOrdinal();

    String getName();

    MetaPath getMetaPath();
}
