package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

/** The caller asking a package for a table object. */
public interface MetaContext {
}
