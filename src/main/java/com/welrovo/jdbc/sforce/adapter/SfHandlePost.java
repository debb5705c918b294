/*
 * Adds to the GET handler contract the duty to write request parameters through setParameters
 * before the request is sent.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;

abstract class SfHandlePost extends SfHandleGet {
    static String footprint = "$Revision$";

    SfHandlePost(final SfSession sess) {
        super(sess);
    }

    abstract void setParameters(final HttpRequestBase request) throws SfException;
}
