/*
 * Checks the storage rules of the in-memory engine on one database. It covers catalog lookups and
 * the error codes for duplicate, missing and still-used objects, and how a keyed table keeps one
 * row per key in key order. It also covers how a keyed table's rows are found, updated and
 * deleted, how a table without a key keeps insertion order, and how a navigator merges repeated
 * changes of one row. JUnit creates a new test instance per method, so each test gets its own
 * fresh db. The items helper creates the same ITEMS table keyed on ID.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.Navigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * Rules of the engine's storage side: the catalog's schemas and tables, the rows a table holds
 * under its key and the row changes a statement collects.
 */
class EngineStoreTest {

    private final Database db = new Database(1, DatabaseURLType.S_MEM, "store", null);

    /**
     * The last argument makes column 0, ID, the key.
     */
    private TableMeta items() {
        return db.schemaManager.createTable(null, "ITEMS", new String[] {"ID", "NAME"},
                new Collator[] {Collator.INTEGER, Collator.SQL_VARCHAR}, new int[] {0});
    }

    /**
     * Drains the iterator until fetchRow returns null and collects column 0 of each row: ID for
     * ITEMS, MSG for LOG.
     */
    private static List<Object> ids(RowIterator it) {
        List<Object> ids = new ArrayList<Object>();
        for (Row r = it.fetchRow(); r != null; r = it.fetchRow()) {
            ids.add(r.values[0]);
        }
        return ids;
    }

    @Test
    void theCatalogNamesEachTableOnceAndReportsWhatItLacks() {
        TableMeta t = items();
        assertSame(t, db.schemaManager.findTable(null, "ITEMS"));
        // A null schema argument places the table in schema PUBLIC.
        assertEquals("PUBLIC", t.getName().getSchemaName());
        assertEquals(1, t.findColumn("NAME"));
        assertEquals(-1, t.findColumn("PRICE"));
        // The schema version is saved so the test can check that dropping the table raises it.
        long before = db.catalog.schemaVersion;

        // A second ITEMS fails with -5504. The next lines show -5501 for a missing table and -4850
        // for a missing schema.
        SqlException dup = assertThrows(SqlException.class, () -> items());
        assertEquals(-5504, dup.getErrorCode());
        assertEquals(-5501, assertThrows(SqlException.class,
                () -> db.schemaManager.getTable(null, "NOPE")).getErrorCode());
        assertEquals(-4850, assertThrows(SqlException.class,
                () -> db.catalog.resolveSchema("NOPE")).getErrorCode());
        // a schema that holds tables is dropped only with CASCADE
        assertEquals(-5502, assertThrows(SqlException.class,
                () -> db.schemaManager.dropSchema(null, "PUBLIC", false)).getErrorCode());
        db.schemaManager.dropTable(null, "ITEMS", "PUBLIC");
        assertNull(db.schemaManager.findTable(null, "ITEMS"));
        assertTrue(db.catalog.schemaVersion > before, "statements compiled before a change are stale");
    }

    @Test
    void aKeyedTableHoldsOneRowPerKeyInKeyOrder() {
        TableMeta t = items();
        t.insertRow(null, new Object[] {3, "c"});
        t.insertRow(null, new Object[] {1, "a"});
        t.insertRow(null, new Object[] {2, "b"});
        assertEquals(-104, assertThrows(SqlException.class,
                () -> t.insertRow(null, new Object[] {2, "again"})).getErrorCode());
        // key columns take no null
        assertEquals(-10, assertThrows(SqlException.class,
                () -> t.insertRow(null, new Object[] {null, "none"})).getErrorCode());

        RowContext rows = t.getRowContext(null);
        assertEquals(List.of(1, 2, 3), ids(t.getIndex().openIterator(null, rows, null)));
        // bounds are values of the leading key columns
        assertEquals(List.of(2), ids(t.getIndex().openIterator(null, rows, new Object[] {2})));

        // The key {2, null} finds the row with ID 2; the null in the NAME slot does not stop the
        // match.
        Row two = t.getIndex().find(null, rows, new Object[] {2, null}).fetchRow();
        assertSame(two, rows.getRow(two.position, false), "a row is found again by its id");
        // After this update and the delete of ID 1, the old reference two counts as deleted and
        // its position no longer resolves. Yet find returns ID 2 with NAME B, so the update stores
        // a new row. Two rows remain, IDs 2 and 3.
        t.updateRow(null, two.values, new Object[] {2, "B"});
        t.deleteRow(null, new Object[] {1, null});
        assertTrue(two.isDeleted(null, rows));
        assertNull(rows.getRow(two.position, false));
        assertEquals(2, rows.getRowCount());
        assertEquals("B", t.getIndex().find(null, rows, new Object[] {2, null}).fetchRow().values[1]);
    }

    @Test
    void withoutAKeyRowsKeepTheirOrderAndMatchOnAllValues() {
        TableMeta t = db.schemaManager.createTable(null, "LOG", new String[] {"MSG"},
                new Collator[] {Collator.SQL_VARCHAR}, null);
        t.insertRow(null, new Object[] {"b"});
        t.insertRow(null, new Object[] {"a"});
        t.insertRow(null, new Object[] {"b"});
        RowContext rows = t.getRowContext(null);
        assertEquals(List.of("b", "a", "b"), ids(t.getIndex().openIterator(null, rows, null)));
        // Without a key, find compares all values, so both b rows match.
        assertEquals(2, ids(t.getIndex().find(null, rows, new Object[] {"b"})).size());
    }

    @Test
    void aStatementsRowChangesAreCollectedOncePerRow() {
        TableMeta t = items();
        // The trailing comma adds no element, so the row holds just 1 and a.
        Row row = new Row(t, new Object[] {1, "a", });
        Navigator nav = new Navigator(null);
        // Each int array names the columns that change: the first call sets ID to 5, the second
        // sets NAME to z. The collected new data merges to {5, z}, not the second call's {1, z}.
        nav.addUpdate(null, row, new Object[] {5, "a"}, t.getColumnTypes(), new int[] {0});
        // a second change of the same row changes only its own columns
        nav.addUpdate(null, row, new Object[] {1, "z"}, t.getColumnTypes(), new int[] {1});
        nav.addRow(new Row(t, new Object[] {2, "b"}));
        // getRow(1) returns the row added just above. Adding it again leaves one entry for it, so
        // the size stays 2, and a row added with addRow carries no new values.
        Row deleted = nav.getRow(1);
        nav.addRow(deleted);
        nav.endMainDataSet();
        assertEquals(2, nav.getSize());
        assertArrayEquals(new Object[] {5, "z"}, nav.getNewData(0));
        assertNull(nav.getNewData(1), "a row to delete has no new values");
    }
}
