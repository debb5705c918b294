package com.welrovo.jdbc.sforce.soap;

/** The SOAP endpoints: login, the partner API (data) and the metadata API. */
public enum SoapEndpoint {
    /**
     * Callers pass one of these to call and namespace to pick the target.
     */
    LOGIN, PARTNER, METADATA
}
