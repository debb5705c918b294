/*
 * Wraps the Metadata API calls, which mostly follow the same steps: count the call on the shared
 * web session, log entry at FINE when that level is enabled, open a call object in
 * try-with-resources, throttle through the session's call governor, send the request and log the
 * exit. An IOException from opening, sending or closing a call becomes the unchecked exception
 * built by the shared error object and is thrown. In that case the method does not return and the
 * exit log is skipped. initialize has to run first, because until it does, getMetaMap and
 * getNamespacePrefix return null.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.core.LogBuilder;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.SoapEntity;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapResult;
import com.welrovo.jdbc.sforce.soap.message.CreateMetadataCall;
import com.welrovo.jdbc.sforce.soap.message.DeleteMetadataCall;
import com.welrovo.jdbc.sforce.soap.message.DescribeMetadataCall;
import com.welrovo.jdbc.sforce.soap.message.ListMetadataCall;
import com.welrovo.jdbc.sforce.soap.message.ReadMetadataCall;
import com.welrovo.jdbc.sforce.soap.message.UpdateMetadataCall;
import com.welrovo.jdbc.sforce.soap.structs.MetadataObject;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

/**
 * Salesforce.com Web Service: Metadata API session.
 * Wraps the create, read, update, delete, describe and list metadata calls.
 */

class SfWebServiceMetadataSession {

    /**
     * The logger and the error object are taken from the web session at construction and shared
     * with it, and its wsCallCount is incremented by each wrapper that makes a call.
     */
    private final SfWebServiceSession webSession;
    private final LogBuilder logBuilder;
    private final SfError error;

    /**
     * Null until initialize stores the session's map.
     */
    private MetaMap metaMap = null;

    /**
     * SYNC_ARRAY_LIMIT is the limit reported by getSyncArrayLimit().
     */
    private static final int SYNC_ARRAY_LIMIT = 10;

    /**
     * Set by initialize from the organizationNamespace value of the describe result, and left null
     * if that result is null.
     */
    private String namespacePrefix = null;

    SfWebServiceMetadataSession(SfWebServiceSession webSession) {
        this.webSession = webSession;
        this.logBuilder = webSession.getLogBuilder();
        this.error = webSession.error;
    }

    /**
     * Makes a describe request, so it counts and throttles like any other call and throws the same
     * wrapped exception on failure. The map is stored first, so it is set even when the describe
     * fails.
     */
    void initialize(SfSession session) {
        this.metaMap = session.getMetaMap();

        SoapResult result = describeMetadata(session);
        if(result != null) {
            this.namespacePrefix = result.getString("organizationNamespace");
        }
    }

    MetaMap getMetaMap() {
        return metaMap;
    }

    /**
     * Always 10, and nothing in this class checks list sizes against it.
     */
    public int getSyncArrayLimit() {
        return SYNC_ARRAY_LIMIT;
    }

    public String getNamespacePrefix() {
        return namespacePrefix;
    }

    // =========== wrapped metadata calls ==============

    List<SoapEntity> createMetadata(SfSession session,
                                                   List<? extends MetadataObject> metadataObjects) {
        // doCall starts true and is ANDed with each input test, so a single failed test skips the
        // call and leaves the result null.
        boolean doCall = true;
        List<SoapEntity> saveResults = null;

        // test inputs
        doCall &= (null != metadataObjects) && !metadataObjects.isEmpty();

        // attempt the metadata call
        if (doCall) {
            boolean isLoggable = logBuilder.isLoggable(Level.FINE);
            // The call is counted before the request, so a failed request is still counted, while
            // skipped inputs are not.
            ++webSession.wsCallCount;
            if (isLoggable) {
                String inputs = "count: " + metadataObjects.size();
                webSession.logEnter("METADATA createMetadata", inputs);
            }
            // Try-with-resources closes the call object before the catch runs, and an IOException
            // from its constructor or from close is caught the same way as one from create.
            try (CreateMetadataCall mc = new CreateMetadataCall(session, webSession)) {
                session.getCallGovernor().throttle();
                saveResults = mc.create(metadataObjects);
            } catch (IOException e) {
                // The method declares no checked exception, so webServiceException must return an
                // unchecked type, and throwing it also skips the exit log below.
                throw error.webServiceException(e, false);
            }

            if (isLoggable) {
                webSession.logExit(null);
            }
        }

        return saveResults;
    }

    SoapResult readMetadata(ApiSession connRequest,
                                                   String metadataType, List<String> fullNames) {
        // Only the type is tested: a null or empty type returns null without a call or a count.
        boolean doCall = true;
        SoapResult readResults = null;

        // test input
        doCall &= null != metadataType && metadataType.length() > 0;

        // attempt the metadata call
        if (doCall) {
            boolean isLoggable = logBuilder.isLoggable(Level.FINE);
            ++webSession.wsCallCount;
            if (isLoggable) {
                String inputs = "type: " + metadataType + ", count: "
                                + fullNames.size();
                webSession.logEnter("METADATA readMetadata", inputs);
            }

            // Throttling happens after the call object is built and before read sends anything, as
            // in every wrapper here.
            try (ReadMetadataCall dc = new ReadMetadataCall(connRequest, webSession)) {
                connRequest.getCallGovernor().throttle();
                readResults = dc.read(metadataType, fullNames);
            } catch (IOException e) {
                throw error.webServiceException(e, false);
            }

            if (isLoggable) {
                webSession.logExit(null);
            }
        }

        return readResults;
    }

    List<SoapEntity> updateMetadata(
        ApiSession connRequest,
        List<? extends MetadataInfo> metadataObjects) {
        boolean doCall = true;
        List<SoapEntity> saveResults = null;

        // test inputs
        doCall &= (null != metadataObjects) && !metadataObjects.isEmpty();

        // attempt the metadata call
        if (doCall) {
            boolean isLoggable = logBuilder.isLoggable(Level.FINE);
            ++webSession.wsCallCount;
            if (isLoggable) {
                String inputs = "count: " + metadataObjects.size();
                webSession.logEnter("METADATA updateMetadata", inputs);
            }

            try (UpdateMetadataCall mc = new UpdateMetadataCall(connRequest, webSession)) {
                connRequest.getCallGovernor().throttle();
                saveResults = mc.update(metadataObjects);
            } catch (IOException e) {
                throw error.webServiceException(e, false);
            }

            if (isLoggable) {
                webSession.logExit(null);
            }
        }

        return saveResults;
    }

    List<SoapEntity> deleteMetadata(
        ApiSession connRequest,
        String metadataType, List<String> fullNames) {
        boolean doCall = true;
        List<SoapEntity> saveResults = null;

        // test inputs
        doCall &= (null != metadataType) && metadataType.length() > 0;
        // Both the type and the name list must be non-empty, unlike readMetadata, which checks
        // only the type.
        doCall &= (null != fullNames) && !fullNames.isEmpty();

        // attempt the metadata call
        if (doCall) {
            boolean isLoggable = logBuilder.isLoggable(Level.FINE);
            ++webSession.wsCallCount;
            if (isLoggable) {
                String inputs = "type: " + metadataType + ", count: "
                                + fullNames.size();
                webSession.logEnter("METADATA deleteMetadata", inputs);
            }

            try (DeleteMetadataCall dc = new DeleteMetadataCall(connRequest, webSession)) {
                connRequest.getCallGovernor().throttle();
                saveResults = dc.delete(metadataType, fullNames);
            } catch (IOException e) {
                throw error.webServiceException(e, false);
            }

            if (isLoggable) {
                webSession.logExit(null);
            }
        }

        return saveResults;
    }

    SoapResult describeMetadata(
        ApiSession connRequest) {
        SoapResult samResult = null;

        // There is no input to test, so this always counts the call and sends a request.
        boolean isLoggable = logBuilder.isLoggable(Level.FINE);
        ++webSession.wsCallCount;
        // attempt to retrieve the metadata describe
        try (DescribeMetadataCall dmc = new DescribeMetadataCall(connRequest, webSession)) {
            connRequest.getCallGovernor().throttle();
            samResult = dmc.describe();
        } catch (IOException e) {
            throw error.webServiceException(e, false);
        }

        if (isLoggable) {
            webSession.logExit(null);
        }

        return samResult;
    }

    SoapEntity[] listMetadata(
        ApiSession connRequest,
        String metadataType) {
        FileProperties[] samResult = null;

        boolean isLoggable = logBuilder.isLoggable(Level.FINE);
        ++webSession.wsCallCount;
        if (isLoggable) {
            String inputs = "type: " + metadataType;
            webSession.logEnter("METADATA listMetadata", inputs);
        }
        // attempt to list the metadata of the given type
        try (ListMetadataCall dmc = new ListMetadataCall(connRequest, webSession)) {
            connRequest.getCallGovernor().throttle();
            samResult = dmc.list(metadataType);
        } catch (IOException e) {
            throw error.webServiceException(e, false);
        }

        if (isLoggable) {
            webSession.logExit(null);
        }

        // FileProperties[] is returned as SoapEntity[] through array covariance, so a caller that
        // stores an element of another SoapEntity subtype into this array gets an
        // ArrayStoreException.
        return samResult;
    }

}
