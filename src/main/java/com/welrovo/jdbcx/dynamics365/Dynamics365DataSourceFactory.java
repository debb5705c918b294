/*
 * Fills a Dynamics365DataSource from the addresses of a JNDI Reference. The parent factory loads
 * its own properties first. Then each name below that is present in the reference is copied into
 * the matching field: text as is, counts through Integer.parseInt and flags through
 * Boolean.parseBoolean. A name that is absent leaves its field at whatever value it already held.
 */
package com.welrovo.jdbcx.dynamics365;

import com.welrovo.jdbc.dynamics365.phoenix.jdbcx.PhoenixDataSourceFactory;
import com.welrovo.jdbcx.dynamics365.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class Dynamics365DataSourceFactory extends PhoenixDataSourceFactory {

    /**
     * Expects ds to be a Dynamics365DataSource. Any other BaseDataSource fails at the cast below
     * with a ClassCastException, after the parent properties are already loaded.
     */
    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {

        // Runs first, so the parent-level properties are in place before the Dynamics-specific
        // ones are copied.
        super.implLoadProperties(ref, ds);

        Dynamics365DataSource cds = (Dynamics365DataSource) ds;

        RefAddr addr;

        // A null addr means the name is not in the reference, and the field is left unchanged.
        addr = raget(ref, "AccessToken");

        if (addr != null) {
            // The content is cast to String, so a RefAddr carrying any other content type throws
            // ClassCastException here and at every similar cast below.
            cds.accessToken = (String) addr.getContent();
        }

        addr = raget(ref, "AuthURI");

        if (addr != null) {
            cds.oauthAuthUri = (String) addr.getContent();
        }

        addr = raget(ref, "BatchUpdateChunkSize");

        if (addr != null) {
            // A null content gives 0. Otherwise the text must be a plain integer: "500" gives 500,
            // while "abc" or "" throws NumberFormatException and stops loading the remaining
            // names.
            cds.batchUpdateChunkSize = (addr.getContent() == null) ? 0 : Integer.parseInt((String) addr.getContent());
        }

        addr = raget(ref, "ClientID");

        if (addr != null) {
            cds.clientId = (String) addr.getContent();
        }

        addr = raget(ref, "ClientSecret");

        if (addr != null) {
            cds.clientSecret = (String) addr.getContent();
        }

        addr = raget(ref, "CreateMap");

        if (addr != null) {
            cds.createMap = (String) addr.getContent();
        }

        addr = raget(ref, "CrossCompany");

        if (addr != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so null, "yes" or
            // "1" all give false.
            cds.crossCompany = Boolean.parseBoolean((String) addr.getContent());
        }

        addr = raget(ref, "FetchSize");

        if (addr != null) {
            // Same rule as BatchUpdateChunkSize: null content gives 0 and non-numeric text throws
            // NumberFormatException.
            cds.fetchSize = (addr.getContent() == null) ? 0 : Integer.parseInt((String) addr.getContent());
        }

        addr = raget(ref, "NTLMDomain");

        if (addr != null) {
            cds.ntlmDomain = (String) addr.getContent();
        }

        addr = raget(ref, "ReadOnly");

        if (addr != null) {
            cds.readOnly = Boolean.parseBoolean((String) addr.getContent());
        }

        addr = raget(ref, "RefreshSchema");

        if (addr != null) {
            cds.refreshSchema = Boolean.parseBoolean((String) addr.getContent());
        }

        addr = raget(ref, "RefreshToken");

        if (addr != null) {
            cds.refreshToken = (String) addr.getContent();
        }

        addr = raget(ref, "SchemaMap");

        if (addr != null) {
            cds.schemaMap = (String) addr.getContent();
        }

        addr = raget(ref, "Scope");

        if (addr != null) {
            cds.oauthScope = (String) addr.getContent();
        }

        addr = raget(ref, "ServiceURL");

        if (addr != null) {
            cds.serviceUrl = (String) addr.getContent();
        }

        addr = raget(ref, "SQLEngineMode");

        if (addr != null) {
            cds.sqlEngineMode = (String) addr.getContent();
        }

        addr = raget(ref, "StmtCallLimit");

        if (addr != null) {
            // Null content gives 0, and unparsable text throws before the behavior and later names
            // are read.
            cds.stmtCallLimit = (addr.getContent() == null) ? 0 : Integer.parseInt((String) addr.getContent());
        }

        addr = raget(ref, "StmtCallLimitBehavior");

        if (addr != null) {
            cds.stmtCallLimitBehavior = (String) addr.getContent();
        }

        addr = raget(ref, "TokenURI");

        if (addr != null) {
            cds.oauthTokenUri = (String) addr.getContent();
        }

        addr = raget(ref, "TransactionMode");

        if (addr != null) {
            cds.transactionMode = (String) addr.getContent();
        }

        addr = raget(ref, "WSCompressData");

        if (addr != null) {
            cds.wsCompressData = (String) addr.getContent();
        }

        addr = raget(ref, "WSTimeout");

        if (addr != null) {
            // Null content gives 0. Otherwise the text is parsed as a base-10 int, so "30" gives
            // 30.
            cds.wsTimeout = (addr.getContent() == null) ? 0 : Integer.parseInt((String) addr.getContent());
        }

        addr = raget(ref, "CustomPrefix");

        if (addr != null) {
            cds.customPrefix = (String) addr.getContent();
        }

        addr = raget(ref, "CustomPrefixName");

        if (addr != null) {
            cds.customPrefixName = (String) addr.getContent();
        }

        addr = raget(ref, "FetchOptionLists");

        if (addr != null) {
            cds.fetchOptionLists = Boolean.parseBoolean((String) addr.getContent());
        }

        addr = raget(ref, "KeywordConflictSuffix");

        if (addr != null) {
            cds.keywordConflictSuffix = (String) addr.getContent();
        }

        addr = raget(ref, "ShowNameColumns");

        if (addr != null) {
            cds.showNameColumns = Boolean.parseBoolean((String) addr.getContent());
        }

        addr = raget(ref, "UseEntityTypeNames");

        if (addr != null) {
            cds.useEntityTypeNames = Boolean.parseBoolean((String) addr.getContent());
        }

        addr = raget(ref, "UseLookupNames");

        if (addr != null) {
            cds.useLookupNames = Boolean.parseBoolean((String) addr.getContent());
        }

        // This name is spelled with a lowercase initial, unlike the others read above.
        addr = raget(ref, "authenticationMethod");

        if (addr != null) {
            cds.authenticationMethod = (String) addr.getContent();
        }

    }

    /**
     * Returns null when the content is null. Otherwise it parses the content's toString() as a URI
     * and rethrows a URISyntaxException as IllegalArgumentException, so text containing a space
     * such as "a b" fails.
     */
    private static URI toURI(RefAddr addr) throws IllegalArgumentException {
        if (addr.getContent() == null) return null;

        try {
            return new URI(addr.getContent().toString());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
