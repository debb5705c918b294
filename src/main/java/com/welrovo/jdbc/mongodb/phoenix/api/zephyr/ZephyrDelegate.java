/*
 * Base class for a Zephyr delegate: it holds the factory config, error factory and options, and
 * provides defaults that subclasses override. Each instance takes a unique id from a shared
 * counter. The base URI comes from the config, or is resolved once from the session during prepare
 * when the config has none. Status metadata is created lazily. By default there is no row
 * estimate, no single or batch criteria support, and every table is reported as missing. Insert
 * and update bodies are JSON built by ResponseMapper, and queries run through PagedResultSet.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ResponseHandler2;
import com.welrovo.jdbc.mongodb.phoenix.api.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.RowPosition;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RequestBody;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RuleAction;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import java.net.URISyntaxException;
import java.util.ArrayList;

public abstract class ZephyrDelegate {
   protected final ZephyrError errorFactory;
   protected final ZephyrFactory config;
   protected final ConfigOptions props;
   /**
    * Shared by all delegates and started at a value from SeedSource, so ids differ between
    * delegates of a process.
    */
   private static long idCounter = SeedSource.nextLong();
   private final long id;
   protected ZephyrBuildStatus metadata = null;
   protected String baseUri = null;
   /**
    * Marks that session resolution was tried, so a failed attempt that leaves baseUri null is not
    * repeated.
    */
   private boolean baseUriResolved = false;

   public ZephyrDelegate(ZephyrFactory config, ZephyrError errorFactory, ConfigOptions props) {
      this.errorFactory = errorFactory;
      this.config = config;
      this.props = props;
      // The counter is incremented while holding the config's monitor.
      synchronized (this.config) {
         this.id = ++idCounter;
      }

      this.baseUri = this.config.getBaseUri();
   }

   public ZephyrFactory getConfig() {
      return this.config;
   }

   public long getId() {
      return this.id;
   }

   /**
    * Runs only when the config gave no base URI and no attempt was made yet; a URISyntaxException
    * is swallowed, leaving baseUri null.
    */
   public void resolveBaseUri(AbstractPhoenixSession session) throws ConversionException {
      if (this.baseUri == null && !this.baseUriResolved) {
         this.baseUriResolved = true;

         try {
            this.baseUri = session.getAugmentedServiceName("", null).toASCIIString();
         } catch (URISyntaxException ignored) {
         }
      }

   }

   /**
    * By default preparation only resolves the base URI.
    */
   public void prepare(AbstractPhoenixSession session) throws ConversionException {
      this.resolveBaseUri(session);
   }

   public void afterPrepare(AbstractPhoenixSession session) throws ConversionException {
   }

   public ZephyrBuildStatus getMetadata(AbstractPhoenixSession session) throws ConversionException {
      // The status object is created at most once per delegate, under this delegate's lock.
      synchronized (this) {
         if (this.metadata == null) {
            this.metadata = new ZephyrBuildStatus(this.config);
         }
      }

      return this.metadata;
   }

   public void checkTableDefinitions(AbstractPhoenixSession session, ApiSchemaNode schema) throws ConversionException {
      // A schema with no objects is rejected with an unchecked exception naming the config's
      // driver.
      if (schema.getObjectCount() == 0) {
         throw new RuntimeException("Missing table definitions in profile for driver " + this.config.getDriver());
      }
   }

   public void decorateRequest(HttpRequestBase request, MessageType type) throws ConversionException {
   }

   public void examineHttpResponse(CloseableHttpResponse response, MessageType type) {
   }

   public void onRequest(Row request, RowPosition limits, ZephyrQuery metrics) throws ConversionException {
   }

   public String getBaseUri() {
      return this.baseUri;
   }

   /**
    * Returns -1 by default; no estimate is computed.
    */
   public long getRowCountEstimate(AbstractPhoenixSession session, TableMeta tableMeta) {
      return -1L;
   }

   public boolean supportsSingle(AbstractPhoenixSession session, Query tableMeta, QueryColumn criteria) {
      return false;
   }

   public boolean supportsBatch(AbstractPhoenixSession session, Query restPathMeta, QueryColumn[] criteria) {
      return false;
   }

   public void onError(String message, Exception deox, long startTime) throws ConversionException {
   }

   /**
    * Unless a subclass overrides this, every fetch fails with noSuchTable for the query's table
    * name.
    */
   public ArrayList<String[]> fetchRows(AbstractPhoenixSession session, ZephyrQuery query, ZephyrError errorBuilder, RowPosition pageSize) throws ConversionException {
      throw errorBuilder.noSuchTable(query.getQueryMeta().getName());
   }

   public void onBegin(AbstractPhoenixSession session, ResponseHandler2 handler) throws ConversionException {
   }

   public void onFailure(AbstractPhoenixSession session, ResponseHandler2 handler, Throwable exception) throws ConversionException {
   }

   public final ConfigOptions getProps() {
      return this.props;
   }

   /**
    * The rule context turns the error detail into the message text, which the error factory wraps
    * with the request.
    */
   public ConversionException buildHttpError(MessageType messageType, RuleAction context, ErrorDetail errorDetail, HttpRequestBase request, String cdata, boolean abbreviated) {
      String errorMessage = context.resolveMessage(errorDetail);
      return this.errorFactory.restHttpError(request, errorDetail, errorMessage);
   }

   /**
    * Insert and update bodies are built the same way and differ only in the MessageType passed on.
    */
   protected RequestBody buildInsert(ZephyrConnection connection, MetaObject tableMeta, ColumnMetadata[] additionalColumns, int offset, Object[] values) {
      return this.buildRequest(connection, additionalColumns, offset, values, MessageType.INSERT);
   }

   protected RequestBody buildUpdate(ZephyrConnection connection, MetaObject mapping, ColumnMetadata[] additionalColumns, int offset, Object[] values) {
      return this.buildRequest(connection, additionalColumns, offset, values, MessageType.UPDATE);
   }

   /**
    * Returns null by default.
    */
   protected RequestBody buildOther(ZephyrConnection connection, ZephyrTable mapping, ColumnMetadata[] additionalColumns, int offset, Object[] values) {
      return null;
   }

   protected RequestBody buildRequest(ZephyrConnection config, ColumnMetadata[] additionalColumns, int offset, Object[] values, MessageType type) {
      ObjectNode node = StringUtils.JSON_MAPPER.createObjectNode();
      RequestBody requestBody = new RequestBody();
      // ResponseMapper fills the JSON node, and its boolean result becomes the body's enabled
      // flag; the content is the node's JSON text.
      requestBody.setEnabled(ResponseMapper.populateJson(node, config, additionalColumns, offset, values, type));
      requestBody.setContent(node.toString());
      return requestBody;
   }

   protected RequestBody buildEntityRequest(ZephyrConnection config, ColumnMetadata[] additionalColumns, int offset, Object[] values, MessageType type) {
      RequestBody requestBody = new RequestBody();
      // A multipart body is always built with enabled false, and the entity replaces string
      // content.
      requestBody.setEnabled(false);
      requestBody.setEntity(ResponseMapper.buildMultipart(config, additionalColumns, offset, values, type));
      return requestBody;
   }

   public AbstractPagedReader createQuery(ZephyrConnection session, Query query, ZephyrQuery statement) {
      return new PagedResultSet(session, query, statement);
   }

   /** Records a failed mapping or request; see onError. */
   public void logFailure(String message, Exception cause, long startTime) throws ConversionException {
      onError(message, cause, startTime);
   }
}
