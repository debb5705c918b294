/*
 * Extends the base data source with five extra string settings: a tenant ID, an access key, a
 * secret key, a region and a code page override. Each is written out on top of the superclass
 * output in two forms. implGetPropertyNameValuePairs adds them to the semicolon-separated
 * name=value string, and implAddProperties adds them as StringRefAddr entries on a JNDI Reference.
 * PostgreSQLDataSourceFactory reads those entries back under the same names.
 */
package com.welrovo.jdbcx.postgresql;

import com.welrovo.jdbcx.postgresql.postcore.a;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * The PostgreSQLDataSource is a data source implementation that can be used
 * to establish database connections.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PostgreSQLDataSource extends a {
    // All five fields start as empty strings, so the null checks below pass unless a setter stores
    // null; an unset field still produces an empty entry such as ;region=.
    String azureTenantID = "";
    String accessKey = "";
    String secretKey = "";
    String region = "";
    String codePageOverride = "";


    /**
     * Takes the Azure tenant ID from the connection properties file, if one is set there.
     */
    public PostgreSQLDataSource() {
        // connectionPropertiesFile is inherited; if it is absent or empty, the tenant ID keeps its
        // empty default, and only a non-empty AZURETENANTID value replaces it.
        if ((null != connectionPropertiesFile) && (!connectionPropertiesFile.isEmpty())) {
            String property = (String) connectionPropertiesFile.get("AZURETENANTID");

            if ((property != null) && (property.length() > 0)) {
                setAzureTenantID(property);
            }
        }
    }

    public void setAzureTenantID(String azureTenantID) {
        this.azureTenantID = azureTenantID;
    }

    public String getAzureTenantID() {
        return this.azureTenantID;
    }

    @Override
    protected String implGetPropertyNameValuePairs() throws SQLException {
        String s = super.implGetPropertyNameValuePairs();
        // Entries are appended after the superclass string in this fixed order, e.g. with the
        // defaults the suffix is ;azureTenantID=;codePageOverride=;accessKey=;secretKey=;region=.
        if (null != azureTenantID) s += ";azureTenantID=" + azureTenantID;
        if (null != codePageOverride) s += ";codePageOverride=" + codePageOverride;
        if (null != accessKey) s += ";accessKey=" + accessKey;
        if (null != secretKey) s += ";secretKey=" + secretKey;
        if (null != region) s += ";region=" + region;
        return s;
    }

    @Override
    protected void implAddProperties(Reference ref) {
        super.implAddProperties(ref);
        if (null != azureTenantID) ref.add(new StringRefAddr("azureTenantID", azureTenantID));
        if (null != codePageOverride)
            ref.add(new StringRefAddr("codePageOverride", codePageOverride));
        if (null != accessKey) ref.add(new StringRefAddr("accessKey", accessKey));
        if (null != secretKey) ref.add(new StringRefAddr("secretKey", secretKey));
        if (null != region) ref.add(new StringRefAddr("region", region));
    }

    public String getCodePageOverride() {
        return codePageOverride;
    }

    public void setCodePageOverride(String codePageOverride) {
        this.codePageOverride = codePageOverride;
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
