package com.welrovo.jdbc.mongodb.phoenix.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.adapter.MongoDBTypeFactory;

/**
 * The schema tool's schemas, tables and column types as the MongoDB adapter fills them.
 */
class SchemaToolValuesTest {

    @Test
    void stringTypesAreTheTextTypes() {
        assertTrue(MongoDBTypeFactory.STRING_TYPE.isString());
        assertFalse(MongoDBTypeFactory.INTEGER_TYPE.isString());
    }
}
