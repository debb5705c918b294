/*
 * Checks parts of the schema tool model as the MongoDB adapter fills it: which adapter types count
 * as string or binary, how a keyword config's all-schemas flag shows or hides its schemas, and
 * that a table's row count comes from the values recorded on its columns. Table metadata comes
 * from a dynamic proxy, so each test builds only the objects it reads.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.adapter.MongoDBTypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.KeywordConfig;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.MetadataSource;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonTypes;

/**
 * The schema tool's schemas, tables and column types as the MongoDB adapter fills them.
 */
class SchemaToolValuesTest {

    @Test
    void stringTypesAreTheTextTypes() {
        assertTrue(MongoDBTypeFactory.STRING_TYPE.isString());
        assertFalse(MongoDBTypeFactory.INTEGER_TYPE.isString());
    }

    @Test
    void binaryTypesAreTheBinaryTypes() {
        assertTrue(MongoDBTypeFactory.BINDATA_TYPE.isBinary());
        assertFalse(MongoDBTypeFactory.STRING_TYPE.isBinary());
    }

    @Test
    void allSchemasAreHiddenAndShown() {
        Schema schema = new Schema("test", null, false);
        KeywordConfig config = new KeywordConfig(null, new ArrayList<Schema>(Arrays.asList(schema)));
        // The config holds a list with just this schema, so the flag has to reach that same object
        // for isVisible to change.
        config.setAllSchemasFlag(false);
        assertFalse(schema.isVisible());
        config.setAllSchemasFlag(true);
        assertTrue(schema.isVisible());
    }

    @Test
    void rowCountLoadsTheColumnsFirst() throws Exception {
        // three sampled documents, each with an ObjectId _id
        Column id = new SchemaColumn("_id", "_id", false);
        for (int i = 0; i < 3; i++) {
            // Each call records one sampled value of BSON type ObjectId; three calls are meant to
            // stand for three documents of the collection.
            id.recordValue(BsonTypes.TYPE_OBJECTID, 12);
        }
        // Every method other than getColumnListForTable returns null, so the table can learn its
        // columns only through that call.
        MetadataSource source = (MetadataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MetadataSource.class},
                (proxy, method, args) -> method.getName().equals("getColumnListForTable")
                        ? new ArrayList<Column>(Arrays.asList(id)) : null);
        Table items = new Table("items", new Schema("test", source, false), source, false);
        // A count of 3 matches the three recorded values, which holds only if the columns were
        // loaded before the count was taken.
        assertEquals(3, items.getRowCount());
    }
}
