/*
 * Carries out single-row writes against the REST API for one session. openRequest must run first:
 * it fetches the login document and stores the REST and bulk base URIs, which getRestURI and
 * getBulkURI then put in front of table paths. delete, update and insert each check the table's
 * permission flag. Each then picks the table's own path, or else the last endpoint's path, and
 * sends one HTTP call through session.doREST. update and insert send the JSON built by
 * buildPayload, and insert writes the new row id back into the caller's row array.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import com.welrovo.jdbc.eloqua.phoenix.api.BaseRequest;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.RowResult;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.SqlErrors;
import com.welrovo.jdbc.eloqua.phoenix.api.UpdateInfo;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Operation;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Payload;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Util;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.DefaultRowResult;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.Endpoint;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.EloquaError;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ZephyrTable;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.type.TypeHandler;

public class EloquaRequest extends BaseRequest {
    /**
     * Fills the {version} placeholder in both base URIs returned at login.
     */
    private static final String API_VERSION = "2.0";

    public EloquaError getError() {
        return error;
    }

    /**
     * Taken from the session at construction and cast to EloquaError, so the session must supply
     * that error type; every read-only failure here is built from it.
     */
    private final EloquaError error;

    /**
     * Set only by openRequest, with the version already filled in; getRestURI puts it in front of
     * every write path.
     */
    private String restBaseUri;

    private String bulkBaseUri;

    public EloquaRequest(Session session) {
        super(session);
        error = (EloquaError) session.getError();
    }

    @Override
    public void openRequest(Session session) throws DriverException {
        // login
        String servername = session.getOptions().getString("servername");
        // An empty or missing servername option falls back to the default login host.
        if (Util.isEmpty(servername)) {
            servername = "login.eloqua.com";
        }
        String loginUrl = "https://" + servername + "/id";
        HttpGet get = new HttpGet(loginUrl);
        // The response JSON holds the API base URIs under urls/apis/rest; this call passes the
        // literal "login" where the write calls pass the owner session's token.
        RestResponse res = session.doREST(get, Operation.API, null, "login");
        // base URIs
        restBaseUri = Util.asText(Util.getPath(res.getJson(), "urls/apis/rest/standard"), null).replace("{version}", API_VERSION);
        bulkBaseUri = Util.asText(Util.getPath(res.getJson(), "urls/apis/rest/bulk"), null).replace("{version}", API_VERSION);
    }

    @Override
    public void closeRequest(Session session) throws DriverException {
    }

    /**
     * Drops one leading slash from path before joining, so for a base B both "/data/x" and
     * "data/x" give B + "data/x"; an empty path makes charAt(0) throw
     * StringIndexOutOfBoundsException.
     */
    String getRestURI(String path) {
        return restBaseUri + (path.charAt(0) == '/' ? path.substring(1) : path);
    }

    /**
     * Same joining rule as getRestURI, applied to the bulk base.
     */
    String getBulkURI(String path) {
        return bulkBaseUri + (path.charAt(0) == '/' ? path.substring(1) : path);
    }

    @Override
    public RowResult delete(Session session, UpdateInfo update) throws DriverException {
        EloquaRequest req = this;
        // The UpdateInfo must be an EloquaUpdateInfo or the cast fails; its columnIndex names the
        // id column whose value fills the {id} placeholder.
        ZephyrTable table = (ZephyrTable) ((EloquaUpdateInfo) update).table;
        if (!table.isDeletable())
            throw error.createException("The table " + table.getName() + " is marked read-only.");

        ColumnHandle[] columns = ((EloquaUpdateInfo) update).columns;
        int columnIndex = ((EloquaUpdateInfo) update).columnIndex;
        Object[] rowValues = ((EloquaUpdateInfo) update).rowValues;

        // A table without its own delete path falls back to the path of its last endpoint.
        String path = table.getDeletePath();
        if (path == null) {
            Endpoint[] endpoints = table.getEndpoints();
            path = endpoints[endpoints.length - 1].getPath();
        }
        String deleteUri = req.getRestURI(path);
        ColumnMetadata idColumn = (ColumnMetadata) columns[columnIndex].getMetadata();
        TypeHandler handler = idColumn.getTypeHandler();
        // The id value goes through the column's TypeHandler before it is put into the URI, so the
        // URI carries the handler's id form rather than the raw row value.
        String uri = deleteUri.replace("{id}", handler.toId(rowValues[columnIndex], idColumn, session).toString());
        HttpDelete delete = new HttpDelete(uri);
        session.doREST(delete, Operation.DELETE, null, session.getOwnerContext().getOwnerSession().getSessionToken());
        // The response is not read and no row result is returned.
        return null;
    }

    @Override
    public RowResult update(Session session, UpdateInfo update) throws DriverException {
        EloquaRequest req = this;
        ZephyrTable table = (ZephyrTable) ((EloquaUpdateInfo) update).table;
        if (!table.isUpdatable())
            throw error.createException("The table " + table.getName() + " is marked read-only.");

        ColumnHandle[] columns = ((EloquaUpdateInfo) update).columns;
        int columnIndex = ((EloquaUpdateInfo) update).columnIndex;
        Object[] rowValues = ((EloquaUpdateInfo) update).rowValues;

        // The payload is built before the URI, so a conversion error or a null in a non-nullable
        // column throws before any request is sent.
        Payload payload = buildPayload(req, session, table, columns, columnIndex, rowValues, Operation.UPDATE);
        RowResult result = new DefaultRowResult();

        String path = table.getUpdatePath();
        if (path == null) {
            Endpoint[] endpoints = table.getEndpoints();
            path = endpoints[endpoints.length - 1].getPath();
        }
        String updateUri = req.getRestURI(path);
        ColumnMetadata idColumn = (ColumnMetadata) columns[columnIndex].getMetadata();
        TypeHandler handler = idColumn.getTypeHandler();
        String uri = updateUri.replace("{id}", handler.toId(rowValues[columnIndex], idColumn, session).toString());
        HttpPut put = new HttpPut(uri);
        put.setEntity(new StringEntity(payload.getContent(), Util.JSON_CONTENT_TYPE));
        session.doREST(put, Operation.UPDATE, null, session.getOwnerContext().getOwnerSession().getSessionToken());
        // result is an empty DefaultRowResult; the PUT response is not read.
        return result;
    }

    @Override
    public RowResult insert(Session session, UpdateInfo update) throws DriverException {
        EloquaRequest req = this;
        ZephyrTable table = (ZephyrTable) ((EloquaUpdateInfo) update).table;
        if (!table.isInsertable())
            throw error.createException("The table " + table.getName() + " is marked read-only.");

        ColumnHandle[] columns = ((EloquaUpdateInfo) update).columns;
        int columnIndex = ((EloquaUpdateInfo) update).columnIndex;
        Object[] rowValues = ((EloquaUpdateInfo) update).rowValues;

        Payload payload = buildPayload(req, session, table, columns, columnIndex, rowValues, Operation.INSERT);
        RowResult result = new DefaultRowResult();

        String path = table.getInsertPath();
        if (path == null) {
            Endpoint[] endpoints = table.getEndpoints();
            path = endpoints[endpoints.length - 1].getPath();
        }
        String updateUri = req.getRestURI(path);
        // A placeholder left in the URI means the path needs an id, which an insert does not have
        // yet, so the insert is refused before sending.
        if (updateUri.indexOf('{') > -1)
            throw error.createException("The table " + table.getName() + " has no suitable insert path.");

        HttpPost post = new HttpPost(updateUri);
        post.setEntity(new StringEntity(payload.getContent(), Util.JSON_CONTENT_TYPE));
        RestResponse resp = session.doREST(post, Operation.INSERT, null, session.getOwnerContext().getOwnerSession().getSessionToken());

        ColumnMetadata idColumn = (ColumnMetadata) columns[columnIndex].getMetadata();
        TypeHandler handler = idColumn.getTypeHandler();
        // When the payload carries no row id, the new id is read from the response field named
        // after the id column and converted by its TypeHandler.
        Object rowId = payload.getRowId();
        if (null == rowId)
            rowId = handler.toValue(resp.getJson().get(idColumn.getName()).asText(), idColumn, session);

        // The id must read as a positive long: "0" or "-1" reject the insert with SQL state HY000,
        // and text that is not a number makes Long.parseLong throw NumberFormatException.
        if (Long.parseLong(String.valueOf(rowId)) <= 0L) {
            throw SqlErrors.create("Insert failed. This can happen when the inserted data has invalid value or is not in correct format. Please check the data and try again.", "HY000", 9936);
        }

        // Writing the id into rowValues changes the caller's array in place;
        // EloquaSession.changeRows passes its ChangeSet row here, so the inserted row ends up
        // holding its new id.
        rowValues[columnIndex] = rowId;
        return result;
    }

    /**
     * The object starts empty and buildJsonPayload fills it with top-level fields and, when
     * columns carry an id attribute, a fieldValues array; its JSON text becomes the request body.
     */
    protected Payload buildPayload(EloquaRequest req, Session session, TableMetadata table,
                                   ColumnHandle[] columns, int columnIndex, Object[] rowValues, Operation operation) {
        ObjectNode payloadNode = Util.MAPPER.createObjectNode();
        String requestBody;
        Payload payload = new Payload();
        EloquaRestHelpers.buildJsonPayload((ZephyrTable) table, payloadNode, session, columns, columnIndex, rowValues, operation);
        requestBody = payloadNode.toString();
        payload.setContent(requestBody);
        return payload;
    }
}
