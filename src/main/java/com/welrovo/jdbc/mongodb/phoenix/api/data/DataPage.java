/*
 * Keeps an in-memory page of rows per table, keyed by each row's encoded primary key, and applies
 * insert, update and delete batches to it. Tables are registered with addTable and rows already
 * read are registered with bindRow. For each batch entry, bindBatch finds or creates the row,
 * querying the store through loadRowKey when a key is not cached and looking it up again
 * afterwards. Three row flags carry the state: locked marks a deleted row, new a created one and
 * dirty a changed one. collectChanges turns those flags into action codes, drops deleted rows and
 * clears the flags.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NormalizationHint;
import com.welrovo.jdbc.mongodb.phoenix.api.query.CompositeQuery;
import com.welrovo.jdbc.mongodb.phoenix.api.query.FieldExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ValueExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.BoundTableRef;
import com.welrovo.jdbc.mongodb.phoenix.sql.LiteralValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SessionContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableNode;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataPage {

    /**
     * Identity of a cached row: equality and hashing use only the encoded key bytes (an empty key
     * equals only itself), while
     * keyValues keeps the raw values by primary-key ordinal for reporting.
     */
    static class RowKey {

        /**
         * Encoded key bytes written by writeValue in key-field order; a key whose values are all
         * null stays empty, because null values append nothing.
         */
        final ByteStringBuilder values = new ByteStringBuilder();
        final Object[] keyValues;

        /**
         * Builds the key from a cached row by walking each key field's meta path from the row; a
         * value is encoded only when the field's column reference is one of the table's own
         * fields, compared by identity.
         */
        RowKey(AbstractPhoenixSession session, TableCache table, Row row) {
            keyValues = new Object[table.keyFields.length];
            DataTable meta = table.meta;
            for (ValueSource df : table.keyFields) {
                if (df == null) continue;
                // Index 0 is the element at the end of the path; it is null when the path runs
                // into a missing element, and then a null value is stored and no bytes are
                // encoded.
                DataElement element = resolveMetaPath(row, df.getFieldRef().getMetaPath().iterator())[0];
                Object fv = element == null ? null : df.extractValue(session, element);
                ColumnSource f = df.getFieldRef();
                for (int i = 0; i < meta.getFields().length; i++) {
                    if (meta.getFields()[i].getFieldRef() == f) {
                        keyValues[df.getPrimaryKeyOrdinal()] = fv;
                        writeValue(values, df, fv);
                        break;
                    }
                }//end for
            }//end for
            values.trimBuffer();
        }

        /**
         * Builds the key for batch entry index by matching each key field to a batch column by
         * identity; only the first keyIndexes.length columns are searched, and key fields with no
         * match add nothing.
         */
        RowKey(TableCache table, BulkBatch batch, int index) {
            Object[] keyRow = batch.keys[index];
            Object[] values = batch.rows[index];
            keyValues = new Object[table.keyFields.length];

            for (int i = 0; i < table.keyFields.length; i++) {
                if (table.keyFields[i] == null) continue;
                ColumnSource f = table.keyFields[i].getFieldRef();
                for (int j = 0; j < batch.keyIndexes.length; j++) {
                    if (batch.columns[j].getColumnDef() == f) {
                        // When the batch has no separate key row for this entry, the key value is
                        // taken from the row values at the same column.
                        Object kv = keyRow == null ? values[j] : keyRow[j];
                        DataPage.writeValue(this.values, batch.columns[j], kv);
                        // keyValues is filled by the column's own primary-key ordinal, so the
                        // array keeps key order whatever order the columns arrive in.
                        keyValues[batch.columns[j].getPrimaryKeyOrdinal()] = kv;
                        break;
                    }//end if
                }//end for j
            }//end for i
            this.values.trimBuffer();
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public int hashCode() {
            return values.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof RowKey)) return false;
            if (isEmpty() || ((RowKey) obj).isEmpty()) return this == obj;
            return values.equals(((RowKey) obj).values);
        }

        @Override
        public String toString() {
            return values.toString();
        }

    }

    Map<DataObject, TableCache> map = new HashMap<>();

    /**
     * Registering a schema twice keeps the first cache, so rows already bound to it are kept.
     */
    public void addTable(DataTable table) {
        if (map.containsKey(table.getRecordSchema())) {
            return;
        }
        map.put(table.getRecordSchema(), new TableCache(table));
    }

    /**
     * Per-table state: key fields by primary-key ordinal, the lazily resolved table reference and
     * the rows bound so far.
     */
    static class TableCache {

        final DataTable meta;
        final ValueSource[] keyFields;
        BoundTableRef table = null;
        final Map<RowKey, Row> rows = new HashMap<>();

        TableCache(DataTable table) {
            meta = table;
            // Starts with one slot and grows to the highest non-nullable key ordinal plus one;
            // ordinals held only by nullable fields, or not used at all, leave null slots that
            // every key loop skips. Example: non-nullable key fields at ordinals 0 and 2 give an
            // array of length 3 with slot 1 null.
            ValueSource[] kfs = new ValueSource[1];
            for (ValueSource df : table.getFields()) {
                int ordinal = df.getFieldRef().getPrimaryKeyOrdinal();
                if (ordinal > -1 && !df.isNullable()) {
                    if (ordinal >= kfs.length) {
                        kfs = Arrays.copyOf(kfs, ordinal + 1);
                    }
                    kfs[ordinal] = df;
                }
            }//end for fields
            keyFields = kfs;
        }

        /**
         * Looks the table up in the owner session's catalog by name and options name on first use,
         * then reuses the result; the assertion expects it to wrap this same DataTable.
         */
        BoundTableRef resolveTable(AbstractPhoenixSession session) {
            if (table == null) {
                Session session2 = session.getOwnerSession();
                table = (BoundTableRef) session2.database.catalog.findTable(session2, meta.getName(), meta.getOptions().getName());
                assert (table.dataTable == meta);
            }
            return table;
        }

    }

    public void commit() {
    }

    /**
     * Stores the row under the key computed from its own values, replacing any row cached under an
     * equal key; addTable must have registered the schema first, or the cache lookup yields null.
     */
    public void bindRow(AbstractPhoenixSession session, DataTable table, Row row) {
        TableCache cache = map.get(table.getRecordSchema());
        RowKey k = new RowKey(session, cache, row);
        cache.rows.put(k, row);
    }

    /**
     * Walks the meta path from rootField: each entry's previousType says what the current element
     * is, and the walk steps into the named field of a Row or UDT, or the indexed item of a Tuple
     * or List, until a Simple entry or the end of the path. Returns {element, parent}; an empty
     * path gives {rootField, rootField}. Example: entries (Row, name a) then (List, index 2) end
     * at item 2 of a, with a as parent.
     */
    static DataElement[] resolveMetaPath(DataElement rootField, Iterator<MetaPath.MetaEntry> entries) {
        boolean t = entries.hasNext();
        DataElement field = rootField, parent = rootField;
        //foreach sub field along meta path
        for (; t;) {
            MetaPath.MetaEntry entry = entries.next();
            // A missing element ends the walk with {null, null} unless the entry is Simple, which
            // stops the walk and returns the null element with its last parent.
            if (field == null && entry.previousType != DataType.Simple) {
                return new DataElement[]{null, null};
            }
            switch (entry.previousType) {
                case Row: {
                    parent = field;
                    field = ((Row) field).getField(entry.name);
                }
                break;
                case UDT: {
                    parent = field;
                    field = ((UdtElement) field).getField(entry.name);
                }
                break;
                case Tuple: {
                    parent = field;
                    field = ((TupleElement) field).getItem(entry.index);
                }
                break;
                case List: {
                    parent = field;
                    field = ((ListElement) field).getItem(entry.index);
                }
                break;
                case Simple:
                    t = false;
                    break;
                default:
                    // Any other container type is rejected with error 9981 naming the type.
                    throw ErrorFactory2.newException(9981, entry.previousType.toString());
            }//end switch
            t &= entries.hasNext();
        }//end for
        return new DataElement[]{field, parent};
    }

    /**
     * Appends the encoding chosen by the field's declared type; a null value appends nothing, so a
     * missing key part leaves no bytes. fv must already be the Java type the cast expects, such as
     * Integer for SmallInt or BigDecimal for Decimal, and types with no case raise error 9987 with
     * the field and schema names.
     */
    static void writeValue(ByteStringBuilder sb, ValueSource df, Object fv) {
        DataType type = fv == null ? DataType.Null : df.getFieldType();
        switch (type) {
            case Null:
                break;
            case TinyInt:
            case SmallInt:
            case Integer:
            case Position:
                IntegerValue.writeInt(sb, (int) fv);
                break;
            case BigInt:
                BigIntValue.writeLong(sb, (long) fv);
                break;
            case Bit:
            case Boolean:
                if ((boolean) fv)
                    BooleanField.writeBoolean(sb);
                else
                    BooleanValue.writeFalse(sb);
                break;
            case Real:
            case Float:
            case Double:
                DoubleField.writeDouble(sb, (double) fv);
                break;
            case Decimal:
            case Numeric:
                DecimalField.writeDecimal(sb, (BigDecimal) fv);
                break;
            case Char:
            case VarChar:
            case Clob:
            case NVarChar:
            case LongVarChar:
            case GUID:
            case Hierarchy:
            case JSON:
            case VarCharIgnoreCase:
                // JSON shares the string cases but is written by RawValue2 instead of StringField.
                if (type == DataType.JSON) {
                    RawValue2.writeString(sb, (String) fv);
                } else {
                    StringField.writeString(sb, (String) fv);
                }
                break;
            case Binary:
            case Blob:
            case LongVarBinary:
            case VarBinary:
                BinaryField.writeBinary(sb, (BinaryValue) fv);
                break;
            case Date:
                DateField.writeDate(sb, (TimestampValue) fv);
                break;
            case Time:
            case TimeWithTimeZone:
                TimeField.writeTime(sb, (TimeValue) fv);
                break;
            case Timestamp:
            case TimestampWithTimeZone:
                TimestampField.writeTimestamp(sb, (TimestampValue) fv);
                break;
            case Raw:
                RawField.writeRaw(sb, (BinaryValue) fv);
                break;
            default:
                throw ErrorFactory2.newException(9987, df.getName(), df.getTableSchema().getRecordSchema().getName());
        }//end switch
    }

    /**
     * Applies one batch to its table's cache, counting the entries that took effect, and returns
     * the pending changes of the whole page through collectChanges.
     */
    public BatchData bindBatch(AbstractPhoenixSession session, BulkBatch batch) {
        MetaObject table = batch.table.getMetaObject();
        TableCache cache = map.get(table);
        int count = 0;
        DataObject dt = cache.meta.getRecordSchema();
        // The cache found for the batch's table must describe that same schema object, otherwise
        // error 9982 is raised.
        if (dt != table) {
            throw ErrorFactory2.newException(9982, dt.getName(), cache.meta.getRecordSchema().getName());
        }
        switch (batch.id) {
            case BulkBatch.INSERT: {//Insert
                for (int i = 0; i < batch.rows.length; i++) {
                    RowKey key = new RowKey(cache, batch, i);
                    // A key with no bytes equals only itself, so the lookup is skipped and a fresh
                    // row is created for that entry.
                    Row row = key.isEmpty() ? null : cache.rows.get(key);
                    // A meta path means the insert targets data inside an existing row, so that
                    // row is loaded when not cached; it may still be missing, which is an error
                    // only when the target has a parent table.
                    if (batch.table.getMetaPath() != null) { //补充数据
                        if (row == null) {
                            loadRowKey(session, cache, batch.columns, batch.rows[i]);
                            row = cache.rows.get(key);
                        }
                        if (row == null) {
                            if (batch.table.getParentTable() != null) {
                                throw ErrorFactory2.newException(9983);
                            }
                        }
                    } else {
                        // For a top-level insert an existing key is accepted only when its row is
                        // marked deleted; unlocking it lets the insert reuse that row, while a
                        // live row raises error 9984.
                        if (row != null) {
                            if (!row.isLocked()) {
                                throw ErrorFactory2.newException(9984);
                            }
                            row.setLocked(false);
                        }
                    }
                    // Creates and caches the row when none was found, then writes the entry's
                    // column values into it.
                    row = getOrCreateRow(batch, i, cache, row, key);
                    if (row != null) {
                        row.setDirty(true);
                        count++;
                    }
                }//end for i
            }
            break;
            case BulkBatch.DELETE: {//delete
                for (int i = batch.rows.length - 1; i >= 0; i--) {
                    RowKey key = new RowKey(cache, batch, i);
                    Row row = cache.rows.get(key);
                    // Deleting a top-level key that is not cached does not query the store: a
                    // placeholder row marked deleted and dirty is cached under the key instead.
                    if (row == null && batch.table.getMetaPath() == null) {
                        row = new Row(); //对表中不存在的行执行删除命令
                        row.setLocked(true);
                        row.setDirty(true);
                        cache.rows.put(key, row);
                        count++;
                    } else {
                        if (row == null) {
                            loadRowKey(session, cache, batch.columns, batch.rows[i]);
                            row = cache.rows.get(key);
                        }
                        // A key that is still not found, or whose row is already deleted, fails
                        // with error 9985 naming the operation and the batch index.
                        if (row == null || row.isLocked()) {
                            throw ErrorFactory2.newException(9985, "DELETE", i);
                        }

                        // For nested tables only the addressed element is removed from the row,
                        // and the entry counts only when something was removed.
                        if (batch.table.isNested()) {
                            if (deleteNested(batch, i, row)) {
                                count++;
                            }
                        } else {
                            row.setLocked(true);
                            row.setDirty(true);
                            count++;
                        }
                    }
                }//end for i
            }
            break;
            case BulkBatch.UPDATE: {//update
                // In patch mode each entry gets a fresh row that collects only the patched fields,
                // and a non-empty one replaces the cached row under the same key.
                boolean patchMode = batch.table.getMetaObject().isPatchMode();
                Row patchedRow = null;
                for (int i = 0; i < batch.rows.length; i++) {
                    RowKey key = new RowKey(cache, batch, i);
                    Row row = cache.rows.get(key);
                    if (row == null) {
                        loadRowKey(session, cache, batch.columns, batch.rows[i]);
                        row = cache.rows.get(key);
                    }
                    if (row == null || row.isLocked()) {
                        throw ErrorFactory2.newException(9985, "UPDATE", i);
                    }
                    if (patchMode) {
                        patchedRow = new Row();
                    }
                    if (applyPatch(batch, i, row, patchedRow)) {
                        count++;
                        // patchedRow is read only when patchMode is set, the one case where it was
                        // created.
                        if (patchMode && patchedRow.size() > 0) {
                            cache.rows.put(key, patchedRow);
                        }
                    }
                }//end for i
            }
            break;
            // UPSERT, QUERY and any other batch id are rejected with error 9986.
            case BulkBatch.UPSERT: { //upsert
                throw ErrorFactory2.newException(9986, "UPSERT", dt.getName());
            }
            case BulkBatch.QUERY: { //query
                throw ErrorFactory2.newException(9986, "QUERY", dt.getName());
            }
            default:
                throw ErrorFactory2.newException(9986, batch.id, dt.getName());
        }//end switch
        return collectChanges(batch, count);
    }

    /**
     * Fetches rows matching the key values from the store. Each key field's position in the batch
     * columns is found by identity, and the conditions are joined with AND. The result is read to
     * the end; callers then look the key up in the cache again.
     */
    private void loadRowKey(AbstractPhoenixSession session, TableCache cache, ColumnMetadata[] fields, Object[] values) {
        BoundTableRef table = cache.resolveTable(session);
        TableNode target = new TableNode(table, null, null, null, new SessionContext.SessionOptions(session.getOwnerSession()));
        Query query = new Query(target);
        QueryColumn expr = null;
        // Builds one equality condition per non-null key field, joined with AND; with no key
        // fields the query gets no filter at all.
        for (int i = 0; i < cache.keyFields.length; i++) {
            ColumnMetadata colDef = (ColumnMetadata) cache.keyFields[i];
            if (colDef == null) continue;
            // pos is the index of the key column within fields, found by identity, and selects the
            // matching value from values.
            int pos = 0;
            for (ColumnMetadata col : fields) {
                if (col == colDef) break;
                pos++;
            }
            BaseType baseType = session.getFactory().getTypeFactory().getType(colDef.getNativeTypeId());
            // The literal carries the collator taken from the type template of the column's native
            // type.
            ValueExpression ve = new ValueExpression(QueryColumn.EQUAL_TYPE, new FieldExpression(colDef), new LiteralValue(values[pos], (Collator) baseType.getTypeTemplate()));
            if (expr != null) {
                expr = new CompositeQuery(expr, ve);
            } else {
                expr = ve;
            }
        }
        if (expr != null) {
            query.setFilter(expr);
        }
        ReadResult result = session.executeReader(query, 0, false);
        while (result.read()) {
        }
    }

    /**
     * A missing row is created, marked new and cached under key before the entry's values are
     * written, so it stays cached even when a write reports failure.
     */
    public Row getOrCreateRow(BulkBatch batch, int rowIndex, TableCache cache, Row row, RowKey key) {
        if (row == null) {
            row = new Row();
            row.setNew(true);
            cache.rows.put(key, row);
        }
        applyRowValues(batch, rowIndex, row);
        return row;
    }

    /**
     * Writes one batch entry into row in three ranges. The first loop scans key columns from index
     * 1: for an UNWIND owner whose path ends in a Position, skip becomes that column's index, and
     * a null position resets it to 0 and stops the scan. Columns from skip up to end are then
     * written with setAt, leaving out Position columns other than skip itself, and the remaining
     * columns with setAtChecked. The row turns dirty only when every write reports success.
     */
    public boolean applyRowValues(BulkBatch batch, int rowIndex, Row row) {
        boolean r = true;
        int skip = 0;
        for (int i = 1; i < batch.keyColumns.length; i++) {
            ColumnMetadata op = batch.columns[i];
            MetaPath p = op.getMetaPath();
            MetaPath.MetaEntry[] entries = p.toArray();
            MetaPath.MetaEntry last = entries[entries.length - 1];
            if (last.type == DataType.Position) {
                Object v = batch.rows[rowIndex][i];
                if (op.getOwnerTable().getNormalizationHint() == NormalizationHint.UNWIND) {
                    if (v == null) {
                        skip = 0;
                        break;
                    }
                    skip = i;
                }
            }
        }
        // end is one past the key columns, clamped to the column count. Example: 3 key columns and
        // 6 columns give end 4, so columns 4 and 5 use setAtChecked; with only 3 columns end
        // becomes 3.
        int end = batch.keyColumns.length + 1;
        if (end > batch.columns.length) {
            end--;
        }
        for (int i = skip; i < end; i++) {
            ColumnMetadata op = batch.columns[i];
            MetaPath p = op.getMetaPath();
            MetaPath.MetaEntry[] entries = p.toArray();
            MetaPath.MetaEntry last = entries[entries.length - 1];
            if (i == skip || (last.type.ordinal() != DataType.POSITION_ORDINAL)) {
                r &= row.setAt(entries, 0, batch, rowIndex, i);
            }
        }
        for (int i = end; i < batch.columns.length; i++) {
            ColumnMetadata op = batch.columns[i];
            MetaPath p = op.getMetaPath();
            MetaPath.MetaEntry[] entries = p.toArray();
            r &= row.setAtChecked(entries, 0, batch, rowIndex, i);
        }
        if (r) {
            row.setDirty(true);
        }
        return r;
    }

    /**
     * Writes the non-key columns of entry rowIndex, last column first. Without a patch row each
     * column goes straight into row with setAtChecked and the result is the AND of those writes;
     * with one, updateNode combines the row's current node with any node already patched under the
     * same top-level name, each node it returns is put into patchedRow, and r stays true.
     */
    public boolean applyPatch(BulkBatch batch, int rowIndex, Row row, Row patchedRow) {
        boolean r = true;
        int end = batch.keyColumns.length;
        // When the last key column sits inside a map, end moves back by one so that column is
        // written as a value too; keyColumns must not be empty. Example: 2 key columns with the
        // second inside a map give end 1, so column 1 and every later one are written.
        ComplexField tail = batch.keyColumns[end - 1].getColumnDef().getParentField();
        if (tail != null) {
            if (tail.complexType.getTypeOrdinal() == DataType.MAP_ORDINAL) {
                end--;
            }
        }
        boolean isPatchMode = patchedRow != null;
        for (int i = batch.columns.length - 1; i >= end; i--) {
            ColumnMetadata op = batch.columns[i];
            MetaPath p = op.getMetaPath();
            MetaPath.MetaEntry[] entries = p.toArray();
            if (isPatchMode) {
                DataElement node = row.getField(entries[0].name);
                DataElement parent = patchedRow.getField(entries[0].name);
                DataElement r2 = patchedRow.updateNode(node, parent, entries, 0, batch, rowIndex, i);
                if (r2 != null) {
                    patchedRow.put(r2);
                }
            } else {
                r &= row.setAtChecked(entries, 0, batch, rowIndex, i);
            }
        }
        if (isPatchMode) {
            if (patchedRow.size() > 0) {
                patchedRow.setDirty(true);
            }
        } else if (r) {
            row.setDirty(true);
        }
        return r;
    }

    /**
     * Removes the element the nested table addresses; when the table's path ends at a List or Map,
     * the last batch column's path is used instead, reaching an element inside that container. The
     * row turns dirty only if removeAt reports a removal.
     */
    public boolean deleteNested(BulkBatch batch, int rowIndex, Row row) {
        int end = 0;
        MetaPath p = batch.table.getMetaPath();
        MetaPath.MetaEntry[] entries = p.toArray();
        DataType tail = entries[entries.length - 1].type;
        if (tail == DataType.List || tail == DataType.Map) {
            entries = batch.columns[batch.columns.length - 1].getMetaPath().toArray();
        }
        boolean r = row.removeAt(entries, 0, batch, rowIndex);
        if (r) {
            row.setDirty(true);
        }
        return r;
    }

    /**
     * Reports pending changes of every table in the page, not only the batch's: action 2 with a
     * null row for deleted rows that were not new, 1 for new rows and 3 for dirty ones, each with
     * its key values. Deleted rows leave the cache, so a row created and deleted before this call
     * disappears unreported, and flags are cleared so each change is reported once. Example:
     * deleting a loaded row reports 2 and removes it, so a later insert of that key creates a new
     * row reported as 1.
     */
    BatchData collectChanges(BulkBatch batch, int count) {
        BatchData result = null;
        List<Integer> actions = new ArrayList<>();
        List<Object[]> keys = new ArrayList<>();
        List<Row> rows = new ArrayList<>();

        for (Map.Entry<DataObject, TableCache> tableEntry : map.entrySet()) {
            //drop deleted rows, reporting those that existed before
            for (Iterator<Map.Entry<RowKey, Row>> it = tableEntry.getValue().rows.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<RowKey, Row> e = it.next();
                if (e.getValue().isLocked()) {
                    if (!e.getValue().isNew()) {
                        actions.add(2);
                        keys.add(e.getKey().keyValues);
                        rows.add(null);
                    }
                    it.remove();
                }
            }
            //report new and changed rows
            for (Map.Entry<RowKey, Row> e : tableEntry.getValue().rows.entrySet()) {
                if (!e.getValue().isDirty() && !e.getValue().isNew()) continue;
                actions.add(e.getValue().isNew() ? 1 : 3);
                keys.add(e.getKey().keyValues);
                rows.add(e.getValue());
                e.getValue().setDirty(false);
                e.getValue().setNew(false);
            }
        }

        result = new BatchData(batch.table.getMetaObject(), count, actions, keys, rows);

        return result;
    }
}
