package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;

/** The native metadata a package belongs to. */
public interface MetadataContext {
    /**
     * The metadata that packages built with this context are added to.
     */
    MetaSchema getMetaData();
}
