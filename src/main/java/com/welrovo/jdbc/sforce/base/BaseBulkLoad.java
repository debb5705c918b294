/*
 * Implements the DDBulkLoad interface over a ConnectionContext. load reads rows from a ResultSet
 * or a delimited text file and maps their columns by name onto the table named by tableName. It
 * then inserts the rows through session.changeRows in batches of batchSize. Row errors reported by
 * each ChangeRequest become SQLWarnings chained on this object, and a non-negative errorTolerance
 * stops the load once it is exceeded. export writes either a ResultSet or every column of the
 * table as delimited text with a header line.
 */
package com.welrovo.jdbc.sforce.base;

import com.welrovo.jdbc.extensions.DDBulkLoad;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.QueryTarget;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.sforce.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.sforce.phoenix.api.query.SqlValues;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Bulk load of a connection: rows from a result set or a CSV file (first line: column names) are
 * inserted into the table in batches of BatchSize rows, each batch one change of the service
 * (which takes its bulk API for big changes); export writes a table or result set as CSV.
 */
public class BaseBulkLoad implements DDBulkLoad {
    private final ConnectionContext session;
    private String tableName;
    private long timeout;
    private long characterThreshold;
    private long binaryThreshold;
    /**
     * -1 means no limit. Otherwise loadRows checks it after each batch.
     */
    private long errorTolerance = -1;
    private long warningTolerance = -1;
    private String codePage = "UTF-8";
    private long readBufferSize = 2048;
    private long batchSize = 2048;
    /**
     * A 1-based position. Rows whose position is below it are skipped, so 1 loads from the first
     * row and 3 skips two rows.
     */
    private long startPosition = 1;
    /**
     * -1 means all rows. Otherwise rows stop being collected once this many are held.
     */
    private long numRows = -1;
    private String logFile;
    private String discardFile;
    private String configFile;
    /**
     * When splitting input, only the first character is used, with a comma when it is empty. On
     * output, the whole string is written between fields.
     */
    private String fieldDelimiter = ",";
    private String recordDelimiter = "\n";
    /**
     * The chain grows across loads until clearWarnings.
     */
    private SQLWarning warnings;

    public BaseBulkLoad(ConnectionContext session) {
        this.session = session;
    }

    private TableMeta table() throws SQLException {
        // The table is looked up in catalog 0. A null name or an unknown table fails with SQLSTATE
        // 42S02.
        TableMeta t = tableName == null ? null : session.getMetaMap().getCatalog(0).findTable(tableName);
        if (t == null) {
            throw new SQLException("[SForce]Unknown table for bulk load: " + tableName, "42S02");
        }
        return t;
    }

    private long loadRows(TableMeta t, ColumnMeta[] columns, List<Object[]> rows) throws SQLException {
        // The table's row id column is appended after the loaded columns. Arrays.copyOf pads every
        // row to that width with null, and the request is given that column's index,
        // columns.length.
        ColumnMeta id = t.getRowIdColumn();
        ColumnMeta[] cols = java.util.Arrays.copyOf(columns, columns.length + 1);
        cols[columns.length] = id;
        long loaded = 0;
        long errors = 0;
        // A batch size of zero or below is treated as 1.
        int size = (int) Math.max(1, batchSize);
        // Example: 5000 rows with batch size 2048 are sent as batches of 2048, 2048 and 904.
        for (int from = 0; from < rows.size(); from += size) {
            List<Object[]> part = rows.subList(from, Math.min(rows.size(), from + size));
            Object[][] data = new Object[part.size()][];
            for (int r = 0; r < data.length; r++) {
                data[r] = java.util.Arrays.copyOf(part.get(r), cols.length);
            }
            ChangeRequest request = new ChangeRequest(t, cols, new QueryTarget(t), ChangeRequest.INSERT, data,
                    new int[]{columns.length});
            try {
                // Each batch is a separate change request. When a later batch throws, earlier
                // batches have already been sent.
                loaded += session.changeRows(request);
            } catch (SfException e) {
                throw e.toSQLException();
            }
            // Each row error is counted and chained as a SQLWarning carrying its message, SQLSTATE
            // and error code.
            for (int i = 0; i < request.getErrorCount(); i++) {
                RowError e = request.getError(i);
                errors++;
                SQLWarning w = new SQLWarning(e.getMessage(), e.getSqlState(), e.getErrorCode());
                if (warnings == null) {
                    warnings = w;
                } else {
                    warnings.setNextWarning(w);
                }
            }
            // errors accumulates over all batches. With tolerance 2, the batch that brings the
            // count to 3 is still sent, and the load stops after it.
            if (errorTolerance >= 0 && errors > errorTolerance) {
                throw new SQLException("[SForce]Bulk load stopped: " + errors + " rows failed.", "HY000");
            }
        }
        return loaded;
    }

    @Override
    public long load(ResultSet rs) throws SQLException {
        TableMeta t = table();
        ResultSetMetaData md = rs.getMetaData();
        ColumnMeta[] cols = new ColumnMeta[md.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            // Result set columns are matched to table columns by label. An unknown label fails
            // with 42S22 before any row is read.
            cols[i] = t.findColumn(md.getColumnLabel(i + 1));
            if (cols[i] == null) {
                throw new SQLException("[SForce]Unknown column for bulk load: " + md.getColumnLabel(i + 1), "42S22");
            }
        }
        // All selected rows are held in memory before the first batch is sent.
        List<Object[]> rows = new ArrayList<>();
        long position = 0;
        while (rs.next() && (numRows < 0 || rows.size() < numRows)) {
            // position counts from 1, so a startPosition of 1 keeps the first row.
            if (++position < startPosition) {
                continue;
            }
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                // Each value is converted to the column's type as given by getHSqlType.
                row[i] = SqlValues.convert(rs.getObject(i + 1), ((MetaColumn) cols[i].getField()).getHSqlType());
            }
            rows.add(row);
        }
        return loadRows(t, cols, rows);
    }

    @Override
    public long load(File file) throws SQLException {
        TableMeta t = table();
        try (BufferedReader r = Files.newBufferedReader(file.toPath(), Charset.forName(codePage))) {
            String header = r.readLine();
            // An empty file loads nothing and returns 0 without calling the service.
            if (header == null) {
                return 0;
            }
            // The header is split with the same rules as the data lines.
            List<String> names = splitCsv(header);
            ColumnMeta[] cols = new ColumnMeta[names.size()];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = t.findColumn(names.get(i));
                if (cols[i] == null) {
                    throw new SQLException("[SForce]Unknown column for bulk load: " + names.get(i), "42S22");
                }
            }
            List<Object[]> rows = new ArrayList<>();
            long position = 0;
            for (String line = r.readLine(); line != null && (numRows < 0 || rows.size() < numRows); line = r.readLine()) {
                // A line with an odd number of quotes continues a quoted field. The next lines are
                // joined with \n until the quotes balance or the file ends. Example: 1,"a followed
                // by b" becomes 1,"a\nb".
                while (openQuote(line)) {
                    String next = r.readLine();
                    if (next == null) {
                        break;
                    }
                    line = line + "\n" + next;
                }
                // Skipped and empty lines still count toward position, but empty lines are never
                // loaded.
                if (++position < startPosition || line.isEmpty()) {
                    continue;
                }
                List<String> values = splitCsv(line);
                Object[] row = new Object[cols.length];
                // A short line leaves its trailing columns null, and values beyond the header are
                // ignored. An empty field is loaded as null, not as an empty string.
                for (int i = 0; i < cols.length && i < values.size(); i++) {
                    String v = values.get(i);
                    row[i] = v == null || v.isEmpty() ? null
                            : SqlValues.convert(v, ((MetaColumn) cols[i].getField()).getHSqlType());
                }
                rows.add(row);
            }
            return loadRows(t, cols, rows);
        } catch (IOException e) {
            throw new SQLException("[SForce]" + e.getMessage(), "HY000", e);
        }
    }

    @Override
    public long load(String fileName) throws SQLException {
        return load(new File(fileName));
    }

    /**
     * A quote toggles quoted mode, "" inside quotes yields one quote, and separators inside quotes
     * are kept. Example: a,"b,c","d""e" splits into a / b,c / d"e. The last field is always added,
     * so "a," gives two values, the second empty.
     */
    private List<String> splitCsv(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        char sep = fieldDelimiter.isEmpty() ? ',' : fieldDelimiter.charAt(0);
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cur.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cur.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == sep) {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }

    /**
     * Every quote is counted, and a doubled quote adds two, so the parity changes only at opening
     * and closing quotes.
     */
    private static boolean openQuote(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '"') {
                n++;
            }
        }
        return n % 2 != 0;
    }

    /**
     * null is written as an empty field, which load reads back as null. The value is formatted
     * through SqlValues.toJdbc and quoted when it holds a comma, the delimiter's first character,
     * a quote or a newline.
     */
    private String csv(Object v) {
        if (v == null) {
            return "";
        }
        String s = String.valueOf(SqlValues.toJdbc(v));
        if (s.indexOf(',') >= 0 || (!fieldDelimiter.isEmpty() && s.indexOf(fieldDelimiter.charAt(0)) >= 0)
                || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0) {
            return '"' + s.replace("\"", "\"\"") + '"';
        }
        return s;
    }

    @Override
    public long export(ResultSet rs, File file) throws SQLException {
        long n = 0;
        try (Writer w = new BufferedWriter(Files.newBufferedWriter(file.toPath(), Charset.forName(codePage)))) {
            ResultSetMetaData md = rs.getMetaData();
            // Header labels are written as they are, without quoting.
            for (int i = 1; i <= md.getColumnCount(); i++) {
                w.write((i > 1 ? fieldDelimiter : "") + md.getColumnLabel(i));
            }
            w.write(recordDelimiter);
            while (rs.next()) {
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    w.write((i > 1 ? fieldDelimiter : "") + csv(rs.getObject(i)));
                }
                w.write(recordDelimiter);
                // n counts data rows only, not the header.
                n++;
            }
        } catch (IOException e) {
            throw new SQLException("[SForce]" + e.getMessage(), "HY000", e);
        }
        return n;
    }

    @Override
    public long export(File file) throws SQLException {
        TableMeta t = table();
        // Every table column is selected in table order, so getData(i) lines up with the header
        // written below.
        SelectQuery q = new SelectQuery(t);
        for (int i = 0; i < t.getColumnCount(); i++) {
            q.addColumn(t.getColumn(i));
        }
        long n = 0;
        try (Writer w = new BufferedWriter(Files.newBufferedWriter(file.toPath(), Charset.forName(codePage)))) {
            for (int i = 0; i < t.getColumnCount(); i++) {
                w.write((i > 0 ? fieldDelimiter : "") + t.getColumn(i).getName());
            }
            w.write(recordDelimiter);
            // The reader is closed in the finally block even when writing fails.
            ResultReader r = session.executeReader(q, 0L, false);
            try {
                while (r.read()) {
                    for (int i = 0; i < t.getColumnCount(); i++) {
                        w.write((i > 0 ? fieldDelimiter : "") + csv(r.getData(i)));
                    }
                    w.write(recordDelimiter);
                    n++;
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new SQLException("[SForce]" + e.getMessage(), "HY000", e);
        } catch (SfException e) {
            // Reader errors are converted to SQLException like the change errors in loadRows.
            throw e.toSQLException();
        }
        return n;
    }

    @Override
    public long export(String fileName) throws SQLException {
        return export(new File(fileName));
    }

    @Override
    public Properties validateTableFromFile() throws SQLException {
        TableMeta t = table();
        Properties p = new Properties();
        for (int i = 0; i < t.getColumnCount(); i++) {
            // Maps each column name of the table to its native type name.
            p.setProperty(t.getColumn(i).getName(), ((MetaColumn) t.getColumn(i).getField()).getNativeTypeName());
        }
        return p;
    }

    @Override
    public void close() {
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(long v) {
        timeout = v;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void setTableName(String v) {
        tableName = v;
    }

    @Override
    public long getCharacterThreshold() {
        return characterThreshold;
    }

    @Override
    public void setCharacterThreshold(long v) {
        characterThreshold = v;
    }

    @Override
    public long getBinaryThreshold() {
        return binaryThreshold;
    }

    @Override
    public void setBinaryThreshold(long v) {
        binaryThreshold = v;
    }

    @Override
    public long getErrorTolerance() {
        return errorTolerance;
    }

    @Override
    public void setErrorTolerance(long v) {
        errorTolerance = v;
    }

    @Override
    public long getWarningTolerance() {
        return warningTolerance;
    }

    @Override
    public void setWarningTolerance(long v) {
        warningTolerance = v;
    }

    @Override
    public String getCodePage() {
        return codePage;
    }

    @Override
    public void setCodePage(String v) {
        // A null code page resets to UTF-8.
        codePage = v == null ? StandardCharsets.UTF_8.name() : v;
    }

    @Override
    public long getReadBufferSize() {
        return readBufferSize;
    }

    @Override
    public void setReadBufferSize(long v) {
        readBufferSize = v;
    }

    @Override
    public long getBatchSize() {
        return batchSize;
    }

    @Override
    public void setBatchSize(long v) {
        batchSize = v;
    }

    @Override
    public long getStartPosition() {
        return startPosition;
    }

    @Override
    public void setStartPosition(long v) {
        startPosition = v;
    }

    @Override
    public long getNumRows() {
        return numRows;
    }

    @Override
    public void setNumRows(long v) {
        numRows = v;
    }

    @Override
    public String getLogFile() {
        return logFile;
    }

    @Override
    public void setLogFile(String v) {
        logFile = v;
    }

    @Override
    public String getDiscardFile() {
        return discardFile;
    }

    @Override
    public void setDiscardFile(String v) {
        discardFile = v;
    }

    @Override
    public String getConfigFile() {
        return configFile;
    }

    @Override
    public void setConfigFile(String v) {
        configFile = v;
    }

    @Override
    public Properties getProperties() {
        Properties p = new Properties();
        // Only three settings are listed. String.valueOf turns a null table name into the text
        // "null".
        p.setProperty("tableName", String.valueOf(tableName));
        p.setProperty("batchSize", Long.toString(batchSize));
        p.setProperty("errorTolerance", Long.toString(errorTolerance));
        return p;
    }

    @Override
    public void setProperties(Properties p) {
        // Absent keys leave the current values unchanged. Numbers go through Long.parseLong, so
        // non-numeric text throws NumberFormatException.
        if (p.getProperty("tableName") != null) {
            tableName = p.getProperty("tableName");
        }
        if (p.getProperty("batchSize") != null) {
            batchSize = Long.parseLong(p.getProperty("batchSize"));
        }
        if (p.getProperty("errorTolerance") != null) {
            errorTolerance = Long.parseLong(p.getProperty("errorTolerance"));
        }
    }

    @Override
    public SQLWarning getWarnings() {
        return warnings;
    }

    @Override
    public void clearWarnings() {
        // Drops the whole warning chain, including warnings from earlier loads.
        warnings = null;
    }

    @Override
    public void setBulkLoadFieldDelimiter(String v) {
        fieldDelimiter = v;
    }

    @Override
    public String getBulkLoadFieldDelimiter() {
        return fieldDelimiter;
    }

    @Override
    public void setBulkLoadRecordDelimiter(String v) {
        recordDelimiter = v;
    }

    @Override
    public String getBulkLoadRecordDelimiter() {
        return recordDelimiter;
    }
}
