/*
 * Supplies the OracleSalesCloud adapter's parts to the driver framework: sessions, native
 * metadata, request pools and a type factory. The type factory is built once from the
 * "OracleSalesCloud" driver configuration and shared. setDriverProperties derives SQL case
 * handling from the same configuration.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RequestPool;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.DriverException;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AdapterFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.Connection;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrTypeFactory;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oraclesalescloud.util.TextUtil;

import java.util.Properties;

public class OracleSalesCloudFactory
  extends AdapterFactory
{
  public OracleSalesCloudFactory()
  {
    super("OracleSalesCloud");
  }
  
  @Override
  public com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session createSession(Connection connection, ConnectionProperties props, ConnectionProperties sessionProps, MetaData metaData)
    throws DriverException
  {
    return new OracleSalesCloudSession(this, connection, props, sessionProps, metaData);
  }
  
  @Override
  public NativeMetaData createNativeMetaData(MetaData source, ConnectionProperties props)
    throws DriverException
  {
    return new OracleSalesCloudMetaData(source, this, props);
  }
  
  @Override
  public String getVersion()
  {
    return "1";
  }
  
  /**
   * Built once when the class loads and shared by every factory instance.
   */
  public static final TypeFactory<?> typeFactory = new ZephyrTypeFactory(MetaData.getDriverConfiguration("OracleSalesCloud"));
  
  @Override
  public TypeFactory<?> getTypeFactory()
  {
    return typeFactory;
  }
  
  private static final String driverName = "OracleSalesCloud";
  
  @Override
  public RequestPool createRequestPool()
  {
    return new OracleSalesCloudRequestPool();
  }
  
  @Override
  public void setDriverProperties(Properties props)
  {
    // sql.ignore_case is the inverse of the "*casesensitive" setting, so a value of "true" gives
    // "false".
    props.setProperty("sql.ignore_case", String.valueOf(!TextUtil.toBoolean((CharSequence)MetaData.getDriverConfiguration("OracleSalesCloud").get("*casesensitive"))));
  }
}
