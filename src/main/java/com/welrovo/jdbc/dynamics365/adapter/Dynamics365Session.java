/*
 * Adapts the generic OData session to Dynamics 365 by tracking which service variant (CRM, ERP or
 * BC) the endpoint is and switching query, paging, update and row-count behavior on it. The
 * variant and the metadata version share one string, "<timestamp>;<namespace>". That string is
 * seeded from the stored metadata map, updated from the fetched EDM and from stored stamps, and
 * split again by the static parse helpers. For CRM with CreateMap=OnChange, queryMetadataRefresh
 * compares the stored stamp with the server's metadata changes and may switch the session into
 * incremental refresh mode. onNativeFileAvailable later cancels that mode when the persisted
 * native file's version is not 8.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import org.apache.olingo.client.api.communication.request.ODataRequest;
import org.apache.olingo.client.api.communication.request.cud.ODataEntityUpdateRequest;
import org.apache.olingo.client.api.communication.request.retrieve.ODataRawRequest;
import org.apache.olingo.client.api.communication.response.ODataRawResponse;
import org.apache.olingo.client.api.uri.URIBuilder;
import org.apache.olingo.commons.api.edm.Edm;
import com.welrovo.jdbc.dynamics365.phoenix.api.core.LogBuilder;
import com.welrovo.jdbc.dynamics365.phoenix.api.core.Utils;
import com.welrovo.jdbc.dynamics365.phoenix.api.ApiConnection;
import com.welrovo.jdbc.dynamics365.phoenix.api.io.IoHandler;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.ODataMetadata;
import com.welrovo.jdbc.dynamics365.phoenix.api.query.Query;
import com.welrovo.jdbc.dynamics365.phoenix.sql.SqlTable;
import com.welrovo.jdbc.dynamics365.phoenix.sql.lib.NativeFileAccess;
import com.welrovo.jdbc.dynamics365.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaEntity;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.OData4FilterBuilder;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.OData4FilterChecker;

import java.io.InputStream;
import java.net.URI;
import java.util.logging.Level;

public class Dynamics365Session extends SessionContext{

  /**
   * Service variant; it stays null until setNameSpace or getDynamics365Service assigns it, and
   * while null every check against CRM, ERP or BC below treats the session as none of them, so the
   * superclass behavior applies.
   */
  Dynamics365Service service;
  public static final String TIME_STAMP_UNSUPPORTED="TIME_STAMP_NOT_SUPPORTED";
  public static final char SEPARATOR=';';
  /**
   * Holds "<timestamp>;<namespace>"; the initial value has the placeholder timestamp and an empty
   * namespace, which getNameSpace maps to the CRM namespace.
   */
  private String nativeMetadataTimestamp=TIME_STAMP_UNSUPPORTED+SEPARATOR;
  private boolean showNameColumns;
  private boolean fetchOptionLists;
  private Dynamics365MetaDataEnricherCRM.Dynamics365EntityDefPrefetch entityDefPrefetch;
  /**
   * Incremental refresh state: queryMetadataRefresh sets these together (old local stamp and raw
   * change response bytes) and onNativeFileAvailable can clear them together.
   */
  private boolean incrementalRefreshMode=false;
  private String incrementalRefreshStamp=null;
  private byte[] incrementalRefreshDeltaBytes=null;
  /**
   * Set by onNativeFileAvailable; null until that callback runs.
   */
  private NativeFileAccess nativeFilePersistentAccess=null;
  private String nativeFilePath=null;
  public Dynamics365Session(ApiConnection oConnection,
      IoHandler ioHandler,
      ConnectionProperties opt,
      ConnectionProperties configOptions,
      ODataMetadata oDataMetadata) {
    super(oConnection, ioHandler, opt, configOptions, oDataMetadata);
    // Restores the stamp saved with the metadata map so the namespace, and with it the service
    // variant, is known before any EDM is fetched; setNameSpace throws if the namespace parses to
    // INVALID.
    MetaMap metaMap = oDataMetadata.getMetaMap();
    if (null != metaMap) {
      String timeStamp = metaMap.getNativeMetadataTimestamp();
      if (!Utils.isNullOrEmpty(timeStamp)) {
        this.nativeMetadataTimestamp = timeStamp;
        String nameSpace = parseNameSpace(timeStamp);
        if(nameSpace!=null){
          setNameSpace(nameSpace, false);
        }
      }
    }
    this.showNameColumns=configOptions.getBoolean("ShowNameColumns");
    this.fetchOptionLists=configOptions.getBoolean("FetchOptionLists");
  }
  public String getNativeMetadataTimestamp() {
      return nativeMetadataTimestamp;
    }
  public void setTimeStamp(String timeStamp, boolean configOverride){
    // The greedy regex replaces everything up to the last separator and keeps the namespace:
    // "TIME_STAMP_NOT_SUPPORTED;ns" with "42!x" becomes "42!x;ns". configOverride marks the
    // configuration options modified.
    this.nativeMetadataTimestamp=this.nativeMetadataTimestamp.replaceAll(".*"+SEPARATOR, timeStamp+SEPARATOR);
    if(configOverride) getConfigOptions().setModified(true);
  }
  public String getNameSpace(){
      // An empty namespace, as in the initial "TIME_STAMP_NOT_SUPPORTED;", falls back to the CRM
      // namespace.
      String nameSpace = parseNameSpace(this.nativeMetadataTimestamp);
      return Utils.isNullOrEmpty(nameSpace)?Dynamics365Service.CRM.getNameSpace():nameSpace;
  }
  public void setNameSpace(String nameSpace, boolean configOverride){
    // Replaces everything from the first separator on and keeps the timestamp: "42!x;" with "ns"
    // becomes "42!x;ns". The stamp is stored before the service is parsed, so an INVALID namespace
    // is already kept when code 10500 is thrown.
    this.nativeMetadataTimestamp=this.nativeMetadataTimestamp.replaceAll(SEPARATOR+".*", SEPARATOR+nameSpace);
    if(configOverride) getConfigOptions().setModified(true);
    this.service= Dynamics365Service.parse(nameSpace);
    if(service==Dynamics365Service.INVALID) {
        throw com.welrovo.jdbc.dynamics365.phoenix.api.DriverExceptions.create(this.logBuilder, null ,10500);
    }
  }

  /* The StampCounter is the part of the stamp before the first '!'. */
  private static String extractStampCounter(String nativeStamp){
    // Example: "105!abc" yields "105"; a stamp with no '!' or starting with '!' is returned whole.
    if(Utils.isNullOrEmpty(nativeStamp)) return null;
    int exclamation=nativeStamp.indexOf('!');
    return exclamation>0 ? nativeStamp.substring(0,exclamation) : nativeStamp;
  }

  public static String parseTimeStamp(String fullStamp){
    try{
        // "42!x;ns" gives "42!x"; with no separator indexOf gives -1, substring(0,-1) throws, and
        // null is returned.
        return Utils.isNullOrEmpty(fullStamp)?null:fullStamp.substring(0,fullStamp.indexOf(SEPARATOR));
    }catch(IndexOutOfBoundsException e){
      return null;
    }
  }

  public static String parseNameSpace(String fullStamp){
    try{
      // "42!x;ns" gives "ns" and "42!x;" gives ""; with no separator indexOf+1 is 0, so the whole
      // string is returned.
      return Utils.isNullOrEmpty(fullStamp)?null:fullStamp.substring(fullStamp.indexOf(SEPARATOR)+1);
    }catch(IndexOutOfBoundsException e){
      return null;
    }
  }

  public Dynamics365Service getDynamics365Service(){
    // Re-derives the variant from the current stamp on each call and caches it in service, so
    // later checks no longer see null.
    this.service = Dynamics365Service.parse(this.getNameSpace());
    if(service== Dynamics365Service.INVALID) {
      throw com.welrovo.jdbc.dynamics365.phoenix.api.DriverExceptions.create(this.getLogBuilder(), null, 10500);
    }
    return this.service;
  }

  @Override
  public boolean needNativeMetadataRefresh(String fullStamp){
    // The namespace is applied first, so the service is set or code 10500 thrown before the
    // timestamp is stored; a null or empty stamp skips both and passes null on, which requests a
    // rebuild once the option and CRM checks pass.
    if (!Utils.isNullOrEmpty(fullStamp)){
      String nameSpace = parseNameSpace(fullStamp);
      if(nameSpace!=null){
        this.setNameSpace(nameSpace, false);
      }
      String timeStamp = parseTimeStamp(fullStamp);
      if(timeStamp!=null){
        this.setTimeStamp(timeStamp, false);
      }
    }
    return queryMetadataRefresh(parseTimeStamp(fullStamp));
  }

  /** Whether the native metadata has to be rebuilt for the given stored stamp. */
  public boolean queryMetadataRefresh(String localStampFull){
    // Only CRM sessions with CreateMap set to OnChange, in any case, are checked; every other
    // configuration returns false here.
    if(!"OnChange".equalsIgnoreCase(this.getOptions().getString("CreateMap"))) return false;
    if(Dynamics365Service.CRM!=Dynamics365Service.parse(this.getNameSpace())) return false;
    // Without a stored stamp there is nothing to compare, so a full rebuild is requested.
    if(Utils.isNullOrEmpty(localStampFull)) return true;
    Dynamics365MetaDataChanges changes=null;
    /* The placeholder stamp cannot be used to ask for changes. */
    if(!localStampFull.equals(TIME_STAMP_UNSUPPORTED))
      changes=Dynamics365MetaDataEnricherCRM.retrieveMetadataChangesFull(this,localStampFull);
    /* no change information → full rebuild */
    if(changes==null){
      // Storing the placeholder makes the next check with this stamp request a full rebuild again
      // instead of querying for changes.
      this.setTimeStamp(TIME_STAMP_UNSUPPORTED,false);
      return true;
    }
    String nativeStamp=changes.getServerVersionStamp();
    String localCounter=extractStampCounter(localStampFull);
    String nativeCounter=extractStampCounter(nativeStamp);
    // A rebuild is needed when the server counter is known and differs from the local one, or
    // entity metadata changed or was deleted. Example: local "100!a" and server "105!b" give
    // counters "100" and "105", so a rebuild follows; server "100!c" with no changed or deleted
    // entities returns false.
    if(!(nativeCounter!=null && !nativeCounter.equals(localCounter))
        && !changes.isEntityMetadataChanged()
        && !changes.isEntityMetadataDeleted()) return false;  // unchanged → no rebuild
    // Stores the server stamp with configOverride true, marking the configuration options
    // modified, and enters incremental mode, keeping the old local stamp and the raw change
    // response for the package-private accessors.
    this.setTimeStamp(changes.getServerVersionStamp(),true);
    this.incrementalRefreshMode=true;
    this.incrementalRefreshStamp=localStampFull;
    this.incrementalRefreshDeltaBytes=changes.getRawResponseBytes();
    return true;
  }

  @Override
  public void customizeRequest(ODataRequest request) {
    if (request instanceof ODataEntityUpdateRequest) {
      // Under HTTP semantics If-Match: * lets the update succeed only when the entity already
      // exists, without matching a specific ETag.
      request.setIfMatch("*");
    }
  }

  @Override
  public String getQueryAnnotationTerm() {
    // The formatted-value annotation is requested only for CRM with ShowNameColumns on; a null
    // service also yields null.
    if(service!= Dynamics365Service.CRM) return null;
    return this.showNameColumns?"OData.Community.Display.V1.FormattedValue":null;
  }
  @Override
  public Edm getEdm(String metaDataUrl) {
    Edm schema=super.getEdm(metaDataUrl);
    // Uses the namespace of the first schema, so an EDM without schemas fails at get(0);
    // configOverride true marks the configuration options modified, and an INVALID namespace
    // throws code 10500.
    String nsp=schema.getSchemas().get(0).getNamespace();
    setNameSpace(nsp,true);
    return schema;
  }

  /**
   * {@inheritDoc} Can be overridden by driver implementations.
   */
  @Override
  public OData4FilterBuilder getOData4FilterBuilder() {
    // Only ERP gets its own filter builder; other variants and an unset service use the generic
    // one.
    return (service == Dynamics365Service.ERP) ? new Dynamics365FilterBuilderERP(this) : super.getOData4FilterBuilder();
  }

  /**
   * {@inheritDoc} Can be overridden by driver implementations.
   */
  @Override
  public OData4FilterChecker getOData4FilterChecker() {
    return (service == Dynamics365Service.ERP) ? new Dynamics365FilterCheckerERP(this) : super.getOData4FilterChecker();
  }

  @Override
  public String getPackageName(String schemaName, com.welrovo.jdbc.dynamics365.pxodata2.adapter.OData2Metadata oMetadata) {
      // Every schema maps to the same fixed package name.
      return "DYNAMICS365";
  }

  @Override
  public boolean hasGeneratedKeys() {
      return service == Dynamics365Service.CRM || super.hasGeneratedKeys();
  }

  @Override
  public int getMaxBinarySize() {
    // CRM lifts the binary size limit to Integer.MAX_VALUE.
    return service == Dynamics365Service.CRM ? Integer.MAX_VALUE : super.getMaxBinarySize();
  }

  @Override
  public int getBatchUpdateChunkSize() {
      // ERP uses a batch update chunk size of 1; other variants keep the generic size.
      return (service == Dynamics365Service.ERP) ? 1 : super.getBatchUpdateChunkSize();
  }

  @Override
  public boolean supportsExpandFilter() { return false; }

  @Override
  public boolean supportsHttpChunking() {
      return false;
  }

  @Override
  public boolean requiresNavPropertyBindingOnChanges() {
    return service==Dynamics365Service.CRM || super.requiresNavPropertyBindingOnChanges();
  }

  @Override
  public boolean disableExpandToMany() {
      return service==Dynamics365Service.CRM || super.disableExpandToMany();
  }

  @Override
  public boolean supportsTopSkipOperation(Query query) {
    // Non-CRM sessions always allow top/skip; CRM allows them only when the query does not set
    // restrictsTopSkip.
    return service!=Dynamics365Service.CRM || !query.restrictsTopSkip;
  }

  @Override
  public boolean supportsClientDrivenPaging(MetaEntity oMetaEntity) {
    // Client-driven paging is turned off only for CRM.
    return service!=Dynamics365Service.CRM;
  }

  @Override
  public long getTableRowCount(SqlTable table, MetaTable oMetaTable) {
    if(service==Dynamics365Service.CRM) {
        // CRM counts rows through the RetrieveTotalRecordCount function, with the entity set name
        // placed inside a percent-encoded EntityNames list; the name itself is appended unencoded.
        String serviceUrl = this.getOptions().getString("ServiceURL");
        StringBuilder targetUri=new StringBuilder(serviceUrl);
        // Adds a missing trailing slash so the function name is not joined onto the last path
        // segment.
        if(!serviceUrl.endsWith("/")) targetUri.append('/');
        targetUri.append("RetrieveTotalRecordCount%28EntityNames%3D%5B%27");
        MetaEntity oMetaEntity=(MetaEntity)oMetaTable.getNativeEntity();
        targetUri.append(oMetaEntity.getEntitySet().getName());
        targetUri.append("%27%5D%29");
      // Entities without count support return -1, this method's value for an unknown count, before
      // any request is sent.
      if (!oMetaEntity.isCountSupported()) return -1;
      ODataRawResponse response=null;
      try {
          URI uri=new URI(targetUri.toString());
        ODataRawRequest request=this.getRawRequest(uri);
        if(this.logBuilder.isLoggable(Level.CONFIG)){
          LogBuilder lb=this.logBuilder;
          lb.startLogMessage("Executing RetrieveTotalRecordCount:");
          lb.addLogPair("uri",uri.toString());
          lb.log(Level.CONFIG, "Dynamics365Session.getTableRowCount");
        }
              response=this.executeRawRequest(request);
            // try-with-resources closes the stream and finally closes the response, on success and
            // on failure.
            try(InputStream in=response.getRawResponse()){
              ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
                JsonNode doc=mapper.readTree(in);
                doc=Utils.findNode(doc, "EntityRecordCountCollection/Values");
                  // The first entry of EntityRecordCountCollection/Values is the count; a missing
                  // or empty array gives -1.
                  if (doc instanceof ArrayNode && 0<doc.size()) {
                    return ((ArrayNode)doc).get(0).asLong();
              }else{
                  return -1;
              }
            }
          } catch (Exception e){
              // Any failure, from URI syntax to I/O or JSON parsing, is logged at CONFIG with the
              // target URI and returned as -1 instead of thrown.
              LogBuilder lb=this.getLogBuilder();
              if(lb.isConfigLoggable()){
                  lb.startLogMessage("Failed to retrieve total row count");
                  lb.addLogPair("TargetURI", targetUri);
                  lb.log(Level.CONFIG, "Dynamics365Session.getTableRowCount", e);
              }
              return -1;
          } finally {
              if(response!=null) response.close();
          }
    }else return super.getTableRowCount(table, oMetaTable);
  }

  @Override
  public URIBuilder getOData4URIBuilderForTable(MetaEntity oMetaEntity,
      boolean hasWhere) {
    URIBuilder uriBuilder=super.getOData4URIBuilderForTable(oMetaEntity, hasWhere);
    // The cross-company option is added to all ERP queries when it is enabled.
    if(service == Dynamics365Service.ERP && getOptions().getBoolean("CrossCompany"))
      uriBuilder.addCustomQueryOption("cross-company", "true");
    // Example: Company A'B is sent as company='A''B'; a null or empty Company adds no option.
    if(service == Dynamics365Service.BC) {
      String company = getOptions().getString("Company");
      if (company != null && !company.isEmpty()) {
        /* BC OData requires string literals to be quoted and embedded single quotes to be doubled */
        String quoted = company.replace("'", "''");
        uriBuilder.addCustomQueryOption("company", "'" + quoted + "'");
      }
    }
    return uriBuilder;
  }

  /**
   * Package-private accessors expose the session flags, prefetch and incremental refresh state to
   * other classes in this package.
   */
  boolean isShowNameColumns() {
    return this.showNameColumns;
  }

  boolean isFetchOptionLists() {
    return this.fetchOptionLists;
  }

  void setEntityDefPrefetch(Dynamics365MetaDataEnricherCRM.Dynamics365EntityDefPrefetch prefetch) {
    this.entityDefPrefetch = prefetch;
  }

  Dynamics365MetaDataEnricherCRM.Dynamics365EntityDefPrefetch getEntityDefPrefetch() {
    return this.entityDefPrefetch;
  }

  boolean isIncrementalRefreshMode() {
      return this.incrementalRefreshMode;
  }

  void setIncrementalRefreshMode(boolean b) {
      this.incrementalRefreshMode=b;
  }

  String getIncrementalRefreshStamp() {
      return this.incrementalRefreshStamp;
  }

  void setIncrementalRefreshStamp(String stamp) {
      this.incrementalRefreshStamp=stamp;
  }

  byte[] getIncrementalRefreshDeltaBytes() {
      return this.incrementalRefreshDeltaBytes;
  }

  void setIncrementalRefreshDeltaBytes(byte[] bytes) {
      this.incrementalRefreshDeltaBytes=bytes;
  }

  NativeFileAccess getNativeFilePersistentAccess() {
      return this.nativeFilePersistentAccess;
  }

  String getNativeFilePath() {
      return this.nativeFilePath;
  }

  /**
   * Reads the <code>nativeVersion</code> attribute of the first element of the persisted
   * native file. Returns {@code -1} on any failure or when the attribute is missing.
   */
  static int peekNativeFileVersion(NativeFileAccess access, String path){
    // An unreadable file, a document with no elements, or a non-numeric attribute
    // (NumberFormatException caught below) all give -1.
    try(InputStream in=access.getInputStream(path)){
      javax.xml.stream.XMLInputFactory factory = javax.xml.stream.XMLInputFactory.newInstance();
      // DTD support and external entities are requested off; parsers that reject a flag keep their
      // default for it.
      trySetProperty(factory, javax.xml.stream.XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      trySetProperty(factory, javax.xml.stream.XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      javax.xml.stream.XMLStreamReader reader = factory.createXMLStreamReader(in);
      try{
        while(reader.hasNext()){
          // Only the first START_ELEMENT is inspected; returning from inside the loop still runs
          // the finally that closes the reader.
          if(reader.next() == javax.xml.stream.XMLStreamConstants.START_ELEMENT){
            String version = reader.getAttributeValue(null, "nativeVersion");
            return version != null ? Integer.parseInt(version) : -1;
          }
        }
      }finally{
        reader.close();
      }
    }catch(Exception isolated){
      // any failure yields -1
    }
    return -1;
  }

  /** Set a StAX flag, ignoring parsers that do not support it. */
  private static void trySetProperty(
      javax.xml.stream.XMLInputFactory factory, String name, Object value){
    try{
      factory.setProperty(name, value);
    }catch(IllegalArgumentException ignored){
      // property not supported by the current implementation — fine
    }
  }

  /**
   * Remembers the native file; in incremental refresh mode, falls back to a full rebuild
   * when the file's <code>nativeVersion</code> is not 8.
   */
  @Override
  public void onNativeFileAvailable(NativeFileAccess access, String path){
    // The file location is stored in every mode; only incremental mode checks its version.
    this.nativeFilePersistentAccess = access;
    this.nativeFilePath = path;
    if(this.incrementalRefreshMode){
      int version = peekNativeFileVersion(access, path);
      // Any version other than 8, including -1 from an unreadable file, clears all three
      // incremental fields, so isIncrementalRefreshMode reports false and no stale stamp or delta
      // bytes remain.
      if(version != 8){
        this.incrementalRefreshMode = false;
        this.incrementalRefreshStamp = null;
        this.incrementalRefreshDeltaBytes = null;
        if(this.logBuilder.isConfigLoggable()){
          this.logBuilder.startLogMessage(
              "Incremental rebuild: native file version mismatch -- reverting to EntityDefinitions path.");
          this.logBuilder.log(Level.CONFIG, "Dynamics365Session.onNativeFileAvailable");
        }
      }
    }
  }
}
