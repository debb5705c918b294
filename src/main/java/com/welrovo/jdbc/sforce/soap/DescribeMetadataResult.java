package com.welrovo.jdbc.sforce.soap;

/** A metadata component as read or described (readMetadata records, describe results, updates). */
public class DescribeMetadataResult extends SoapEntity {
}
