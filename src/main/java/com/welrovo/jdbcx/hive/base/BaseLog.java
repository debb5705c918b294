/*
 * Reaches the SpyLoggerForDataSource logging layer by reflection. A static initializer looks up
 * the class and its init, println, sqlException and setOptions methods by name and keeps them in
 * static fields. GetSpyLoggerForDataSource creates and sets up a logger. The other helpers take
 * that logger as a plain Object and treat null as "logging off": they print nothing, or return the
 * exception or connection they were given. Exceptions from reflection or wrapping are swallowed,
 * so a logging failure falls back to unlogged behaviour and does not stop the caller.
 */
package com.welrovo.jdbcx.hive.base;

import com.welrovo.jdbc.hive.base.BaseConnection;
import com.welrovo.jdbcspy.hive.SpyConnection;
import com.welrovo.jdbcspy.hive.SpyLogger;
import com.welrovo.jdbcspy.hive.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.hive.SpyPooledConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

class BaseLog {
  private static final String footprint = "$Revision$";
  /**
   * Class and method names are held as strings so that every lookup in the static block is made by
   * name at runtime.
   */
  static String dataSourceClassName                             = "javax.sql.DataSource";
  static String spyLoggerForDataSourceClassName                 = "com.welrovo.jdbcspy.hive.SpyLoggerForDataSource";
  static String stringClassName                                 = "java.lang.String";
  static String throwableClassName                              = "java.lang.Throwable";
  static String propertiesClassName                             = "java.util.Properties";
  static String initMethodname                                  = "init";
  static String spyLoggerForDataSourcePrintlnMethodname         = "println";
  static String spyLoggerForDataSourceSqlExceptionMethodname    = "sqlException";
  static String spyLoggerForDataSourceSetOptionsMethodname      = "setOptions";
  static Class  spyLoggerForDataSourceClass                     = null;
  static Method spyLoggerForDataSourceInitMethod                = null;
  static Method spyLoggerForDataSourcePrintlnMethod             = null;
  static Method spyLoggerForDataSourceSQLExceptionMethod        = null;
  static Method spyLoggerForDataSourceSetOptionsMethod          = null;
  
    
  static {
    // The lookups run in order, and the first failure stops the rest with only its message
    // printed. If the class itself cannot be found, for example, all four Method fields stay null.
    try {
      spyLoggerForDataSourceClass                 = Class.forName(spyLoggerForDataSourceClassName);
            
      Class dataSourceParamClass                  = Class.forName(dataSourceClassName);
      Class[] initParamTypes                      = {dataSourceParamClass};
      spyLoggerForDataSourceInitMethod            = spyLoggerForDataSourceClass.getMethod(initMethodname,initParamTypes);
            
      Class stringParamClass                      = Class.forName(stringClassName);
      Class[] printlnParamTypes                   = {stringParamClass};
      spyLoggerForDataSourcePrintlnMethod         = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname,printlnParamTypes);
      
      Class throwableParamClass           	      = Class.forName(throwableClassName);
      Class[] throwableParamTypes                 = {throwableParamClass};
      spyLoggerForDataSourceSQLExceptionMethod    = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname,throwableParamTypes);
      
      Class propertiesParamClass                  = Class.forName(propertiesClassName);
      Class[] propertiesParamTypes                = {propertiesParamClass};
      spyLoggerForDataSourceSetOptionsMethod      = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname,propertiesParamTypes);
            
    } catch(Exception e) {
    	System.out.println(e.getMessage());
    }
  }
    
  static Object GetSpyLoggerForDataSource(BaseDataSource ds, String propertiesList) {
    Object spyLogger    = null;
        
    try {
      // A failure before the instance exists, such as a null class field, leaves spyLogger null.
      // Callers then get no logging. The new instance is handed ds as its DataSource through init.
      spyLogger       = spyLoggerForDataSourceClass.newInstance();
      Object[] initArgs = {ds};
      spyLoggerForDataSourceInitMethod.invoke(spyLogger,initArgs);
            
      // A null or empty list skips setOptions. Otherwise the string is turned into Properties by
      // BaseConnection.stringToProperties before it is passed on.
      if (!(propertiesList==null || propertiesList.length()==0)) {
        Object[] propertiesArgs = {BaseConnection.stringToProperties(propertiesList)};
        spyLoggerForDataSourceSetOptionsMethod.invoke(spyLogger,propertiesArgs);
      }
    } catch(Exception e) {
         
    }
        
    return spyLogger;
  }
    
  /**
   * Any exception from the reflective println is dropped, so printing can never throw into the
   * caller.
   */
  static void Println(Object spyLogger, String toPrint) {
    if (spyLogger==null) {
      return;
    }
        
    try {
      Object[] printArgs = {toPrint};
      spyLoggerForDataSourcePrintlnMethod.invoke(spyLogger,printArgs);
            
    } catch(Exception e) {
      
    }
  }
    
  /**
   * The logger may return a different SQLException from the one passed in, so callers should throw
   * the returned value.
   */
  static SQLException GetSqlException(Object spyLogger, SQLException ex) {
    if (spyLogger==null) {
      return ex;
    }
        
    SQLException sqlEx = ex;
    try {
      Object[] sqExceptionArgs = {ex};
      // If the reflective call fails, the original exception is returned.
      sqlEx = (SQLException)spyLoggerForDataSourceSQLExceptionMethod.invoke(spyLogger,sqExceptionArgs);
    } catch(Exception e) {
      
    }
        
    return sqlEx;
  }
    
  /**
   * A null logger returns the real connection, so callers can use the result without checking
   * whether logging is on.
   */
  static Connection GetSpyConnection(Connection realCon, Object spyLogger) {
    if (spyLogger==null) {
      return realCon;
    }
        
    SpyConnection spyCon = null;
    try {
      // The cast requires the logger to be a SpyLogger; a failed cast yields the real
      // connection.
      SpyLogger logger  = (SpyLogger)spyLogger;
      spyCon                    = new SpyConnection(realCon,logger);
    } catch(Exception e) {
      return realCon;
      
    }
        
    return spyCon;
  }
    
  static PooledConnection GetSpyPooledConnection(PooledConnection realPooledCon, Object spyLogger) {
    if (spyLogger==null) {
      return realPooledCon;
    }
        
    SpyPooledConnection spyPooledCon  = null;
    try {
      // A failed cast or construction falls back to the real
      // pooled connection.
      SpyLoggerForDataSource logger = (SpyLoggerForDataSource)spyLogger;
      // On success the caller gets a SpyPooledConnection that wraps the real pooled connection
      // with this logger.
      spyPooledCon                          = new SpyPooledConnection(realPooledCon,logger);
    } catch(Exception e) {
      return realPooledCon;
      
    }
        
    return spyPooledCon;
  }
  
}
