/*
 * Writes a schema model as a DITA map plus one concept topic file per table, under
 * <dir>/<driver>/model. writeDitaMap first groups the database's tables by schema into sorted maps
 * and finds each table's nearest parent table. It also builds a foreign-to-primary column map from
 * the key metadata. It then writes the map file and, for each table, calls writeConceptTopic,
 * which builds the column table through columnRow, appendRemark and mergeNonEmpty. All markup goes
 * through openTag/closeTag, which share a static stack of open tags; closeTag throws DitaException
 * when the tag being closed is not the innermost open one.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Exports a data schema model to DITA map format.
 */
class DitaModelExporter {
    /**
     * When true, appendRemark inserts no zero-width spaces, so cell text comes out exactly as
     * escaped.
     */
    static final boolean DEBUG_FLAG = false;

    /**
     * Thrown by closeTag on a nesting mismatch; since it is an IOException it passes through the
     * writers' existing throws clauses.
     */
    static class DitaException extends IOException {
        private static final long serialVersionUid = 4961327907548679568L;

        public DitaException(final String message) {
            super(message);
        }
    }

    /**
     * Entity strings are written into the XML as they are; the zero-width space lets a renderer
     * wrap long identifiers at that point.
     */
    static final String ZWSP_ENTITY = "&#8203;"; // zero width space
    static final String LT_ENTITY = "&lt;";
    static final String GT_ENTITY = "&gt;";
    static final String AMP_ENTITY = "&amp;";
    /**
     * Taken from the platform, so the line endings of the generated files depend on the operating
     * system.
     */
    static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Maps each table to its nearest ancestor table in the same schema, or to null for a top-level
     * table; writeConceptTopic reads it for the Parent Table section.
     */
    private Map<TableMeta, TableMeta> columnParents = new HashMap<TableMeta, TableMeta>();
    /**
     * Schema name to table name to table; both levels are TreeMaps, so topics are listed sorted by
     * schema and then by table name, and a repeated table name in a schema replaces the earlier
     * entry.
     */
    private Map<String, TreeMap<String, TableMeta>> tablesBySchema = new TreeMap<String, TreeMap<String, TableMeta>>();

    /**
     * Returns the written file names separated by '\n', with the map file first, e.g.
     * "model-mongodb.ditamap\nmodel-mongodb-orders.xml"; returns "" when the output directory
     * can't be made.
     */
    String writeDitaMap(final File dir, final MetaDatabase db, final String dbDesc) throws IOException {
        StringBuilder result = new StringBuilder();

        final String driver = db.getFactory().getDriver();
        File subDir = new File(new File(dir, driver), "model");
        if (!subDir.exists()) {
            subDir.mkdirs(); // make parents too, if necessary
        }
        // The result of mkdirs is ignored, so this check is what catches a failed create or a
        // plain file in the way.
        if (!subDir.isDirectory()) {
            return "";
        }

        // Built once and shared by every topic so each column cell can look up the column it
        // references.
        Map<ColumnKey, ColumnKey> colRefs = buildColumnKeyMap(db);

        for (int k = 0; k < db.getMetaObjectCount(); ++k) {
            MetaSchema sch = db.getMetaObjectAt(k);
            if ("INFORMATION_SCHEMA".equals(sch.getName()) || "SCHEMA_LOBS".equals(sch.getName())) {
                continue;
            }

            // First pass: index every kept table by its field container, or by its meta object
            // when it has none, so the parent walk below can also find tables that come later in
            // the list.
            Map<Object, TableMeta> tabIndex = new HashMap<Object, TableMeta>();
            for (TableMeta tab : sch.getTables()) {
                // The same skip appears in both loops, so _CONFIGURATION in the default schema is
                // neither listed nor used as a parent.
                if (sch.isDefault() && tab.getName().equals("_CONFIGURATION")) {
                    continue;
                }
                tabIndex.put(tab.getFieldContainer() == null ? tab.getMetaObject() : tab.getFieldContainer(), tab);
            }

            for (TableMeta tab : sch.getTables()) {
                if (sch.isDefault() && tab.getName().equals("_CONFIGURATION")) {
                    continue;
                }

                TreeMap<String, TableMeta> tabs = tablesBySchema.get(sch.getName());
                if (tabs == null) {
                    tablesBySchema.put(sch.getName(), tabs = new TreeMap<String, TableMeta>());
                }
                tabs.put(tab.getName(), tab);

                FieldContainer parentKey = tab.getFieldContainer();
                if (parentKey == null) {
                    columnParents.put(tab, null);
                } else {
                    FieldContainer parent = parentKey.parent();
                    // Climb past containers that have no table of their own; since tabIndex holds
                    // only this schema's tables, a parent is never taken from another schema.
                    while (parent != null && !tabIndex.containsKey(parent)) {
                        parent = parent.parent();
                    }
                    columnParents.put(tab, parent == null ? null : tabIndex.get(parent));
                }
            }
        }

        StringBuilder ditaLink = new StringBuilder();
        // E.g. driver "MongoDB" gives "model-mongodb.ditamap".
        ditaLink.append("model-").append(toAlnumLower(driver)).append(".ditamap");
        final String ditaMap = ditaLink.toString();
        result.append(ditaMap);

        // try-with-resources closes the map file even when a topic throws; UTF-8 matches the XML
        // declaration written next.
        try (PrintWriter ditaWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(subDir, ditaMap)), StandardCharsets.UTF_8))) {
            ditaWriter.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEWLINE);
            ditaWriter.append("<!DOCTYPE map PUBLIC '-//IXIA//DTD IXIA DITA Map//EN' '../../system/dtd/ixia/IxiaMap.dtd'>").append(NEWLINE);
            openTag(ditaWriter, "map", "id", "model_" + toAlnumLower(driver), "xml:lang", "en-us").append(NEWLINE);
            writeElement(ditaWriter, "title", dbDesc + " Model").append(NEWLINE);

            openTag(ditaWriter, "topicmeta");
            // Null content makes a self-closing element that carries only the two attributes.
            writeElement(ditaWriter, "resourceid", null, "appname", "pdf.output.filename",
                    "id", toAlnumLower(driver) + "-data-model.pdf");
            closeTag(ditaWriter, "topicmeta").append(NEWLINE);

            for (Map.Entry<String, TreeMap<String, TableMeta>> catMapEntry : tablesBySchema.entrySet()) {
                for (Map.Entry<String, TableMeta> subDoc : catMapEntry.getValue().entrySet()) {
                    ditaLink.setLength(0);
                    ditaLink.append("model-").append(toAlnumLower(driver));
                    // The schema goes into the file name when it differs from the driver ignoring
                    // case, or when there are several schemas. E.g. driver "MongoDB", only schema
                    // "mongodb", table "Orders" gives "model-mongodb-orders.xml"; with schema
                    // "Sales" it gives "model-mongodb-sales-orders.xml".
                    if (!driver.equalsIgnoreCase(catMapEntry.getKey()) || tablesBySchema.size() > 1) {
                        ditaLink.append('-').append(toAlnumLower(catMapEntry.getKey()));
                    }
                    ditaLink.append('-').append(toAlnumLower(subDoc.getKey())).append(".xml");
                    String subFile = ditaLink.toString();
                    // The key is the file name without its four-character ".xml" suffix.
                    writeElement(ditaWriter, "topicref", null, "href", subFile,
                            "keys", subFile.substring(0, subFile.length() - 4)).append(NEWLINE);
                    result.append('\n').append(subFile);
                    try (PrintWriter subWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(subDir, subFile)), StandardCharsets.UTF_8))) {
                        // Titles are qualified with the schema name only when more than one schema
                        // is exported.
                        writeConceptTopic(subWriter, colRefs, catMapEntry.getKey(), tablesBySchema.size() > 1,
                                subDoc.getKey(), subDoc.getValue(), columnParents.get(subDoc.getValue()));
                    }
                }
            }

            closeTag(ditaWriter, "map");
        }

        return result.toString();
    }

    /**
     * Keeps ASCII digits and lowercase letters, lowercases ASCII capitals and drops every other
     * character, e.g. "My_Table-2" gives "mytable2"; the result can be empty.
     */
    private static String toAlnumLower(final String src) {
        final char[] s = new char[src.length()];
        int dest = 0;
        for (int k = 0; k < src.length(); ++k) {
            char ch = src.charAt(k);
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')) {
                s[dest++] = ch;
            } else if (ch >= 'A' && ch <= 'Z') {
                s[dest++] = (char) ('a' + ch - 'A');
            }
        }
        return new String(s, 0, dest);
    }

    /**
     * Writes one concept topic: title, empty keywords, an Endpoint section when the table's object
     * is an ApiEndpoint with paths, a Parent Table section when parent is non-null, and then the
     * Columns table.
     */
    private void writeConceptTopic(final PrintWriter subWriter, final Map<ColumnKey, ColumnKey> colRefs, final String catName,
            final boolean showCatName, final String tabName, final TableMeta tab, final TableMeta parent) throws IOException {
        // One id serves both the concept ("mc_" prefix) and its table ("mt_" prefix).
        final String id = toAlnumLower(catName) + '_' + toAlnumLower(tabName);
        subWriter.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEWLINE);
        subWriter.append("<!DOCTYPE concept PUBLIC '-//IXIA//DTD IXIA DITA Composite//EN' '../../system/dtd/ixia/IxiaDitabase.dtd'>").append(NEWLINE);
        openTag(subWriter, "concept", "id", "mc_" + id, "xml:lang", "en-us").append(NEWLINE);
        if (showCatName) {
            writeElement(subWriter, "title", catName + '.' + tabName).append(NEWLINE);
        } else {
            writeElement(subWriter, "title", tabName).append(NEWLINE);
        }
        openTag(subWriter, "prolog");
        openTag(subWriter, "metadata");
        // Written self-closing and never pushed on the tag stack, so it needs no closeTag.
        startBareTag(subWriter, "keywords");
        closeTag(subWriter, "metadata");
        closeTag(subWriter, "prolog").append(NEWLINE);
        openTag(subWriter, "conbody").append(NEWLINE);

        if (tab.getMetaObject() instanceof ApiEndpoint) {
            ApiEndpoint api = (ApiEndpoint) tab.getMetaObject();
            if (!StringUtils.isEmptyArray(api.getPaths())) {
                openTag(subWriter, "section").append(NEWLINE);

                writeElement(subWriter, "title", "Endpoint").append(NEWLINE);
                openTag(subWriter, "p");
                openTag(subWriter, "filepath");
                // Only the last of the endpoint's paths is shown.
                ApiPath ep = api.getPaths()[api.getPaths().length - 1];
                String path = StringUtils.substringUntil(ep.getUrl().replace("/*}", "}"), 0, '?');
                // A path that doesn't start with http:, https: or res: gets a "<hostname>"
                // placeholder before it, written as entities so the angle brackets show as text.
                if (!path.matches("^(http[s]?:|res:).*")) {
                    writeElement(subWriter, "varname", LT_ENTITY + "hostname" + GT_ENTITY);
                }
                subWriter.append(path);
                closeTag(subWriter, "filepath");
                closeTag(subWriter, "p").append(NEWLINE);

                closeTag(subWriter, "section").append(NEWLINE);

                writeElementPath(false, subWriter, ep);
            }
        }

        if (parent != null) {
            openTag(subWriter, "section").append(NEWLINE);

            writeElement(subWriter, "title", "Parent Table").append(NEWLINE);
            openTag(subWriter, "p");
            if (showCatName) {
                subWriter.append(parent.getCatalog().getName()).append('.');
            }
            subWriter.append(parent.getName());
            closeTag(subWriter, "p").append(NEWLINE);

            closeTag(subWriter, "section").append(NEWLINE);
        }

        openTag(subWriter, "section").append(NEWLINE);
        writeElement(subWriter, "title", "Columns").append(NEWLINE);
        openTag(subWriter, "p");
        subWriter.append("The ").append(tabName).append(' ').append(
                tab.getMetaObject().getTableType() == TableType.VIEW ? "view" : "table")
                .append(" contains the following columns. Columns marked with an asterisk comprise the primary key.");
        closeTag(subWriter, "p").append(NEWLINE);

        // Key columns are placed by primary-key ordinal; all other columns go into a set sorted by
        // name ignoring case.
        List<ColumnMetadata> keyCols = new ArrayList<ColumnMetadata>();
        Set<ColumnMetadata> colSet = new TreeSet<ColumnMetadata>(new Comparator<ColumnMetadata>() {
            @Override
            public int compare(final ColumnMetadata left, final ColumnMetadata right) {
                return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
            }
        });

        List<String[]> rows = new ArrayList<String[]>();
        for (ColumnMetadata col : tab.getColumns()) {
            final int kord = col.getPrimaryKeyOrdinal();
            if (kord == -1) {
                colSet.add(col);
            } else {
                // Pad with nulls up to the ordinal, so ordinals 0 and 2 give [c0, null, c2]; the
                // loop below skips the null slots, and a repeated ordinal replaces the earlier
                // column.
                while (keyCols.size() <= kord) {
                    keyCols.add(null);
                }
                keyCols.set(kord, col);
            }
        }

        // Starts empty and is widened by mergeNonEmpty; a table column stays out of the output
        // only if its cell is blank in every row, and with no rows at all it stays empty and
        // numCols is 0.
        boolean[] isColNotEmpty = new boolean[0];
        for (ColumnMetadata col : keyCols) {
            if (col == null) {
                continue;
            }
            // Passing false keeps JSON path notes out of the Notes cell.
            final String[] row = columnRow(false, colRefs, tab, col);
            isColNotEmpty = mergeNonEmpty(row, isColNotEmpty);
            rows.add(row);
        }
        for (ColumnMetadata col : colSet) {
            final String[] row = columnRow(false, colRefs, tab, col);
            isColNotEmpty = mergeNonEmpty(row, isColNotEmpty);
            rows.add(row);
        }

        // Count of kept table columns, used for the tgroup cols attribute.
        int numCols = 0;
        for (boolean c : isColNotEmpty) {
            if (c) {
                ++numCols;
            }
        }

        openTag(subWriter, "table",
                "colsep", 1,
                "frame", "all",
                "pgwide", 1,
                "rowsep", 1,
                "id", "mt_" + id).append(NEWLINE);
        openTag(subWriter, "tgroup", "cols", numCols).append(NEWLINE);

        // tgCol numbers only the kept columns from 1, while k picks the width, e.g. with Data Type
        // blank everywhere: Column Name is c1 at 2.8* and Notes is c2 at 3.0*.
        int tgCol = 1;
        for (int k = 0; k < isColNotEmpty.length; ++k) {
            if (isColNotEmpty[k]) {
                final String[] colspecs = new String[] { "2.8*", "1.0*", "3.0*" };
                writeElement(subWriter, "colspec", null,
                        "colname", "c" + tgCol, "colnum", tgCol, "colwidth", colspecs[k]).append(NEWLINE);
                ++tgCol;
            }
        }

        openTag(subWriter, "thead").append(NEWLINE);
        openTag(subWriter, "row").append(NEWLINE);
        final String[] headerCells = new String[] { "Column Name", "Data Type", "Notes" };
        for (int k = 0; k < isColNotEmpty.length; ++k) {
            if (!isColNotEmpty[k]) {
                continue;
            }
            writeElement(subWriter, "entry", headerCells[k]).append(NEWLINE);
        }
        closeTag(subWriter, "row").append(NEWLINE);
        closeTag(subWriter, "thead").append(NEWLINE);

        openTag(subWriter, "tbody").append(NEWLINE);

        for (String[] r : rows) {
            openTag(subWriter, "row").append(NEWLINE);
            for (int k = 0; k < isColNotEmpty.length; ++k) {
                if (!isColNotEmpty[k]) {
                    continue;
                }
                // An empty cell is written as a self-closing entry; cell text from appendRemark is
                // already escaped.
                writeElement(subWriter, "entry", r[k]).append(NEWLINE);
            }
            closeTag(subWriter, "row").append(NEWLINE);
        }

        closeTag(subWriter, "tbody").append(NEWLINE);
        closeTag(subWriter, "tgroup").append(NEWLINE);
        closeTag(subWriter, "table").append(NEWLINE);

        closeTag(subWriter, "section").append(NEWLINE);

        closeTag(subWriter, "conbody").append(NEWLINE);
        closeTag(subWriter, "concept").append(NEWLINE);
    }

    /**
     * With h1Title set and an element path other than empty, "." or "/", writes an Element section
     * showing the path as '$', '/' as '.', and a literal '.' as "\.", e.g. "/a/b.c" becomes
     * "$.a.b\.c".
     */
    private void writeElementPath(final boolean h1Title, final PrintWriter subWriter, final ApiPath ep) throws IOException {
        if (h1Title && !StringUtils.isEmpty(ep.getElementPath())
                && !".".equals(ep.getElementPath()) && !"/".equals(ep.getElementPath())) {
            openTag(subWriter, "section").append(NEWLINE);

            writeElement(subWriter, "title", "Element").append(NEWLINE);
            openTag(subWriter, "p");
            openTag(subWriter, "filepath");
            subWriter.append('$');
            for (int k = 0; k < ep.getElementPath().length(); ++k) {
                final char ch = ep.getElementPath().charAt(k);
                if (ch == '/') {
                    subWriter.append('.');
                } else if (ch == '.') {
                    subWriter.append("\\.");
                } else {
                    subWriter.append(ch);
                }
            }
            closeTag(subWriter, "filepath");
            closeTag(subWriter, "p").append(NEWLINE);

            closeTag(subWriter, "section").append(NEWLINE);
        }
    }

    /**
     * Names a column by schema, table and column name; equals and hashCode use only the
     * "schema.table.column" string, so the ordinal plays no part in map lookups.
     */
    @SuppressWarnings("unused")
    private static class ColumnKey {
        private final String schemaName;
        private final String tableName;
        private final String columnName;
        private final int ordinal;

        private ColumnKey(final MetaSchema sch, final TableMeta tab, final ColumnMetadata col, final int idx) {
            super();
            schemaName = sch.getName();
            tableName = tab.getName();
            columnName = col.getName();
            ordinal = idx;
        }

        @Override
        public String toString() {
            return schemaName + '.' + tableName + '.' + columnName;
        }

        @Override
        public boolean equals(final Object with) {
            return with != null && with.toString().equals(toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }
    }

    /**
     * Maps each foreign-key column to the primary column it references. Keys and columns are
     * walked from the last index down, so when one foreign column belongs to several keys, the key
     * with the lowest index is put last and wins.
     */
    private Map<ColumnKey, ColumnKey> buildColumnKeyMap(final MetaDatabase db) {
        Map<ColumnKey, ColumnKey> result = new HashMap<ColumnKey, ColumnKey>();

        MetaMap map = db.getMetaMap();
        int k = map.getKeyMetaCount();
        while (k > 0) {
            KeyMeta mm = map.getKeyMeta(--k);
            int j = mm.getColumnCount();
            while (j > 0) {
                --j;
                result.put(new ColumnKey(mm.getForeignSchema(), mm.getForeignTable(), mm.getForeignColumn(j), j),
                        new ColumnKey(mm.getPrimarySchema(), mm.getPrimaryTable(), mm.getPrimaryColumn(j), j));
            }
        }

        return result;
    }

    /**
     * Shared scratch buffer for columnRow; it is cleared before each cell is built.
     */
    private StringBuilder cellBuffer = new StringBuilder();

    /**
     * Returns {name, type, notes}; the name is escaped with wrap points and gets a trailing '*'
     * for a primary-key column.
     */
    private String[] columnRow(final boolean showRemarks, final Map<ColumnKey, ColumnKey> colRefs, final TableMeta tab, final ColumnMetadata col) {
        String[] result = new String[3];

        cellBuffer.setLength(0);
        appendRemark(cellBuffer, col.getName(), true);
        if (col.getPrimaryKeyOrdinal() >= 0) {
            cellBuffer.append('*');
        }
        result[0] = cellBuffer.toString();

        // E.g. VarChar "varchar" with precision 255 gives "varchar(255)", Decimal with precision
        // 10 and scale 2 gives "decimal(10, 2)", and Timestamp with scale 3 gives "timestamp(3)".
        switch (col.getPxSqlType2()) {
            case Char:
            case NVarChar:
            case VarChar:
            case VarCharIgnoreCase:
            case LongVarChar:
            case Clob:
            case VarBinary:
            case Binary:
            case Blob:
            case LongVarBinary:
                result[1] = String.format("%s(%d)", col.getNativeTypeName(), col.getPrecision());
                break;
            case Decimal:
            case Numeric:
                result[1] = String.format("%s(%d, %d)", col.getNativeTypeName(), col.getPrecision(), col.getScale());
                break;
            case Time:
            case TimeWithTimeZone:
            case Timestamp:
            case TimestampWithTimeZone:
                result[1] = String.format("%s(%d)", col.getNativeTypeName(), col.getScale());
                break;
            default:
                result[1] = col.getNativeTypeName();
                break;
        }

        cellBuffer.setLength(0);

        // Ordinal 0 does not matter here, because ColumnKey equality ignores the ordinal.
        ColumnKey parentKey = colRefs.get(new ColumnKey(tab.getCatalog(), tab, col, 0));
        if (parentKey != null) {
            // The trailing '\n' leaves the buffer ending in a newline, so a remark appended next
            // is wrapped in its own paragraph.
            final String msg = "References: " + parentKey.tableName + '.' + parentKey.columnName + '\n';
            appendRemark(cellBuffer, msg, true);
        }

        if (showRemarks) {
            String jsonPath = jsonPath(tab, col);
            if (jsonPath != null) {
                appendRemark(cellBuffer, "JSON Path: " + jsonPath + '\n', true);
            }
        }

        if (!StringUtils.isEmpty(col.getRemark())) {
            appendRemark(cellBuffer, col.getRemark(), false);
        }

        result[2] = cellBuffer.toString();

        return result;
    }

    /**
     * Returns null when neither the table nor the column has a meta path; otherwise "$", then the
     * table path, then either " (array index)" for a system column or the column path, with each
     * path joined by '.'.
     */
    private String jsonPath(final TableMeta tab, final ColumnMetadata col) {
        StringBuilder query = new StringBuilder();
        if (!(tab.getMetaPath() == null && col.getMetaPath() == null)) {
            query.append('$');
            if (tab.getMetaPath() != null) {
                query.append('.').append(tab.getMetaPath().join('.'));
            }
            if (col.isSystemColumn()) {
                query.append(" (array index)");
            } else if (col.getMetaPath() != null) {
                query.append('.').append(col.getMetaPath().join('.'));
            }
        }

        return query.length() == 0 ? null : query.toString();
    }

    /**
     * Appends remark to the buffer with &, < and > escaped and '\r' dropped; each inner newline
     * starts a new <p>. With applyZWSP set, it adds a wrap point before '.', '_' or '-' (not at
     * the start) and after every 20 characters that run on without a break. A null or blank remark
     * adds nothing.
     */
    private void appendRemark(final StringBuilder cellBuffer, final String remark, final boolean applyZWSP) {
        if (remark == null) {
            return;
        }

        final String trim = remark.trim();
        if (StringUtils.isEmpty(trim)) {
            return;
        }

        boolean p = false;
        // A buffer that ends in '\n' from the previous remark makes this remark start its own
        // paragraph.
        if (cellBuffer.length() > 0 && cellBuffer.charAt(cellBuffer.length() - 1) == '\n') {
            cellBuffer.append("<p>");
            p = true;
        }

        // Counts characters since the last space, newline or inserted wrap point.
        int consecutiveLetterCount = 0;
        for (int k = 0; k < trim.length(); ++k) {
            final char currChar = trim.charAt(k);
            switch (currChar) {
                case '&':
                    cellBuffer.append(AMP_ENTITY);
                    break;
                case '<':
                    cellBuffer.append(LT_ENTITY);
                    break;
                case '>':
                    cellBuffer.append(GT_ENTITY);
                    break;
                case '.':
                case '_':
                case '-':
                    // The break goes before the separator but never at the start, so "a_b" becomes
                    // "a&#8203;_b" while "_b" stays "_b".
                    if (applyZWSP && k > 0 && !DEBUG_FLAG) {
                        cellBuffer.append(ZWSP_ENTITY);
                        consecutiveLetterCount = 0;
                    }
                    cellBuffer.append(currChar);
                    break;
                case ' ':
                    consecutiveLetterCount = 0;
                    cellBuffer.append(currChar);
                    break;
                case '\r':
                    // ignored
                    break;
                // Leading and trailing newlines were trimmed away, so this one is inside the text;
                // e.g. "a\nb" into an empty buffer gives "a\n<p>b</p>".
                case '\n':
                    if (p) {
                        cellBuffer.append("</p>");
                    }
                    cellBuffer.append("\n<p>");
                    p = true;
                    consecutiveLetterCount = 0;
                    break;
                default:
                    final int MAX_WORD_LENGTH = 20;
                    // The 21st character in a run pushes the count over 20, so a 25-letter word
                    // gets a wrap point between its 20th and 21st letters.
                    if (++consecutiveLetterCount > MAX_WORD_LENGTH && applyZWSP && !DEBUG_FLAG) {
                        cellBuffer.append(ZWSP_ENTITY);
                        consecutiveLetterCount = 0;
                    }
                    cellBuffer.append(currChar);
                    break;
            }
        }
        if (p) {
            cellBuffer.append("</p>");
        }
        // Checked on the untrimmed remark, so a trailing newline carries over to the next
        // appendRemark call and makes it open a paragraph.
        if (remark.endsWith("\n")) {
            cellBuffer.append('\n');
        }
    }

    /**
     * Widens header to the row length and marks each non-blank cell; it never clears a flag, and
     * the array may be replaced, so callers must keep the returned one.
     */
    private boolean[] mergeNonEmpty(final String[] row, boolean[] header) {
        if (header.length < row.length) {
            header = Arrays.copyOf(header, row.length);
        }

        for (int k = 0; k < row.length; ++k) {
            if (row[k] == null || row[k].trim().isEmpty()) {
                continue;
            }
            header[k] = true;
        }

        return header;
    }

    /**
     * Static, so every instance shares one stack; openTag pushes, closeTag pops, and writeElement
     * leaves it alone.
     */
    private static final Deque<String> tagStack = new LinkedList<String>();

    /**
     * attrs are name/value pairs and must come in even count. Names are cast to String and values
     * go through toString, so numbers such as ("cols", 3) work.
     */
    protected static Appendable openTag(final Appendable out, final String tag, final Object... attrs) throws IOException {
        out.append('<').append(tag);
        for (int k = 0; k < attrs.length; k += 2) {
            out.append(' ').append((String) attrs[k]).append("=\"").append(attrs[k + 1].toString()).append('"');
        }
        out.append('>');
        tagStack.push(tag);
        return out;
    }

    protected static Appendable closeTag(final Appendable out, final String tag) throws IOException {
        // peek returns null on an empty stack, so closing with nothing open also throws, and the
        // mismatch throws before anything is written.
        if (!tag.equals(tagStack.peek())) {
            throw new DitaException("Popping " + tagStack.peek() + " but expected " + tag);
        }
        tagStack.pop();
        out.append("</").append(tag).append('>');
        return out;
    }

    protected static Appendable startBareTag(final Appendable out, final String tag) throws IOException {
        return writeElement(out, tag, null);
    }

    /**
     * Null or empty content gives a self-closing element, e.g. "<entry/>"; content is written as
     * given, so callers pass text that is already escaped.
     */
    protected static Appendable writeElement(final Appendable out, final String tag, final String content, final Object... attrs) throws IOException {
        out.append('<').append(tag);
        for (int k = 0; k < attrs.length; k += 2) {
            out.append(' ').append((String) attrs[k]).append("=\"").append(attrs[k + 1].toString()).append('"');
        }

        if (content == null || content.isEmpty()) {
            out.append('/');
        } else {
            out.append('>').append(content).append("</").append(tag);
        }
        out.append('>');

        return out;
    }

}
