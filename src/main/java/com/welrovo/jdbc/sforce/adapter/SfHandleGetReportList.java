/*
 * Fetches the report list page and parses it into the reports field, sending the session id as a
 * cookie.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.InputStream;
import java.util.ArrayList;

public class SfHandleGetReportList extends SfHandleGet {
    static String footprint = "$Revision$";
    ArrayList<SfMetaReport> reports;

    SfHandleGetReportList(final SfSession session) {
        super(session);
        super.cookieForSessionId = true;
    }

    @Override
    String getDescriptionForLogger() {
        return "GET REPORT LIST";
    }

    @Override
    String getURL(final String loginEndpoint) throws SfException {
        // The endpoint must end in '/', since the servlet path is appended directly.
        return loginEndpoint + "servlet/servlet.ReportList";
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
        this.reports = SfMetaReport.parseReportList2(rs, this.error);
    }
}
