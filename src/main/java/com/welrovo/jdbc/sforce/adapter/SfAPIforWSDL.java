/*
 * Builds the metadata and partner SOAP endpoint strings from one shared login host and one API
 * version constant.
 */
package com.welrovo.jdbc.sforce.adapter;

public class SfAPIforWSDL {
    public static final String API_VERSION = "61.0";
    public static final String METADATA_ENDPOINT = "https://login.salesforce.com" + "/services/Soap/m/" + API_VERSION;
    public static final String PARTNER_ENDPOINT = "https://login.salesforce.com" + "/services/Soap/u/" + API_VERSION;
}
