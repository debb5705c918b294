/*
 * Defines the session-level connection properties of the Dynamics 365 driver as one shared
 * template. Each property is registered with its name, short alias, a group number, its default,
 * and either an integer range or an array of allowed values.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.props.BaseConfigTemplate;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertyValidator;

/** The connection properties of the driver (those of a session; the map's are in the config template). */
public class Dynamics365SessionTemplate extends BaseConfigTemplate {

    /**
     * Private, so INSTANCE is the only template. The properties are registered once, when the
     * class is initialised.
     */
    private Dynamics365SessionTemplate() {
        super("com.welrovo.jdbc.dynamics365.Dynamics365Local");
        // ServiceURL has no default. Dynamics365MetaDataEnricherCRM reads it to build its request
        // URLs, and those methods cannot build one when it is absent.
        getTemplate().addProperty("ServiceURL", "surl", 1, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Enumerated properties take their default from the allowed values, here OAuth2.
        getTemplate().addProperty("AuthenticationMethod", "am", 1, "OAuth2", new String[]{"OAuth2", "UserIDPassword", "NTLM"}, null);
        getTemplate().addProperty("User", "user", 1, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("Password", "password", 1, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("NTLMDomain", "ntlmd", 1, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("AccessToken", "atok", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("AuthURI", "auri", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ClientID", "cid", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ClientSecret", "csec", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("RefreshToken", "rtok", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("Scope", "scope", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("TokenURI", "turi", 2, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Its range starts at 1, so a chunk size of 0 is outside it, whereas FetchSize and
        // StmtCallLimit below accept 0.
        getTemplate().addProperty("BatchUpdateChunkSize", "bucs", 3, 200, 1, Integer.MAX_VALUE, null);
        getTemplate().addProperty("Company", "company", 3, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Holds text in the "(name=value;...)" form. PhoenixDriver.connect parses it with
        // BaseConnection.parseProperties and loads the result into the config values.
        getTemplate().addProperty("ConfigOptions", "co", 3, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("CreateMap", "cm", 3, "OnChange", new String[]{"OnChange", "ForceNew", "NotExist"}, null);
        getTemplate().addProperty("CrossCompany", "crco", 3, false, null);
        getTemplate().addProperty("FetchSize", "fs", 3, 100, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("ReadOnly", "ro", 3, false, null);
        getTemplate().addProperty("RefreshSchema", "rs", 3, false, null);
        getTemplate().addProperty("SchemaMap", "smp", 3, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("SpyAttributes", "spy", 3, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("SQLEngineMode", "sqlem", 3, "Auto", new String[]{"Auto", "Server", "Direct"}, null);
        getTemplate().addProperty("StmtCallLimit", "scl", 3, 0, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("StmtCallLimitBehavior", "sclb", 3, "ErrorAlways", new String[]{"ErrorAlways", "ReturnResults"}, null);
        getTemplate().addProperty("TransactionMode", "tm", 3, "NoTransactions", new String[]{"NoTransactions", "Ignore"}, null);
        getTemplate().addProperty("WSCompressData", "wscd", 3, "Compress", new String[]{"Compress", "None"}, null);
        // WSTimeout, in seconds, also bounds how long a metadata lookup waits for the entity
        // definitions prefetch; 0 means that wait does not happen at all.
        getTemplate().addProperty("WSTimeout", "wst", 3, 300, 0, Integer.MAX_VALUE, null);
    }

    /**
     * Created during class initialisation, after the constructor has registered every property.
     */
    public static final Dynamics365SessionTemplate INSTANCE = new Dynamics365SessionTemplate();
}
