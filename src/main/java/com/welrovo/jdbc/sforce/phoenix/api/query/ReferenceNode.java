package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.RelationshipLink;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

/** The parent row of a query's row, read through a parent relationship. */
public class ReferenceNode extends QueryNode {
    /**
     * The link passed here is the one getLink and getMetaReference both return. setLink can still
     * replace it.
     */
    public ReferenceNode(TableMeta parentTable, RelationshipLink link) {
        super(parentTable);
        this.link = link;
    }

    public RelationshipLink getMetaReference() {
        return link;
    }
}
