/*
 * Builds a user's connection options for a database and, when an AuthConfig is passed, fills it
 * with OAuth endpoints, scope, state and token settings. It also writes three kinds of data into a
 * JSON output object under a caller-chosen key: stored configuration text, entities grouped by UI
 * path, and a table ordering. loadConfig gets the driver, property set and template provider from
 * MetaDatabase by user id, so MetaDatabase must already hold them for that user. For the ordering,
 * addTableRelations sorts tables into normal and reference maps, then resolveDependencies and
 * addDependencies attach reference tables as children, sharing one set of attached names so that
 * no reference table is attached as a child twice.
 */
package com.welrovo.jdbc.mongodb.phoenix.portal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.AuthChallenge;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.AuthType;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.Authenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.OAuth2Authenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyTemplateProvider;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertySet;
import com.welrovo.jdbc.mongodb.phoenix.api.type.UuidCodec;
import com.welrovo.jdbc.mongodb.portal.impl.config.AuthConfig;
import com.welrovo.jdbc.mongodb.portal.impl.config.TableNode;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.ErrorIssue;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.ellefen.portal.api.IssueAPI;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Has only static members and a private constructor, so it is never instantiated.
 */
public class PortalConfigLoader {

    public static final String CONTENT_TYPE_HTML = "text/html;charset=utf-8";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    public static final String CONTENT_TYPE_PNG = "image/png";
    public static final String CONTENT_TYPE_SVG = "image/svg+xml;charset=utf-8";
    /**
     * The LEFT JOIN keeps tables that no other table references: they give one row with a null
     * FKTABLE_NAME. A referenced table gives one row per referencing table.
     */
    static final String QUERY_TABLES_WITH_REFERENCES = "SELECT DISTINCT TABLE_NAME ,FKTABLE_NAME, NORMALIZATION_TYPE, UIMETA FROM INFORMATION_SCHEMA.SYSTEM_TABLES_INTERNAL LEFT JOIN INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE ON SYSTEM_TABLES_INTERNAL.TABLE_NAME = SYSTEM_CROSSREFERENCE.PKTABLE_NAME WHERE TABLE_SCHEM = ?";
    static final String QUERY_TABLES = "SELECT DISTINCT TABLE_NAME ,UIMETA FROM INFORMATION_SCHEMA.SYSTEM_TABLES_INTERNAL WHERE TABLE_SCHEM = ?";
    static final String QUERY_CONFIGURATION = "SELECT CONTENT FROM _CONFIGURATION";
    static final String PATHS_KEY = "paths";
    static final String META_PATH_KEY = "metaPath";

    private PortalConfigLoader() {
        super();
    }

    public static ConfigOptions loadConfig(String userId, String databaseName, Map<String, IssueAPI> issues, AuthConfig authConfig)
            throws URISyntaxException {
        final AbstractPhoenixDriver driver = MetaDatabase.getDriver(userId);
        final PropertySet props = MetaDatabase.getPropertySet(userId);
        final PropertyTemplateProvider extra = MetaDatabase.getTemplateProvider(userId);

        ConfigOptions configProps = null;
        ConfigOptions extraProps = null;

        try {
            final String urlPrefix = "jdbc:" + BaseDataSource.getSubProtocolPrefix() + ':';
            if (databaseName.startsWith(urlPrefix)) {
                databaseName = databaseName.substring(urlPrefix.length());
                int idx = databaseName.indexOf(':');
                databaseName = idx == -1 ? "" : databaseName.substring(idx + 1);
                if (databaseName.startsWith("//")) {
                    int semi = databaseName.indexOf(';');
                    databaseName = semi == -1 ? "" : databaseName.substring(semi + 1);
                }
            }
            try {
                // Both option sets are built from the same cleaned name and write into the same
                // issues map.
                configProps = props.getTemplate().createProperties(driver, databaseName, issues);
                extraProps = extra.getTemplate().createProperties(driver, databaseName, issues);
            } catch (PropertyTypeException e) {
                throw ErrorFactory2.propertyTypeException(e);
            }
        } catch (ConversionException e) {
            // If the first template fails, configProps stays null, and a call without authConfig
            // returns that null after the error is recorded.
            issues.put("globalError", new ErrorIssue(e));
            // An OAuth request needs the options, so its caller reports the failure itself.
            if (authConfig != null) throw e;
        }

        // Without authConfig, the OAuth options are neither read nor resolved.
        if (authConfig == null) return configProps;

        // These reads are not mandatory, so a missing or blank option is returned as it is rather
        // than thrown.
        String authUri = readOption("AuthURI", "string", configProps, false);
        String tokenUri = readOption("TokenURI", "string", configProps, false);
        String scope = readOption("Scope", "string", configProps, false);
        String oAuthState = readOption("OAuthState", "string", configProps, false);

        // The authenticator is asked only when an endpoint is missing, and it fills only values
        // that are still null, so configured options take precedence. A session is built just for
        // this lookup. When both URIs are configured and Scope is null, the scope is never
        // resolved and authConfig.scope keeps its earlier value.
        if (authUri == null || tokenUri == null) {
            AbstractPhoenixSession session = driver.createSession(new ExecutionContext(""), configProps, extraProps, null);
            @SuppressWarnings("rawtypes")
            final Authenticator authenticator = props.getAuthenticationModel(AuthType.OAuth2.name());
            if (authenticator instanceof OAuth2Authenticator) {
                final OAuth2Authenticator oAuth2Authenticator = (OAuth2Authenticator) authenticator;
                final AuthChallenge authEndpoint = oAuth2Authenticator.resolveAuthEndpoint(session);
                final AuthChallenge tokenEndpoint = oAuth2Authenticator.resolveTokenEndpoint(session);
                if (authUri == null && authEndpoint != null) authUri = authEndpoint.value;
                if (tokenUri == null && tokenEndpoint != null) tokenUri = tokenEndpoint.value;
                if (scope == null) scope = oAuth2Authenticator.resolveScope(session);
            }
        }

        // A null URI or blank scope leaves the matching authConfig field unchanged. A malformed
        // URI string throws URISyntaxException from here.
        if (authUri != null) authConfig.authUri = new URI(authUri);
        if (!Strings.isBlank(scope)) authConfig.scope = scope;
        if (Strings.isBlank(oAuthState)) {
            // With no configured state, one is generated from a random UUID's bytes as URL-safe
            // Base64 without padding, so each call gets a new value.
            authConfig.state = Base64.getUrlEncoder().withoutPadding().encodeToString(UuidCodec.toBytes(UUID.randomUUID()));
        } else {
            authConfig.state = oAuthState;
        }
        authConfig.tokenUri = tokenUri;
        authConfig.tokenAuthMethod = configProps.getString("ClientCredentialsMode");

        return configProps;
    }

    /**
     * The "secret" type is matched without regard to case. When no secret is stored under the key,
     * the plain string option is used instead. A mandatory option that is null or blank throws;
     * otherwise the value, which may be null, is returned.
     */
    public static String readOption(String key, String type, ConfigOptions configProps, boolean mandatory) {
        String value;
        if (type.equalsIgnoreCase("secret") && configProps.getSecret(key) != null) {
            value = new String(configProps.getSecret(key));
        } else {
            value = configProps.getString(key);
        }

        if (Strings.isBlank(value) && mandatory) throw ErrorFactory2.missingRequiredOption(key);

        return value;
    }

    /**
     * Only the first row's CONTENT is used. With no rows, nothing is put under the token.
     */
    static void addConfiguration(Connection connection, JSONObject output, String token) throws SQLException {
        try (final PreparedStatement ps = connection.prepareStatement(QUERY_CONFIGURATION);
             final ResultSet resultSet = ps.executeQuery()) {
            if (resultSet.next()) {
                output.put(token, resultSet.getString("CONTENT"));
            }
        }
    }

    /**
     * Groups tables that have UI metadata by their main path. For example, a UIMETA of
     * {"paths":["a","b"],"metaPath":"m"} for table T adds {"entityName":"T","metaPath":"m"} to
     * group "b". A plain string "a" as paths gives group "a". A missing or empty paths value, or
     * an array whose last element is not a string, skips the table.
     */
    static void addEntities(Connection connection, JSONObject output, String token, String schema) throws SQLException, JSONException {
        final Map<String, JSONArray> uiPaths = new HashMap<>();
        try (final PreparedStatement ps = connection.prepareStatement(QUERY_TABLES)) {
            ps.setString(1, schema);
            try (final ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    final String name = resultSet.getString("TABLE_NAME");
                    final String uiMeta = resultSet.getString("UIMETA");
                    if (uiMeta == null) continue;

                    final JSONObject uiMetaJson = new JSONObject(uiMeta);

                    // the last entry of a paths array is the main path
                    Object pathsData = uiMetaJson.opt(PATHS_KEY);
                    String mainPath = null;
                    if ((pathsData instanceof JSONArray) && !((JSONArray) pathsData).isEmpty())
                        pathsData = ((JSONArray) pathsData).get(((JSONArray) pathsData).length() - 1);
                    if (pathsData instanceof String) mainPath = (String) pathsData;
                    if (mainPath == null) continue;

                    final JSONObject entityObj = new JSONObject();
                    entityObj.put("entityName", name);
                    if (uiMetaJson.has(META_PATH_KEY))
                        entityObj.put(META_PATH_KEY, (String) uiMetaJson.get(META_PATH_KEY));

                    uiPaths.computeIfAbsent(mainPath, path -> new JSONArray()).put(entityObj);
                }
            }
        }

        final JSONArray groupedEntries = new JSONArray();
        // The array is stored under the token before it is filled; it is the same object, so the
        // entries added next appear in the output. Groups come out in HashMap order, which is not
        // the query order.
        output.put(token, groupedEntries);
        uiPaths.forEach((path, tables) -> {
            groupedEntries.put(new JSONObject().put(path, tables));
        });
    }

    /**
     * Each table gets a single node that collects, as field names, the FKTABLE_NAME values of the
     * tables referencing it. A non-null NORMALIZATION_TYPE puts the node in the reference map;
     * otherwise it goes in the normal map.
     */
    static void addTableRelations(Connection connection, JSONObject output, String token, String schema) throws SQLException {
        final Map<String, TableNode> normalTables = new HashMap<>();
        final Map<String, TableNode> referenceTables = new HashMap<>();

        try (final PreparedStatement ps = connection.prepareStatement(QUERY_TABLES_WITH_REFERENCES)) {
            ps.setString(1, schema);
            try (final ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    final String tablename = resultSet.getString("TABLE_NAME");
                    final String references = resultSet.getString("FKTABLE_NAME");
                    final String normalizationType = resultSet.getString("NORMALIZATION_TYPE");
                    final String uiMetaData = resultSet.getString("UIMETA");
                    final TableNode node;

                    if (normalizationType != null) {
                        node = getOrCreateTable(tablename, referenceTables);
                    } else {
                        node = getOrCreateTable(tablename, normalTables);
                    }
                    if (references != null) node.addFieldName(references);
                    if (uiMetaData != null) {
                        JSONObject uiMetaJson = new JSONObject(uiMetaData);
                        if (uiMetaJson.has(META_PATH_KEY)) node.setMetaPath((String) uiMetaJson.get(META_PATH_KEY));
                    }
                }
            }
        }

        // Reference tables are processed first, so reference-to-reference links are attached
        // depth-first before normal tables claim whatever remains.
        final Set<String> refCheckedTables = new HashSet<>();
        referenceTables.entrySet().forEach(entry -> {
            if (entry.getValue().getFieldNames().isEmpty()) return;

            resolveDependencies(entry.getValue(), refCheckedTables, referenceTables);
        });
        final JSONArray order = new JSONArray();

        output.put(token, order);
        // Each normal table claims any unattached reference tables among its field names and is
        // written to the order through toString. Reference tables are written here only through
        // their parents.
        normalTables.entrySet().forEach(t -> {
            if (!t.getValue().getFieldNames().isEmpty())
                addDependencies(t.getValue(), refCheckedTables, referenceTables);

            order.put(t.getValue().toString());
        });

        // Every name in refCheckedTables comes from referenceTables, so equal sizes mean every
        // reference table was attached somewhere.
        if (refCheckedTables.size() != referenceTables.size()) {
            // add the reference tables that were not attached to any other table
            referenceTables.entrySet().forEach(t -> {
                if (refCheckedTables.contains(t.getKey())) return;
                order.put(t.getValue().toString());
            });
        }

    }

    /**
     * A node that is already attached returns at once. Otherwise its reference dependencies are
     * resolved first, so deeper tables claim their own children before this node claims its own.
     */
    static void resolveDependencies(TableNode node, Set<String> refCheckedTables, Map<String, TableNode> referenceTables) {
        if (refCheckedTables.contains(node.getTableName())) return;

        final Set<String> dependencies = node.getFieldNames();
        if (dependencies.isEmpty()) return;
        for (final String dependency : dependencies) {
            final TableNode tableNode = referenceTables.get(dependency);
            if (tableNode == null) continue;
            resolveDependencies(tableNode, refCheckedTables, referenceTables);
        }
        addDependencies(node, refCheckedTables, referenceTables);
    }

    /**
     * Each dependency is attached to the first node that reaches it and marked checked so later
     * nodes skip it; references to tables outside the reference set are not attached.
     */
    public static void addDependencies(TableNode node, Set<String> refCheckedTables, Map<String, TableNode> referenceTables) {
        for (final String dependency : node.getFieldNames()) {
            final TableNode dependencyNode = referenceTables.get(dependency);
            if (dependencyNode == null) continue;
            if (!refCheckedTables.contains(dependencyNode.getTableName()))
                node.addChildEntity(dependencyNode);
            refCheckedTables.add(dependencyNode.getTableName());
        }
    }

    /**
     * Reusing an existing node lets many rows for one table build up on the same node. The same
     * method is used for both maps.
     */
    private static TableNode getOrCreateTable(String tableName, Map<String, TableNode> normalTables) {
        if (normalTables.containsKey(tableName)) {
            return normalTables.get(tableName);
        } else {
            final TableNode node = new TableNode(tableName);
            normalTables.put(tableName, node);
            return node;
        }
    }
}
