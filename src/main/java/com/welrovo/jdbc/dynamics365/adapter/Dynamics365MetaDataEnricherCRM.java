/*
 * Enriches the driver's metadata from the CRM entity definitions. createPrefetch builds a
 * Dynamics365EntityDefPrefetch from the service URL. Its run method parses the EntityDefinitions
 * response into a map from entity set name to attributes keyed by logical name. enrichMetaObject
 * and enrichMetaField reach that map through the session's prefetch; each lookup waits on its
 * latch for at most WSTimeout seconds, so a lookup finds something only after run has published
 * its result. retrieveMetadataChangesFull separately calls the RetrieveMetadataChanges function
 * and condenses the JSON into a Dynamics365MetaDataChanges object, keeping the raw response bytes
 * alongside the summary.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataEnricher;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataStore;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaEntity;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaField;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;
import org.apache.olingo.client.api.communication.response.ODataRawResponse;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Metadata enrichment for the CRM service: the entity definitions (read in parallel with the
 * $metadata by the prefetch) give each attribute's CRM facts; decimal attributes take their
 * precision (decimal places) as scale.
 */
public class Dynamics365MetaDataEnricherCRM implements MetaDataEnricher {
    private final MetaDataStore metaDataStore;

    public Dynamics365MetaDataEnricherCRM(MetaDataStore metaDataStore) {
        this.metaDataStore = metaDataStore;
    }

    public MetaDataStore getMetaDataStore() {
        return metaDataStore;
    }

    @Override
    public void enrichMetaObject(SessionContext sessionContext, MetaEntity metaEntity) {
        // The session context must be a Dynamics365Session, since the cast fails otherwise. The
        // lookup may block until the prefetch finishes or times out.
        Map<String, Dynamics365MetaDataInfoCRM> attributes = attributes((Dynamics365Session) sessionContext, metaEntity.getName());
        // An entity is marked unsupported only when its attributes are known and not one is
        // readable. If the prefetch failed, timed out or never listed this entity set, the map is
        // null or empty and the entity is left as it was.
        if (attributes != null && !attributes.isEmpty() && attributes.values().stream().noneMatch(Dynamics365MetaDataInfoCRM::isValidForRead)) {
            metaEntity.setSupported(false);
        }
    }

    @Override
    public void enrichMetaField(SessionContext sessionContext, MetaField metaField) {
        Map<String, Dynamics365MetaDataInfoCRM> attributes = attributes((Dynamics365Session) sessionContext, metaField.getEntity().getName());
        Dynamics365MetaDataInfoCRM info = attributes == null ? null : attributes.get(metaField.getName());
        // Precision is -1 when the definition had none, so the check skips those attributes. A
        // Decimal attribute with Precision 2 gets scale 2; a Money or Integer attribute is never
        // changed here.
        if (info != null && "Decimal".equalsIgnoreCase(info.getAttributeType()) && info.getPrecision() >= 0) {
            metaField.setScale(info.getPrecision());
        }
    }

    private static Map<String, Dynamics365MetaDataInfoCRM> attributes(Dynamics365Session session, String entitySetName) {
        Dynamics365EntityDefPrefetch prefetch = session.getEntityDefPrefetch();
        // Without a prefetch on the session, both enrich methods leave the metadata untouched.
        return prefetch == null ? null : prefetch.get(entitySetName);
    }

    /** The prefetch of the entity definitions, or null where the service URL cannot hold them. */
    static Dynamics365EntityDefPrefetch createPrefetch(Dynamics365Session session, String serviceUrl) {
        if (serviceUrl == null) {
            return null;
        }
        // Adds a trailing slash when missing, so "EntityDefinitions" is appended as a new path
        // segment rather than being glued onto the last one.
        String root = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
        return new Dynamics365EntityDefPrefetch(session,
                URI.create(root + "EntityDefinitions?$select=EntitySetName&$expand=Attributes($select=LogicalName,AttributeType,IsValidForRead,IsValidForCreate,IsValidForUpdate,AttributeOf,Precision)"));
    }

    /**
     * The changes of the metadata since the stamp (RetrieveMetadataChanges); null where the
     * service cannot tell them.
     */
    static Dynamics365MetaDataChanges retrieveMetadataChangesFull(Dynamics365Session session, String localStamp) {
        String serviceUrl = session.getOptions().getString("ServiceURL");
        String root = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
        // The query uses OData parameter aliases: @q is an empty criteria object, and @s is the
        // client stamp written as a string literal. Quotes inside the stamp are doubled first, so
        // a'b becomes 'a''b'. Both values are URL-encoded as UTF-8.
        String uri = root + "RetrieveMetadataChanges(Query=@q,ClientVersionStamp=@s)?@q="
                + URLEncoder.encode("{\"Criteria\":{\"FilterOperator\":\"And\",\"Conditions\":[]}}", StandardCharsets.UTF_8)
                + "&@s=" + URLEncoder.encode("'" + localStamp.replace("'", "''") + "'", StandardCharsets.UTF_8);
        try {
            ODataRawResponse response = session.executeRawRequest(session.getRawRequest(URI.create(uri)));
            byte[] raw;
            // The body is read fully into bytes, so the same bytes can be parsed here and kept on
            // the result. The finally block closes the response even when reading fails.
            try (InputStream in = response.getRawResponse()) {
                raw = in.readAllBytes();
            } finally {
                response.close();
            }
            JsonNode doc = new ObjectMapper().readTree(raw);
            Dynamics365MetaDataChanges changes = new Dynamics365MetaDataChanges();
            // A missing ServerVersionStamp yields null instead of the text of a missing node.
            changes.setServerVersionStamp(doc.path("ServerVersionStamp").asText(null));
            // A missing or empty array has size 0, so each flag is true only when the response
            // lists at least one entry.
            changes.setEntityMetadataChanged(doc.path("EntityMetadata").size() > 0);
            changes.setEntityMetadataDeleted(doc.path("DeletedMetadata").path("Keys").size() > 0);
            changes.setRawResponseBytes(raw);
            return changes;
        } catch (Exception e) {
            if (session.getLogBuilder().isConfigLoggable()) {
                session.getLogBuilder().startLogMessage("RetrieveMetadataChanges failed");
                session.getLogBuilder().log(Level.CONFIG, "Dynamics365MetaDataEnricherCRM.retrieveMetadataChangesFull", e);
            }
            return null;
        }
    }

    /** Reads the entity definitions on its own thread; readers wait for it (bounded) or see none. */
    public static class Dynamics365EntityDefPrefetch implements Runnable {
        private final Dynamics365Session session;
        private final URI uri;
        /**
         * Counted down once, either by the finally block of run or by cancel, and that releases
         * every waiting reader.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile boolean cancelled;
        /**
         * Volatile, so a map published by the prefetch thread becomes visible to readers on other
         * threads after the latch opens.
         */
        private volatile Map<String, Map<String, Dynamics365MetaDataInfoCRM>> result;

        Dynamics365EntityDefPrefetch(Dynamics365Session session, URI uri) {
            this.session = session;
            this.uri = uri;
        }

        @Override
        public void run() {
            try {
                ODataRawResponse response = session.executeRawRequest(session.getRawRequest(uri));
                JsonNode doc;
                try (InputStream in = response.getRawResponse()) {
                    doc = new ObjectMapper().readTree(in);
                } finally {
                    response.close();
                }
                Map<String, Map<String, Dynamics365MetaDataInfoCRM>> all = new HashMap<>();
                for (JsonNode e : doc.path("value")) {
                    Map<String, Dynamics365MetaDataInfoCRM> attrs = new HashMap<>();
                    for (JsonNode a : e.path("Attributes")) {
                        Dynamics365MetaDataInfoCRM info = new Dynamics365MetaDataInfoCRM();
                        info.setAttributeType(a.path("AttributeType").asText(null));
                        info.setAttributeOf(a.path("AttributeOf").asText(null));
                        // A missing IsValidForRead defaults to true, so an attribute without the
                        // flag counts as readable in enrichMetaObject.
                        info.setValidForRead(a.path("IsValidForRead").asBoolean(true));
                        info.setValidForCreate(a.path("IsValidForCreate").asBoolean(true));
                        info.setValidForUpdate(a.path("IsValidForUpdate").asBoolean(true));
                        // -1 marks a missing Precision, and enrichMetaField filters it out.
                        info.setPrecision(a.path("Precision").asInt(-1));
                        // If a logical name repeats, the later attribute replaces the earlier one.
                        attrs.put(a.path("LogicalName").asText(), info);
                    }
                    all.put(e.path("EntitySetName").asText(), attrs);
                }
                // A prefetch cancelled while the request was running does not publish its map.
                if (!cancelled) {
                    result = all;
                }
            } catch (Exception e) {
                if (session.getLogBuilder().isConfigLoggable()) {
                    session.getLogBuilder().startLogMessage("Entity definitions prefetch failed");
                    session.getLogBuilder().log(Level.CONFIG, "Dynamics365EntityDefPrefetch.run", e);
                }
            } finally {
                // The latch opens on failure as well, so readers return at once with no data
                // instead of waiting out the full timeout.
                done.countDown();
            }
        }

        /**
         * Marks the prefetch cancelled, drops any published map and opens the latch, so later get
         * calls return null without waiting.
         */
        public void cancel() {
            cancelled = true;
            result = null;
            done.countDown();
        }

        Map<String, Dynamics365MetaDataInfoCRM> get(String entitySetName) {
            try {
                // Waits at most WSTimeout seconds; with 0 it does not wait at all. After a timeout
                // it goes on and reads whatever has been published. An interrupt restores the
                // thread's flag and also falls through to the read.
                done.await(session.getOptions().getInt("WSTimeout"), TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Reads the volatile field once, so the null check and the lookup act on the same map.
            Map<String, Map<String, Dynamics365MetaDataInfoCRM>> r = result;
            return r == null ? null : r.get(entitySetName);
        }
    }
}
