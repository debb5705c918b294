/*
 * Downloads a report as CSV and parses it into reportReader through the shared CSV helper. The
 * session id is sent as a cookie.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.InputStream;

public class SfHandleGetReport extends SfHandleGet {
    static String footprint = "$Revision$";
    private final SfMetaReport report;
    SfReportReader reportReader;

    SfHandleGetReport(final SfSession session, final SfMetaReport report) {
        super(session);
        super.cookieForSessionId = true;
        this.report = report;
    }

    @Override
    String getDescriptionForLogger() {
        return "GET REPORT";
    }

    @Override
    String getURL(final String loginEndpoint) throws SfException {
        final StringBuilder sb = new StringBuilder();
        sb.append(loginEndpoint);
        final String reportId = this.report.getID();
        if (reportId == null) {
            sb.append(this.report.getURL());
            sb.append('&');
        } else {
            sb.append(reportId);
            sb.append('?');
        }
        sb.append("export=1&isdtp=p1&enc=UTF-8&xf=csv");
        return sb.toString();
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
        // This uses the shared helper, including its login-page check that raises error 9512.
        this.reportReader = this.processResponseAsCsvReport(rs);
    }
}
