package com.welrovo.jdbc.mongodb.phoenix.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.Navigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * Rules of the engine's storage side: the catalog's schemas and tables, the rows a table holds
 * under its key, the row changes a statement collects, and results on the wire.
 */
class EngineStoreTest {

    private final Database db = new Database(1, DatabaseURLType.S_MEM, "store", null);

    private TableMeta items() {
        return db.schemaManager.createTable(null, "ITEMS", new String[] {"ID", "NAME"},
                new Collator[] {Collator.INTEGER, Collator.SQL_VARCHAR}, new int[] {0});
    }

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
        assertEquals("PUBLIC", t.getName().getSchemaName());
        assertEquals(1, t.findColumn("NAME"));
        assertEquals(-1, t.findColumn("PRICE"));
        long before = db.catalog.schemaVersion;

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

        Row two = t.getIndex().find(null, rows, new Object[] {2, null}).fetchRow();
        assertSame(two, rows.getRow(two.position, false), "a row is found again by its id");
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
        assertEquals(2, ids(t.getIndex().find(null, rows, new Object[] {"b"})).size());
    }

    @Test
    void aStatementsRowChangesAreCollectedOncePerRow() {
        TableMeta t = items();
        Row row = new Row(t, new Object[] {1, "a", });
        Navigator nav = new Navigator(null);
        nav.addUpdate(null, row, new Object[] {5, "a"}, t.getColumnTypes(), new int[] {0});
        // a second change of the same row changes only its own columns
        nav.addUpdate(null, row, new Object[] {1, "z"}, t.getColumnTypes(), new int[] {1});
        nav.addRow(new Row(t, new Object[] {2, "b"}));
        Row deleted = nav.getRow(1);
        nav.addRow(deleted);
        nav.endMainDataSet();
        assertEquals(2, nav.getSize());
        assertArrayEquals(new Object[] {5, "z"}, nav.getNewData(0));
        assertNull(nav.getNewData(1), "a row to delete has no new values");
    }

    @Test
    void resultsCrossTheWireWithTheirRowsErrorsAndChain() throws Exception {
        ResultMetaData md = ResultMetaData.newResultMetaData(2);
        md.types[0] = Collator.INTEGER;
        md.types[1] = Collator.SQL_VARCHAR;
        md.labels[0] = "ID";
        md.labels[1] = "NAME";
        md.columns[0] = new ValueWriter(null, "PUBLIC", "ITEMS", "ID");
        md.columns[1] = new ValueWriter(null, "PUBLIC", "ITEMS", "NAME");
        QueryResult data = QueryResult.newDataResult(md);
        data.navigator.addRow(new Object[] {1, "a"});
        data.navigator.addRow(new Object[] {2, null});
        data.addChainedResult(QueryResult.newErrorResult(new SqlException(null, "bad", "42000", -5581), "x"));

        RowWriter out = new RowWriter(64, 8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        data.write(null, new DataOutputStream(bytes), out);
        byte[] sent = bytes.toByteArray();
        assertEquals(sent.length - 1, ((sent[1] & 0xff) << 24 | (sent[2] & 0xff) << 16 | (sent[3] & 0xff) << 8 | (sent[4] & 0xff)),
                "the size after the mode byte counts the rest");

        QueryResult back = QueryResult.readResponse(null, new DataInputStream(new ByteArrayInputStream(sent)),
                new RowInputStream(new byte[0], 0, 0));
        assertTrue(back.isData());
        assertEquals("NAME", back.metaData.labels[1]);
        assertEquals("ITEMS", back.metaData.columns[0].getTableName());
        back.navigator.reset();
        assertTrue(back.navigator.next());
        assertArrayEquals(new Object[] {1, "a"}, back.navigator.getCurrentRow());
        assertTrue(back.navigator.next());
        assertArrayEquals(new Object[] {2, null}, back.navigator.getCurrentRow());
        QueryResult error = back.getNext();
        assertTrue(error.isError());
        assertEquals("42000", error.getSqlState());
        assertEquals(-5581, error.getErrorCode());
        assertEquals("bad", error.getMessage());
    }
}
