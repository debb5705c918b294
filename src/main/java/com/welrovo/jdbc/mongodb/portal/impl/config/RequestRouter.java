/*
 * Dispatches the portal's HTTP requests to per-endpoint handlers. A null payload marks a GET,
 * which is routed by path prefix or suffix; any other payload marks a POST, whose body is first
 * parsed as URL-encoded form data. Handlers are created fresh for each request, except the OAuth
 * and schema handlers, which are built lazily once and shared under handlerLock. Exceptions from
 * any route become a 500 plain-text response carrying the stack trace. Every non-null response
 * gets branding headers before handleRequest returns it, and OAuth routes find a handler only
 * after setOauthMode is called with a non-zero mode.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.OAuthHandlerAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.ellefen.portal.api.SchemaHandlerAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RequestRouter {
    private final BaseDriver driver;
    private final Caller caller;

    public RequestRouter(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Guards the lazy creation of both shared handlers, so concurrent requests build each of them
     * at most once.
     */
    private final Object handlerLock = new Object();
    private OAuthHandlerAPI oauthHandler = null;
    private SchemaHandlerAPI schemaHandler = null;
    /**
     * Zero, the default, disables OAuth handling; any other value is passed to the driver when the
     * OAuth handler is first built.
     */
    private int oauthMode = 0;

    public HttpResponse2 handleRequest(String requestPath, byte[] payload) {
        HttpResponse2 responseMessage = null;

        try {
            // An empty array still counts as a POST. Because of the casts, a handler that returns
            // some other ResponseAPI type throws ClassCastException, which the catch below turns
            // into a 500.
            responseMessage = payload == null
                    ? (HttpResponse2) routeGet(requestPath)
                    : (HttpResponse2) routePost(requestPath, payload);
        } catch (Exception ex) {
            // If writing the trace fails with an IOException, responseMessage stays null and the
            // caller receives null.
            try {
                // Return the stack trace as a plain-text server error.
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    try (PrintStream ps = new PrintStream(baos)) {
                        ex.printStackTrace(ps);
                    }
                    responseMessage = new HttpResponse2()
                            .setStatus(500)
                            .setMIME(MIME.TEXT)
                            .appendEntity(baos.toByteArray());
                }
            } catch (IOException ignored) {
            }
        }

        // Embed the branded name within the HTTP response headers.
        if (null != responseMessage) {
            // This is skipped for a null response, which is what an unmatched GET or POST path
            // produces.
            responseMessage.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());

            // Allow cross-origin resource sharing when looking for specific response headers.
            responseMessage.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");

        }

        return responseMessage;
    }

    private ResponseAPI routeGet(String url) throws IOException {
        ResponseAPI response = null;

        // Strip query string for URL-based dispatch.
        String urlWithoutQuery = url.split("\\?")[0];

        // Find the path to the UI's launch page.
        String uiLaunchPageUrl = ConfigUi.resolveLaunchPath(driver, caller, null);

        // Prefixes are tested in order and the first match wins, so /help/logo.png reaches the
        // help handler rather than the image branch. The query is dropped first, so /form?x=1
        // still matches /form.
        if (urlWithoutQuery.startsWith("/form")) {
            response = new ConfigHandler(driver, caller).serveConfig(url);
        } else if (urlWithoutQuery.startsWith("/metadata")) {
            response = new HttpResponse2().setStatus(200).setMIME(MIME.JSON).appendText("{\"success\": true}");
        } else if (urlWithoutQuery.startsWith("/connopts")) {
            // Return success:
            response = new HttpResponse2().
                    setStatus(200).setMIME(MIME.JSON).
                    appendText("{\"success\": true, \"service\": {\"error\": \"No more data is available.\"}, \"dv\": {}}");
        } else if (urlWithoutQuery.startsWith("/oauth2")) {
            // When OAuth is disabled by a zero mode, this returns a 400 instead of letting the
            // request fall through.
            OAuthHandlerAPI oauthHandler = getOAuthHandler();
            if (oauthHandler == null) {
                response = new HttpResponse2().setStatus(400).setMIME(MIME.TEXT).appendText("GET /oauth2 not implemented");

            } else {
                response = oauthHandler.doOAuthRedirect(url);
            }

        } else if (urlWithoutQuery.startsWith("/diags")) {
            response = new DiagnosticsHandler(driver, caller).serveDiagnostics(url);
        } else if (urlWithoutQuery.startsWith("/help/") ) {
            response = new HelpPageHandler(driver, caller).serveHelp(url);
        } else if (urlWithoutQuery.startsWith("/about")) {
            response = new AboutHandler(driver, caller).buildAboutResponse();
        } else if (urlWithoutQuery.startsWith("/types")) {
            response = new MetadataHandler(driver, caller).buildMetadataResponse();
        } else if (urlWithoutQuery.startsWith("/relay") && url.contains("url=")) {
            response = new RemoteResourceHandler(driver, caller).fetchRemoteResource(url);
        } else if (urlWithoutQuery.startsWith("/jdbc") || urlWithoutQuery.startsWith("/odbc")) {
            response = new HtmlPageHandler(driver, caller).serveWebApp(url);
        } else if (urlWithoutQuery.contains(uiLaunchPageUrl)) {
            response = new HtmlPageHandler(driver, caller).serveWebApp(uiLaunchPageUrl);
        } else if (urlWithoutQuery.startsWith("/uibranding")) {
            response = new BrandingFileHandler(driver).fetchBrandingFile(url);
        } else if (urlWithoutQuery.endsWith("/sessionrecordings")) {
            response = new DebugRecordHandler(driver).buildDebugRecordZip(url);
        } else if (urlWithoutQuery.endsWith("/favicon.ico")) {
            response = new UiResourceHandler(driver, caller).fetchUiResource(url);
        } else if (urlWithoutQuery.endsWith(".svg") || urlWithoutQuery.endsWith(".png")) {
            response = new UiResourceHandler(driver, caller).fetchUiResource(url);
        }

        // Check for an OAuth2 token request only if no other handler is found.
        if (response == null) {
            // Any GET that no branch above claimed is offered to the OAuth handler as a possible
            // token callback; with OAuth disabled, the result stays null.
            OAuthHandlerAPI oauthHandler = getOAuthHandler();
            if (oauthHandler != null) {
                response = oauthHandler.doOAuth2Token(url);
            }
        }
        return response;
    }

    /**
     * Picks the first non-null value among the given path, the driver's configured launch path and
     * a caller default. For example, with null given, no driver path and an ODBC caller, it
     * returns odbc.html.
     */
    public String resolveLaunchPath(String path) {
        String uiLaunchPath = path;
        if (uiLaunchPath == null) {
            uiLaunchPath = driver.getUILaunchPath();
        }
        if (uiLaunchPath == null) {
            uiLaunchPath = (caller == Caller.ODBC) ? "odbc.html" : "jdbc.html";
        }

        return uiLaunchPath;
    }

    /**
     * Builds the response to a POST request.
     */
    public ResponseAPI routePost(String url, byte[] requestContent) throws IOException {
        // Unlike routeGet, prefixes are tested against the url as given, query string included,
        // and the first matching branch wins; an unmatched path leaves the response null.
        ResponseAPI response = null;

        // Parse the request content into a map of key/value pairs.
        Map<String, String> params = RequestRouter.parseParams(requestContent, driver);

        // Dispatch the request based on the path.
        if (url.startsWith("/validate")) {
            response = new DriverPropertiesHandler(driver, caller).handle(params);
        } else if (url.startsWith("/connect")) {
            // /connect and /permOpen take the same path through SqlQueryHandler2, and both pass
            // the url along with the parsed parameters.
            response = new SqlQueryHandler2(driver, caller).handleQuery(params, url);
        } else if (url.startsWith("/permOpen")) {
            response = new SqlQueryHandler2(driver, caller).handleQuery(params, url);

        } else if (url.startsWith("/servicestatus")) {
            response = new HttpResponse2().
                    setStatus(200).setMIME(MIME.JSON).
                    appendText("{\"Name\": \"\",\"Status\": \"not_used\"}");
        } else if (url.startsWith("/permclose")) {
            response = new HttpResponse2().
                    setStatus(200).setMIME(MIME.JSON).
                    appendText("{\"status\":\"Connection Closed Successfully\"}");
        } else if (url.startsWith("/execute")) {
            response = new SqlQueryHandler(driver, caller).process(params, url);
        } else if (url.startsWith("/oauth2")) {
            OAuthHandlerAPI oauthHandler = getOAuthHandler();
            if (oauthHandler == null) {
                response = new HttpResponse2().setStatus(400).setMIME(MIME.TEXT).appendText("POST /oauth2 not implemented");
            } else {
                response = oauthHandler.doOAuth2Authorize(params);
            }
        } else if (url.startsWith("/sample")) {
            // The /sample, /entityDetails and /entityRelations branches differ only in the request
            // kind string handed to the shared schema handler, whose JSON text becomes a 200 body.
            SchemaHandlerAPI schemaHandler = getSchemaHandler();
            if (schemaHandler == null) {
                response = new HttpResponse2().setStatus(400).setMIME(MIME.TEXT).appendText("POST /sample not implemented");

            } else {
                response = new HttpResponse2().
                        setStatus(200).setMIME(MIME.JSON).
                        appendText(schemaHandler.getJSONResponse(params, url, "SAMPLE"));
            }
        } else if (url.startsWith("/entityDetails")) {
            SchemaHandlerAPI schemaHandler = getSchemaHandler();
            if (schemaHandler == null) {
                response = new HttpResponse2().setStatus(400).setMIME(MIME.TEXT).appendText("POST /entityDetails not implemented");

            } else {
                response = new HttpResponse2().
                        setStatus(200).setMIME(MIME.JSON).
                        appendText(schemaHandler.getJSONResponse(params, url, "ENTITYDETAILS"));
            }
        } else if (url.startsWith("/entityRelations")) {
            SchemaHandlerAPI schemaHandler = getSchemaHandler();
            if (schemaHandler == null) {
                response = new HttpResponse2().setStatus(400).setMIME(MIME.TEXT).appendText("POST /entityRelations not implemented");

            } else {
                response = new HttpResponse2().
                        setStatus(200).setMIME(MIME.JSON).
                        appendText(schemaHandler.getJSONResponse(params, url, "ENTITYRELATIONS"));
            }
        }

        return response;
    }


    /**
     * Once built, the handler is kept even if setOauthMode later changes the mode. The exception
     * is a mode of zero, which still hides it because the check runs before the lock.
     */
    private OAuthHandlerAPI getOAuthHandler() {
        // An OAuth mode of 0 means no OAuth handler is used.
        if (oauthMode == 0) {
            return null;
        }
        synchronized (handlerLock) {
            if (null == oauthHandler) {
                String driverRootName = driver.getDriverRootName();
                oauthHandler = driver.newOAuthHandler(driverRootName, oauthMode);
            }
        }
        return oauthHandler;
    }

    private SchemaHandlerAPI getSchemaHandler() {
        synchronized (handlerLock) {
            if (null == schemaHandler) {
                // If the driver returns null, nothing is cached, and the next call asks the driver
                // again.
                schemaHandler = driver.newSchemaHandler();
            }
        }

        return schemaHandler;
    }

    /**
     * Parses URL-encoded form data and returns a map of key/value pairs.
     *
     * @param content the form data content within the body of the POST request
     * @param driver the driver whose full name prefixes the ODBC "dv" value
     * @return a map of the key/value pairs
     */
    public static Map<String, String> parseParams(byte[] content, com.welrovo.jdbc.mongodb.base.BaseDriver driver) {
        Map<String, String> params = new HashMap<>();
        try {
            // Empty content yields an empty map. Each pair must contain '=', because a pair
            // without one makes substring(0, -1) throw, and handleRequest turns that into a 500.
            if (content.length > 0) {
                String[] pairs = new String(content, StandardCharsets.UTF_8).split("\\&");
                for (String pair : pairs) {
                    // Only the first '=' splits the pair, so k=a=b yields key k with value a=b.
                    // Both sides are URL-decoded, which turns + into a space and %2F into a slash.
                    int idx = pair.indexOf('=');
                    // For ODBC, the "dv" value is prefixed with the driver's full name.
                    if ((driver.isODBC()) && URLDecoder.decode(pair.substring(0, idx), "UTF-8").equals("dv")) {
                        // For example, with ODBC and dv=Main, the stored value is the driver's
                        // full name followed directly by Main, with no separator.
                        String dataSourceName = driver.getDriverFullName() + URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                        params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), dataSourceName);
                    } else {
                        // A repeated key keeps only its last value, since later puts overwrite
                        // earlier ones. For example, a=1&b=x%20y maps a to 1 and b to x y.
                        params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                                URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    }
                }
            }
        } catch (UnsupportedEncodingException ioe) {
            // Unexpected, as UTF-8 should always be supported on a conforming JVM.
        }
        return params;
    }

    public void setOauthMode(int oauthMode) {
        // This affects OAuth lookups only before the first handler is built, apart from switching
        // to zero, which disables them again.
        this.oauthMode = oauthMode;
    }
}
