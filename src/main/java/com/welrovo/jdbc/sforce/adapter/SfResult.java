/*
 * Plain holder for one query result: an optional SOAP result set plus up to three lists of
 * metadata records, all public and null until filled.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.QueryResult;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.util.List;

public class SfResult implements QueryResult {

	public SoapResultSet queryMetadata = null;
	public List<MetadataInfo> recordList = null;
	public List<MetadataInfo> secondRecordList = null;
	public List<MetadataInfo> thirdRecordList = null;
	
}
