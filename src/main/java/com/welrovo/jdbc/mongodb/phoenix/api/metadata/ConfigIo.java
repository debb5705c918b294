/*
 * Fixed string keys, which as interface constants are implicitly public, static and final. The
 * first block holds capitalized names such as Schema, Table and Column, and the second holds
 * lowercase keys such as path, length and scale.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public interface ConfigIo
{
	String MAP_DATABASE = "MapDatabase";
	String SCHEMA = "Schema";
	String TABLE = "Table";
	String UNWIND = "Unwind";
	String NORMALIZE = "Normalize";
	String COLUMN = "Column";
	String JSONIFY = "Jsonify";
	String RAW_DATA = "RawData";
	String POSITION = "Position";
	String HIERARCHY = "Hierarchy";

	/**
	 * Lowercase keys; the values are case-sensitive, so a lookup must use them exactly as written.
	 */
	String RENAME = "rename";
	String PATH = "path";
	String TAIL = "tail";
	String UNPATH = "unpath";
	String INDEX = "index";
	String READ_ONLY = "readOnly";
	String DATA_TYPE = "dataType";
	String LENGTH = "length";
	String CASE = "case";
	String PRECISION = "precision";
	String SCALE = "scale";
	String JSONIFIER = "jsonifier";
	String EXTENT = "extent";
	String NATIVE  = "native";
	String KEY = "key";
	String DEFAULT = "default";
	String PASSTHRU = "passthru";
}
