/*
 * Fills a MongoDBDataSource from the address entries of a JNDI Reference, after the superclass has
 * loaded the common properties. Each entry is fetched by name through raget. When raget returns
 * null, the matching field keeps its current value. Otherwise the entry's content is stored as a
 * string, parsed as an int or parsed as a boolean, matching the field's type. Two settings accept
 * an alternative entry name, which is consulted only when the primary one is missing, and a
 * private helper converts an entry's content to a URI.
 */
package com.welrovo.jdbcx.mongodb;

import com.welrovo.jdbc.mongodb.phoenix.jdbcx.PhoenixDataSourceLoader;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

/** Loads the MongoDB specific data source properties from a JNDI Reference.*/
public class MongoDBDataSourceFactory extends PhoenixDataSourceLoader {
    /**
     * Entries are applied one after another, and each one writes a different field, so their order
     * does not change the result. The only precedence rule is between an entry and its alternative
     * name.
     */
    @Override
    protected void implLoadProperties( Reference ref, BaseDataSource ds ) {
        // The superclass loads the common properties first; the code below only adds
        // MongoDB-specific fields on top of them.
        super.implLoadProperties( ref, ds );

        // The cast requires ds to be a MongoDBDataSource; any other BaseDataSource type throws
        // ClassCastException before any MongoDB-specific field is set.
        MongoDBDataSource mongoDBDS = (MongoDBDataSource) ds;

        // String entries copy the content as it is: a present entry with null content sets the
        // field to null, and non-String content fails the cast.
        RefAddr addr = raget( ref, "AuthenticationDatabase" );

        if ( addr != null ) { mongoDBDS.authenticationDatabase = (String)addr.getContent(); }

        addr = raget( ref, "BrokerIdleTimeout" );

        // For integer entries, null content gives 0 and "30" gives 30, while text such as "30s" or
        // " 30" throws NumberFormatException out of this method, leaving every later field unset.
        if ( addr != null ) { mongoDBDS.brokerIdleTimeout = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "BrokerPingInterval" );

        if ( addr != null ) { mongoDBDS.brokerPingInterval = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "BrokerPortNumber" );

        if ( addr != null ) { mongoDBDS.brokerPortNumber = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "CreateMap" );
        // "createdb" is consulted only when there is no "CreateMap" entry, so when both are
        // present "CreateMap" wins.
        if ( addr == null ) { addr = raget( ref, "createdb" ); }
        if ( addr != null ) { mongoDBDS.createMap = (String)(addr.getContent()); }

        addr = raget( ref, "EnableDNSLookup" );
        // Boolean.parseBoolean yields true only for "true" in any letter case; "yes", "1" and null
        // content all give false rather than an error.
        if ( addr != null ) { mongoDBDS.enableDnsLookup = Boolean.parseBoolean( (String)(addr.getContent()) ); }

        addr = raget( ref, "encryptionMethod" );
        if ( addr != null ) { mongoDBDS.encryptionMethod = (String)(addr.getContent()); }

        addr = raget( ref, "FetchSize" );
        if ( addr != null ) { mongoDBDS.fetchSize = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "MaxConnectionsPerServer" );
        if ( addr != null ) { mongoDBDS.maxConnectionsPerServer = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "NetworkMessageCompressors" );
        if ( addr != null ) { mongoDBDS.networkMessageCompressors = (String)(addr.getContent()); }

        addr = raget( ref, "ReadOnly" );
        if ( addr != null ) { mongoDBDS.readOnly = Boolean.parseBoolean( (String)(addr.getContent()) ); }

        addr = raget( ref, "ReadPreference" );
        if ( addr != null ) { mongoDBDS.readPreference = (String)(addr.getContent()); }

        addr = raget( ref, "RefreshSchema" );
        if ( addr != null ) { mongoDBDS.refreshSchema = Boolean.parseBoolean( (String)(addr.getContent()) ); }

        addr = raget( ref, "ReplicaSetName" );
        if ( addr != null ) { mongoDBDS.replicaSetName = (String)(addr.getContent()); }

        addr = raget( ref, "ResultMemorySize" );
        if ( addr != null ) { mongoDBDS.resultMemorySize = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "SchemaMap" );
        // As with CreateMap, "SchemaDefinition" is only a fallback name for the same field.
        if ( addr == null ) { addr = raget( ref, "SchemaDefinition" ); }
        if ( addr != null ) { mongoDBDS.schemaMap = (String)(addr.getContent()); }

        addr = raget( ref, "ServerIdleTimeout" );
        if ( addr != null ) { mongoDBDS.serverIdleTimeout = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "ServerLaunchTimeout" );
        if ( addr != null ) { mongoDBDS.serverLaunchTimeout = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "SQLEngineMode" );
        if ( addr != null ) { mongoDBDS.sqlEngineMode = (String)(addr.getContent()); }

        addr = raget( ref, "StringTruncationMethodForWrites" );
        if ( addr != null ) { mongoDBDS.stringTruncationMethodForWrites = (String)(addr.getContent()); }

        addr = raget( ref, "TransactionMode" );
        if ( addr != null ) { mongoDBDS.transactionMode = (String)(addr.getContent()); }

        addr = raget( ref, "ArrayNormalizationThreshold" );
        // The entry name and the field name differ here, so renaming either one must keep this
        // pairing.
        if ( addr != null ) { mongoDBDS.arrayNormThreshold = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "ColumnDiscoverySampleSize" );
        if ( addr != null ) { mongoDBDS.columnDiscoverySampleSize = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "FlattenArrayBase" );
        if ( addr != null ) { mongoDBDS.flattenArrayBase = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "JSONColumns" );
        if ( addr != null ) { mongoDBDS.jsonColumns = Boolean.parseBoolean( (String)(addr.getContent()) ); }

        addr = raget( ref, "KeywordConflictSuffix" );
        if ( addr != null ) { mongoDBDS.keywordConflictSuffix = (String)(addr.getContent()); }

        addr = raget( ref, "LeadingUnderscoreReplacement" );
        if ( addr != null ) { mongoDBDS.leadingUnderscoreReplacement = (String)(addr.getContent()); }

        addr = raget( ref, "LegacyVirtualKeys" );
        if ( addr != null ) { mongoDBDS.legacyVirtualKeys = Boolean.parseBoolean( (String)(addr.getContent()) ); }

        addr = raget( ref, "MinVarcharSize" );
        if ( addr != null ) { mongoDBDS.minVarcharSize = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "QualifyNormalizedNames" );
        if ( addr != null ) { mongoDBDS.qualifyNormalizedNames = (String)(addr.getContent()); }

        addr = raget( ref, "SchemaFilter" );
        if ( addr != null ) { mongoDBDS.schemaFilter = (String)(addr.getContent()); }

        addr = raget( ref, "SchemaFormat" );
        if ( addr != null ) { mongoDBDS.schemaFormat = (String)(addr.getContent()); }

        addr = raget( ref, "SpecialCharBehavior" );
        if ( addr != null ) { mongoDBDS.specialCharBehavior = (String)(addr.getContent()); }

        addr = raget( ref, "TimestampFormat" );
        if ( addr != null ) { mongoDBDS.timestampFormat = (String)(addr.getContent()); }

        addr = raget( ref, "UppercaseIdentifiers" );
        if ( addr != null ) { mongoDBDS.upperCaseIdentifiers = Boolean.parseBoolean( (String)(addr.getContent()) ); }

        addr = raget( ref, "VarcharThreshold" );
        if ( addr != null ) { mongoDBDS.varcharThreshold = ( addr.getContent() == null ) ? 0 : Integer.parseInt( (String)(addr.getContent()) ); }

        addr = raget( ref, "authenticationMethod" );
        if ( addr != null ) { mongoDBDS.authenticationMethod = (String)(addr.getContent()); }

    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // UTILITY METHODS
    //
    // ///////////////////////////////////////////////////////////////////////

    /** Convenience method to convert the contents of a RefAddr object to a URI
     * @param addr the RefAddr object that is assumed to have URI contents
     * @return A URI object corresponding to the contents of the provided object,
     * or null if the contents are null
     * @throws IllegalArgumentException if the contents of the address are not
     * parsable to a URI.*/
    private static URI toURI( RefAddr addr )
        throws IllegalArgumentException
    {
        // Null content maps to null rather than to an exception.
        if ( addr.getContent() == null ) { return null; }
        // Content is turned into text with toString, so content that is not a String is accepted
        // too. Text such as "a b" fails URI parsing, and the URISyntaxException comes back as the
        // cause of an IllegalArgumentException.
        try { return new URI( addr.getContent().toString() ); }
        catch ( URISyntaxException se ) { throw new IllegalArgumentException( se ); }
    }


}
