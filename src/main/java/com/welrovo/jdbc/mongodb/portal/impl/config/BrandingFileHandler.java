/*
 * Serves branding files from a fixed uibranding area. A request path is resolved and normalized
 * against an absolute base and rejected with 400 if it lands outside. Otherwise it is mapped to a
 * resource under "uibranding/". The properties file is returned as JSON, and every other name is
 * returned as raw resource content.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbc.mongodb.portal.impl.util.ResourceLoader;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class BrandingFileHandler {
    private BaseDriver driver;

    public BrandingFileHandler(BaseDriver driver) {
        this.driver = driver;
    }

    public HttpResponse2 fetchBrandingFile(String uri) throws IOException {
        Path basePath = Paths.get("/uibranding").toAbsolutePath().normalize();
        // Normalizing after resolving removes ".." segments, so "/uibranding/../x" becomes "/x"
        // and fails the prefix check below; "/logo.png" fails too, since resolving an absolute
        // path yields that path unchanged.
        Path requestedPath = basePath.resolve(Paths.get(URI.create(uri).getPath())).normalize();
        if (!requestedPath.startsWith(basePath)) {
            return new HttpResponse2().setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        } else {
            // Example: "/uibranding/img/logo.png" gives "img/logo.png"; backslashes are turned
            // into slashes so the resource name uses forward slashes on any platform.
            String fileName = basePath.relativize(requestedPath).toString().replace("\\", "/");
            HttpResponse2 result = new HttpResponse2();
            if (fileName.equals("uibranding.properties")) {
                try (ResourceLoader rl = new ResourceLoader(driver, "uibranding/" + fileName)) {
                    Properties properties = new Properties();
                    try {
                        properties.load(rl);
                    } catch (IOException e) {
                        throw new IOException("Error reading properties file: " + fileName, e);
                    }
                    result.setJsonEntity(new JSONObject(properties));
                }
            } else {
                result.loadResource(this.driver, "uibranding/" + fileName);
            }
            // The MIME type is chosen from the file name, with TEXT as the fallback.
            return result.setMIME(MIME.fromFile(fileName, MIME.TEXT)).setStatus(HttpURLConnection.HTTP_OK);
        }
    }
}
