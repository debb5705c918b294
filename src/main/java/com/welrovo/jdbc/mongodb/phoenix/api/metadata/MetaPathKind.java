package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/** The metadata path kinds. */
enum MetaPathKind {
	
	/** The package name. */
	PACKAGE(null),
	
	/** The table name. */
	TABLE(null),
	
	/** The column name, part of the path. */
	FIELD(null),
	
	/** The normalization hint: JSONIFY */
	JSONIFIED(NormalizationHint.JSONIFY),
	
	/** The normalization hint: RAWDATA */
	RAWDATA(NormalizationHint.RAWDATA),
	
	/** The normalization hint: NORMALIZE */
	NORMALIZED(NormalizationHint.NORMALIZE),
	
	/** The normalization hint: UNWIND */
	UNWOUND(NormalizationHint.UNWIND),
	
	/**
	 * The normalization hint FLATTEN.
	 */
	FLATTENED(NormalizationHint.FLATTEN),
	
	/**
	 * Marks a virtual field that generates the zero-based position of each
	 * element in array
	 */
	POSITION(null),
	
	/**
	 * Marks a virtual field that enumerates all the ancestors of each element
	 * in-depth array.
	 */
	HIERARCHY(null),
	
	/** Marks the key of a map field. */
	KEY(null),
	
	/** Marks the value if a map field. */
	VALUE(null),
	
	/** Marks a indexed array folding type. */
	INDEX(null);
	
	/**
	 * The normalization hint carried by this kind, or null for kinds that are plain path parts or
	 * markers.
	 */
	private NormalizationHint pathFlag;
	
	private MetaPathKind(NormalizationHint pathFlag) {
		this.pathFlag = pathFlag;
	}
	
	public NormalizationHint getPathFlag() {
		return pathFlag;
	}
}
