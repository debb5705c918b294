/*
 * Shared singleton converter that hands back a column element's held value exactly as stored, with
 * no type, length or scale handling.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

public class PassThroughConverter extends ConversionErrors<Object> {

	private PassThroughConverter() {
	}

	private final static PassThroughConverter INSTANCE = new PassThroughConverter();

	public static PassThroughConverter getInstance() {
		return INSTANCE;
	}

	@Override
	public Object convert(AbstractPhoenixSession session, ColumnMetadata c, DataElement element, long maxLength, int scale) {
		// Metadata, maxLength and scale are ignored; an element that is not a DataHolder throws
		// ClassCastException here.
		return ((DataHolder)element).getData();
	}

}
