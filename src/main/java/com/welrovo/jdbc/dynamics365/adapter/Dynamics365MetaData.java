/*
 * Native metadata store for Dynamics365: it reports expected version 8, creates a
 * Dynamics365MetaPackage as its native package, and during initialization records the service
 * version found in the ServiceURL option. The initialization sets that version, lets MetaDataStore
 * do its work, and then takes the metadata timestamp from the session.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixFactory;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaDataSource;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dynamics365MetaData extends MetaDataStore {

    final static int expectedVersion = 8;

    @Override
    public int getExpectedVersion() {
        return expectedVersion;
    }

    public Dynamics365MetaData(MetaDataSource meta, PhoenixFactory factory, PropertySet pxsession) {
        super(meta, factory, pxsession);
    }

    @Override
    protected void initializeNativeMetaData(PhoenixSession session) {
        // Set before super runs so the base initialization sees it; the session must be a
        // Dynamics365Session, or the cast after super throws ClassCastException.
        serviceVersionNumber = extractVersionNumberFromServiceUrl(session.getOptions().getString("ServiceURL"));
        super.initializeNativeMetaData(session);
        setNativeMetadataTimestamp(((Dynamics365Session) session).getNativeMetadataTimestamp());
    }

    @Override
    protected Dynamics365MetaPackage createNativePackage() {
        return new Dynamics365MetaPackage(this);
    }

    // grab the x.y component from the service url right after the v
    final static Pattern versionPattern = Pattern.compile("v(\\d+\\.)(\\d+)");

    /**
     * Takes the first match anywhere in the URL: a URL containing /v9.2/ gives 9.2, while v9 with
     * no dot and second number does not match and gives 0.0.
     */
    static String extractVersionNumberFromServiceUrl(String serviceUrl) {
        Matcher m = versionPattern.matcher(serviceUrl);
        boolean ok = m.find();
        return ok ? serviceUrl.substring(m.start()+1, m.end()) : "0.0";
    }

}
