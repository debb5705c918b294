package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.wireprotocol.WireKey;

/**
 * A field of a MongoDB document and its place in the document hierarchy
 */
public interface MongoDBField {
        /**
         * @return true if the leaf unnormalized field is an array
         */
        boolean isParentArray();

        /**
         * If the leaf is normalized field, then checks for parent container is a object or object contained in array
         * @return true if the leaf unnormalized field is object
         */
        boolean isParentDocument();

        boolean isNormalizedArray();

        /**
         * The enclosing field in the document hierarchy that isParentArray and isParentDocument
         * describe.
         */
        MongoDBField getParentField();

        String getName();
        String getQualifiedName();
        WireKey getKey();
}
