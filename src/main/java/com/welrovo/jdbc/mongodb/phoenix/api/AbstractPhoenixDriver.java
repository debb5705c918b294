/*
 * Builds and caches the settings a driver factory hands out: per-user session options, per-name
 * config options, and lazily read driver properties such as the read-only flag, response formats
 * and REST outcome rules. The constructor opens one connection to read the driver version and then
 * closes it. REST rules come from driver properties whose keys start with "*http.". They are
 * parsed once per driver name into a map keyed by message-type position times 1000 plus HTTP
 * status, and getRestAction returns the first matching rule or a FAIL rule. loadInternalProcedures
 * registers the driver's and the metadata adapter's procedures in a session under the default
 * schema, then restores the session's previous schema.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import com.welrovo.jdbc.mongodb.base.ColumnMap;
import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.CookieStore;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RestOutcome;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Paging;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RuleAction;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.SchemaToolFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FileMigrator;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSwaggerReader;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.props.RandomProps;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryVisitor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.ExecState.ExecContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.map.ProcedureKinds;
import org.hsqldb.persist.HsqlProperties;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.TypeRules;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.util.DigitWriter;
import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.LoggerAPI;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractPhoenixDriver extends SchemaToolFactory implements FactoryAPI {
   /**
    * Keyed by config name, with null normalised to "" before lookup, so null and "" share one
    * entry.
    */
   private final Map<String, ConfigOptions> configOptionsCache = new HashMap<String, ConfigOptions>();
   /**
    * Keyed by the raw user key, null included, although the options for a null key are built from
    * "".
    */
   private final Map<String, ConfigOptions> sessionOptionsCache = new HashMap<String, ConfigOptions>();
   private final String driver;
   private final String driverVersion;
   /**
    * Null means "*readonly" has not been read yet; isReadOnly fills it on first call.
    */
   private Boolean readOnly = null;

   public static final String IGNORE_CASE_PROPERTY = "sql.ignore_case";
   public static final String DATE_ARITHMETIC_PROPERTY = "DRIVER_SUPPORT_DATE_ARITHMETIC";

   /**
    * A null driver skips the connection, and the version stays null.
    */
   protected AbstractPhoenixDriver(String driver) {
      this.driver = driver;
      String dv = null;

      try {
         if (driver != null) {
            BaseConnection phoenixConn = BaseDriverFactory.createConnection(driver);
            dv = BaseDriverFactory.classCreator.resolveDriver(phoenixConn, (ColumnMap) null).getDriverVersion();
            phoenixConn.close();
         }
      } catch (SQLException e) {
         // the driver version stays unknown
         return;
      } finally {
         // This assignment is in finally, so it runs even after the catch returns. The field gets
         // whatever dv held when the exception came, which is null unless the failure came after
         // the version was read.
         this.driverVersion = dv;
      }

   }

   public boolean scaleShouldBeNonNull(int type) {
      return TypeRules.scaleShouldBeNonNull(type);
   }

   @Override
   public abstract AbstractPhoenixSession createSession(ExecutionContext context, ConfigOptions sessionOptions, ConfigOptions configOptions, MetaDatabase metaDatabase);

   private ConfigOptions createSessionOptions(String userConfig) {
      return MetaDatabase.forSessionOptions(this.getDriver()).createProperties(this, userConfig);
   }

   private ConfigOptions createConfigOptions(String fileName) {
      return MetaDatabase.forConfigOptions(this.getDriver()).createProperties(this, fileName);
   }

   public CookieStore createCookieStore() {
      return null;
   }

   @Override
   public abstract NativeMetaDataBase createNativeMetaData(MetaDatabase metaDatabase, ConfigOptions options);

   @Override
   public MetaMapBuilder createMetaMapBuilder() {
      return new MetaMapBuilder(this);
   }

   public TableDefinition createTableDefinition(MetaSchema parent) {
      throw ErrorFactory2.unsupportedCommand("CREATE TABLE");
   }

   public ColumnDefinition createColumnDefinition() {
      throw ErrorFactory2.unsupportedCommand("CREATE COLUMN");
   }

   public QueryVisitor createQueryExpressionVisitorClass(AbstractPhoenixSession theStmt) {
      return null;
   }

   public RequestPool createRequestPool() {
      return null;
   }

   @Override
   public final TableDefinition getTableDefinition(MetaSchema parent) {
      return this.createTableDefinition(parent);
   }

   public boolean allowFileVersionUpgrade(String filename) {
      return true;
   }

   @Override
   public final ColumnDefinition getColumnDefinition() {
      return this.createColumnDefinition();
   }

   @Override
   public final synchronized ConfigOptions getSessionOptions(String userKey) {
      // A cache hit returns the same object for later calls with that key; the first call for a
      // key builds and stores it.
      ConfigOptions co = this.sessionOptionsCache.get(userKey);
      if (co == null) {
         co = this.createSessionOptions(userKey == null ? "" : userKey);
         this.sessionOptionsCache.put(userKey, co);
      }

      return co;
   }

   @Override
   public final synchronized ConfigOptions getConfigOptions(String configName) {
      if (configName == null) {
         configName = "";
      }

      // On a hit the reset and frozen flags are cleared so the cached object can be changed again;
      // a newly created object is returned as built.
      ConfigOptions co = this.configOptionsCache.get(configName);
      if (co == null) {
         co = this.createConfigOptions(configName);
         this.configOptionsCache.put(configName, co);
      } else {
         co.setReset(false);
         co.setFrozen(false);
      }

      return co;
   }

   /**
    * Null becomes "" to match getConfigOptions, but the result is not stored in
    * configOptionsCache.
    */
   public final synchronized ConfigOptions coalesceConfigOptions(String configName, ConfigOptions config) {
      if (configName == null) {
         configName = "";
      }

      return MetaDatabase.forConfigOptions(this.getDriver()).coalesceConfigOptions(this, configName, config);
   }

   public Paging getGlobalPagingInfo() {
      return null;
   }

   /**
    * Returns the escaped driver name, not driverVersion.
    */
   public final String getBuildNumber() {
      return PhoenixDriver.escapeIdentifier(this.driver);
   }

   public final String getDriverVersion() {
      return this.driverVersion;
   }

   public abstract String getVersion();

   public String getEffectiveUser(String user) {
      return user;
   }

   public boolean isReadOnly() {
      if (this.readOnly == null) {
         Map props = this.getProperties();
         // The value counts as true if either StringUtils.isEnabled or DigitWriter.isTrueString
         // accepts it. The result is cached, so later changes to the property are not seen.
         String roString = (String)props.get("*readonly");
         this.readOnly = StringUtils.isEnabled(roString) || DigitWriter.isTrueString(roString);
      }

      return this.readOnly;
   }

   @Override
   public final void setDefaultDatabaseProperties(HsqlProperties props) {
      // Order matters: the base defaults are applied first, then the subclass hook sees the
      // properties, then "sql.ignore_case" decides isCaseSensitive.
      super.setDefaultDatabaseProperties(props);
      Properties p = props.getProperties();
      this.setDriverProperties(p);
      this.ignoreCase = DigitWriter.isTrueString(p.getProperty("sql.ignore_case"));
   }

   /**
    * Stays false until setDefaultDatabaseProperties runs, so identifiers count as case-sensitive
    * by default.
    */
   private boolean ignoreCase = false;

   public final boolean isCaseSensitive() {
      return !this.ignoreCase;
   }

   public void setDriverProperties(Properties props) {
   }

   public abstract TypeFactory<?> getTypeFactory();

   public boolean useUpperCaseIdentifiers() {
      return true;
   }

   public boolean isPurePassthrough() {
      return false;
   }

   public boolean usesSchemaTool() {
      return false;
   }

   public ConnectionProperties getProperties() {
      return MetaDatabase.forProperties(this.getDriver());
   }

   public FileMigrator getSchemaCacheMigrator(FileStore fileStore, AsyncLogger exceptionLogger) {
      return new FileMigrator(this, fileStore, exceptionLogger);
   }

   public List<String> getDriverProcedures() {
      return null;
   }

   public final void loadInternalProcedures(DatabaseContext theContext, Session session) {
      ExecContext defaultPath = theContext.execState.currentContext();
      MetaSchema metaSchema = theContext.metaDatabase.getSchema(defaultPath.getSchemaName());
      // nmda is null when the default schema is not found, and then only the driver's own
      // procedures are loaded.
      NativeMetadataAdapter nmda = (NativeMetadataAdapter) (metaSchema == null ? null : metaSchema.getNativeMeta().getMetaData());

      List vendorProcedure = this.getDriverProcedures();
      List adapterProcedures = nmda == null ? null : nmda.getMetadataProcedures();
      // Driver procedures come first, then adapter procedures; either list may be null.
      List procedures = new LinkedList();
      if (vendorProcedure != null) {
         procedures.addAll(vendorProcedure);
      }

      if (adapterProcedures != null) {
         procedures.addAll(adapterProcedures);
      }

      if (!procedures.isEmpty()) {
         ExecContext oldDefaultPath = null;
         // The session is switched only when its current schema differs from the default path, and
         // is switched back after registration. With no procedures the session is left untouched.
         if (!defaultPath.equals(session.currentSchema)) {
            oldDefaultPath = session.currentSchema;
            session.switchContext(defaultPath);
         }

         for (String specificName : (List<String>) procedures) {
            // Each name is resolved in the session's current context, which is why the switch
            // above comes first.
            session.addRoutine(session.findRoutine(specificName), ProcedureKinds.STANDARD_PROCEDURE, 0);
         }

         if (oldDefaultPath != null) {
            session.switchContext(oldDefaultPath);
         }
      }

   }

   @Override
   public final String getDriver() {
      return this.driver;
   }

   @Override
   public boolean allowUsersToShareConfig() {
      return true;
   }

   @Override
   public ConversionException newException(Throwable e, int messageCode, Object... params) {
      return ErrorFactory2.error(e, messageCode, 0, params);
   }

   @Override
   public String[] getRandomGeneratorNames() {
      // Returns a copy, so callers cannot change the shared name array.
      return Arrays.copyOf(RandomProps.RANDOM_GENERATOR_NAMES, (RandomProps.RANDOM_GENERATOR_NAMES).length);
   }

   @Override
   public URL getResourceURL(LoggerAPI logger, String name) {
      return AbstractPhoenixSession.getResourceURL(this, logger, name);
   }

   @Override
   public Object newJsonHolder(String jsonText) throws IOException {
      MetaSwaggerReader msr = new MetaSwaggerReader();
      // The text is parsed as JSON, then re-serialised into an org.json object so the raw text can
      // be stored under the key "" next to the parsed fields.
      JsonNode json = msr.loadSwagger(null, jsonText);
      JSONObject jsonObj = new JSONObject(json.toString());
      jsonObj.put("", jsonText);
      return jsonObj;
   }

   /**
    * Static and keyed by driver name, so every instance for the same driver reuses one parsed rule
    * map.
    */
   private static final Map<String, Map<Integer, List<RuleAction>>> restActionMapCache = new HashMap<>();
   private Map<Integer, List<RuleAction>> driverRestActionMap = null;
   /**
    * Fallback returned when no rule exists for the key or no rule's filter matches.
    */
   private final RuleAction failRestAction = new RuleAction(null, RestOutcome.FAIL.name());

   RuleAction getRestAction(Map<Integer, List<RuleAction>> restActions, MessageType messageType, ErrorDetail errorDetail) {
      // 900 stands for "no response status available"
      int statusCode = errorDetail == null ? 900 : errorDetail.getStatusCode();
      // Key example: status 404 on a message type with ordinal 1 gives 1*1000+404 = 1404. A null
      // errorDetail gives 900, so ordinal 2 gives 2900.
      List<RuleAction> actions = restActions.get(messageType.ordinal() * 1000 + statusCode);
      if (actions == null) {
         return this.failRestAction;
      }

      // Rules are tried in the order they were added, and the first match wins.
      for (RuleAction action : actions) {
         if (action.matches(errorDetail)) {
            return action;
         }
      }

      return this.failRestAction;
   }

   Map<Integer, List<RuleAction>> getDriverRESTActionMap() {
      if (this.driverRestActionMap == null) {
         // The instance field is checked first; on a miss the static cache is tried, and only then
         // are the properties parsed.
         this.driverRestActionMap = restActionMapCache.get(this.getDriver());
         if (this.driverRestActionMap == null) {
            this.driverRestActionMap = this.loadRESTActionMap(this.getProperties());
            restActionMapCache.put(this.getDriver(), this.driverRestActionMap);
         }
      }

      return this.driverRestActionMap;
   }

   // Property keys have the form *http.<status>[^<message type codes>][@<filter>]
   private synchronized HashMap<Integer, List<RuleAction>> loadRESTActionMap(ConnectionProperties props) {
      HashMap<Integer, List<RuleAction>> map = new HashMap<>();
      StringBuilder myCodes = new StringBuilder();

      for (Map.Entry entry : props.entrySet()) {
         String msgName = (String)entry.getKey();
         if (!msgName.startsWith("*http.")) {
            continue;
         }

         int i = msgName.indexOf(46);
         // 46 is '.', so the status is the three characters after "*http.". For "*http.404^s@x"
         // that is "404". Non-digits make parseInt throw NumberFormatException.
         int statusCode = Integer.parseInt(msgName.substring(i + 1, i + 4));
         // Only 100–599 and 900 are accepted; 900 is the "no response status" value used by
         // getRestAction.
         if (statusCode < 100 || (statusCode > 599 && statusCode < 900) || statusCode > 900) {
            throw ErrorFactory2.newException(9972, new Object[]{msgName, entry.getValue()});
         }

         // 94 is '^'. When it is absent, t is -1, so i becomes 0 and the rule applies to every
         // message type code.
         int t = msgName.indexOf(94);
         myCodes.setLength(0);
         i = t + 1;
         if (i == 0) {
            myCodes.append(MessageType.getCodes());
         } else {
            // Reads lowercase letters after '^' up to the first other character, such as '@'. 'c'
            // is stored as 'i' and 'r' as 's'. With no letters, myCodes stays empty and the key
            // adds no rule.
            while(i < msgName.length() && msgName.charAt(i) >= 'a' && msgName.charAt(i) <= 'z') {
               char codeChar = msgName.charAt(i++);
               switch(codeChar) {
               case 'c':
                  codeChar = 'i';
                  break;
               case 'r':
                  codeChar = 's';
               }

               myCodes.append(codeChar);
            }
         }

         // 64 is '@'; any text after the first '@' becomes the rule's filter, and no '@' means a
         // null filter.
         int p = msgName.indexOf(64);

         for(i = 0; i < myCodes.length(); ++i) {
            // A code's position in MessageType.getCodes() sets the thousands part of the key. A
            // letter not in that string is rejected with error 9972.
            int code = MessageType.getCodes().indexOf(myCodes.charAt(i));
            if (code < 0) {
               throw ErrorFactory2.newException(9972, new Object[]{msgName, entry.getValue()});
            }

            RuleAction action = new RuleAction(p == -1 ? null : msgName.substring(p + 1), (String)entry.getValue());
            // Several keys may map to one status and type, so rules accumulate in a list in
            // property order.
            map.computeIfAbsent(code * 1000 + statusCode, (ignored) -> {
               return new ArrayList<>();
            }).add(action);
         }
      }

      // Defaults are added only when no "*http." key produced a rule.
      if (map.size() == 0) {
         this.addDefaultRESTActions(map);
      }

      return map;
   }

   protected void addDefaultRESTActions(HashMap<Integer, List<RuleAction>> map) {
      // One list is shared by all three entries. Any status other than 200, or any other message
      // type, then resolves to the FAIL rule.
      List<RuleAction> defaultActions = new ArrayList<>();
      defaultActions.add(new RuleAction(null, RestOutcome.OK.name()));
      MessageType[] msgTypes = new MessageType[]{MessageType.SELECT, MessageType.LOGIN, MessageType.API};

      for (MessageType msgType : msgTypes) {
         map.put(msgType.ordinal() * 1000 + 200, defaultActions);
      }

   }

   private ResponseFormat defaultTextMode = null;

   public ResponseFormat getDefaultTextMode() {
      if (this.defaultTextMode == null) {
         Map props = this.getProperties();
         String textModeStr = (String)props.get("*plaintextresponse");
         if (textModeStr == null) {
            this.defaultTextMode = ResponseFormat.STREAM_CSV;
         } else {
            // The property value is trimmed and upper-cased before Enum.valueOf, so " stream_csv "
            // gives STREAM_CSV. An unknown name throws IllegalArgumentException.
            this.defaultTextMode = ResponseFormat.valueOf(textModeStr.trim().toUpperCase());
         }
      }

      return this.defaultTextMode;
   }

   private ResponseFormat defaultHtmlMode = null;

   public ResponseFormat getDefaultHtmlMode() {
      if (this.defaultHtmlMode == null) {
         Map props = this.getProperties();
         String htmlModeStr = (String)props.get("*htmlerrorresponse");
         if (htmlModeStr == null) {
            this.defaultHtmlMode = ResponseFormat.ERROR;
         } else {
            // Same parsing as the text mode, read from "*htmlerrorresponse" with ERROR as the
            // default.
            this.defaultHtmlMode = ResponseFormat.valueOf(htmlModeStr.trim().toUpperCase());
         }
      }

      return this.defaultHtmlMode;
   }

   public boolean allowChangeToPluralityOfName() {
      return true;
   }

   public ConversionException allowRefreshMap(MetaDatabase metaDatabase) {
      return null;
   }
}
