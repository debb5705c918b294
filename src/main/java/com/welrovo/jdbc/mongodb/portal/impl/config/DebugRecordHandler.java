/*
 * Turns a session's debug record into a downloadable ZIP, and adds debug-record options to a
 * connection string. Both paths read DebugRecordId and _DebugRecordPassword from a request URI's
 * query through parseDebugQuery. Both place record files as "<id>.rec" in a portal_logs folder
 * under the driver's temp directory, so enableDebugLogging decides where a record is written and
 * buildDebugRecordZip later reads it from the same place. Each one checks the record file against
 * that folder by canonical path.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import com.welrovo.jdbc.mongodb.base.BaseURLParser;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbc.mongodb.util.TempFile;
import com.ellefen.portal.api.MIME;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

public class DebugRecordHandler {
    public static final String DEBUG_RECORD_ID_KEY = "DebugRecordId";
    public static final String DEBUG_RECORD_PASSWORD_KEY = "_DebugRecordPassword";
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final long MAX_RECORD_BYTES = 100 * 1024 * 1024;
    private BaseDriver driver;

    public DebugRecordHandler(BaseDriver driver) {
        this.driver = driver;
    }

    /**
     * Returns 404 when the folder or the record is missing, 500 when no usable ZIP appears, and
     * otherwise the ZIP bytes as an attachment. The ZIP is written to a fixed file name in the log
     * folder and deleted once it has been read into memory.
     */
    public HttpResponse2 buildDebugRecordZip(String uri) {
        File logDir = new File(TempFile.getTempDir(), "portal_logs");
        if (!logDir.exists() || !logDir.isDirectory()) {
            return new HttpResponse2().setStatus(HttpURLConnection.HTTP_NOT_FOUND).setMIME(MIME.TEXT).appendText("No debug logs found");
        }
        String sessionId = "";
        String certPass = null;
        try {
            Map<String, String> params = parseDebugQuery(uri);
            sessionId = params.get(DEBUG_RECORD_ID_KEY);
            certPass = params.get(DEBUG_RECORD_PASSWORD_KEY);
        } catch (URISyntaxException e) {
            // malformed URI: keep the empty session id
        }
        // Example: id "abc" gives portal_logs/abc.rec; an id such as "../x" resolves outside the
        // folder and is rejected by the check below.
        File sessionRecordFile = new File(logDir, sessionId + ".rec");

        if (!isWithinDirectory(logDir, sessionRecordFile) || !sessionRecordFile.exists() || !sessionRecordFile.isFile()) {
            String errorMsg = "No debug logs found for session: " + sessionId;
            return new HttpResponse2().setStatus(HttpURLConnection.HTTP_NOT_FOUND).setMIME(MIME.TEXT).appendText(errorMsg);
        }

        File zipFile = new File(logDir, "debugRecordLogs.zip");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Text the driver prints while zipping is captured here so it can be returned in the error
        // body if no archive appears.
        PrintStream out = new PrintStream(output);
        driver.commandRecToZip(sessionRecordFile.getAbsolutePath(), certPass, zipFile.getAbsolutePath(), out);
        // A missing or empty archive is the only failure signal checked, since nothing is returned
        // from commandRecToZip to inspect.
        if (!zipFile.exists() || zipFile.length() == 0) {
            String errorMsg = "Failed to create ZIP archive: " + output.toString();


            return new HttpResponse2().setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR).setMIME(MIME.TEXT).appendText(errorMsg);
        }

        try {
            byte[] zipBytes = Files.readAllBytes(zipFile.toPath());
            HttpResponse2 response = new HttpResponse2().setStatus(HttpURLConnection.HTTP_OK).setMIME(MIME.ZIP).appendEntity(zipBytes);
            response.setHeader("Content-Disposition", "attachment; filename=\"" + zipFile.getName() + "\"");
            try {
                // A failed delete is only printed to stderr; the bytes are already in the
                // response, so the download still succeeds.
                Files.delete(zipFile.toPath());
            } catch (Exception e) {
                System.err.println("Failed to delete zip file: " + e.getMessage());
            }
            return response;
        } catch (Exception e) {
            return new HttpResponse2().setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR).setMIME(MIME.TEXT).appendText("Error processing ZIP archive: " + e.getMessage());
        }
    }

    private static boolean isWithinDirectory(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix comparison, and
            // any IOException counts as outside.
            return file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps only pairs whose key matches one of the two record keys, ignoring case. Pairs without
     * "=" are skipped, values are not URL-decoded, and a later duplicate replaces an earlier one.
     * The map is case-insensitive, so a lookup by the constant also finds "debugrecordid".
     * Example: "/x?debugrecordid=7&foo=1" gives {debugrecordid=7}.
     */
    public static Map<String, String> parseDebugQuery(String uri) throws URISyntaxException {
        URI deURI = new URI(uri);
        String query = deURI.getQuery();
        Map<String, String> paramMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                // The limit of 2 keeps any "=" inside the value, so "a=b=c" gives key "a" and
                // value "b=c".
                String[] kv = param.split("=", 2);
                if (kv.length != 2) {
                    continue;
                }
                String k = kv[0];
                String v = kv[1];
                if (DEBUG_RECORD_ID_KEY.equalsIgnoreCase(k) || DEBUG_RECORD_PASSWORD_KEY.equalsIgnoreCase(k)) {
                    paramMap.put(k, v);
                }
            }
        }
        return paramMap;
    }

    /**
     * Appends ";DebugRecord=<absolute path>" to the data view, plus the record password when one
     * is supplied. This happens only if the request carries an id and the data view has
     * EnableLogging set true, as parsed by the driver's URL parser. Otherwise, or on a URI or
     * parse error, the data view comes back unchanged. Creates portal_logs when it is absent and
     * throws IOException if it cannot.
     */
    public static String enableDebugLogging(BaseDriver driver, String uri, String dataView) throws IOException {
        try {
            Map<String, String> params = parseDebugQuery(uri);
            String sessionId = params.get("DebugRecordId");
            BaseURLParser parser = BaseDriverFactory.newUrlParser(driver.getDriverRootName());
            BaseConnectionProperties props = new BaseConnectionProperties();
            parser.parse(driver.getDriverRootName(), dataView, props);
            boolean enableLogging = props.getBoolean("EnableLogging");

            if (sessionId != null && enableLogging) {
                File logDir = new File(TempFile.getTempDir(), "portal_logs");
                if (!logDir.exists()) {
                    if (!logDir.mkdirs()) {
                        throw new IOException("Failed to create log directory: " + logDir.getAbsolutePath());
                    }
                }
                File tempFile = new File(logDir, sessionId + ".rec");
                // An id that resolves outside the log folder leaves the data view unchanged rather
                // than failing.
                if (!isWithinDirectory(logDir, tempFile)) {
                    return dataView;
                }
                String debugRecordPath = tempFile.getAbsolutePath();
                dataView = dataView + ";DebugRecord=" + debugRecordPath;
                if (params.containsKey(DEBUG_RECORD_PASSWORD_KEY)) {
                    String debugRecordPassword = params.get(DEBUG_RECORD_PASSWORD_KEY);
                    dataView = dataView + ";" + DEBUG_RECORD_PASSWORD_KEY + "=" + debugRecordPassword;
                }
            }
        } catch (URISyntaxException | SQLException e) {
            e.printStackTrace();
        }
        return dataView;
    }

}
