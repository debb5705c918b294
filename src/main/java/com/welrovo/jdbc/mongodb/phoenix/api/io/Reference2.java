/*
 * A DataRecord reached through a reference that also carries its ParentRelationship metadata.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ParentRelationship;

public interface Reference2 extends DataRecord {
    String footprint = "$Revision$";

    ParentRelationship getReferenceMeta();
}
