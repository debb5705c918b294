package com.welrovo.jdbc.sforce.soap;

/** The result element of a metadata SOAP call. */
public class SoapResult extends DescribeMetadataResult {
}
