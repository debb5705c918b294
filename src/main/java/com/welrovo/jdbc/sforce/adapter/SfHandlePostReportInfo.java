/*
 * Posts the report's stored form fields back to the report's address and hands the answer to
 * SfHandleGetReportInfo. The page that comes back is therefore parsed into the shared SfMetaReport
 * the same way a GET describe would be. It picks its target the same way report execution does but
 * adds no export options. Like that execution handler, it sets cookieForSessionId.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The second trip of describing a report: posts the form read on the first trip to the form's
 * address and reads the parameters of the page it answers (as the GET describe does).
 */
class SfHandlePostReportInfo extends SfHandlePost {
    private final SfMetaReport report;

    SfHandlePostReportInfo(SfSession session, SfMetaReport report) {
        super(session);
        this.cookieForSessionId = true;
        this.report = report;
    }

    @Override
    String getURL(String loginEndpoint) throws SfException {
        // The redirect URL comes first, then the id, then the URL, so a redirect recorded on the
        // first trip takes precedence.
        String target = report.getRedirectURL() != null ? report.getRedirectURL()
                : report.getID() != null ? report.getID() : report.getURL();
        return loginEndpoint + target;
    }

    @Override
    String getDescriptionForLogger() {
        return "POST PARAMETER INFO";
    }

    @Override
    void setParameters(HttpRequestBase request) throws SfException {
        List<NameValuePair> form = new ArrayList<>();
        SfMetaReportParameter[] formParameters = report.getFormParameters(false);
        if (formParameters != null) {
            for (SfMetaReportParameter p : formParameters) {
                form.add(new BasicNameValuePair(p.getActualName(), p.getValue()));
            }
        }
        ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(form, java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    void processResponse(InputStream stream) throws SfException {
        // The GET handler is created only so its response parsing can be reused. Only its
        // processResponse is called, and it writes into the same report object.
        new SfHandleGetReportInfo(session, report).processResponse(stream);
    }
}
