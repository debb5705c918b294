/*
 * Stores named files as rows of a database table keyed by a user id and a relative name, and
 * exposes them through the FileStore operations as streams plus copy, rename, delete, existence
 * and timestamp queries. Each database operation takes a bundle of prepared statements from a
 * static StatementPool shared by all instances. It runs one of the fixed SQL texts by its index,
 * and on SQLException reopens the bundle and retries up to retryCount more times. Writes go into a
 * pooled BlobBuffer and reach the table only when the output stream is closed, optionally
 * gzip-compressed. Reads load the row's content, gunzipping it if the row is flagged compressed.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.sql.BlobBuffer;
import com.welrovo.jdbc.mongodb.phoenix.sql.PhoenixContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Every public operation turns the caller's path into a table key with toRelativePath first, so
 * absolute paths under the configured root and bare names refer to the same row.
 */
public class CloudDbFileAccess implements FileStore {

    /**
     * Every query here binds the user id as parameter 1 and the relative name as parameter 2,
     * except the rename, insert and content update, whose SQL puts these parameters in a different
     * order.
     */
    static final String SELECT_CONTENT_SQL = "SELECT Compressed, Content FROM CloudDB_File " +
            "WHERE UserDSID = ? AND Name = ?";
    /**
     * Each *_ID constant is the index of its SQL text in STATEMENTS, and is what psList.prepare
     * and psList.release take.
     */
    static final int SELECT_CONTENT_ID = 0;

    static final String COUNT_FILE_SQL = "SELECT COUNT(*) FROM CloudDB_File " +
            "WHERE UserDSID = ? AND Name = ?";
    static final int COUNT_FILE_ID = 1;

    /**
     * The new name is parameter 1, with the id and the old name after it, so renameFile binds its
     * parameters in that order.
     */
    static final String RENAME_FILE_SQL = "UPDATE CloudDB_File SET NAME = ? " +
            "WHERE UserDSID = ? AND Name = ?";
    static final int RENAME_FILE_ID = 2;

    static final String INSERT_FILE_SQL = "INSERT INTO CloudDB_File " +
            "(UserDSID, Name, Compressed, Content, TimeLastModified) VALUES " +
            "(?, ?, ?, ?, ?)";
    static final int INSERT_FILE_ID = 3;

    static final String DELETE_FILE_SQL = "DELETE FROM CloudDB_File " +
            "WHERE UserDSID = ? AND Name = ?";
    static final int DELETE_FILE_ID = 4;

    static final String SELECT_COMPRESSED_SQL = "SELECT Compressed FROM CloudDB_File " +
            "WHERE UserDSID = ? AND Name = ?";
    static final int SELECT_COMPRESSED_ID = 5;

    static final String UPDATE_CONTENT_SQL = "UPDATE CloudDB_File SET " +
            "Compressed = ?, Content = ?, TimeLastModified = ? " +
            "WHERE UserDSID = ? AND Name = ?";
    static final int UPDATE_CONTENT_ID = 6;

    static final String SELECT_MODIFIED_SQL = "SELECT TimeLastModified FROM CloudDB_File " +
            "WHERE UserDSID = ? AND Name = ?";
    static final int SELECT_MODIFIED_ID = 7;

    /**
     * The order of this array must match the *_ID constants, because the pool is built from it and
     * statements are later looked up by those indexes.
     */
    static final String STATEMENTS[] = {
            SELECT_CONTENT_SQL, // 0
            COUNT_FILE_SQL, // 1
            RENAME_FILE_SQL, // 2
            INSERT_FILE_SQL, // 3
            DELETE_FILE_SQL, // 4
            SELECT_COMPRESSED_SQL, // 5
            UPDATE_CONTENT_SQL, // 6
            SELECT_MODIFIED_SQL, // 7
    };

    /**
     * User id bound into every statement, so each instance only sees and changes the rows for this
     * id.
     */
    final int dsid;

    final PhoenixContext context;

    /**
     * Root prefix stripped from incoming paths; it either ends with the platform separator or is
     * empty or null.
     */
    final String rootPath;

    /**
     * Number of extra attempts after a first SQLException; with a value of 2 an operation runs at
     * most three times before the error is rethrown.
     */
    final int retryCount;

    final Logger logger;

    /**
     * Static and created once, so the first instance's scripts path and logger configure the pool
     * for every later instance.
     */
    static StatementPool statementPool;

    /**
     * Supplies and takes back the byte buffers used by both stream classes, and is sized from the
     * same migration context as the statement pool.
     */
    static BlobFactory blobFactory;

    public CloudDbFileAccess(PhoenixContext context, String migrationScriptsPath, int dsid) {
        this.context = context;
        // A prefix such as "/data" becomes "/data/" on a system whose separator is "/", so the
        // substring cut in toRelativePath leaves no leading separator.
        String bgPrefix = context.getFileRootPath();
        if (!StringUtils.isEmpty(bgPrefix)) {
            if (!bgPrefix.endsWith(File.separator)) {
                bgPrefix = bgPrefix + File.separator;
            }
        }
        this.rootPath = bgPrefix;
        this.dsid = dsid;
        this.logger = context.logger;
        // initPools must run before retryCount is read, because statementPool is still null until
        // the first instance creates it.
        initPools(migrationScriptsPath);
        this.retryCount = statementPool.getRetryCount();
    }

    /**
     * Initialize internal structures used to pool, re-use and control statements
     * for this class.
     */
    private synchronized void initPools(String scriptsPath) {
        // Only the first call builds the pool and blob factory; later calls with another scripts
        // path change nothing.
        if (statementPool == null) {
            MigrationContext migContext =
                    new MigrationContext(scriptsPath, new ErrorFactory2(null, new AsyncLogger(logger)));
            statementPool = new StatementPool(migContext, STATEMENTS, logger);
            blobFactory = new BlobFactory(migContext.getBlobBufferSize(), migContext.getBlobPoolSize());
        }
    }

    @Override
    public InputStream getInputStream(String path) throws IOException {
        // The whole row is fetched inside the constructor, so a missing file or a database error
        // surfaces here and not on the first read.
        return new BlobInputStream(toRelativePath(path));
    }

    @Override
    public OutputStream newOutputStream(String path, int compressLimit) throws IOException {
        // Nothing touches the database until close, which inserts or updates the row with
        // everything written.
        String relativePath = toRelativePath(path);
        return new BlobOutputStream(relativePath, compressLimit);
    }

    @Override
    public void preallocate(String path) {
        // nothing to be done in this implementation
    }

    @Override
    public boolean delete(String path) {
        // Returns true whether or not a row was actually removed, since deleteFile does not report
        // its row count.
        deleteFile(path);
        return true;
    }

    @Override
    public void rename(String source, String dest) {
        renameFile(source, dest);
    }

    /**
     * Copies the row for the source name to the destination name within the same user id, keeping
     * the compressed flag, the content and the modification time. It returns false if the
     * destination exists and overwriting is off, or if the source row is not found; any existing
     * destination is deleted before the source is read.
     */
    @Override
    @ChangeLog(author = "devuser",
            date = "2024-04-29",
            change = "89:fixed-sql"
    )
    public boolean copy(String source, String dest, boolean overwriteExisting) {

        // convert to relative path
        String sourcePath = toRelativePath(source);
        String destPath = toRelativePath(dest);

        // Row counts kept only for the FINER log entry.
        int numFilesDeleted = 0;
        int numFilesUpdated = 0;

        boolean success = false;
        PooledStatements psList = null;
        try {
            int keepTrying = 0;
            boolean completed = false;
            // One bundle is held for the whole retry loop; reopen swaps in fresh statements on
            // failure, and the finally block hands the bundle back on every exit, including the
            // early false return.
            psList = statementPool.acquire();
            while (!completed) {
                try {
                    // check if file exists
                    PreparedStatement ps = psList.prepare(COUNT_FILE_ID);
                    ps.setInt(1, dsid);
                    ps.setString(2, destPath);
                    ResultSet rs = ps.executeQuery();
                    // A count above zero means the destination exists; for example a count of 1
                    // with overwriteExisting false ends the copy at once with false and nothing
                    // changed.
                    if (rs.next() && rs.getInt(1) > 0) {
                        // file exists, delete or don't copy
                        rs.close();
                        ps.close();
                        if (!overwriteExisting) {
                            return false;
                        }
                        ps = psList.prepare(DELETE_FILE_ID);
                        ps.setInt(1, dsid);
                        ps.setString(2, destPath);
                        numFilesDeleted = ps.executeUpdate();
                    }
                    // The source is read only after the destination delete, so if the source turns
                    // out to be missing the old destination is already gone and the method returns
                    // false.
                    ps = psList.prepare(SELECT_CONTENT_ID);
                    ps.setInt(1, dsid);
                    ps.setString(2, sourcePath);
                    ResultSet rs1 = ps.executeQuery();
                    if (rs1.next()) {
                        Object compressed = rs1.getObject(1);
                        Object content = rs1.getObject(2);
                        rs1.close();

                        // The timestamp comes from a second query and is copied unchanged, so the
                        // copy carries the source's modification time, not the time of copying.
                        ps = psList.prepare(SELECT_MODIFIED_ID);
                        ps.setInt(1, dsid);
                        ps.setString(2, sourcePath);
                        rs1 = ps.executeQuery();

                        if (rs1.next()) {
                            Object lastModified = rs1.getObject(1);
                            rs1.close();

                            // Compressed flag and content are passed through as the raw objects
                            // read, so the copy is stored exactly as the source was, with no
                            // decompression or recompression.
                            ps = psList.prepare(INSERT_FILE_ID);
                            ps.setInt(1, dsid);
                            ps.setString(2, destPath);
                            ps.setObject(3, compressed);
                            ps.setObject(4, content);
                            ps.setObject(5, lastModified);
                            numFilesUpdated = ps.executeUpdate();
                            success = true;
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                    if (success && logger.isLoggable(Level.FINER)) {
                        new AsyncLogger(logger).startLogMessage("Copied File")
                                .addLogPair("oldName", sourcePath)
                                .addLogPair("newName", destPath)
                                .addLogPair("DSID", dsid)
                                .addLogPair("RowsDeleted", numFilesDeleted)
                                .addLogPair("RowsUpdated", numFilesUpdated)
                                .log(Level.FINER, "FileAccessJDBC.renameFile");
                    }
                    // Set only after every statement has run, so an SQLException at any step
                    // repeats the whole sequence from the existence check.
                    completed = true;
                } catch (SQLException sqle) {
                    // The retry counter grows only on SQLException; after retryCount retries the
                    // last error is converted and thrown out of copy.
                    if (keepTrying < retryCount) {
                        keepTrying++;
                        psList.reopen();
                    } else {
                        throw ErrorFactory.fromSqlException(sqle);
                    }
                }
            }
        } finally {
            statementPool.release(psList);
        }
        return success;

    }


    /**
     * Returns a finalizer whose finish does nothing, because BlobOutputStream.close already
     * persists the data.
     */
    public NoOpFinalizer createCloser(OutputStream out) throws IOException {
        return new NoOpFinalizer();
    }

    /**
     * Deletes every row with this user id and relative name, and logs the number removed at FINER;
     * a missing row is not an error.
     */
    @ChangeLog(author = "devuser",
            date = "2024-04-29",
            change = "89:fixed-sql"
    )
    private void deleteFile(String path) {

        int numFilesDeleted = 0;
        String param = toRelativePath(path);

        PooledStatements psList = null;
        try {
            int keepTrying = 0;
            boolean completed = false;
            psList = statementPool.acquire();
            while (!completed) {
                try {
                    PreparedStatement ps = psList.prepare(DELETE_FILE_ID);
                    ps.setInt(1, dsid);
                    ps.setString(2, param);
                    numFilesDeleted = ps.executeUpdate();

                    completed = true;
                    if (logger.isLoggable(Level.FINER)) {
                        new AsyncLogger(logger).startLogMessage("Delete File")
                                .addLogPair("name", param)
                                .addLogPair("DSID", dsid)
                                .addLogPair("RowsDeleted", numFilesDeleted)
                                .log(Level.FINER, "FileAccessJDBC.deleteFile");
                    }
                } catch (SQLException sqle) {
                    // Once the retries are used up, the SQL error is converted by ErrorFactory and
                    // thrown as an unchecked error, not returned.
                    if (keepTrying < retryCount) {
                        keepTrying++;
                        psList.reopen();
                    } else {
                        throw ErrorFactory.fromSqlException(sqle);
                    }
                }
            }
        } finally {
            statementPool.release(psList);
        }
    }

    /**
     * Replaces any row already named dest with the source row, giving the source row the new name,
     * and retries both steps together on failure.
     */
    @ChangeLog(author = "devuser",
            date = "2024-04-29",
            change = "89:fixed-sql"
    )
    private void renameFile(String source, String dest) {
        int numFilesDeleted = 0;
        int numFilesUpdated = 0;
        String sourcePath = toRelativePath(source);
        String destPath = toRelativePath(dest);

        PooledStatements psList = null;
        try {
            int keepTrying = 0;
            boolean completed = false;
            psList = statementPool.acquire();
            while (!completed) {
                try {
                    // remove any existing file with the new name
                    PreparedStatement ps = psList.prepare(DELETE_FILE_ID);
                    ps.setInt(1, dsid);
                    ps.setString(2, destPath);
                    // The destination is cleared first so the rename cannot leave two rows with
                    // the same id and name.
                    numFilesDeleted = ps.executeUpdate();

                    // rename oldName to newName
                    ps = psList.prepare(RENAME_FILE_ID);
                    ps.setString(1, destPath);
                    ps.setInt(2, dsid);
                    ps.setString(3, sourcePath);
                    // When no source row exists this updates zero rows, but the earlier delete has
                    // already removed any old destination.
                    numFilesUpdated = ps.executeUpdate();

                    completed = true;
                    if (logger.isLoggable(Level.FINER)) {
                        new AsyncLogger(logger).startLogMessage("Renamed File")
                                .addLogPair("oldName", sourcePath)
                                .addLogPair("newName", destPath)
                                .addLogPair("DSID", dsid)
                                .addLogPair("RowsDeleted", numFilesDeleted)
                                .addLogPair("RowsUpdated", numFilesUpdated)
                                .log(Level.FINER, "FileAccessJDBC.renameFile");
                    }
                } catch (SQLException sqle) {
                    if (keepTrying < retryCount) {
                        keepTrying++;
                        psList.reopen();
                    } else {
                        throw ErrorFactory.fromSqlException(sqle);
                    }
                }
            }
        } finally {
            statementPool.release(psList);
        }
    }

    /**
     * Reports whether at least one row exists for the name, counting the rows of the
     * compressed-flag query, so a name with zero rows gives false.
     */
    @Override
    @ChangeLog(author = "devuser",
            date = "2024-04-29",
            change = "89:fixed-sql"
    )
    public boolean exists(String path) {
        int numFiles = 0;
        String param = toRelativePath(path);

        PooledStatements psList = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int keepTrying = 0;
            boolean completed = false;
            psList = statementPool.acquire();
            while (!completed) {
                try {
                    ps = psList.prepare(SELECT_COMPRESSED_ID);
                    ps.setInt(1, dsid);
                    ps.setString(2, param);
                    rs = ps.executeQuery();
                    // Every matching row is counted, so duplicates still give true.
                    while (rs.next()) {
                        numFiles++;
                    }
                    completed = true;
                    if (logger.isLoggable(Level.FINER)) {
                        new AsyncLogger(logger).startLogMessage("Exists File")
                                .addLogPair("name", param)
                                .addLogPair("DSID", dsid)
                                .addLogPair("numFiles", numFiles)
                                .log(Level.FINER, "FileAccessJDBC.exists");
                    }
                } catch (SQLException sqle) {
                    if (keepTrying < retryCount) {
                        keepTrying++;
                        psList.reopen();
                    } else {
                        throw ErrorFactory.fromSqlException(sqle);
                    }
                }
            }
        } finally {
            // Clean-up closes the last result set and releases the statement index before
            // returning the bundle, whether or not the query succeeded.
            StatementPool.closeResultSet(rs);
            psList.release(SELECT_COMPRESSED_ID);
            statementPool.release(psList);
        }

        return numFiles > 0;
    }

    /**
     * Returns the stored TimeLastModified value as a long, as written by BlobOutputStream.close in
     * epoch milliseconds, or -1 when no row matches.
     */
    @Override
    @ChangeLog(author = "devuser",
            date = "2024-04-29",
            change = "89:fixed-sql"
    )
    public long lastModified(String path) {
        String param = toRelativePath(path);
        // Stays -1 when the query returns no rows.
        long lastModified = -1;

        PooledStatements psList = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            int keepTrying = 0;
            boolean completed = false;
            psList = statementPool.acquire();
            while (!completed) {
                try {
                    ps = psList.prepare(SELECT_MODIFIED_ID);
                    ps.setInt(1, dsid);
                    ps.setString(2, param);
                    rs = ps.executeQuery();
                    // If several rows match, the value from the last row read is returned.
                    while (rs.next()) {
                        lastModified = rs.getLong(1);
                    }
                    completed = true;
                    if (logger.isLoggable(Level.FINER)) {
                        new AsyncLogger(logger).startLogMessage("LastModified File")
                                .addLogPair("name", param)
                                .addLogPair("DSID", dsid)
                                .addLogPair("lastmodifed", lastModified)
                                .log(Level.FINER, "FileAccessJDBC.lastmodifed");
                    }
                } catch (SQLException sqle) {
                    if (keepTrying < retryCount) {
                        keepTrying++;
                        psList.reopen();
                    } else {
                        throw ErrorFactory.fromSqlException(sqle);
                    }
                }
            }
        } finally {
            StatementPool.closeResultSet(rs);
            psList.release(SELECT_MODIFIED_ID);
            statementPool.release(psList);
        }

        return lastModified;
    }

    /**
     * Strips rootPath when the path starts with it; for example rootPath "/data/" and path
     * "/data/a.script" give "a.script". A path that lacks the prefix, or any path when rootPath is
     * empty or null, is returned unchanged.
     */
    private String toRelativePath(String path) {
        if (!StringUtils.isEmpty(rootPath)) {
            if (path.startsWith(rootPath)) {
                return path.substring(rootPath.length());
            }
        }
        return path;
    }

    /**
     * Every name is a single flat row, so the store never reports a directory and always reports a
     * plain, visible file.
     */
    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Paths are kept as given; only toRelativePath changes them, and only when they are used as
     * keys.
     */
    @Override
    public String normalizePath(String path) throws IOException {
        return path;
    }


    /**
     * Delegates to createCloser, so each output stream gets its own no-op finalizer.
     */
    @Override
    public FileFinalizer openCloser(OutputStream out) throws IOException {
        return createCloser(out);
    }

    /**
     * Finisher with nothing to flush, because the stream's close does the database write.
     */
    public class NoOpFinalizer implements FileFinalizer {
        NoOpFinalizer() {
        }

        @Override
        public void finish() throws IOException {
            return;
        }
    }

    /**
     * Buffers every written byte in a pooled BlobBuffer and writes the whole file to the table in
     * one statement on close; after close the buffer is back in the pool and further writes fail.
     */
    private class BlobOutputStream extends OutputStream {
        protected BlobBuffer blob;
        protected OutputStream blobStream;
        private final int compressThreshold;
        final String fileName;

        BlobOutputStream(String fileName, int compressThreshold) {
            // A buffer is taken from the pool as soon as the stream is created and is given back
            // only in close, so each stream should be closed.
            this.blob = blobFactory.allocate();
            this.blobStream = blob.getOutputStream();
            this.fileName = fileName;
            this.compressThreshold = compressThreshold;
        }

        @Override
        public void write(int b) throws IOException {
            // A null blobStream marks a closed stream, because close clears it together with blob.
            if (blobStream == null) {
                throw new IOException("Stream closed");
            }
            blobStream.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            if (blobStream == null) {
                throw new IOException("Stream closed");
            }
            blobStream.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (blobStream == null) {
                throw new IOException("Stream closed");
            }
            blobStream.write(b, off, len);
        }

        /**
         * Logs at CONFIG on each failed attempt, including the ones that are retried, with the
         * name and the uncompressed size.
         */
        protected void logWriteError(SQLException ex) {
            if (logger.isLoggable(Level.CONFIG)) {
                AsyncLogger log = new AsyncLogger(logger);
                log.startLogMessage("error writing blob");
                log.addLogPair("dsid", dsid);
                log.addLogPair("stream", fileName);
                log.addLogPair("origSize", blob.size());
                log.log(Level.CONFIG, "FileAccessJDBC.OutputStream.close", ex);
            }
        }

        /**
         * Writes the buffered bytes to the row for fileName, updating it if one exists and
         * inserting it otherwise, and stores a compressed flag alongside the content. Retries on
         * SQLException, returns both buffers to the pool in every case, and reports pool errors as
         * IOException.
         */
        @Override
        @ChangeLog(author = "devuser",
                date = "2024-04-29",
                change = "89:fixed-sql"
        )
        public void close() throws IOException {
            // A second close finds blobStream null and returns without writing again.
            if (blobStream == null) {
                return;
            }

            PooledStatements psList = null;
            BlobBuffer compBlob = null;
            SqlException throwException = null;
            try {
                int keepTrying = 0;
                boolean completed = false;
                psList = statementPool.acquire();
                PreparedStatement ps = null;
                while (!completed) {
                    // Starts as SELECT_COMPRESSED_ID's value, so if the first query fails the
                    // finally below releases that statement, not an unused one.
                    int stmtId = 5;
                    try {
                        boolean writeNative = false;
                        // get directive for write
                        long timeNow = System.currentTimeMillis();

                        ps = psList.prepare(SELECT_COMPRESSED_ID);
                        ps.setInt(1, dsid);
                        ps.setString(2, fileName);
                        // Any returned row means the file exists; only the existence is used, not
                        // the stored compressed flag.
                        try (ResultSet rs = ps.executeQuery()) {
                            psList.release(SELECT_COMPRESSED_ID);
                            while (rs.next()) {
                                writeNative = true;
                            }
                        }

                        int idxLastModified;
                        int idxContent;
                        int idxDSID;
                        int idxName;
                        int idxCompressed;

                        // Parameter positions follow each SQL text: the update has flag, content
                        // and time first with id and name last, while the insert has id and name
                        // first.
                        if (writeNative) {
                            stmtId = UPDATE_CONTENT_ID;
                            idxCompressed = 1;
                            idxContent = 2;
                            idxLastModified = 3;
                            idxDSID = 4;
                            idxName = 5;
                        } else {
                            stmtId = INSERT_FILE_ID;
                            idxCompressed = 3;
                            idxContent = 4;
                            idxLastModified = 5;
                            idxDSID = 1;
                            idxName = 2;
                        }

                        // Compression needs a positive threshold, a buffer at least that large,
                        // and one of three name suffixes; with a threshold of 1024, a 2048-byte
                        // "x.script" is compressed, but the same bytes named "x.log", or 500 bytes
                        // named "x.script", are stored raw.
                        boolean compress = (compressThreshold > 0) &&
                                (blob.size() >= compressThreshold) &&
                                (fileName.endsWith(".native") ||
                                        fileName.endsWith(".config") ||
                                        fileName.endsWith(".script"));
                        // The statement chosen above is prepared only after the lookup statement
                        // was released inside the try-with-resources block.
                        ps = psList.prepare(stmtId);

                        ps.setInt(idxDSID, dsid);
                        ps.setString(idxName, fileName);
                        ps.setLong(idxLastModified, timeNow);
                        ps.setInt(idxCompressed, compress ? 1 : 0);

                        // The gzip stream is finished and closed before the compressed buffer's
                        // input stream and size are read, so the full compressed length is bound.
                        if (compress) {
                            compBlob = blobFactory.allocate();
                            // A retry after a failed update allocates another compressed buffer
                            // while compBlob still points to the previous one, and only the latest
                            // is released at the end.
                            try (GZIPOutputStream compStream = new GZIPOutputStream(compBlob.getOutputStream())) {
                                compStream.write(blob.getBuffer(), 0, blob.size());
                                compStream.finish();
                            }
                            ps.setBinaryStream(idxContent,
                                    compBlob.getInputStream(), compBlob.size());
                        } else {
                            ps.setBinaryStream(idxContent,
                                    blob.getInputStream(), blob.size());
                        }
                        ps.executeUpdate();
                        if (logger.isLoggable(Level.FINER)) {
                            AsyncLogger log = new AsyncLogger(logger);
                            log.startLogMessage("Write File");
                            log.addLogPair("dsid", dsid);
                            log.addLogPair("stream", fileName);
                            log.addLogPair("timelastmodified", timeNow);
                            log.addLogPair("method", (writeNative ? "update" : "insert"));
                            log.addLogPair("origSize", blob.size());
                            if (compBlob != null) {
                                log.addLogPair("compSize", compBlob.size());
                            }
                            log.log(Level.FINER, "FileAccessJDBC.OutputStream.close");
                        }
                        // The timestamp and the update-or-insert choice are worked out again on
                        // each attempt, so a retry after a partly failed insert can switch to an
                        // update.
                        completed = true;
                    } catch (SQLException sqle) {
                        logWriteError(sqle);
                        if (keepTrying < retryCount) {
                            keepTrying++;
                            psList.reopen();
                        } else {
                            // After the last retry, the SQL error is rethrown as an IOException
                            // carrying only its message text.
                            throw new IOException(sqle.getMessage());
                        }
                    } finally {
                        // Runs after every attempt, successful or not, releasing whichever
                        // statement index stmtId held last.
                        if (ps != null) {
                            psList.release(stmtId);
                        }
                    }
                }
            } catch (SqlException ex) {
                throwException = ex;
            } finally {
                // The buffers go back to the pool even when writing failed, so the data is lost
                // and the stream counts as closed.
                if (blob != null) {
                    blobFactory.release(blob);
                    blob = null;
                    blobStream = null;
                }
                if (compBlob != null) {
                    blobFactory.release(compBlob);
                }
                // A pool error here replaces any earlier SqlException, so only the last one is
                // thrown.
                try {
                    statementPool.release(psList);
                } catch (SqlException ex) {
                    throwException = ex;
                }
            }

            // The saved pool error is rethrown as an IOException, so callers of close only see
            // IOException.
            if (throwException != null) {
                if ((Object) throwException instanceof IOException) {
                    throw (IOException) (Object) throwException;
                } else {
                    throw new IOException(throwException);
                }
            }
        }
    }

    /**
     * Loads the whole decoded content of one row into a pooled buffer when it is built, then
     * serves reads from that buffer until closed.
     */
    private class BlobInputStream extends InputStream {
        protected BlobBuffer blob;
        protected InputStream decodedStream;
        final String fileName;

        @ChangeLog(author = "devuser",
                date = "2024-04-29",
                change = "89:fixed-sql"
        )
        BlobInputStream(String fileName) throws IOException {
            this.fileName = fileName;
            // The buffer is taken before the query, so it is held even if the row lookup fails.
            this.blob = blobFactory.allocate();

            PooledStatements psList = null;
            PreparedStatement ps;
            ResultSet rs = null;

            try {
                int keepTrying = 0;
                boolean completed = false;
                psList = statementPool.acquire();
                while (!completed) {
                    try {
                        ps = psList.prepare(SELECT_CONTENT_ID);
                        ps.setInt(1, dsid);
                        ps.setString(2, fileName);
                        rs = ps.executeQuery();
                        // Only the first matching row is read; column 1 is the compressed flag and
                        // column 2 the stored bytes.
                        if (rs.next()) {
                            int compressed = rs.getInt(1);
                            InputStream binStream = rs.getBinaryStream(2);
                            // Any non-zero flag is taken as gzip data, matching the 1 or 0 written
                            // by BlobOutputStream.close.
                            if (compressed != 0) {
                                GZIPInputStream gzipStream = new GZIPInputStream(binStream);
                                this.decodedStream = blob.wrap(gzipStream);
                                gzipStream.close();
                            } else {
                                this.decodedStream = blob.wrap(binStream);
                            }
                            completed = true;
                            if (logger.isLoggable(Level.FINER)) {
                                AsyncLogger log = new AsyncLogger(logger);
                                log.startLogMessage("Read File");
                                log.addLogPair("dsid", dsid);
                                log.addLogPair("stream", fileName);
                                log.addLogPair("origSize", blob.size());
                                log.log(Level.FINE, "FileAccessJDBC.InputStream.constructor");
                            }
                        } else {
                            // A missing row is also retried by reopening the statements, and after
                            // retryCount retries error 9151 is raised with the user id and name.
                            if (keepTrying >= retryCount) {
                                throw ErrorFactory.newError(9151, new Object[]{dsid, fileName});
                            }
                            keepTrying++;
                            psList.reopen();
                        }
                    } catch (SQLException sqle) {
                        // Each failed attempt is logged at CONFIG before the retry or the rethrow.
                        onSqlError(sqle);
                        if (keepTrying < retryCount) {
                            keepTrying++;
                            psList.reopen();
                        } else {
                            throw ErrorFactory.fromSqlException(sqle);
                        }
                    }
                }
            } finally {
                // Runs on every exit of the constructor, closing the last result set and returning
                // the statements to the pool.
                StatementPool.closeResultSet(rs);
                psList.release(SELECT_CONTENT_ID);
                statementPool.release(psList);
            }
        }

        @Override
        public int read() throws IOException {
            if (decodedStream == null) {
                throw new IOException("Stream closed");
            }
            return decodedStream.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            if (decodedStream == null) {
                throw new IOException("Stream closed");
            }
            return decodedStream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (decodedStream == null) {
                throw new IOException("Stream closed");
            }
            return decodedStream.read(b, off, len);
        }

        /**
         * Closing gives the buffer back and clears decodedStream, so later reads throw "Stream
         * closed" and a second close does nothing.
         */
        @Override
        public void close() throws IOException {
            if (blob != null) {
                blobFactory.release(blob);
                blob = null;
                decodedStream = null;
            }
        }

        /**
         * Hook run on each SQLException while loading, which here only logs it.
         */
        protected void onSqlError(SQLException ex) {
            logReadError(ex);
        }

        private void logReadError(Exception ex) {
            if (logger.isLoggable(Level.CONFIG)) {
                AsyncLogger log = new AsyncLogger(logger);
                log.startLogMessage("error reading blob");
                log.addLogPair("dsid", dsid);
                log.addLogPair("stream", fileName);
                log.log(Level.CONFIG, "FileAccessJDBC.IntputStream");
            }
        }
    }

}
