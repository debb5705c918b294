/*
 * Holds the stock enricher that leaves $metadata-derived entities and fields unchanged.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

public final class MetaDataEnrichers {
    /**
     * Only the static constant is meant to be used; no instances are created.
     */
    private MetaDataEnrichers() {
    }

    /** Leaves entities and fields as the $metadata describes them. */
    public static final MetaDataEnricher NO_OP_ENRICHER = new MetaDataEnricher() {
        @Override
        public void enrichMetaObject(SessionContext sessionContext, MetaEntity metaEntity) {
        }

        @Override
        public void enrichMetaField(SessionContext sessionContext, MetaField metaField) {
        }
    };
}
