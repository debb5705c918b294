package com.welrovo.jdbc.dynamics365.pxodata.adapter;

/** Adds what a service knows beyond its $metadata to the entities and fields read from it. */
public interface MetaDataEnricher {
    /**
     * Implementations change the given entity or field in place; nothing is returned.
     */
    void enrichMetaObject(SessionContext sessionContext, MetaEntity metaEntity);

    void enrichMetaField(SessionContext sessionContext, MetaField metaField);
}
