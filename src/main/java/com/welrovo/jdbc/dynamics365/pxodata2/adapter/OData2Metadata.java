package com.welrovo.jdbc.dynamics365.pxodata2.adapter;

/** The metadata of an OData v2 service (v4 sessions pass none). */
public interface OData2Metadata {
}
