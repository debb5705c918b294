package com.welrovo.jdbc.sforce.phoenix.api;

/** Marker of the query Paramss the web service session takes and gives. */
public interface QueryParams {
}
