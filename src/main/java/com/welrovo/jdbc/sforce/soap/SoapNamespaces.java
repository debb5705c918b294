/*
 * Namespace URIs that SoapMessage binds on every envelope: env for the envelope, xsi for nil and
 * type attributes, urn for the call's API and sobj for record fields.
 */
package com.welrovo.jdbc.sforce.soap;

/** The XML namespaces of the service's SOAP messages. */
public enum SoapNamespaces {
    SOAPENV("http://schemas.xmlsoap.org/soap/envelope/"),
    XSI("http://www.w3.org/2001/XMLSchema-instance"),
    PARTNER("urn:partner.soap.sforce.com"),
    SOBJECT("urn:sobject.partner.soap.sforce.com"),
    METADATA("http://soap.sforce.com/2006/04/metadata");

    private final String uri;

    SoapNamespaces(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
