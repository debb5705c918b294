/*
 * Turns an object's connection properties into paging settings and passes them, with the driver's
 * global paging info, to the Paging base. Each setting is read from the key formed by the object
 * key, "*" and a suffix, such as "issue*pagesize" for key "issue". Missing or empty values fall
 * back: numbers to fixed defaults and strings to null, and a null driver gives all defaults.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Paging;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

public class ZephyrPagingInfo extends Paging {

	public ZephyrPagingInfo(AbstractPhoenixDriver factory, String objectKey) {
		super(factory == null ? null : factory.getGlobalPagingInfo(),
				buildPagingSettings(objectKey, factory));
	}

	private static PagingParams buildPagingSettings(String objectKey,
			AbstractPhoenixDriver factory) {
		PagingParams settings = new PagingParams();
		ConnectionProperties props = factory == null ? null : factory
				.getProperties();
		// Page size defaults to 1000, or to 0 when the object key is empty.
		settings.maximumPageSize = intProperty(props, objectKey + "*pagesize",
				objectKey.isEmpty() ? 0 : 1000);
		settings.firstPageNumber = intProperty(props,
				objectKey + "*firstpage", 0);
		settings.firstRowNumber = intProperty(props, objectKey + "*firstrow", 0);
		settings.pageSizeParameter = stringProperty(props, objectKey
				+ "*pagerows");
		settings.rowOffsetParameter = stringProperty(props, objectKey
				+ "*startrow");
		settings.pageNumberParameter = stringProperty(props, objectKey
				+ "*pagenumber");
		settings.nextPageParameter = stringProperty(props, objectKey
				+ "*nextparam");
		settings.pageSizeElement = stringProperty(props, objectKey + "*perpage");
		settings.totalRowsElement = stringProperty(props, objectKey
				+ "*totalresults");
		settings.totalPagesElement = stringProperty(props, objectKey
				+ "*totalpages");
		settings.nextPageElement = stringProperty(props, objectKey + "*nextpage");
		settings.hasMoreElement = stringProperty(props, objectKey + "*hasmore");
		return settings;
	}

	private static int intProperty(ConnectionProperties props, String key,
			int defaultValue) {
		String value = props == null ? null : (String) props.get(key);
		// A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
		// constructor.
		return StringUtils.isEmpty(value) ? defaultValue : Integer
				.parseInt(value);
	}

	private static String stringProperty(ConnectionProperties props, String key) {
		String value = props == null ? null : (String) props.get(key);
		// Empty values become null, so callers need to test only for null.
		return StringUtils.isEmpty(value) ? null : value;
	}
}
