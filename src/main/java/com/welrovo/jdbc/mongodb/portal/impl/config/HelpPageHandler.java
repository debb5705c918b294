package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Driver;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HelpPageHandler {

    /**
     * This map is static, so all handler instances share it. Each driver's pages are read once and
     * reused.
     */
    private static final Map<Driver,Map<String, byte[]>> helpCache = new HashMap<>();
    private final BaseDriver driver;
    private final Caller caller;

    HelpPageHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    HttpResponse2 serveHelp(String url) throws IOException {
        loadHelpPages();

        Map<String, byte[]> helpPages = helpCache.get(driver);
        if (helpPages == null) {
            return null;
        }

        // Extract the page id to search for within the help pages map.
        String pageId = url.substring(url.lastIndexOf('/') + 1);
        if (pageId.endsWith(".html")) {
            pageId = pageId.substring(0, pageId.length() - 5);
        }

        // Fetch the requested help page from the map.
        byte[] helpContent = helpPages.get(pageId.replace(".", "").toLowerCase());
        if (helpContent == null) {
            return null;
        }

        return new HttpResponse2()
                .setStatus(200)
                .setMIME(MIME.HTML)
                .setGzippedEntity(helpContent);
    }

    /**
     * Loads the help pages from the driver's resources.
     */
    private synchronized void loadHelpPages() throws IOException {
        // If the help pages have already been loaded, exit the method.
        if (helpCache.containsKey(driver)) {
            return;
        }
        // Otherwise, create a map from help page ID string to help page content, and put
        // it into the Map of maps to maintain the association between the driver and the map.
        Map<String, byte[]> helpPages = new HashMap<>();
        // The map is registered before it is filled. If reading fails partway, the partial map
        // stays cached and is not reloaded.
        helpCache.put(driver, helpPages);

        int b;
        byte[] buf = new byte[100];
        int bufPos = 0;
        // Open the help pages data file within the driver jar file.
        String resourcePath = String.format("/%s/portal/%s",
                driver.getClass().getPackage().getName().replace('.', '/'),
                caller == Caller.ODBC ? "odbchelp.bin" : "jdbchelp.bin");

        // The file is a series of records. Each record is a UTF-8 page id ending in a zero byte,
        // then a 3-byte big-endian length, then that many content bytes. End of stream ends the
        // loop.
        try (InputStream is = new BufferedInputStream(driver.getClass().getResourceAsStream(resourcePath))) {
            while (true) {
                b = is.read();
                if (b == 0 || b == -1) {
                    if (b == -1) {
                        break;
                    }
                    // A repeated page id replaces the earlier content.
                    String pageId = new String(buf, 0, bufPos, StandardCharsets.UTF_8);
                    bufPos = 0;

                    // Example: bytes 0x01 0x02 0x03 give 66051. The largest possible page is
                    // 16,777,215 bytes.
                    int nBytesPage = ((is.read() & 255) << 16) + ((is.read() & 255) << 8) + (is.read() & 255);
                    byte[] pageContent = new byte[nBytesPage];
                    // read() may return fewer bytes than requested, so it is repeated until the
                    // page is full.
                    for (int l = 0; l < nBytesPage; l += is.read(pageContent, l, nBytesPage - l)) {
                    }

                    helpPages.put(pageId, pageContent);
                } else {
                    if (bufPos == buf.length) {
                        // The name buffer doubles when full: 100, 200, 400 bytes.
                        buf = Arrays.copyOf(buf, buf.length << 1);
                    }
                    buf[bufPos++] = (byte) b;
                }
            }
        }
    }

}
