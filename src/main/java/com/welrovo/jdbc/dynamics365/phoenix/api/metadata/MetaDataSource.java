package com.welrovo.jdbc.dynamics365.phoenix.api.metadata;

/** The metadata of one connection, as the factory and the native reader share it. */
public class MetaDataSource extends ODataMetadata {
}
