package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

/** The metadata of one connection (see MetaData). */
public class ConnectionMetadata extends MetaPackage {
}
