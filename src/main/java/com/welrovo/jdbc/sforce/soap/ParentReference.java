package com.welrovo.jdbc.sforce.soap;

import org.apache.http.NameValuePair;

/**
 * A field value given through a parent relationship: the row of parentObject whose field has
 * the value (for example an external id) becomes the parent.
 */
public class ParentReference {
    private final String relationshipName;
    private final String parentObject;
    private final NameValuePair parentValue;

    /**
     * parentValue pairs a field of parentObject with the value that picks out the parent row.
     */
    public ParentReference(String relationshipName, String parentObject, NameValuePair parentValue) {
        this.relationshipName = relationshipName;
        this.parentObject = parentObject;
        this.parentValue = parentValue;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public String getParentObject() {
        return parentObject;
    }

    public NameValuePair getParentValue() {
        return parentValue;
    }
}
