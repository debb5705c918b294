/*
 * Base contract for handlers that each describe one HTTP GET. A subclass supplies the URL from a
 * login endpoint, a log label and the handling of a successful response stream. It may also
 * override how an error status becomes an exception. cookieForSessionId tells the request code
 * whether to send the session id as a cookie. contentType is read by SfHandleGetBulkJobResult to
 * pick a parser. processResponseAsCsvReport is a shared helper that checks and parses a CSV report
 * body.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

abstract class SfHandleGet {
    static String footprint = "$Revision$";
    protected final SfSession session;
    protected final SfError error;
    protected boolean cookieForSessionId;
    protected ContentType2 contentType;

    SfHandleGet(final SfSession sess) {
        this.session = sess;
        // getError must return an SfError, otherwise the cast throws ClassCastException.
        this.error = (SfError) sess.getError();
    }

    abstract String getURL(String loginEndpoint) throws SfException;

    boolean getUseCookieForSessionId() {
        return this.cookieForSessionId;
    }

    abstract String getDescriptionForLogger();

    abstract void processResponse(InputStream stream) throws SfException;

    /**
     * The body is closed unread and close failures are ignored, so the exception reflects only the
     * status code.
     */
    SfException processErrorResponse(final int status, final InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
        return this.error.httpRequestError(status);
    }

    SfReportReader processResponseAsCsvReport(final InputStream rs) throws SfException {
        BufferedReader br = null;
        final SfReportParser parser = new SfReportParser(this.error);
        final SfReportReader ret;
        try {
            final InputStreamReader isr = new InputStreamReader(rs, "UTF-8");
            br = new BufferedReader(isr);
            // This read consumes the first character. The parser therefore receives a reader
            // positioned just after the opening quote.
            int ch = br.read();
            // a CSV report starts with a double quote
            if (ch != 34) {
                // The rest of a non-CSV body is scanned line by line. A line containing the login
                // host URL raises error 9512, otherwise error 9055 is raised. An empty stream
                // gives -1 and also ends in 9055.
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    if (line.indexOf("https://login.salesforce.com") != -1) {
                        throw this.error.newError(9512);
                    }
                }
                this.error.logger.startLogMessage().addText("Report did not return a CSV response").addLogPair("First character", (char) ch).log(Level.CONFIG, "SfHandleGet.processResponseAsCsvReport");
                throw this.error.newError(9055);
            }
            ret = parser.parse(br);
            br.close();
            // Clearing br after a normal close stops the finally block from closing it a second
            // time. On an exception, finally closes it quietly.
            br = null;
        } catch (IOException ex) {
            throw ErrorFactory.ioException(ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex2) {
                }
            }
        }
        return ret;
    }
}
