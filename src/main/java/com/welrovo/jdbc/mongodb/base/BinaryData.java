package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

/**
 * Value handler of type id 117: text read from a column with its own character set, which is set
 * with setCodec before the value is decoded; the text handling comes from StringValue.
 */
public class BinaryData extends StringValue {
	protected CharsetConverter codec;

	public BinaryData() {
		super();
		// The type id is set after super() runs, so this handler always reports 117.
		columnType = 117;
	}

	public void setCodec(CharsetConverter codec) {
		this.codec = codec;
	}

	public CharsetConverter getCodec() {
		return codec;
	}
}
