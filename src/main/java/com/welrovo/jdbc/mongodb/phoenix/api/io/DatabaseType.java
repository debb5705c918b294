package com.welrovo.jdbc.mongodb.phoenix.api.io;

//Available connector type
public enum DatabaseType {

	CassandraCQL,
	CouchbaseN1QL,
	
	/** Standard - Google Bigquery standard connector type*/
	GoogleBigQueryStandard,
	/**
	 * Legacy - Google Bigquery legacy connector type
	 */
	GoogleBigQueryLegacy,
	/**
	 * Preview  - Google Bigquery preview connector type
	 */
	GoogleBigQueryPreview,

    /**
     * MongoDB
     */
	MongoDB,
	
	SalesforceSOQL,

    /**
     * The comma before the semicolon is legal; new constants go before it.
     */
    Snowflake,;

}
