/*
 * Declares the Google Analytics 4 data type, which adds nothing to BaseType and passes the type
 * info and options straight to its constructor.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.BaseType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeOptions;

public class GoogleAnalytics4Type extends BaseType {

	public GoogleAnalytics4Type(TypeInfo<?> type, TypeOptions options) {
		super(type, options);
	}

}
