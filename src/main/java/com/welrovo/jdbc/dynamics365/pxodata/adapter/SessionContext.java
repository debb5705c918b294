/*
 * Talks to one OData v4 service over an Olingo client that the session configures with the
 * connection's timeout. Every request goes through prepare, which adds the handler's Authorization
 * header and then the customizeRequest hook. readRows builds a $select/$filter URI, then keeps
 * requesting pages, following the service's nextLink or stepping $skip, until a page ends the
 * read. The insert, update and delete methods build entities or key URIs from MetaFields. Values
 * are converted between engine and service form by toEngine and toService, and failures become
 * driver exceptions through serviceError. The public hooks let a driver adapt these rules to a
 * particular service.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrovo.jdbc.dynamics365.phoenix.api.ApiConnection;
import com.welrovo.jdbc.dynamics365.phoenix.api.DriverExceptions;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.dynamics365.phoenix.api.io.IoHandler;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.ODataMetadata;
import com.welrovo.jdbc.dynamics365.phoenix.api.query.Query;
import com.welrovo.jdbc.dynamics365.phoenix.sql.SqlTable;
import com.welrovo.jdbc.dynamics365.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.dynamics365.pxodata.ODataLocalMessages;
import com.welrovo.jdbc.dynamics365.pxodata2.adapter.OData2Metadata;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.OData4FilterBuilder;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.OData4FilterChecker;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.ODataFilterBuilder;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.ODataFilterChecker;
import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.api.communication.ODataClientErrorException;
import org.apache.olingo.client.api.communication.ODataServerErrorException;
import org.apache.olingo.client.api.communication.request.ODataRequest;
import org.apache.olingo.client.api.communication.request.cud.ODataDeleteRequest;
import org.apache.olingo.client.api.communication.request.cud.ODataEntityCreateRequest;
import org.apache.olingo.client.api.communication.request.cud.ODataEntityUpdateRequest;
import org.apache.olingo.client.api.communication.request.cud.UpdateType;
import org.apache.olingo.client.api.communication.request.retrieve.ODataRawRequest;
import org.apache.olingo.client.api.communication.response.ODataEntityCreateResponse;
import org.apache.olingo.client.api.communication.response.ODataRawResponse;
import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientObjectFactory;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.uri.URIBuilder;
import org.apache.olingo.client.core.ODataClientFactory;
import org.apache.olingo.client.core.http.DefaultHttpClientFactory;
import org.apache.olingo.commons.api.http.HttpMethod;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A session with an OData v4 service: reads its $metadata, reads entity sets (with the query's
 * filter as $filter, page by page) and creates, updates and deletes entities. A driver overrides
 * the service's particular rules.
 */
public class SessionContext extends PhoenixSession {
    /**
     * The connection itself, cast in the constructor; it must be an ODataFactory.
     */
    protected final ODataFactory factory;
    protected final IoHandler ioHandler;
    protected final ODataMetadata oDataMetadata;
    /**
     * One client per session; the constructor replaces its HTTP client factory.
     */
    protected final ODataClient client = ODataClientFactory.getClient();
    private final ObjectMapper mapper = new ObjectMapper();

    public SessionContext(ApiConnection oConnection, IoHandler ioHandler, ConnectionProperties opt,
                          ConnectionProperties configOptions, ODataMetadata oDataMetadata) {
        // The lower-cased driver name is appended to "com.welrovo.jdbc." for the base session.
        super(opt, configOptions, "com.welrovo.jdbc." + oConnection.getDriverName().toLowerCase(Locale.ROOT));
        this.factory = (ODataFactory) oConnection;
        this.ioHandler = ioHandler;
        this.oDataMetadata = oDataMetadata;
        // WSTimeout is in seconds; 30 gives 30000 ms. An unset value gives 0, which Apache
        // HttpClient treats as no timeout.
        int timeout = opt.getInt("WSTimeout") * 1000;
        // Every HTTP client that Olingo creates for a request gets the same connect and read
        // timeout.
        client.getConfiguration().setHttpClientFactory(new DefaultHttpClientFactory() {
            @Override
            public DefaultHttpClient create(HttpMethod method, URI uri) {
                DefaultHttpClient c = super.create(method, uri);
                HttpConnectionParams.setConnectionTimeout(c.getParams(), timeout);
                HttpConnectionParams.setSoTimeout(c.getParams(), timeout);
                return c;
            }
        });
    }

    public ODataTypeFactory getTypeFactory() {
        return factory.getTypeFactory();
    }

    /** The service root, ending with '/'. */
    public String getServiceRoot() {
        String url = getOptions().getString("ServiceURL");
        if (url == null || url.isEmpty()) {
            // An unset or empty ServiceURL fails with the connect error code; the URL is checked
            // on every call.
            throw DriverExceptions.create(logBuilder, new IllegalArgumentException("ServiceURL must be given"), ODataLocalMessages.connectError);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    @Override
    public void connect(String clientId) {
        // The service URL is checked before authenticating, so a missing URL fails before any
        // network call.
        getServiceRoot();
        try {
            ioHandler.authenticate(clientId);
        } catch (IOException e) {
            // Authentication I/O failures carry the connect error code.
            throw DriverExceptions.create(logBuilder, e, ODataLocalMessages.connectError);
        }
    }

    // ---- hooks of the service's rules

    public void customizeRequest(ODataRequest request) {
    }

    /** The annotation the service is asked to include with each row, or null. */
    public String getQueryAnnotationTerm() {
        // When this is non-null, readRows adds an odata.include-annotations preference with this
        // term.
        return null;
    }

    public OData4FilterBuilder getOData4FilterBuilder() {
        // A new builder and a new checker are made on each call.
        return new ODataFilterBuilder(this);
    }

    public OData4FilterChecker getOData4FilterChecker() {
        return new ODataFilterChecker(this);
    }

    public String getPackageName(String schemaName, OData2Metadata oMetadata) {
        // The schema name is used unchanged as the MetaMap's name.
        return schemaName;
    }

    public boolean hasGeneratedKeys() {
        // GeneratedKeys and MaxBinarySize come from the configuration properties,
        // BatchUpdateChunkSize from the connection options; each is 0 or false when unset.
        return getConfigOptions().getBoolean("GeneratedKeys");
    }

    public int getMaxBinarySize() {
        return getConfigOptions().getInt("MaxBinarySize");
    }

    public int getBatchUpdateChunkSize() {
        return getOptions().getInt("BatchUpdateChunkSize");
    }

    public boolean supportsExpandFilter() {
        return true;
    }

    public boolean supportsHttpChunking() {
        return true;
    }

    public boolean requiresNavPropertyBindingOnChanges() {
        return false;
    }

    public boolean disableExpandToMany() {
        return false;
    }

    /**
     * readRows sends $top/$skip only when this and supportsClientDrivenPaging both return true.
     */
    public boolean supportsTopSkipOperation(Query query) {
        return true;
    }

    public boolean supportsClientDrivenPaging(MetaEntity oMetaEntity) {
        return true;
    }

    /** The number of rows of a table, as the service counts them; -1 where it cannot tell. */
    public long getTableRowCount(SqlTable table, MetaTable oMetaTable) {
        MetaEntity e = (MetaEntity) oMetaTable.getNativeEntity();
        // When counting is turned off, no request is made.
        if (!e.isCountSupported()) {
            return -1;
        }
        try {
            // Requests "<root><set>/$count", whose body is the bare number as text.
            ODataRawResponse r = executeRawRequest(getRawRequest(
                    getOData4URIBuilderForTable(e, false).appendCountSegment().build()));
            try (InputStream in = r.getRawResponse()) {
                return Long.parseLong(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim());
            } finally {
                // The response is closed even after its stream has been read.
                r.close();
            }
        } catch (RuntimeException | IOException ex) {
            // Request failures, driver errors and unparsable counts all give -1.
            return -1;
        }
    }

    public URIBuilder getOData4URIBuilderForTable(MetaEntity oMetaEntity, boolean hasWhere) {
        return client.newURIBuilder(getServiceRoot()).appendEntitySetSegment(oMetaEntity.getEntitySet().getName());
    }

    // ---- requests

    private <T extends ODataRequest> T prepare(T request) {
        // The Authorization header is added only when the handler has one. The hook runs after it,
        // on every request built here.
        if (ioHandler.getAuthorization() != null) {
            request.addCustomHeader("Authorization", ioHandler.getAuthorization());
        }
        customizeRequest(request);
        return request;
    }

    public ODataRawRequest getRawRequest(URI uri) {
        ODataRawRequest request = client.getRetrieveRequestFactory().getRawRequest(uri);
        // JSON is accepted by default; getEdm switches the same request to XML.
        request.setAccept("application/json");
        return prepare(request);
    }

    public ODataRawResponse executeRawRequest(ODataRawRequest request) {
        try {
            return request.execute();
        } catch (RuntimeException e) {
            throw serviceError(e);
        }
    }

    /** The driver's error for a failed request, with the service's own message where it sent one. */
    protected RuntimeException serviceError(RuntimeException e) {
        // Driver exceptions pass through unchanged, so an error is never wrapped twice.
        if (e instanceof DriverExceptions.DriverException) {
            return e;
        }
        Throwable cause = e;
        // A client error that carries an OData error body takes the service's message, a server
        // error keeps its own message, and any other exception is wrapped as it is, all under the
        // service error code.
        if (e instanceof ODataClientErrorException && ((ODataClientErrorException) e).getODataError() != null
                && ((ODataClientErrorException) e).getODataError().getMessage() != null) {
            cause = new IOException(((ODataClientErrorException) e).getODataError().getMessage(), e);
        } else if (e instanceof ODataServerErrorException) {
            cause = new IOException(e.getMessage(), e);
        }
        return DriverExceptions.create(logBuilder, cause, ODataLocalMessages.serviceError);
    }

    public Edm getEdm(String metaDataUrl) {
        ODataRawRequest request = getRawRequest(URI.create(metaDataUrl));
        // $metadata is CSDL XML, so the JSON Accept set by getRawRequest is replaced.
        request.setAccept("application/xml");
        ODataRawResponse response = executeRawRequest(request);
        try (InputStream in = response.getRawResponse()) {
            return client.getReader().readMetadata(in);
        } catch (IOException | RuntimeException e) {
            // Unreadable metadata fails with the response error code; the response is always
            // closed.
            throw DriverExceptions.create(logBuilder, e, ODataLocalMessages.responseError);
        } finally {
            response.close();
        }
    }

    // ---- rows

    @Override
    public List<Object[]> readRows(Query query) {
        MetaTable table = query.table;
        MetaEntity entity = (MetaEntity) table.getNativeEntity();
        String filter = null;
        // The filter is pushed down as $filter only when the checker accepts it; otherwise the
        // request has no $filter, and the service returns rows unfiltered.
        if (query.filter != null && getOData4FilterChecker().isSupported(query.filter)) {
            filter = getOData4FilterBuilder().build(query.filter);
        }
        // An unset or negative FetchSize gives a page size of 1; FetchSize 500 gives $top=500 and
        // odata.maxpagesize=500.
        int pageSize = Math.max(1, getOptions().getInt("FetchSize"));
        boolean clientPaging = supportsClientDrivenPaging(entity) && supportsTopSkipOperation(query);
        List<String> select = new ArrayList<>();
        for (MetaTable.Column c : table.getColumns()) {
            // $select uses the native field names, which keep their original case even when table
            // names are upper-cased.
            select.add(((MetaField) c.getNativeField()).getName());
        }
        List<Object[]> rows = new ArrayList<>();
        // next holds the service's nextLink, skip the $skip offset, and pageRows the rows read
        // since the last built request, including rows from nextLinks followed after it.
        URI next = null;
        int skip = 0;
        int pageRows = 0;
        while (true) {
            URI uri = next;
            // A nextLink is requested as given, since it already carries the query; a URI is built
            // only when there is none.
            if (uri == null) {
                URIBuilder b = getOData4URIBuilderForTable(entity, filter != null).select(select.toArray(new String[0]));
                if (filter != null) {
                    b.filter(filter);
                }
                if (clientPaging) {
                    b.top(pageSize);
                    // The first page has no $skip.
                    if (skip > 0) {
                        b.skip(skip);
                    }
                }
                uri = b.build();
            }
            ODataRawRequest request = getRawRequest(uri);
            // Produces, for example, odata.maxpagesize=500,odata.include-annotations="term".
            StringBuilder prefer = new StringBuilder("odata.maxpagesize=").append(pageSize);
            if (getQueryAnnotationTerm() != null) {
                prefer.append(",odata.include-annotations=\"").append(getQueryAnnotationTerm()).append('"');
            }
            request.setPrefer(prefer.toString());
            // The log message is built only when CONFIG logging is enabled.
            if (logBuilder.isConfigLoggable()) {
                logBuilder.startLogMessage("Reading entities:");
                logBuilder.addLogPair("uri", uri);
                logBuilder.log(java.util.logging.Level.CONFIG, "SessionContext.readRows");
            }
            JsonNode doc = readJson(executeRawRequest(request));
            // A document without "value" yields a missing node, which iterates over nothing, so
            // the page adds no rows.
            JsonNode values = doc.path("value");
            for (JsonNode v : values) {
                Object[] row = new Object[table.getColumns().size()];
                for (int i = 0; i < row.length; i++) {
                    MetaField f = (MetaField) table.getColumns().get(i).getNativeField();
                    // A property absent from the row's JSON is null in the row.
                    row[i] = toEngine(v.get(f.getName()), f);
                }
                rows.add(row);
                pageRows++;
            }
            // A nextLink always wins. Without one, client paging treats a full page as a sign that
            // more rows may follow: with pageSize 500, a 500-row page moves skip to 500, and a
            // later 120-row page ends the read.
            if (doc.hasNonNull("@odata.nextLink")) {
                next = URI.create(doc.get("@odata.nextLink").asText());
            } else if (clientPaging && pageRows == pageSize) {
                next = null;
                skip += pageSize;
                pageRows = 0;
            } else {
                return rows;
            }
        }
    }

    private JsonNode readJson(ODataRawResponse response) {
        try (InputStream in = response.getRawResponse()) {
            return mapper.readTree(in);
        } catch (IOException e) {
            // Malformed JSON fails with the response error code; the response is always closed.
            throw DriverExceptions.create(logBuilder, e, ODataLocalMessages.responseError);
        } finally {
            response.close();
        }
    }

    @Override
    public Object[] insertRow(MetaTable table, Object[] row) {
        MetaEntity entity = (MetaEntity) table.getNativeEntity();
        // Null values are left out of the created entity.
        ClientEntity e = newEntity(table, row, null);
        ODataEntityCreateRequest<ClientEntity> request = prepare(client.getCUDRequestFactory().getEntityCreateRequest(
                getOData4URIBuilderForTable(entity, false).build(), e));
        // This asks the service to return the created entity, so values it generates reach the
        // result.
        request.setPrefer("return=representation");
        try {
            ODataEntityCreateResponse<ClientEntity> response = request.execute();
            ClientEntity created = response.getBody();
            // The result starts as a copy of the given row; each column whose property the service
            // returned as a primitive is replaced.
            Object[] result = row.clone();
            for (int i = 0; i < result.length; i++) {
                MetaField f = (MetaField) table.getColumns().get(i).getNativeField();
                ClientProperty p = created == null ? null : created.getProperty(f.getName());
                if (p != null && p.hasPrimitiveValue()) {
                    // The returned value is turned into JSON text and parsed by toEngine; an Int32
                    // of 42 becomes the text "42", and then 42.
                    result[i] = toEngine(mapper.valueToTree(p.getPrimitiveValue().toString()), f);
                }
            }
            response.close();
            return result;
        } catch (RuntimeException ex) {
            // Service failures go through serviceError.
            throw serviceError(ex);
        }
    }

    @Override
    public void updateRow(MetaTable table, Object[] oldRow, Object[] newRow) {
        ClientEntity e = newEntity(table, newRow, oldRow);
        // With no changed non-key value there is nothing to send, so no request is made.
        if (e.getProperties().isEmpty()) {
            return;
        }
        ODataEntityUpdateRequest<ClientEntity> request = prepare(client.getCUDRequestFactory().getEntityUpdateRequest(
                keyUri(table, oldRow), UpdateType.PATCH, e));
        try {
            request.execute().close();
        } catch (RuntimeException ex) {
            throw serviceError(ex);
        }
    }

    @Override
    public void deleteRow(MetaTable table, Object[] oldRow) {
        // The entity to delete is addressed by the old row's key values.
        ODataDeleteRequest request = prepare(client.getCUDRequestFactory().getDeleteRequest(keyUri(table, oldRow)));
        try {
            request.execute().close();
        } catch (RuntimeException ex) {
            throw serviceError(ex);
        }
    }

    /** The URI of the entity whose key values are in row. */
    private URI keyUri(MetaTable table, Object[] row) {
        // LinkedHashMap keeps the key columns in column order for composite keys.
        Map<String, Object> key = new LinkedHashMap<>();
        for (int i = 0; i < row.length; i++) {
            MetaField f = (MetaField) table.getColumns().get(i).getNativeField();
            if (f.isKey()) {
                key.put(f.getName(), toService(row[i], f));
            }
        }
        if (key.isEmpty()) {
            // A table without key fields cannot be addressed, so this fails with the service error
            // code.
            throw DriverExceptions.create(logBuilder, new IllegalStateException("Table " + table.getName() + " has no key"),
                    ODataLocalMessages.serviceError);
        }
        URIBuilder b = getOData4URIBuilderForTable((MetaEntity) table.getNativeEntity(), false);
        // One key gives a single-value segment such as accounts(value); several give name=value
        // pairs.
        return (key.size() == 1 ? b.appendKeySegment(key.values().iterator().next()) : b.appendKeySegment(key)).build();
    }

    /** An entity with the values of row; for an update (oldRow given) only the changed, non-key ones. */
    private ClientEntity newEntity(MetaTable table, Object[] row, Object[] oldRow) {
        MetaEntity entity = (MetaEntity) table.getNativeEntity();
        ClientObjectFactory of = client.getObjectFactory();
        ClientEntity e = of.newEntity(entity.getEntitySet().getEntityType().getFullQualifiedName());
        for (int i = 0; i < row.length; i++) {
            MetaField f = (MetaField) table.getColumns().get(i).getNativeField();
            // Inserts skip null values. Updates skip key columns and unchanged values, so an old
            // row (id, "A", 5) and a new row (id, "B", 5) send only the second column. Under
            // Objects.equals, a change from a value to null counts as a change.
            if (oldRow == null ? row[i] == null : (f.isKey() || java.util.Objects.equals(oldRow[i], row[i]))) {
                continue;
            }
            e.getProperties().add(of.newPrimitiveProperty(f.getName(), of.newPrimitiveValueBuilder()
                    .setType(f.getKind() == null ? EdmPrimitiveTypeKind.String : f.getKind())
                    .setValue(toService(row[i], f)).build()));
        }
        return e;
    }

    /** A value of the service (JSON) as a value of the engine's column type. */
    protected Object toEngine(JsonNode v, MetaField f) {
        // A missing property and a JSON null both give null.
        if (v == null || v.isNull()) {
            return null;
        }
        switch (f.getSqlType().getJdbcType()) {
            case Types.BOOLEAN:
                return v.asBoolean();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return v.asInt();
            case Types.BIGINT:
                return v.asLong();
            case Types.DECIMAL:
                // Parsing the text keeps every digit of a decimal.
                return new BigDecimal(v.asText());
            case Types.DOUBLE:
            case Types.REAL:
                return v.asDouble();
            case Types.DATE:
                // Only the first 10 characters, the yyyy-MM-dd part, are used.
                return java.sql.Date.valueOf(v.asText().substring(0, 10));
            case Types.TIME:
                // Only hh:mm:ss is used; fractional seconds are dropped.
                return java.sql.Time.valueOf(v.asText().substring(0, 8));
            case Types.TIMESTAMP:
                // The offset is applied when converting to an instant, so the timestamp holds the
                // absolute moment.
                return java.sql.Timestamp.from(OffsetDateTime.parse(v.asText()).toInstant());
            case Types.LONGVARBINARY:
                // Binary values arrive as base64 text.
                return Base64.getDecoder().decode(v.asText());
            default:
                // Scalars are read as text; objects and arrays become their JSON text.
                return v.isValueNode() ? v.asText() : v.toString();
        }
    }

    /** A value of the engine as the Java value of the field's Edm type. */
    protected Object toService(Object v, MetaField f) {
        if (v == null || f.getKind() == null) {
            // Null values, and fields without a kind, pass through unchanged.
            return v;
        }
        switch (f.getKind()) {
            case Guid:
                // A Guid is parsed from the value's text.
                return UUID.fromString(v.toString());
            case Int16:
                // Numeric kinds need a Number. Narrowing keeps only the low bits, so 70000 sent as
                // Int16 becomes 4464.
                return ((Number) v).shortValue();
            case Int32:
                return ((Number) v).intValue();
            case Int64:
                return ((Number) v).longValue();
            case Byte:
            case SByte:
                return ((Number) v).byteValue();
            case Double:
                return ((Number) v).doubleValue();
            case Single:
                return ((Number) v).floatValue();
            case Decimal:
                // Non-BigDecimal values go through their text, so 1.5 becomes BigDecimal 1.5.
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case String:
                return v.toString();
            default:
                // Other kinds, such as Boolean, Date or Binary, are sent as they are.
                return v;
        }
    }
}
