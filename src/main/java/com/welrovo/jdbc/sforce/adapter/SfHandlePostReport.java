/*
 * Runs a report by posting a URL-encoded form to the report's address with CSV export options
 * added. The CSV answer becomes an SfReportReader stored in reader. The form holds the report's
 * stored form fields, followed by one entry per given parameter. The constructor sets
 * cookieForSessionId, as the describe trip does.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReportParameter;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a report with parameters: posts the report's form with the parameter values (choices given
 * by their display names are sent as their values) and reads the CSV export.
 */
class SfHandlePostReport extends SfHandlePost {
    private final SfMetaReport report;
    private final ReportParameter[] parameters;
    private final Object[] values;
    SfReportReader reader;

    SfHandlePostReport(SfSession session, SfMetaReport report, ReportParameter[] parameters, Object[] values) {
        super(session);
        this.cookieForSessionId = true;
        this.report = report;
        this.parameters = parameters;
        this.values = values;
    }

    @Override
    String getURL(String loginEndpoint) throws SfException {
        // Takes the first non-null of the redirect URL, the id and the URL, so a redirect learned
        // earlier wins over the report's own address.
        String target = report.getRedirectURL() != null ? report.getRedirectURL()
                : report.getID() != null ? report.getID() : report.getURL();
        // Joins the export options with '&' when the target already has a query, else with '?'.
        // Example: target rep?a=1 gives {login}rep?a=1&export=1&isdtp=p1&enc=UTF-8&xf=csv.
        return loginEndpoint + target + (target.indexOf('?') >= 0 ? "&" : "?") + "export=1&isdtp=p1&enc=UTF-8&xf=csv";
    }

    @Override
    String getDescriptionForLogger() {
        return "POST REPORT";
    }

    @Override
    void setParameters(HttpRequestBase request) throws SfException {
        List<NameValuePair> form = new ArrayList<>();
        // The stored form fields go first and keep their stored values, so the page's own fields
        // are posted back as they were read.
        SfMetaReportParameter[] formParameters = report.getFormParameters(false);
        if (formParameters != null) {
            for (SfMetaReportParameter p : formParameters) {
                form.add(new BasicNameValuePair(p.getActualName(), p.getValue()));
            }
        }
        // values is indexed in step with parameters. A null values array, or a null entry in it,
        // falls back to that parameter's default value.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            SfMetaReportParameter p = (SfMetaReportParameter) parameters[i];
            String v = values == null || values[i] == null ? p.getDefaultValue() : values[i].toString();
            // v is mapped through mapChoiceDisplayNameToActualValue only when the parameter has
            // choices and doesChoiceExist accepts v. Otherwise v is sent as given.
            if (v != null && p.getChoiceCount() > 0 && p.doesChoiceExist(v)) {
                v = p.mapChoiceDisplayNameToActualValue(v);
            }
            form.add(new BasicNameValuePair(p.getActualName(), v));
        }
        ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(form, JsonUtil.UTF8_CHARSET));
    }

    @Override
    void processResponse(InputStream stream) throws SfException {
        reader = processResponseAsCsvReport(stream);
    }
}
