package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** The connection the native metadata is read through. */
public interface VirtualConnection {
    String getCacheKey();
}
