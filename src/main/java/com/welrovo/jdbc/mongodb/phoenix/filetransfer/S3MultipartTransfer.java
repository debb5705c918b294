/*
 * Moves a local file to or from an HTTP object store with S3-style multipart requests, retrying
 * each request with exponential backoff and publishing typed events to registered listeners. An
 * upload runs applyDefaults and computePartSize first. It then either sends a single PUT for an
 * empty file, or starts a new upload (or lists the parts of an existing one), PUTs the parts from
 * parallel workers, and POSTs the completion; a failure after that point sends an abort DELETE. A
 * download sends a HEAD to learn the size, truncates the local file, and has workers issue ranged
 * GETs that write into one shared RandomAccessFile at each part's offset. Workers take part
 * numbers from a shared atomic counter, record only the first error, and are awaited through a
 * latch. Configuration, the captured session and the operation start time are instance fields, so
 * each operation reads the state left by setters and by earlier calls on the same instance.
 */
package com.welrovo.jdbc.mongodb.phoenix.filetransfer;

import org.apache.commons.io.input.BoundedInputStream;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.util.FileLocator;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * S3 Multipart Transfer Engine (typed events + upload resumption)
 * <p>
 * The engine defines a typed event system that external components can subscribe to.
 * A log subscriber is added when the session has a log builder, and a console subscriber
 * when the system property ellefen.s3multiparttransfer.logToConsole is set.
 * <p>
 * Upload resumption: if an existing multipart-upload ID is provided, the engine:
 * 1) lists uploaded parts remotely,
 * 2) skips the parts that were already uploaded,
 * 3) uploads the remaining parts, then completes.
 * <p>
 * - If a remote part number is outside the expected local part range, the resumption fails fast.
 */
final class S3MultipartTransfer {

    // -------------------- Client configuration --------------------
    private String baseUri;
    /**
     * Object key; joinUrl appends it to baseUri to form the object URI for every request.
     */
    private String key;
    /**
     * Path resolved through FileLocator: the source file for an upload and the target file for a
     * download.
     */
    private String localFilePath;
    /**
     * Null until a setter or computePartSize fills it; computePartSize overwrites it on each call,
     * so a later operation on the same instance starts from the previously computed value instead
     * of the session option.
     */
    private Integer partSize;
    /**
     * Retries after the first attempt, so a part gets maxRetries + 1 attempts; for example 4 gives
     * five attempts before the error is rethrown.
     */
    private Integer maxRetries;
    /**
     * Delay before the first retry; backoff doubles it per attempt and caps it at MAX_BACKOFF_MS
     * before adding jitter.
     */
    private Long baseBackoffMs;
    /**
     * For uploads, true streams each part from the file and false reads the part into a byte
     * array; for downloads, true copies parts larger than BUFFER_SIZE in 1 MiB chunks.
     */
    private Boolean useStreaming;
    /**
     * Upper bound on worker tasks; uploadParts and downloadParts lower it further by the part
     * count and by the session's HTTP connection limits.
     */
    private Integer maxThreads;
    /**
     * Workers install this session as their current session while they run and clear it
     * afterwards, and resolveClientConfig reads part size and connection limits from it.
     */
    private Session session;  // Inherited from creating thread

    // -------------------- Event timing --------------------
    private long startNanoTime;
    /**
     * Both start times stay zero until upload or download sets them; emit adds totalElapsedMs only
     * when startNanoTime is positive, and the config events report both values.
     */
    private long startTimeMillis;

    /**
     * One part of a multipart upload, built either from a ListParts entry or from a successful
     * PUT; partNumber is 1-based and uploadParts stores it at array index partNumber - 1.
     */
    static final class UploadPart {
        private final int partNumber;
        private final String etag;
        private final long size;

        public int getPartNumber() {
            return partNumber;
        }

        public String getETag() {
            return etag;
        }

        public long getSize() {
            return size;
        }

        UploadPart(final int partNumber, final String etag, final long size) {
            this.partNumber = partNumber;
            this.etag = etag;
            this.size = size;
        }

        /**
         * Produces the Part element that completeUpload appends verbatim to the completion body;
         * size is left out and the ETag is inserted as given, with quotes already stripped by
         * stripQuotes.
         */
        @Override
        public String toString() {
            //  1-based
            return String.format("<Part><PartNumber>%d</PartNumber><ETag>%s</ETag></Part>", partNumber, etag);
        }
    }

    /**
     * Structured event types emitted by the transfer engine.
     * External components can map these to whatever logging/metrics system is in use.
     */
    enum EventType {
        // Upload lifecycle
        UPLOAD_CONFIG,
        /**
         * The INIT events are emitted only by initiateUpload, so resuming with an existing upload
         * ID produces none of them.
         */
        UPLOAD_INIT_START,
        UPLOAD_INIT_OK,
        UPLOAD_INIT_FAIL,
        /**
         * Emitted before every attempt of a part, including parts that are then skipped because
         * ListParts already reported them.
         */
        UPLOAD_PART_PUT,
        UPLOAD_PART_SUCCESS,
        UPLOAD_PART_FAIL,
        /**
         * Used for several stages, told apart by the phase attribute: single-put-empty-ok or
         * -fail, resumption, uploadParts-start, uploadParts-fail and upload-summary.
         */
        UPLOAD_SUMMARY,
        UPLOAD_COMPLETE_START,
        UPLOAD_COMPLETE_OK,
        UPLOAD_COMPLETE_FAIL,
        /**
         * Carries status "issued" when the DELETE call returned and "failed" when it threw.
         */
        UPLOAD_ABORT,

        // Download lifecycle
        DOWNLOAD_CONFIG,
        DOWNLOAD_PART_GET,
        DOWNLOAD_PART_FAIL,
        DOWNLOAD_PART_SUCCESS,
        /**
         * Phases used are single-head-empty-fail, obtainObjectSize, downloadParts-start,
         * downloadParts-fail and download-summary.
         */
        DOWNLOAD_SUMMARY,
    }

    /**
     * Single event record passed to subscribers.
     * Attributes are intentionally untyped (Map-based).
     */
    static final class TransferEvent {
        final EventType type;
        /**
         * The HashMap built by buildMap, which stays mutable: emit may add totalElapsedMs, and
         * every listener receives the same map instance, so a listener that changes it affects the
         * listeners after it.
         */
        final Map<String, Object> attributes;

        TransferEvent(EventType type, Map<String, Object> attributes) {
            this.type = type;
            this.attributes = attributes;
        }

        <T> T get(String key) {
            // Unchecked cast: a missing key returns null, and a type mismatch shows up as a
            // ClassCastException where the caller assigns the result.
            return (T) attributes.get(key);
        }
    }

    // -------------------- Event publisher --------------------
    private final List<TransferListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The copy-on-write list lets listeners be added or removed while workers emit, and each emit
     * loop sees a snapshot; adding the same listener twice delivers every event to it twice.
     */
    void addListener(final TransferListener listener) {
        listeners.add(listener);
    }

    void removeListener(final TransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes a Supplier so the attribute map is built only when at least one listener is
     * registered.
     */
    private void emit(final EventType type, final Supplier<Map<String, Object>> attrs) {
        if (listeners.isEmpty()) {
            return;
        }

        // Called once, so all listeners share one map.
        final Map<String, Object> attributes = attrs.get();

        // enforce elapsed relative to operation start if caller didn't include it
        if (startNanoTime > 0L && !attributes.containsKey("totalElapsedMs")) {
            // Converts nanoseconds to whole milliseconds, e.g. 2,500,000,000 ns elapsed becomes
            // 2500.
            attributes.put("totalElapsedMs", (System.nanoTime() - startNanoTime) / 1_000_000L);
        }

        final TransferEvent evt = new TransferEvent(type, attributes);

        // Listeners run synchronously on the emitting thread, which is often a worker, so a slow
        // listener delays that worker's next part.
        for (final TransferListener l : listeners) {
            try {
                l.onEvent(evt);
            }
            catch (final Exception e) {
                // Don't let subscriber failures break the transfer; keep it contained.
                final Session session = Session.currentSession();
                // Uses the calling thread's current session rather than the captured field; on
                // worker threads that is the session the worker installed, and the failure is
                // logged only when that session has a log builder.
                AsyncLogger logger = session != null ? session.getLogBuilder() : null;
                if (logger != null) {
                    logger.startLogMessage()
                            .addLogPair("phase", "subscriber-fail")
                            .addLogPair("error", e.getMessage())
                            .log(Level.WARNING, "S3MultipartTransfer");
                }
            }
        }
    }

    // -------------------- Subscriber: internal log sink (AsyncLogger) --------------------
    final static class LogSubscriber implements TransferListener {

        /**
         * A null logger makes the subscriber a no-op.
         */
        private final AsyncLogger logger;

        LogSubscriber(final AsyncLogger logger) {
            this.logger = logger;
        }

        @Override
        public void onEvent(final TransferEvent event) {
            if (logger == null) {
                return;
            }

            // Sane defaults; "fine" should be your high-throughput level.
            final Level level;
            // Maps each event type to a log level: configuration at CONFIG, summaries and
            // completion at INFO, failures and aborts at WARNING, and per-part progress at FINE.
            switch (event.type) {
                case UPLOAD_CONFIG:
                case DOWNLOAD_CONFIG:
                    level = Level.CONFIG;
                    break;

                case UPLOAD_SUMMARY:
                case UPLOAD_COMPLETE_START:
                case UPLOAD_COMPLETE_OK:
                case DOWNLOAD_SUMMARY:
                    level = Level.INFO;
                    break;

                case UPLOAD_COMPLETE_FAIL:
                case UPLOAD_INIT_FAIL:
                case UPLOAD_PART_FAIL:
                case DOWNLOAD_PART_FAIL:
                case UPLOAD_ABORT:
                    level = Level.WARNING;
                    break;

                case UPLOAD_INIT_START:
                case UPLOAD_INIT_OK:
                case UPLOAD_PART_PUT:
                case UPLOAD_PART_SUCCESS:
                case DOWNLOAD_PART_GET:
                case DOWNLOAD_PART_SUCCESS:
                    level = Level.FINE;
                    break;

                // Every current EventType constant has a case above, so FINEST applies only to
                // constants without one.
                default:
                    level = Level.FINEST;
                    break;
            }

            // Avoid building log messages when not loggable.
            if (!logger.isLoggable(level)) {
                return;
            }

            // The attributes are rendered with Map.toString, so the key order follows the HashMap
            // rather than the order given to buildMap.
            logger.startLogMessage()
                    .addLogPair("eventType", event.type.name())
                    .addLogPair("attributes", event.attributes.toString())
                    .log(level, "S3MultipartTransfer");
        }
    }

    /**
     * Optional console output subscriber (disabled by default).
     */
    final static class ConsoleSubscriber implements TransferListener {
        @Override
        public void onEvent(final TransferEvent event) {
            if (event == null) {
                return;
            }
            // Prints every event to standard output with no level filtering; init registers this
            // subscriber only when the console system property is true.
            System.out.println("S3MultipartTransfer event: " + event.type + " " + event.attributes);
        }
    }

    /**
     * The (?s) flag lets the match span line breaks; the group captures the text up to the next
     * '<', and parseUploadId takes the first match.
     */
    private static final Pattern UPLOAD_ID_PATTERN = Pattern.compile("(?s)<UploadId>([^<]+)</UploadId>");

    // -------------------- Upload resumption (ListParts) --------------------
    private static final Pattern PART_PATTERN = Pattern.compile(
            "<Part>.*?<PartNumber>(\\d+)</PartNumber>.*?<ETag>&quot;?([^<]+)&quot;?</ETag>.*?<Size>(\\d+)</Size>.*?</Part>");
    /**
     * Read only when a ListParts page reports IsTruncated true; its number becomes the
     * part-number-marker of the next request.
     */
    private static final Pattern NEXT_MARKER_PATTERN = Pattern.compile(
            "<NextPartNumberMarker>(\\d+)</NextPartNumberMarker>");

    /**
     * 5 MiB (5,242,880 bytes), the smallest size an upload part may have unless it is the last or
     * only part.
     */
    private static final int MIN_PART_SIZE = 5 * 1024 * 1024;
    /**
     * 100 MiB (104,857,600 bytes), used when neither a setter nor the session's
     * FileTransferPartSize option gives a non-zero value.
     */
    private static final int DEFAULT_PART_SIZE = 100 * 1024 * 1024;
    /**
     * Maximum number of parts; computePartSize enlarges the part size so that the part count stays
     * at or below this.
     */
    private static final int MAX_PARTS = 10_000;
    /**
     * Cap in milliseconds on the exponential delay before jitter, and reported in the config
     * events as maxBackoffMs.
     */
    private static final long MAX_BACKOFF_MS = 30_000;
    /**
     * Chunk size for streamed download copies; parts no larger than this are read into one array
     * instead.
     */
    static final int BUFFER_SIZE = 1024 * 1024;

    // =====================================================================
    // Setters
    // =====================================================================
    public void setBaseUri(final String baseUri) {
        this.baseUri = baseUri;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setLocalFilePath(final String localFile) {
        this.localFilePath = localFile;
    }

    /**
     * An explicit size still passes through computePartSize, which raises it to the minimum and
     * shrinks it to the file length.
     */
    public void setPartSize(final int partSize) {
        this.partSize = partSize;
    }

    /**
     * Once set, applyDefaults keeps this value instead of reading the retries system property.
     */
    public void setMaxRetries(final int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Once set, applyDefaults keeps this value instead of reading the backoff system property.
     */
    public void setBaseBackoffMs(final long baseBackoffMs) {
        this.baseBackoffMs = baseBackoffMs;
    }

    /**
     * Once set, applyDefaults ignores the useByteArray system property.
     */
    public void setUseStreaming(final boolean useStreaming) {
        this.useStreaming = useStreaming;
    }

    /**
     * Once set, applyDefaults ignores the threads property and the processor-based default.
     */
    public void setMaxThreads(final int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * init captures the calling thread's session, so the instance should be built on the thread
     * whose session and connection options are to be used.
     */
    public S3MultipartTransfer(String baseUri, String key, String localFile) {
        this.baseUri = baseUri;
        this.localFilePath = localFile;
        this.key = key;
        init();
    }

    /**
     * baseUri, key and localFilePath must be supplied through setters before upload or download,
     * or applyDefaults throws IllegalArgumentException.
     */
    public S3MultipartTransfer() {
        init();
    }

    /**
     * Runs from both constructors, so listeners and the session are fixed at construction; later
     * session changes on the thread are not seen.
     */
    private void init() {
        this.session = Session.currentSession();
        if (session != null) {
            final AsyncLogger builder = session.getLogBuilder();
            if (builder != null) {
                //always add builtin logging if the logger is enabled.
                addListener(new LogSubscriber(builder));
            }
        }
        // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
        // case.
        if (Boolean.getBoolean("ellefen.s3multiparttransfer.logToConsole")) {
            addListener (new ConsoleSubscriber());
        }
    }

    /**
     * Resolves partSize from the setter, then the session option, then the 100 MiB default, and
     * then fits it to the length. For a 3 MiB file with a 5 MiB minimum it picks max(5 MiB, 100
     * MiB) and then shrinks to 3 MiB, giving one part. Uploads pass MIN_PART_SIZE as the minimum
     * and downloads pass 1, so a small session option takes effect only for downloads.
     */
    private void computePartSize(long fileLength, int minimumPartSize) throws IOException {
        //resolve part size from the connection options
        if (partSize == null) {

            //use already set 'session' (respects inheritance) if possible
            final AbstractPhoenixSession sessIO = resolveClientConfig(session);
            if (sessIO != null) {
                // Read only when partSize is null, so it is consulted once per instance unless
                // setPartSize is called.
                partSize = sessIO.getOptions().getInteger("FileTransferPartSize");
                // A zero option means unset and falls back to the default.
                if (partSize == 0) {
                    partSize = DEFAULT_PART_SIZE;
                }
            }
            else {
                partSize = DEFAULT_PART_SIZE;
            }
        }

        //zero-length objects use a part size of 1
        if (fileLength == 0) {
            // A size of 1 keeps later divisions by partSize valid; a zero-byte download then has 0
            // parts and only truncates the local file.
            partSize = 1;
        } else {
            // Ensure partSize >= minimumPartSize and file is large enough
            partSize = Math.max(minimumPartSize, partSize);
            // A file shorter than the part size becomes a single part of its own length, which may
            // be below the 5 MiB minimum because it is also the last part.
            if (fileLength < partSize) {
                partSize = (int) fileLength;
            }
            // Example: a 2 TiB file (2,199,023,255,552 bytes) with 100 MiB parts needs 20,972
            // parts, so the size is raised to ceil(length / 10,000) = 219,902,326 bytes, which
            // gives exactly 10,000 parts.
            if (ceilDiv(fileLength, partSize) > MAX_PARTS) {
                // Increase partSize to stay <= 10,000 parts
                //  - Compute minimum part size to keep <= MAX_PARTS
                // First, check it's actually possible:
                long minimumFlooredPartSize = (long) Math.ceil(fileLength / (double) MAX_PARTS);
                // The largest of the current size, the size that fits into MAX_PARTS parts, and
                // the 5 MiB floor, cast to int for ceilDiv.
                int requiredPartSize = (int) Math.max(Math.max(partSize, minimumFlooredPartSize), MIN_PART_SIZE);

                if (ceilDiv(fileLength, requiredPartSize) <= MAX_PARTS) {
                    partSize = requiredPartSize;
                }
                else {
                    // Raised before any request is sent or event is emitted, so nothing needs to
                    // be aborted.
                    throw new IOException(
                            "Cannot perform MPU: object requires > " + MAX_PARTS + " parts (totalSize=" + fileLength +
                                    ", partSize=" + requiredPartSize + ")");
                }
            }
        }
    }

    // =====================================================================
    // Defaults & validation
    // =====================================================================
    void applyDefaults() {
        //validate the "commond" params (common to upload and download)
        if (baseUri == null) {
            // These three values are checked on every upload and download; each missing one raises
            // IllegalArgumentException before any I/O.
            throw new IllegalArgumentException("Base URI must be set");
        }
        if (key == null) {
            throw new IllegalArgumentException("key must be set");
        }
        if (localFilePath == null) {
            throw new IllegalArgumentException("localFilePath must be set");
        }
        // Fields left null fall back to system properties: 4 retries, and a 250 ms base delay read
        // from the property named ellefen.s3multiparttransfer.maxBackoffMs.
        maxRetries = maxRetries != null ? maxRetries : Integer.getInteger("ellefen.s3multiparttransfer.retries", 4);
        baseBackoffMs = baseBackoffMs != null ? baseBackoffMs : Long.getLong("ellefen.s3multiparttransfer.maxBackoffMs",
                250L);
        // Streaming is the default; setting ellefen.s3multiparttransfer.useByteArray to true
        // switches to byte-array mode.
        useStreaming = useStreaming != null ? useStreaming : !Boolean.getBoolean(
                "ellefen.s3multiparttransfer.useByteArray");
        // Defaults to twice the available processors, e.g. 16 workers on 8 cores, before the part
        // count and connection limits reduce it.
        maxThreads = maxThreads != null ? maxThreads : Integer.getInteger("ellefen.s3multiparttransfer.threads",
                Runtime.getRuntime().availableProcessors() * 2);
    }

    // =====================================================================
    // Upload API (with resumption)
    // =====================================================================
    public int upload() throws Exception {
        // Starts a new multipart upload and returns the HTTP status of the completion, or of the
        // single PUT for an empty file.
        return uploadWithId(null);
    }

    /**
     * If uploadId != null, resume an existing upload.
     * <p>
     * For resumption we must ALWAYS list remote parts to determine what to reupload.
     */
    public int uploadWithId(String uploadId) throws Exception {
        // Validation comes first so that a missing localFilePath fails before FileLocator resolves
        // it; a missing file raises IllegalArgumentException without any request being sent.
        applyDefaults();

        File local = FileLocator.resolveLocalFile(localFilePath, "uploadFile procedure 'localFile' parameter");
        if (!local.exists()) {
            throw new IllegalArgumentException("File not found: " + local);
        }
        final long fileLength = local.length();

        // MPU requires min part size = 5MB for all non-final parts,
        // but the final part can be smaller.
        computePartSize(fileLength, MIN_PART_SIZE);

        // Set after part sizing, so every event of this operation, starting with the config event,
        // gets a totalElapsedMs measured from here.
        this.startNanoTime = System.nanoTime();
        this.startTimeMillis = System.currentTimeMillis();

        // joinUrl adds a '/' only when baseUri lacks a trailing one.
        String objectUri = joinUrl(baseUri, key);

        // Reports the uploadId as passed in, which is null for a new upload.
        emitUploadConfig(objectUri, key, fileLength, uploadId);

        //special-case the zero-size files:: single PUT upload  (S3-like semantics)
        if (local.length() == 0L) {
            // A zero-byte file is sent as one PUT with an empty body; any upload ID passed in is
            // not used, and no multipart upload exists, so there is nothing to abort on failure.
            HttpRequestBase req = Command.parseMethodOrDefault("PUT").createRequestForUrl(objectUri);
            FileTransferFunctions.attachEntity(req, new byte[0], 0L);

            ErrorDetail detail = FileTransferFunctions.call(req, "single-put-empty");
            int status;
            // The try-with-resources closes the response stream on both the success and the
            // failure path.
            try (InputStream in = detail.getContentStream()) {
                status = detail.getStatusCode();
                if (status != 200 && status != 201) {
                    byte[] body = StringUtils.readBytes(in, null);
                    String msg = body == null ? "<null>" : new String(body, StandardCharsets.UTF_8);
                    emit(EventType.UPLOAD_SUMMARY,
                            () -> buildMap("phase", "single-put-empty-fail", "status", status, "error", msg));
                    throw new IOException("Empty PUT failed HTTP " + status + ": " + msg);
                }
            }

            //all is well
            emit(EventType.UPLOAD_SUMMARY, () -> buildMap("phase", "single-put-empty-ok", "status", status));
            // Returns 200 or 201, the two statuses accepted above.
            return status;
        }

        // Initiate a new upload, or list the parts of an existing one
        List<UploadPart> remoteParts = null;
        // Initiation and ListParts run before the try block, so a failure in either propagates
        // without an abort request.
        if (uploadId == null) {
            // "setupUploadPart": Create a new multipart upload
            uploadId = initiateUpload(objectUri, local);
        } else {
            // "setupUploadPart": list the parts already uploaded for the existing one
            remoteParts = listParts(objectUri, uploadId);
        }

        //The main logic to finish an upload is here
        try {
            // "uploadAllParts"
            UploadPart[] etags = uploadParts(objectUri, local, uploadId, remoteParts);

            //Success: finalize the upload and return its status code
            return completeUpload(objectUri, uploadId, etags);

        }
        catch (final Exception e) {
            // Any failure while uploading parts or completing sends a DELETE for the upload and
            // then rethrows the original exception; abortUpload reports its own failures as
            // events, so they never replace e.
            abortUpload(objectUri, uploadId, "abort due to failure", e.getMessage());
            throw e;
        }
    }

    // =====================================================================
    // Event helpers
    // =====================================================================
    private void emitUploadConfig(String objectUri, String key, long fileLength, String uploadId) {
        // Called after the start times are set, so startNanoTime and the derived instant describe
        // this operation.
        emit(EventType.UPLOAD_CONFIG, () -> buildMap(
                "operation", "uploadFile",
                "baseUri", baseUri,
                "objectUri", objectUri,
                "key", key,
                "uploadId", uploadId,  // may be null
                "localfileName", localFilePath,
                "fileLength", fileLength,
                "maxRetries", maxRetries,
                "baseBackoffMs", baseBackoffMs,
                "maxBackoffMs", MAX_BACKOFF_MS,
                "useStreaming", useStreaming,
                "maxThreads", maxThreads,
                "startNanoTime", startNanoTime,
                "startTimeMillis", startTimeMillis,
                "instant", Instant.ofEpochMilli(startTimeMillis)
        ));
    }

    /**
     * Unlike the upload config, this includes partSize, which download has already computed when
     * it calls this.
     */
    private void emitDownloadConfig(String objectUri, String key, long objectSize) {
        emit(EventType.DOWNLOAD_CONFIG, () -> buildMap(
                "operation", "downloadFile",
                "baseUri", baseUri,
                "objectUri", objectUri,
                "key", key,
                "objectSize", objectSize,
                "localfileName", localFilePath,
                "partSize", partSize,
                "maxRetries", maxRetries,
                "baseBackoffMs", baseBackoffMs,
                "maxBackoffMs", MAX_BACKOFF_MS,
                "useStreaming", useStreaming,
                "maxThreads", maxThreads,
                "startNanoTime", startNanoTime,
                "startTimeMillis", startTimeMillis,
                "instant", Instant.ofEpochMilli(startTimeMillis)
        ));
    }

    // =====================================================================
    // Upload internals
    // =====================================================================
    private String initiateUpload(String objectUri, File file) throws IOException {
        // POSTs objectUri?uploads= and returns the UploadId parsed from the body; any status other
        // than 200 emits UPLOAD_INIT_FAIL and throws IOException with the response text.
        final long fileLength = file.length();
        // The threads attribute holds the part count, at least 1, rather than the worker count
        // chosen later.
        emit(EventType.UPLOAD_INIT_START, () -> buildMap(
                "uri", objectUri,
                "file", localFilePath,
                "length", fileLength,
                "partSize", partSize,
                "maxRetries", maxRetries,
                "threads", Math.max(1, (int) Math.ceil(file.length() / (double) partSize))
        ));

        HttpRequestBase req = Command.parseMethodOrDefault("POST").createRequestForUrl(objectUri + "?uploads=");
        ErrorDetail detail = FileTransferFunctions.call(req, "init");
        int statusCode;
        byte[] body;
        try (InputStream in = detail.getContentStream()) {
            statusCode = detail.getStatusCode();
            // The body is read fully before the status check, so the failure message can include
            // it.
            body = StringUtils.readBytes(in, null);
        }
        String msg = body == null ? "<null>" : new String(body, StandardCharsets.UTF_8);
        if (statusCode != 200) {
            emit(EventType.UPLOAD_INIT_FAIL, () -> buildMap(
                    "status", statusCode,
                    "uri", objectUri,
                    "error", "Failed to initialize multipart upload",
                    "errorBody", msg
            ));
            throw new IOException("Failed to initialize multipart upload. Status: " +
                    statusCode + ". Response:" + msg);
        }

        // Throws IOException when no UploadId element is present, after the 200 status was
        // accepted.
        String newUploadId = parseUploadId(msg);
        // Rounds up, e.g. a 250 MiB file with 100 MiB parts needs 3 parts.
        int totalParts = (int) Math.ceil(fileLength / (double) partSize);

        emit(EventType.UPLOAD_INIT_OK,
                () -> buildMap("uploadId", newUploadId, "totalParts", totalParts));

        return newUploadId;
    }

    /**
     * List uploaded parts for an existing multipart upload, following pagination.
     * The parts are returned sorted by part number.
     */
    private List<UploadPart> listParts(String objectUri, String uploadId) throws IOException {
        // Pages through ListParts until IsTruncated is no longer true, gathering every Part
        // element, and returns them sorted by part number; any non-200 page throws IOException.
        final List<UploadPart> all = new ArrayList<>();

        String marker = null;
        while (true) {
            // The first request carries no marker, and each later request continues after the
            // previous page's NextPartNumberMarker.
            StringBuilder sb = new StringBuilder(objectUri).append("?uploadId=").append(uploadId);
            if (marker != null) {
                sb.append("&part-number-marker=").append(marker);
            }

            HttpRequestBase req = Command.parseMethodOrDefault("GET").createRequestForUrl(sb.toString());
            ErrorDetail detail = FileTransferFunctions.call(req, "listParts");
            int status;
            byte[] body;
            try (InputStream in = detail.getContentStream()) {
                status = detail.getStatusCode();
                body = StringUtils.readBytes(in, null);
            }

            String msg = body == null ? "" : new String(body, StandardCharsets.UTF_8);
            if (status != 200) {
                throw new IOException("ListParts failed HTTP " + status + " Body: " + msg);
            }

            // Each match yields a part number, an ETag and a size, found lazily in that order
            // inside one Part element.
            final Matcher pm = PART_PATTERN.matcher(msg);
            while (pm.find()) {
                int pn = Integer.parseInt(pm.group(1));
                // Removes literal surrounding double quotes, which the pattern itself does not
                // strip.
                String etag = stripQuotes(pm.group(2));
                long size = Long.parseLong(pm.group(3));
                all.add(new UploadPart(pn, etag, size));
            }

            // A plain text check; a page without this exact element counts as the last page.
            boolean truncated = msg.contains("<IsTruncated>true</IsTruncated>");
            if (!truncated) {
                break;
            }

            Matcher nm = NEXT_MARKER_PATTERN.matcher(msg);
            if (nm.find()) {
                marker = nm.group(1);
            } else {
                // Without a marker the same page would be requested again, so pagination stops
                // with an error instead.
                throw new IOException("Pagination truncated but no NextPartNumberMarker found");
            }
        }

        // Duplicate part numbers are kept; the sort only orders them.
        all.sort((a, b) -> Integer.compare(a.partNumber, b.partNumber));
        return all;
    }

    /**
     * Given the local file geometry and the existing remote parts, decide which parts must be uploaded and upload them.
     * <p>
     * Returns an array of the complete set of parts (remote ones + newly uploaded), so complete can use one ETag list.
     */
    private UploadPart[] uploadParts(String objectUri, File file, String uploadId, List<UploadPart> remoteParts)
            throws Exception {
        // Fills an array with one slot per local part, places remote parts in their slots, then
        // runs workers that upload or skip each part. It returns the filled array, with no error
        // every slot holds the part's record.
        final long fileLength = file.length();
        final int totalParts = (int) Math.ceil(fileLength / (double) partSize);
        int alreadyCompletedParts = 0;

        // etags array indexed by part number - 1
        UploadPart[] etagsAndChecksums = new UploadPart[totalParts];

        // Remote parts are recorded here; the main loop skips them.
        if (remoteParts != null && !remoteParts.isEmpty()) {
            for (UploadPart remote : remoteParts) {
                int pn = remote.partNumber;
                // Rejects remote numbers outside 1..totalParts, e.g. part 3 when a 150 MiB file
                // with 100 MiB parts has only 2; the caller then aborts the upload.
                if (pn < 1 || pn > totalParts) {
                    throw new IOException("Remote part " + pn + " is out of expected range");
                }
                etagsAndChecksums[pn - 1] = remote;
                alreadyCompletedParts++;
            }

            // Copied to an effectively final local so the event lambda can capture it.
            final int completedSnapshot = alreadyCompletedParts;
            emit(EventType.UPLOAD_SUMMARY, () -> buildMap(
                    "phase", "resumption",
                    "uploadId", uploadId,
                    "fileLength", fileLength,
                    "partSize", partSize,
                    "totalParts", totalParts,
                    "alreadyCompletedParts", completedSnapshot
            ));
        }

        // Never more workers than parts, e.g. 16 configured threads and 3 parts give at most 3
        // workers.
        final int maxParallel = Math.max(1, Math.min(maxThreads, totalParts));

        // Connection limits that are -1 or not positive leave this at Integer.MAX_VALUE, meaning
        // no limit from the session.
        int requestedTotalHTTPConnections = Integer.MAX_VALUE;
        int totalHTTPConnections = -1;
        int totalHTTPConnectionsPerRoute = -1;

        //use already set 'session' (respects inheritance) if possible
        final AbstractPhoenixSession sessIO = resolveClientConfig(session);
        if (sessIO != null) {
            totalHTTPConnections = sessIO.getMaxTotalConnections();
            totalHTTPConnectionsPerRoute = sessIO.getMaxHTTPConnectionsPerRoute();

            if (totalHTTPConnections > 0) {
                requestedTotalHTTPConnections = Math.min(requestedTotalHTTPConnections, totalHTTPConnections);
            }
            if (totalHTTPConnectionsPerRoute > 0) {
                requestedTotalHTTPConnections = Math.min(requestedTotalHTTPConnections, totalHTTPConnectionsPerRoute);
            }
        }

        // Shadows the field: this local is the actual worker count, while the event below reports
        // the configured this.maxThreads. Example: 3 parts, 10 total connections and 5 per route
        // give min(3, 5) = 3 workers.
        final int maxThreads = Math.max(1, Math.min(maxParallel, requestedTotalHTTPConnections));

        final int finalTotalHTTPConnections = totalHTTPConnections;
        final int finalTotalHTTPConnectionsPerRoute = totalHTTPConnectionsPerRoute;
        emit(EventType.UPLOAD_SUMMARY, () -> buildMap(
                "phase", "uploadParts-start",
                "uploadId", uploadId,
                "fileLength", fileLength,
                "partSize", partSize,
                "totalParts", totalParts,
                "maxThreads", this.maxThreads,
                "maxWorkers", maxParallel,
                "workers", maxThreads,
                "totalHttpConnections", finalTotalHTTPConnections,
                "totalHttpConnectionsPerRoute", finalTotalHTTPConnectionsPerRoute,
                "useStreaming", useStreaming
        ));

        // Shared work queue: getAndIncrement hands each part number to exactly one worker, and
        // numbers past totalParts tell a worker to stop.
        AtomicInteger partCounter = new AtomicInteger(1);
        // Keeps only the first failure; other workers finish their current part and then stop at
        // the loop check.
        AtomicReference<Exception> firstError = new AtomicReference<>();
        // One count per worker, released in the finally block, so await returns even when a worker
        // exits through an exception.
        CountDownLatch doneLatch = new CountDownLatch(maxThreads);

        AtomicInteger retries = new AtomicInteger();
        AtomicLong backoffMsTotal = new AtomicLong();
        AtomicInteger completed = new AtomicInteger();

        for (int w = 0; w < maxThreads; w++) {
            final int tid = w + 1;
            final String threadId = "worker-" + tid;

            // Each task installs the captured session so that request calls made on the pool
            // thread see it.
            Session.submitTask(() -> {
                Session.setCurrentSession(session);
                try {
                    // Checked before taking a part, so no new part starts once an error is
                    // recorded.
                    while (firstError.get() == null) {
                        int part = partCounter.getAndIncrement();
                        if (part > totalParts) {
                            return;
                        }

                        // The long cast comes before the multiplication, e.g. part 31 with 100 MiB
                        // parts starts at 3,145,728,000, which is past the int range.
                        long off = (long) (part - 1) * partSize;
                        // Only the last part can be shorter, e.g. part 3 of a 250 MiB file with
                        // 100 MiB parts is 50 MiB.
                        int len = (int) Math.min(partSize, fileLength - off);

                        try {
                            // A slot already filled from ListParts is passed on so that uploadPart
                            // skips the PUT; each worker writes only its own slot, and the latch
                            // await makes those writes visible to this thread.
                            UploadPart existing = etagsAndChecksums[part - 1];
                            etagsAndChecksums[part - 1] = uploadPart(objectUri, file, uploadId, part, off, len,
                                    threadId, completed, totalParts, retries, backoffMsTotal, existing);
                        }
                        catch (Exception ex) {
                            // The exception is caught as Exception, so runtime failures from
                            // uploadPart also stop the workers.
                            firstError.compareAndSet(null, ex);
                            return;
                        }
                    }
                }
                finally {
                    // The session is cleared because pool threads are reused by other tasks.
                    Session.setCurrentSession(null);
                    doneLatch.countDown();
                }
            });
        }

        try {
            doneLatch.await();
        }
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            // Restores the interrupt flag and turns the interruption into the error reported
            // below.
            firstError.compareAndSet(null, new IOException("Interrupted waiting workers", ie));
        }

        Exception fe = firstError.get();
        if (fe != null) {
            emit(EventType.UPLOAD_SUMMARY, () -> buildMap(
                    "phase", "uploadParts-fail",
                    "error", fe.getMessage(),
                    "uploadId", uploadId,
                    "completedParts", completed.get(),
                    "totalParts", totalParts,
                    "totalRetries", retries.get(),
                    "totalBackoffMs", backoffMsTotal.get(),
                    "workers", maxThreads,
                    "failed", true
            ));
            // Rethrows the worker's original exception so that uploadWithId can abort the upload.
            throw fe;
        }

        emit(EventType.UPLOAD_SUMMARY, () -> buildMap(
                "phase", "upload-summary",
                "uploadId", uploadId,
                "completedParts", completed.get(),
                "totalParts", totalParts,
                "totalRetries", retries.get(),
                "totalBackoffMs", backoffMsTotal.get(),
                "workers", maxThreads,
                "failed", false
        ));

        return etagsAndChecksums;
    }

    private UploadPart uploadPart(String objectUri,
            File file,
            String uploadId,
            int part,
            long offset,
            int length,
            String threadId,
            AtomicInteger completedParts,
            int totalParts,
            AtomicInteger retriesCounter,
            AtomicLong backoffTotal,
            final UploadPart knownGoodPart) throws IOException {

        // Repeats attempts until one succeeds or attempt exceeds maxRetries. A known part returns
        // its remote record without a request, and any other part is PUT with the ETag taken from
        // the response header.
        int attempt = 0;

        String lastMsg = null;
        while (true) {
            attempt++;
            int fAttempt = attempt;
            // Timed per attempt, so durationMs covers only the successful attempt.
            long partStart = System.nanoTime();

            try {
                emit(EventType.UPLOAD_PART_PUT, () -> buildMap(
                        "threadId", threadId,
                        "uploadId", uploadId,
                        "part", part,
                        "attempt", fAttempt
                ));

                // The part number and upload ID go in the query string of each attempt's new
                // request.
                HttpRequestBase req = Command.parseMethodOrDefault("PUT").createRequestForUrl(
                        String.format("%s?partNumber=%d&uploadId=%s", objectUri, part, uploadId));

                // A new stream per attempt means a retry rereads the part from its offset.
                try (FileInputStream fis = new FileInputStream(file)) {
                    FileChannel ch = fis.getChannel();
                    // Moving the channel also moves the FileInputStream's position, so reads
                    // through fis start at the part's offset.
                    ch.position(offset);

                    if (useStreaming) {
                        if (knownGoodPart == null) {
                            // Limits the entity to length bytes; propagate-close is off so that
                            // closing the bounded stream leaves fis to the try-with-resources, and
                            // the HTTP call below runs while fis is still open.
                            BoundedInputStream bin = new BoundedInputStream(fis, length);
                            bin.setPropagateClose(false);
                            FileTransferFunctions.attachEntity(req, bin, length);
                        }
                    }
                    else {
                        // The whole part is held in memory, e.g. 16 workers with 100 MiB parts can
                        // hold 1.6 GiB at once.
                        byte[] buf = new byte[length];
                        StringUtils.readBytes(fis, buf);

                        if (knownGoodPart == null) {
                            FileTransferFunctions.attachEntity(req, buf, buf.length);
                        }
                    }

                    // Skipped parts send no request; they still count toward completedParts and
                    // return the remote record, whose size comes from ListParts.
                    if (knownGoodPart != null) {
                        // part was already uploaded (known from ListParts): report it as skipped
                        final int finald = completedParts.incrementAndGet();
                        emit(EventType.UPLOAD_PART_SUCCESS, () -> buildMap(
                                "threadId", threadId,
                                "uploadId", uploadId,
                                "part", part,
                                "etag", knownGoodPart.etag,
                                "attempt", fAttempt,
                                "completedParts", finald,
                                "totalParts", totalParts,
                                "progressPct", (finald * 100 / totalParts),
                                "durationMs", (System.nanoTime() - partStart) / 1_000_000,
                                "skipped", true
                        ));
                        return knownGoodPart;
                    }
                    else {
                        ErrorDetail detail = FileTransferFunctions.call(req, "part-" + part);
                        int status;
                        byte[] body;
                        try (InputStream in = detail.getContentStream()) {
                            status = detail.getStatusCode();
                            body = StringUtils.readBytes(in, null);
                        }
                        // Only 200 counts as success; other statuses become an IOException that
                        // the retry handler below catches.
                        if (status != 200) {
                            lastMsg = (body == null) ? "<null>" : new String(body, StandardCharsets.UTF_8);
                            throw new IOException("HTTP " + status + ": " + lastMsg);
                        }

                        // The ETag header is required because completeUpload lists each part's
                        // ETag.
                        Header eh = detail.getFirstHeader("ETag");
                        if (eh == null) {
                            throw new IOException("Missing ETag for part " + part);
                        }
                        String etag = stripQuotes(eh.getValue());

                        final int finald = completedParts.incrementAndGet();
                        long durMs = (System.nanoTime() - partStart) / 1_000_000;
                        // Integer percentage, e.g. 7 of 20 parts gives 35 and 1 of 3 gives 33.
                        int progressPct = (finald * 100 / totalParts);

                        emit(EventType.UPLOAD_PART_SUCCESS, () -> buildMap(
                                "threadId", threadId,
                                "uploadId", uploadId,
                                "part", part,
                                "etag", etag,
                                "attempt", fAttempt,
                                "completedParts", finald,
                                "totalParts", totalParts,
                                "progressPct", progressPct,
                                "durationMs", durMs
                        ));
                        // Records the length actually sent, which is smaller than partSize for the
                        // last part.
                        return new UploadPart(part, etag, length);
                    }

                } //end of try-with for FileInputStream

            }
            catch (Exception e) {
                // Counts every failed attempt, including the last one, whose error is rethrown.
                retriesCounter.incrementAndGet();

                String msg = lastMsg;
                // errorBody holds a response body only if a non-200 reply set lastMsg.
                emit(EventType.UPLOAD_PART_FAIL, () -> buildMap(
                        "threadId", threadId,
                        "uploadId", uploadId,
                        "part", part,
                        "attempt", fAttempt,
                        "error", e.getMessage(),
                        "errorBody", msg
                ));

                // With maxRetries 4, failures of attempts 1 to 4 back off and retry, and the fifth
                // failure is rethrown.
                if (attempt > maxRetries) {
                    throw e;
                }

                long t0 = System.currentTimeMillis();
                // Measures the real sleep, jitter included, and adds it to the shared total
                // reported in the summary.
                backoff(attempt, baseBackoffMs);
                backoffTotal.addAndGet(System.currentTimeMillis() - t0);
            }
        }
    }

    private int completeUpload(String objectUri, String uploadId, UploadPart[] etags) throws IOException {
        // Builds the completion XML from the part array and POSTs it with retries; it returns 200
        // on success or throws the last IOException after every attempt has failed.
        final int partCount = etags.length;

        emit(EventType.UPLOAD_COMPLETE_START, () -> buildMap(
                "uploadId", uploadId,
                "parts", partCount
        ));

        // Build XML body
        StringBuilder xml = new StringBuilder();
        // Parts are appended in array order, which is ascending part number, as the completion
        // body expects.
        xml.append("<CompleteMultipartUpload>");
        for (UploadPart e : etags) {
            // An empty slot means a part has no ETag, so the request is not sent.
            if (e == null) {
                throw new IOException("Missing ETag entry; cannot complete.");
            }
            xml.append(e);
        }
        xml.append("</CompleteMultipartUpload>");

        final String body = xml.toString();
        // Shadows the field and counts attempts rather than retries, e.g. 4 retries give 5
        // attempts.
        int maxRetries = this.maxRetries + 1;
        IOException lastError = null;
        int statusCode = -1;
        byte[] response = new byte[0];

        long completeStart = System.nanoTime();
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            try {
                // A new request and entity are built for each attempt.
                HttpRequestBase req = Command.parseMethodOrDefault("POST").createRequestForUrl(objectUri + "?uploadId=" + uploadId);
                FileTransferFunctions.attachEntity(req, body);

                ErrorDetail detail = FileTransferFunctions.call(req, "complete attempt " + attempt);
                try (InputStream in = detail.getContentStream()) {
                    statusCode = detail.getStatusCode();
                    response = StringUtils.readBytes(in, null);
                }
                // Clearing lastError lets success after earlier failures skip the final throw.
                if (statusCode == 200) {
                    lastError = null;
                    break;
                }
                else {
                    // A non-200 status is turned into an IOException so it goes through the same
                    // retry handling as transport errors.
                    throw new IOException("Complete failed HTTP " + statusCode + " Body: " +
                            (response == null ? "<null>" : new String(response, StandardCharsets.UTF_8)));
                }
            }
            catch (IOException ioe) {
                final int fAttempt = attempt;
                final byte[] fResp = response;
                emit(EventType.UPLOAD_COMPLETE_FAIL, () -> buildMap(
                        "uploadId", uploadId,
                        "attempt", fAttempt,
                        "error", ioe.getMessage(),
                        "errorBody", fResp == null ? "<null>" : new String(fResp, StandardCharsets.UTF_8)
                ));
                lastError = ioe;
                // No sleep follows the last attempt; with 4 retries, attempts 1 to 4 back off and
                // attempt 5 does not.
                if (attempt <= this.maxRetries) {
                    backoff(attempt, baseBackoffMs);
                }
            }
        }

        // Only IOExceptions are retried; any other exception leaves the loop at once and reaches
        // uploadWithId, which aborts.
        if (lastError != null) {
            final IOException fi = lastError;
            final byte[] fResp = response;
            emit(EventType.UPLOAD_COMPLETE_FAIL, () -> buildMap(
                    "uploadId", uploadId,
                    "error", fi.getMessage(),
                    "errorBody", fResp == null ? "<null>" : new String(fResp, StandardCharsets.UTF_8),
                    "final", true
            ));
            throw lastError;
        }

        long durMs = (System.nanoTime() - completeStart) / 1_000_000;
        final int fStatus = statusCode;
        emit(EventType.UPLOAD_COMPLETE_OK, () -> buildMap(
                "uploadId", uploadId,
                "status", fStatus,
                "durationMs", durMs
        ));

        // Always 200 here, since any other status leaves lastError set.
        return statusCode;
    }

    // =====================================================================
    // Download API w/observability
    // =====================================================================
    public int download() throws IOException {
        // Requires the same fields as upload; the part size is resolved only after the HEAD
        // reports the object size.
        applyDefaults();

        // Set before the HEAD, so every download event carries totalElapsedMs from here.
        startNanoTime = System.nanoTime();
        startTimeMillis = System.currentTimeMillis();

        String objectUri = joinUrl(baseUri, key);

        // HEAD to determine size, then ranged GETs.

        //read size of the blob/object/file/path
        byte[] bytes = null;
        final int code;
        // A HEAD request with a zero-length entity, whose only purpose is to obtain the size from
        // Content-length.
        HttpRequestBase req = Command.parseMethodOrDefault("HEAD").createRequestForUrl(objectUri);
        FileTransferFunctions.attachEntity(req, new byte[]{}, 0L); // Zero-length entity

        ErrorDetail firstCommandDetail = FileTransferFunctions.call(req, "single-head-empty");
        try (InputStream in = firstCommandDetail.getContentStream()) {
            code = firstCommandDetail.getStatusCode();
            try {
                // A body read failure is tolerated and shown as "<null>", because only the status
                // and headers are needed.
                bytes = StringUtils.readBytes(in, null);
            }
            catch (IOException ioe) {
                bytes = null;
            }
        }
        final String str = bytes == null ? "<null>" : new String(bytes, StandardCharsets.UTF_8);
        // A non-200 HEAD raises IllegalArgumentException with the response detail, and nothing is
        // written locally.
        if (code != 200) {
            emit(EventType.DOWNLOAD_SUMMARY, () -> buildMap(
                    "phase", "single-head-empty-fail",
                    "status", code,
                    "error", str
            ));
            //throw exception with 'original' detail message
            throw new IllegalArgumentException(
                    firstCommandDetail.toString() + ". Call to retrieve size of object failed. Please verify bucket name and object name.");
        }

        //object size from the Content-length header
        Header[] eTagArr = firstCommandDetail.getHeaders("Content-length");
        long objectSize;
        if (eTagArr != null) {
            // Takes the first Content-length value; a non-numeric value raises
            // NumberFormatException.
            objectSize = Long.parseLong(eTagArr[0].getValue());
        }
        else {
            byte[] errObj = StringUtils.readBytes(firstCommandDetail.getContentStream(), null);
            final String errorText = errObj == null ? "<null>" : new String(errObj, StandardCharsets.UTF_8);
            emit(EventType.DOWNLOAD_SUMMARY, () -> buildMap(
                    "phase", "single-head-empty-fail",
                    "status", code,
                    "error", errorText
            ));
            // Reached only when getHeaders returned null.
            throw new IllegalArgumentException("Call to retrieve size of object succeeded, but object size NOT obtained");
        }

        //at this point we have definitive size of the object
        computePartSize(objectSize, 1);
        // The int copy appears only in the obtainObjectSize event; downloadParts receives the long
        // size.
        final int objectLength = (int) objectSize;

        emit(EventType.DOWNLOAD_SUMMARY, () -> buildMap(
                "phase", "obtainObjectSize",
                "objectSize", objectLength,
                "partSize", partSize
        ));

        //validate the local file parameter
        File local = FileLocator.resolveLocalFile(localFilePath, "downloadFile procedure 'localFile' parameter");

        // Truncate the local file; parts are written at their offsets
        try (RandomAccessFile raf = new RandomAccessFile(local, "rw")) {
            // Mode "rw" opens or creates the file, and setLength(0) drops old content; parts then
            // extend the file as they are written at their offsets.
            raf.setLength(0L);

            emitDownloadConfig(objectUri, key, objectSize);
            // The file stays open until downloadParts returns, which happens only after every
            // worker has finished, and it is closed afterwards by the try-with-resources.
            return downloadParts(objectUri, objectSize, raf);
        }
    }

    private int downloadParts(String objectUri, long objectSize, RandomAccessFile raf) throws IOException {
        // A zero-byte object gives 0 parts; one worker is still started, finds no part and exits,
        // and 200 is returned with an empty file.
        int totalParts = (int) Math.ceil(objectSize / (double) partSize);

        final int maxParallel = Math.max(1, Math.min(maxThreads, totalParts));

        int requestedTotalHTTPConnections = Integer.MAX_VALUE;
        int totalHTTPConnections = -1;
        int totalHTTPConnectionsPerRoute = -1;

        //use already set 'session' (respects inheritance) if possible
        final AbstractPhoenixSession sessIO = resolveClientConfig(session);
        if (sessIO != null) {
            totalHTTPConnections = sessIO.getMaxTotalConnections();
            totalHTTPConnectionsPerRoute = sessIO.getMaxHTTPConnectionsPerRoute();

            if (totalHTTPConnections > 0) {
                requestedTotalHTTPConnections = Math.min(requestedTotalHTTPConnections, totalHTTPConnections);
            }
            if (totalHTTPConnectionsPerRoute > 0) {
                requestedTotalHTTPConnections = Math.min(requestedTotalHTTPConnections, totalHTTPConnectionsPerRoute);
            }
        }

        // Same worker count rule as uploads: at least 1 and at most the part count and the
        // connection limits.
        final int maxThreads = Math.max(1, Math.min(maxParallel, requestedTotalHTTPConnections));

        final int finalTotalHTTPConnections = totalHTTPConnections;
        final int finalTotalHTTPConnectionsPerRoute = totalHTTPConnectionsPerRoute;
        emit(EventType.DOWNLOAD_SUMMARY, () -> buildMap(
                "phase", "downloadParts-start",
                "objectSize", objectSize,
                "partSize", partSize,
                "totalParts", totalParts,
                "maxThreads", this.maxThreads,
                "maxWorkers", maxParallel,
                "workers", maxThreads,
                "totalHttpConnections", finalTotalHTTPConnections,
                "totalHttpConnectionsPerRoute", finalTotalHTTPConnectionsPerRoute,
                "useStreaming", useStreaming
        ));

        AtomicInteger partCounter = new AtomicInteger(1);
        // Only IOExceptions thrown by downloadPart are recorded here.
        AtomicReference<IOException> firstError = new AtomicReference<>();
        CountDownLatch doneLatch = new CountDownLatch(maxThreads);

        AtomicInteger retries = new AtomicInteger();
        AtomicLong backoffMsTotal = new AtomicLong();
        AtomicInteger completed = new AtomicInteger();
        for (int i = 0; i < maxThreads; i++) {
            final String threadId = "worker-" + (i + 1);

            // Each worker installs the captured session and loops over part numbers from the
            // shared counter.
            Session.submitTask(() -> {
                Session.setCurrentSession(session);
                try {
                    while (firstError.get() == null) {
                        int part = partCounter.getAndIncrement();
                        if (part > totalParts) {
                            return;
                        }

                        // Long arithmetic keeps offsets past 2 GiB correct.
                        long off = (long) (part - 1) * partSize;
                        // The last part covers the remaining bytes only.
                        int len = (int) Math.min(partSize, objectSize - off);

                        try {
                            downloadPart(objectUri, raf, part, off, len, threadId, totalParts, completed, retries,
                                    backoffMsTotal);
                        }
                        catch (IOException e) {
                            firstError.compareAndSet(null, e);
                            return;
                        }
                    }
                }
                finally {
                    // The finally block clears the session and counts down the latch even when a
                    // worker exits with an exception.
                    Session.setCurrentSession(null);
                    doneLatch.countDown();
                }
            });
        }

        try {
            doneLatch.await();
        }
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            // Restores the interrupt flag and reports the interruption as an IOException.
            firstError.compareAndSet(null, new IOException("Interrupted waiting workers", ie));
        }

        IOException fe = firstError.get();

        if (fe != null) {
            emit(EventType.DOWNLOAD_SUMMARY, () -> buildMap(
                    "phase", "downloadParts-fail",
                    "error", fe.getMessage(),
                    "totalParts", totalParts,
                    "totalRetries", retries.get(),
                    "totalBackoffMs", backoffMsTotal.get(),
                    "workers", maxThreads,
                    "failed", true
            ));

            // Throws the first IOException recorded; the partly written local file is left as it
            // is.
            throw fe;
        }

        emit(EventType.DOWNLOAD_SUMMARY, () -> buildMap(
                "phase", "download-summary",
                "totalParts", totalParts,
                "totalRetries", retries.get(),
                "totalBackoffMs", backoffMsTotal.get(),
                "workers", maxThreads,
                "failed", false
        ));
        // Returns a fixed 200 on success rather than the status of any part request.
        return 200;
    }

    private int downloadPart(String objectUri,
            RandomAccessFile raf,
            int part,
            long offset,
            int length,
            String threadId,
            int totalParts,
            AtomicInteger completedParts,
            AtomicInteger retries,
            AtomicLong backoffMsTotal) throws IOException {

        // Retries a ranged GET for one part until its bytes are written or attempt exceeds
        // maxRetries; each attempt sends a new request and rewrites the whole range.
        int attempt = 0;

        String lastMsg = null;
        while (true) {
            attempt++;
            final int fAttempt = attempt;
            long partStart = System.nanoTime();

            try {
                HttpRequestBase req = Command.parseMethodOrDefault("GET").createRequestForUrl(objectUri);
                // The range is inclusive, e.g. part 2 with 100 MiB parts asks for
                // bytes=104857600-209715199.
                String rangeHeader = "bytes=" + offset + "-" + (offset + length - 1);
                req.addHeader("Range", rangeHeader);

                emit(EventType.DOWNLOAD_PART_GET, () -> buildMap(
                        "threadId", threadId,
                        "partNumber", part,
                        "attempt", fAttempt,
                        "Range", rangeHeader
                ));

                ErrorDetail detail = FileTransferFunctions.call(req, "part-" + part);
                int sc = detail.getStatusCode();

                // Both 200 and 206 are accepted; any other status becomes an IOException that is
                // retried.
                if (sc != 200 && sc != 206) {
                    String errorStr = String.format(
                            "Part %d/%d failed (threadId=%s, attempt=%d/%d, offset=%d, size=%d) HTTP %d", part,
                            totalParts, threadId, attempt, maxRetries + 1, offset, length, sc);
                    throw new IOException(errorStr);
                }

                // Incremented once the status is accepted, before the body is copied.
                final int finald = completedParts.incrementAndGet();

                try (InputStream in = detail.getContentStream()) {
                    // Parts above 1 MiB are copied chunk by chunk so a worker never holds more
                    // than one buffer.
                    if (useStreaming && length > BUFFER_SIZE) {
                        // use bigger buffer than default
                        byte[] buf = new byte[BUFFER_SIZE];
                        int read, written = 0;
                        do {
                            read = in.read(buf, 0, BUFFER_SIZE);
                            if (read < 0) {
                                // A stream that ends early raises EOFException, an IOException, so
                                // the part is retried.
                                throw new EOFException("Unexpected EOF: expected " + length + " bytes, got " + written);
                            }
                            try {
                                // writes from several workers share the file; seek and write together
                                synchronized (raf) {
                                    // Seek and write form one step under the lock; without it
                                    // another worker could move the shared file pointer between
                                    // them.
                                    raf.seek(offset + written);
                                    raf.write(buf, 0, read);
                                    written += read;
                                }
                            }
                            catch (Exception e) {
                                // A write failure becomes IllegalArgumentException, which the
                                // IOException handler below does not catch, so it is not retried.
                                throw new IllegalArgumentException("write to file failed:" + e.getMessage());
                            }
                        }
                        while (written < length);
                    }
                    else {
                        // The part is read into an array of its length and then written with one
                        // locked seek and write.
                        byte[] body = new byte[length];
                        StringUtils.readBytes(in, body);
                        synchronized (raf) {
                            raf.seek(offset);
                            raf.write(body);
                        }

                    }
                }

                long durMs = (System.nanoTime() - partStart) / 1_000_000;
                int progressPct = (finald * 100 / totalParts);

                emit(EventType.DOWNLOAD_PART_SUCCESS, () -> buildMap(
                        "threadId", threadId,
                        "partNumber", part,
                        "offset", offset,
                        "partSize", length,
                        "attempt", fAttempt,
                        "completedParts", finald,
                        "totalParts", totalParts,
                        "progressPct", progressPct,
                        "durationMs", durMs,
                        "skipped", true
                ));

                // The retry loop ends here; the value is not used by downloadParts.
                return 200;

            }
            catch (IOException e) {
                // Counts every failed attempt, including the one finally rethrown.
                retries.incrementAndGet();

                String msg = lastMsg;
                emit(EventType.DOWNLOAD_PART_FAIL, () -> buildMap(
                        "threadId", threadId,
                        "part", part,
                        "attempt", fAttempt,
                        "error", e.getMessage(),
                        "errorBody", msg
                ));
                // With maxRetries 4, the fifth failure is rethrown to the worker loop.
                if (attempt > maxRetries) {
                    throw e;
                }
                long t0 = System.currentTimeMillis();
                backoff(attempt, baseBackoffMs);
                // Adds the measured sleep, jitter included, to the shared backoff total.
                backoffMsTotal.addAndGet(System.currentTimeMillis() - t0);
            }
        }
    }

    // =====================================================================
    // Helpers
    // =====================================================================
    private static String joinUrl(String baseUri, String key) {
        return baseUri.endsWith("/") ? baseUri + key : baseUri + '/' + key;
    }

    private static String parseUploadId(String xml) throws IOException {
        // Uses the first UploadId element in the body.
        Matcher m = UPLOAD_ID_PATTERN.matcher(xml);
        if (!m.find()) {
            throw new IOException("Failed to parse UploadId");
        }
        return m.group(1);
    }

    /**
     * Sends a DELETE for the upload without checking its status, so "issued" means only that the
     * call returned; any exception is turned into a "failed" event and never propagates.
     */
    private void abortUpload(String objectUri, String uploadId, String phase, String msg) {
        try {
            HttpRequestBase req = Command.parseMethodOrDefault("DELETE").createRequestForUrl(objectUri + "?uploadId=" + uploadId);
            FileTransferFunctions.call(req, phase);

            emit(EventType.UPLOAD_ABORT, () -> buildMap(
                    "uploadId", uploadId,
                    "phase", phase,
                    "error", msg,
                    "status", "issued"
            ));
        }
        catch (Exception e) {
            emit(EventType.UPLOAD_ABORT, () -> buildMap(
                    "uploadId", uploadId,
                    "phase", phase,
                    "error", e.getMessage(),
                    "status", "failed"
            ));
        }
    }

    /**
     * Sleeps base × 2^(attempt - 1), capped at 30 s, plus up to 20% jitter. With base 250,
     * attempts 1 to 4 wait 250, 500, 1000 and 2000 ms plus jitter, and attempt 8 would give
     * 32,000, capped to 30,000.
     */
    private static void backoff(int attempt, long base) {
        long capMs = MAX_BACKOFF_MS;
        long delay;
        if (attempt <= 0) {
            delay = base;
        }
        else {
            int shift = attempt - 1;
            // Shifting a long by 63 or more would wrap, so the maximum is used instead.
            if (shift >= 63) {
                delay = Long.MAX_VALUE;
            }
            else {
                delay = base * (1L << shift);
            }
        }
        // A product that wrapped to a negative value is treated as the maximum and then capped.
        if (delay < 0) {
            delay = Long.MAX_VALUE;
        }
        long cappedDelay = Math.min(delay, capMs);
        // At least 1 because nextLong needs a positive bound; jitter ranges from 0 up to, but
        // excluding, a fifth of the capped delay, e.g. 0 to 49 ms for 250 ms.
        long jitterMax = Math.max(1L, cappedDelay / 5);
        long jitter = ThreadLocalRandom.current().nextLong(jitterMax);
        PhoenixDriver.sleepUninterruptibly(cappedDelay + jitter);
    }

    /**
     * Removes one pair of surrounding double quotes, e.g. "\"abc\"" becomes "abc"; a lone quote or
     * null is returned unchanged.
     */
    private static String stripQuotes(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }

        return s;
    }

    /**
     * Rounds up for a positive denominator, e.g. 10 over 3 gives (10 + 2) / 3 = 4.
     */
    private static int ceilDiv(long numerator, int denominator) {
        return (int) ((numerator + denominator - 1L) / denominator);
    }

    /**
     * Treats the arguments as key/value pairs, keys turned into strings; null values such as an
     * absent uploadId are kept, and a trailing key with no value is dropped.
     */
    private static Map<String, Object> buildMap(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length - 1; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /**
     * Returns null when there is no session or its current I/O is not an AbstractPhoenixSession;
     * callers then use defaults and no connection limits.
     */
    private static AbstractPhoenixSession resolveClientConfig(Session session) {
        AbstractPhoenixSession client = null;
        if (session != null) {
            AbstractSqlExecutor io = session.getCurrentIo();
            if (io instanceof AbstractPhoenixSession) {
                client = (AbstractPhoenixSession) io;
            }
        }
        return client;
    }

    /**
     * Loops until len bytes have been read into buf at off, because a single read may return
     * fewer; an early end of stream throws EOFException with the byte count reached.
     */
    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buf, off + total, len - total);
            if (n < 0) {
                throw new EOFException("Unexpected EOF: expected " + len + " bytes, got " + total);
            }
            total += n;
        }
    }

    /**
     * Digests up to len bytes, stopping quietly if the stream ends first, and returns 32 lowercase
     * hex characters.
     */
    private static String computeMd5(InputStream in, int len) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] tmp = new byte[8192];
            int remaining = len;
            while (remaining > 0) {
                int n = in.read(tmp, 0, Math.min(tmp.length, remaining));
                if (n < 0) {
                    break;
                }
                md5.update(tmp, 0, n);
                remaining -= n;
            }
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString(); // <-- pure hex, NOT base64
        }
        catch (NoSuchAlgorithmException e) {
            throw new IOException("MD5 not available. Unable to compute local eTag.", e);
        }
    }

    /**
     * Implementations may be called from several worker threads at once, because workers emit
     * events concurrently.
     */
    interface TransferListener {
        void onEvent(TransferEvent event);
    }

}
