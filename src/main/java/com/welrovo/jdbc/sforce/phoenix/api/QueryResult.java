package com.welrovo.jdbc.sforce.phoenix.api;

/** Marker of the query Results the web service session takes and gives. */
public interface QueryResult {
}
