/*
 * Serves a file or a classpath resource as a repeatable HTTP entity. Both constructors first
 * settle whether the data is a File or a named resource and then call init. init reads the first
 * bytes to guess the Content-Type and uses a .gz suffix to set gzip Content-Encoding. Every read
 * goes through getStream, which tries the resource URL as a jar connection and falls back to
 * openRawStream, the method DataUrlSource overrides to supply its own bytes. getContent keeps one
 * stream until consumeContent closes it, while writeTo opens and closes a stream of its own each
 * time.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * HTTP entity backed by a file or a classpath resource.
 */
/*package-local*/class StreamSource implements HttpEntity {

    /**
     * length is -1 until measured, then cached by getContentLength or writeTo.
     */
    private File file; private String resourceName; private long length = -1;

    protected Header contentType = null;

    protected Header contentEncoding = null;

    private static final Header GZIP_ENCODING = new BasicHeader("Content-Encoding", "gzip");

    protected StreamSource() {}

    StreamSource(File fileIn) throws IOException {
        this.file = fileIn;
        this.resourceName = null;
        this.init(fileIn.getName());
    }

    /**
     * A file: URI becomes a File read directly; any other scheme keeps the resource name for
     * lookups through AbstractPhoenixSession.
     */
    StreamSource(AbstractPhoenixSession session, String rname) throws IOException {
        URI uri;
        try {
            uri = session.getResourceURL(rname).toURI();
        }
        catch (URISyntaxException urisx) {
            throw ErrorFactory2.uriSyntaxException(urisx);
        }
        if ("file".equals(uri.getScheme())) {
            this.file = new File(uri.getSchemeSpecificPart());
            this.resourceName = null;
        }
        else {
            this.file = null;
            this.resourceName = rname;
        }
        // The full URI string, not just the name, is what detectContentType falls back to for the
        // extension.
        this.init(uri.toString());
    }

    protected void init(String path) throws IOException {
        this.contentType = this.detectContentType(path);
        this.contentEncoding = this.detectContentEncoding(path);
    }

    /* package-local */ File getFile() {
        return this.file;
    }

    /**
     * Sniffs content first and falls back to the extension: up to six bytes are scanned for <, [
     * or {, and other bytes such as leading spaces are passed over, so two spaces then { gives
     * JSON at the third byte.
     */
    protected Header detectContentType(String path) throws IOException {
        InputStream bufferedIn = null;
        try {
            bufferedIn = new BufferedInputStream(getStream());
            // Marking two bytes lets the check read the gzip signature 0x1f 0x8b and rewind, so
            // GZIPInputStream sees the whole header and the scan runs on decompressed bytes.
            bufferedIn.mark(2);
            int b = bufferedIn.read();
            if (b == 0x1f) {
                int second = 0xff & bufferedIn.read();
                bufferedIn.reset();
                if (second == 0x8b)
                    bufferedIn = new GZIPInputStream(bufferedIn);
                // When the second byte is not 0x8b the stream was rewound without wrapping, so
                // this reads the 0x1f again.
                b = bufferedIn.read(); // First byte of gzipped content
            }
            int ix = 0;
            while (ix <= 5 && b != -1) { // Give up after a few bytes
                switch (b) {
                case '<' :
                    return StringUtils.CONTENT_TYPE_XML_HEADER;
                case '[' :
                case '{' :
                    return StringUtils.CONTENT_TYPE_JSON_HEADER;
                default :
                    b = bufferedIn.read();
                    ix++;
                }
            }
        }
        finally {
            StringUtils.closeQuietly(bufferedIn);
        }
        // No byte matched: strip .gz and use the text after the last period, e.g. rows.csv.gz
        // gives csv; with no period the whole path is compared.
        if (path != null) {
            if (path.endsWith(".gz"))
                path = path.substring(0, path.length() - 3);
            int lastPeriod = path.lastIndexOf('.');
            String ext = path.substring(lastPeriod + 1);
            switch (ext) {
            case "json" :
            case "rest" :
                return StringUtils.CONTENT_TYPE_JSON_HEADER;
            case "xml" :
                return StringUtils.CONTENT_TYPE_XML_HEADER;
            case "yaml" :
                return StringUtils.CONTENT_TYPE_YAML_HEADER;
            case "csv" :
                return StringUtils.CONTENT_TYPE_CSV_HEADER;
            }
        }
        return StringUtils.CONTENT_TYPE_TEXT_HEADER;
    }

    /**
     * Any failure drops to openRawStream, including a URL that is not a jar URL and so fails the
     * cast. Turning caches off keeps this connection from sharing a cached jar file with others.
     */
    private InputStream getStream() throws IOException {
        try {
            URL rurl = AbstractPhoenixSession.getResourceURL(null, null, this.resourceName);
            if (rurl != null) {
                JarURLConnection jconn = (JarURLConnection)rurl.openConnection();
                if (null != jconn) {
                    jconn.setUseCaches(false);
                    return jconn.getInputStream();
                }
            }
        }
        catch (Exception ex) {
            // Fall back to the raw stream
        }
        return this.openRawStream();
    }

    protected Header detectContentEncoding(String path) {
        return (path != null && path.endsWith(".gz")) ? StreamSource.GZIP_ENCODING : null;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    /**
     * A file's size comes from the file system. A resource stream is skipped to its end and the
     * skipped counts are summed, and a missing resource gives 0. The result is cached, so a file
     * that later changes is not measured again.
     */
    @Override
    public long getContentLength() {
        if (this.length != -1)
            return this.length;
        if (this.file != null) {
            this.length = this.file.length();
        }
        else {
            // Requires stream to scan the length
            this.length = 0;
            InputStream rin = AbstractPhoenixSession.getResourceStream(null, null, this.resourceName);
            if (rin != null) {
                try {
                    long available;
                    // skip may return less than asked, so the loop repeats until it returns 0.
                    while ((available = rin.skip(Long.MAX_VALUE)) > 0)
                        this.length += available;
                }
                catch (IOException iox) {
                    throw ErrorFactory2.ioException(iox);
                }
                StringUtils.closeQuietly(rin);
            }
        }
        return this.length;
    }
    @Override
    public Header getContentType() {
        return this.contentType;
    }
    @Override
    public Header getContentEncoding() {
        return this.contentEncoding;
    }
    protected InputStream openRawStream() throws IOException {
        if (this.file == null)
            return AbstractPhoenixSession.getResourceStream(null, null, this.resourceName);
        return new FileInputStream(file);
    }
    /**
     * Kept between getContent calls so repeated calls return the same stream and read position
     * until consumeContent.
     */
    InputStream contentStream = null;
    @Override
    public final InputStream getContent() throws IOException {
        if (this.contentStream == null)
            this.contentStream = getStream();
        return this.contentStream;
    }

    /**
     * Uses its own stream from getStream, so getContent's stream is left where it is. The buffer
     * is the known length capped at 2 MiB: a 500-byte file uses a 500-byte buffer, a resource of
     * unknown length the full 2 MiB. A zero-length file returns at once, with finally still
     * closing the stream.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream inraw = this.getStream();
        try {
            long chunkSize = 0x200000L; // 2M
            if (this.length == -1 && this.file != null)
                this.length = this.file.length();
            if (this.length > -1)
                chunkSize = Math.min(chunkSize, this.length);
            if (chunkSize == 0)
                return;
            byte[] chunk = new byte[(int)chunkSize];
            for (; ; ) {
                int bytesRead = inraw.read(chunk);
                if (bytesRead <= 0)
                    break;
                out.write(chunk, 0, bytesRead);
            }
        }
        finally {
            StringUtils.closeQuietly(inraw);
        }
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public void consumeContent() throws IOException {
        // Close and drop the stream
        StringUtils.closeQuietly(this.contentStream);
        // The next getContent opens a fresh stream from the start.
        this.contentStream = null;
    }

}
