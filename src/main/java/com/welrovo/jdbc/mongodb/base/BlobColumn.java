package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

/**
 * Value handler of type id 116: a large text column in its own character set, which is set with
 * setCodec before the value is decoded; the LOB handling comes from ObjectLobData.
 */
public class BlobColumn extends ObjectLobData {
	protected CharsetConverter codec;

	public BlobColumn() {
		super();
		// The type id is set after super() runs, so this handler always reports 116.
		columnType = 116;
	}

	public void setCodec(CharsetConverter codec) {
		this.codec = codec;
	}

	public CharsetConverter getCodec() {
		return codec;
	}
}
