/*
 * Holder for one query's SOQL text, object name, column structs, query locator and field names,
 * set directly through its fields.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.QueryParams;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;

import java.util.List;

public class SfQuery implements QueryParams {
	String soqlCommand;
	String objectName;
	List<SObjectStruct> columns;
	String queryLocator;
	String[] fieldNames;
}
