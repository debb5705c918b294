/*
 * Reads a local file named by the request and returns its text inside a JSON object. handle
 * resolves the "path" property through FileLocator and decodes the whole file as UTF-8 into the
 * "file" key. A path that does not lead to a regular file, or any exception thrown along the way,
 * is reported under the "error" key instead. The status is 200 in every case, so callers must
 * check which key is present.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.PortalResponse;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Handler that reads a file.
 * Defined property is "path".
 * The returned JSON contains the content of the file that comes from the path if it exists, otherwise an error message.
 */
public class RestConfigFileHandler {

    private final BaseDriver driver;
    private final Caller caller;

    RestConfigFileHandler(BaseDriver driver,Caller caller){
        this.driver=driver;
        this.caller=caller;
    }

    public PortalResponse handle(Map<String, String> props) throws IOException {
        String path = props.get("path");

        JSONObject json = new JSONObject();

        try {

            File file = FileLocator.resolveLocalFile(path, "RestConfigFile");

            // Both checks must pass, so a path that names a directory goes to the error branch.
            if (file.exists() && file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    json.put("file", new String(PortalResponse.readAllBytes(in), StandardCharsets.UTF_8));
                }
            } else {
                json.put("error", "File \"" + file.getAbsolutePath() + "\" does not exist");
            }
        } catch (Exception e) {
            // Catches failures from path resolution and reading alike, so none of them reach the
            // caller as an exception.
            json.put("error",e.getMessage());
        }
        return new PortalResponse().status(200).contentType(MIME.JSON).json(json);
    }
}
