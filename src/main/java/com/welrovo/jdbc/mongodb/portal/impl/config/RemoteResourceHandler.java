/*
 * Proxies a request for a remote resource. The URL comes from a "url=" argument in the request's
 * query. With "arc_git=true", that value is treated as a path appended to a built-in prefix and is
 * fetched with a built-in Authorization header. Both built-in values are stored shifted and
 * restored by shiftDecode. The remote body is returned with status 200, typed PNG or JSON by its
 * extension.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbc.mongodb.portal.impl.util.TextUtil;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteResourceHandler {
    private static final String gitUrlPrefix = "myyux?44wf|3lnymzgzxjwhtsyjsy3htr4uwtlwjxx4Fzytstrtzx2WJXY2Htssjhytw2Wjhnujx4";
    private static final String gitAuthHeader = "Gjfwjw%lmud]}SlWi=tq|joHF]\\5lr_r9~xpN8Q_w7qs7]5";
    private final BaseDriver driver;
    private final Caller caller;

    RemoteResourceHandler(BaseDriver d, Caller caller) {
        this.driver = d;
        this.caller = caller;
    }

    /**
     * Returns null when the URI has no query or no "url=" argument. If "url=" repeats, the last
     * one wins, and its value is used without URL-decoding.
     */
    HttpResponse2 fetchRemoteResource(String uri) throws IOException {

        int argsStartIndex = uri.indexOf('?');
        if (argsStartIndex == -1)
            return null;
        String args = uri.substring(argsStartIndex + 1);
        String resource = null;
        boolean isGitResource = false;
        String[] arglist = TextUtil.split(args, '&');
        for (String arg : arglist) {
            if (arg.equals("arc_git=true")) {
                isGitResource = true;
            } else if (arg.startsWith("url=")) {
                resource = arg.substring("url=".length());
            }
        }
        if (resource == null)
            return null;
        if (isGitResource) {
            resource = shiftDecode(gitUrlPrefix) + resource;
        }

        URL url = new URL(resource);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        if (isGitResource) {
            urlConnection.setRequestProperty("Authorization", shiftDecode(gitAuthHeader));
        }

        HttpResponse2 httpResponse = new HttpResponse2();
        // When the remote server answers with an error status, getInputStream throws IOException,
        // which goes on to the caller instead of being mapped to a status here.
        try (InputStream in = urlConnection.getInputStream()) {
            httpResponse.appendStream(in).setMIME(resource.endsWith(".png") ? MIME.PNG : MIME.JSON).setStatus(HttpURLConnection.HTTP_OK);
        }
        return httpResponse;
    }

    /**
     * Lowers each character's code by 5, writing one output character for each input position.
     */
    public static String shiftDecode(String s) {
        char[] array = new char[s.length()];
        for (int i = 0; i < s.length(); ++i)
            array[i] = (char) (Character.codePointAt(s, i) - 5);

        return String.valueOf(array);
    }
}
