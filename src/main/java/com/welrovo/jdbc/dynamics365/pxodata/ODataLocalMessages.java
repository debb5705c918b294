package com.welrovo.jdbc.dynamics365.pxodata;

/** Message codes of the OData layer; a driver numbers its own after these. */
public class ODataLocalMessages {
    /** The service answered a request with an error. */
    public static final int serviceError = 10400;
    /** The service could not be reached or authenticated against. */
    public static final int connectError = 10401;
    /** The service's answer could not be read. */
    public static final int responseError = 10402;
}
