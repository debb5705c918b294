/*
 * Bundles the session, the session's logger and an optional XML stream reader that accessor
 * methods receive. The one-argument constructor leaves the reader null, for conversions that do
 * not read a response stream.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;

import javax.xml.stream.XMLStreamReader;

public class SfAccessorContext {
    public final XMLStreamReader reader;
    public final SfSession session;
    public final ClientLogger logger;

    public SfAccessorContext(SfSession session) {
        this.session = session;
        reader = null;
        logger = session.getLogBuilder();
    }

    public SfAccessorContext(SfSession session, XMLStreamReader reader) {
        this.session = session;
        this.reader = reader;
        logger = session.getLogBuilder();
    }
}
