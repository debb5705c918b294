package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/**
 * Kind of metadata node, as returned by getMetaType.
 */
enum TableType {
	SCHEMA,
	TABLE,
	COMPLEX,
	SIMPLE
}
