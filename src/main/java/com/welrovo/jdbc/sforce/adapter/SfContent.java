/*
 * Collects CSV text for a bulk load in a StringBuilder until it grows past 256K characters, then
 * spills it into a UTF-8 temporary file. Calls are expected in this order: append repeatedly,
 * finishLoad to freeze the text or to flush and close the file writer, then getRequestEntity or
 * getContentForLog, and finally close to release the streams and delete the file. Whether tempFile
 * is set decides which form each later method reads.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.Utf8Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.Level;

/**
 * CSV content for bulk load, which may be buffered in memory or held in a
 * temporary file.
 */
public class SfContent {

    static String footprint = "$Revision$";
    private static final int MAX_BUFFERED_CHARS = 256 * 1024; // use a temp file if more than 256K characters.
    /**
     * Used by both entity forms; its UTF-8 charset matches the encoding createTempFile writes the
     * file with.
     */
    private static final ContentType CSV_CONTENT_TYPE = ContentType.create("text/csv", Utf8Constants.UTF_8);

    /**
     * Holds the text in memory until the spill, then is set to null; after that only writer is
     * used.
     */
    private StringBuilder buffer;
    private File tempFile;
    private Writer writer;
    /**
     * Set by finishLoad only in the in-memory case; it stays null when a temp file is used or
     * before finishLoad runs.
     */
    private String content;
    private final SfError error;
    /**
     * Opened by getRequestEntity and kept here so close can close it.
     */
    private FileInputStream tempFileStream;

    /**
     * Prepares to accumulate the bulk load content one chunk at a time.
     *
     * @param error for error handling
     */
    SfContent(SfError error) {
        this.buffer = new StringBuilder();
        this.error = error;
    }

    /**
     * Appends the supplied text to the content.
     *
     * @param text the content to be appended
     * @throws SfException if an I/O error occurs
     */
    void append(CharSequence text) throws SfException {
        if (writer != null) {
            try {
                writer.append(text);
            } catch (IOException ex) {
                throw ErrorFactory.ioException(ex);
            }
        } else {
            // The size is checked before the new text is added, so memory can exceed 262144
            // characters by one chunk. With 262000 buffered, a 1000-character append stays in
            // memory at 263000, and the next append moves all of it to the file.
            if (buffer.length() > MAX_BUFFERED_CHARS) {
                createTempFile();
                try {
                    writer.append(buffer);
                    // Once the buffered text is in the file, the buffer is dropped; a non-null
                    // writer sends every later append straight to the file.
                    buffer = null;
                    writer.append(text);
                } catch (IOException ex) {
                    throw ErrorFactory.ioException(ex);
                }
            } else {
                buffer.append(text);
            }
        }
    }

    void finishLoad() throws SfException {
        if (writer != null) {
            try {
                // Flushing and closing here lets getRequestEntity read the whole file and its full
                // length.
                writer.flush();
                writer.close();
                writer = null;
            } catch (IOException ex) {
                throw ErrorFactory.ioException(ex);
            }
        } else {
            content = buffer.toString();
        }
    }

    /**
     * Release resources & delete the temp file, if used.
     *
     * @throws SfException if an I/O error occurs
     */
    void close() throws SfException {
        try {
            // The streams are closed before the delete so the file is not held open. A failed
            // delete is only logged at FINE, not thrown.
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (tempFileStream != null) {
                tempFileStream.close();
                tempFileStream = null;
            }
            if (tempFile != null) {
                if (!tempFile.delete()) {
                    if (error.logger.isLoggable(Level.FINE)) {
                        error.logger.log(Level.FINE, "Bulk temp file could not be deleted: " +
                                tempFile.getCanonicalPath());
                    }
                }
                tempFile = null;
            }
        } catch (IOException ex) {
            throw ErrorFactory.ioException(ex);
        }
    }

    /**
     * Returns the content for logging.
     *
     * @return the content if not chunked, otherwise the path name of the temp file
     * @throws SfException if an I/O error occurs
     */
    String getContentForLog() throws SfException {
        if (tempFile != null) {
            try {
                return tempFile.getCanonicalPath();
            } catch (IOException ex) {
                throw ErrorFactory.ioException(ex);
            }
        } else {
            return content;
        }
    }

    private void createTempFile() throws SfException {
        FileOutputStream fos = null;
        Writer osw = null;
        try {
            // A null suffix gives the default .tmp suffix in the system temp directory.
            tempFile = File.createTempFile("BULK", null);

            if (error.logger.isLoggable(Level.FINER)) {
                error.logger.log(Level.FINER, "Bulk temp file created: " + tempFile.getCanonicalPath());
            }

            fos = new FileOutputStream(tempFile);
            osw = new OutputStreamWriter(fos, "utf-8");
            writer = new BufferedWriter(osw);
            return;
        } catch (IOException ex) {
            // Cleanup for a half-built writer: closing writer closes the chain beneath it,
            // otherwise the bare file stream is closed. The file is then deleted, and any second
            // IOException is ignored so the original one is thrown.
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                } else if (fos != null) {
                    fos.close();
                }
                if (tempFile != null) {
                    if (!tempFile.delete()) {
                        if (error.logger.isLoggable(Level.CONFIG)) {
                            error.logger.log(Level.CONFIG, "Unable to delete bulk temp file " +
                                    tempFile.getCanonicalPath());
                        }
                    }
                    tempFile = null;
                }
            } catch (IOException ex2) {
                /* ignore */
            }
            throw ErrorFactory.ioException(ex);
        }
    }

    AbstractHttpEntity getRequestEntity() throws SfException {
        AbstractHttpEntity entity = null;
        try {
            if (tempFile != null) {
                tempFileStream = new FileInputStream(tempFile);
                // The length comes from the file on disk, which is complete only after finishLoad
                // has closed the writer.
                final long contentLength = tempFile.length();
                entity = new InputStreamEntity(tempFileStream, contentLength, CSV_CONTENT_TYPE);
            } else {
                // Reads content, which finishLoad sets, so finishLoad must run before this in the
                // in-memory case.
                entity = new StringEntity(content, CSV_CONTENT_TYPE);
            }
        } catch (IOException ex) {
            throw ErrorFactory.ioException(ex);
        }
        return entity;
    }

}
