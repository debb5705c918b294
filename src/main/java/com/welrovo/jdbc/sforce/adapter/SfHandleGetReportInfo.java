/*
 * Fetches a report's page and parses it with SAX to find its input parameters, form parameters and
 * the form's redirect URL. All three are then stored on the report. The session id is sent as a
 * cookie.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.core.XmlSupport;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SfHandleGetReportInfo extends SfHandleGet {
    private final SfMetaReport report;

    SfHandleGetReportInfo(final SfSession session, final SfMetaReport report) {
        super(session);
        this.report = report;
        super.cookieForSessionId = true;
    }

    @Override
    String getDescriptionForLogger() {
        return "GET PARAMETER INFO";
    }

    @Override
    String getURL(final String loginEndpoint) throws SfException {
        final StringBuilder sb = new StringBuilder();
        sb.append(loginEndpoint);
        final String reportId = this.report.getID();
        // Unlike the export URL, no query string is added. The result is just the endpoint
        // followed by the id or the stored URL.
        if (reportId == null) {
            sb.append(this.report.getURL());
        } else {
            sb.append(reportId);
        }
        return sb.toString();
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
        final SfReportFormHandler handler = new SfReportFormHandler();
        final SAXParserFactory spf = XmlSupport.saxParserFactory();
        try {
            // A new SAX parser is created from the XmlSupport factory on every call.
            final SAXParser sp = spf.newSAXParser();
            sp.parse(rs, handler);
            // The report is updated only after the whole page has parsed. Any exception leaves its
            // earlier values unchanged.
            final SfMetaReportParameter[] params = handler.getInputParameters();
            this.report.setInputParameters(params);
            final SfMetaReportParameter[] formParams = handler.getFormParameters();
            this.report.setFormParameters(formParams);
            final String redirectUrl = handler.getReportFormURL();
            this.report.setRedirectUrl(redirectUrl);
        } catch (SAXException ex) {
            // SAX failures map to error 10009, parser configuration failures to 10010, and I/O
            // failures go through ErrorFactory.
            throw this.error.throwSfError(ex, 10009);
        } catch (ParserConfigurationException ex2) {
            throw this.error.throwSfError(ex2, 10010);
        } catch (IOException ex3) {
            throw ErrorFactory.ioException(ex3);
        }
    }
}
