/*
 * Native data type for this driver built on BaseNativeType. Instances are obtained through
 * fromValue, which asks OracleServiceCloudTypeFactory for a type by external native name and
 * rejects unknown names. Precision is computed once when the type is constructed.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.BaseNativeType;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.TypeDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.TypeInfo;

public class OracleServiceCloudNativeType
extends BaseNativeType
{
  private int precision = 0;
  
  protected OracleServiceCloudNativeType(TypeDefinition<?> typeDefinition, TypeInfo typeInfo)
  {
    super(typeDefinition, typeInfo);
    
    // Precision is captured here from getJDBCPrecision, so getPrecision returns the override's
    // value, such as 18 for type id 4.
    initialize();
  }
  
  private void initialize()
  {
    this.precision = getJDBCPrecision();
  }
  
  @Override
  public int getJDBCPrecision()
  {
    // Native type id 4 reports precision 18; every other id defers to the base class.
    if (getNativeTypeId() == 4) {
      return 18;
    }
    return super.getJDBCPrecision();
  }
  
  public int getFilterable()
  {
    // The same constant is returned for every type.
    return 1023;
  }
  
  public int getPrecision()
  {
    return this.precision;
  }
  
  public static OracleServiceCloudNativeType fromValue(String nativeName)
  {
    OracleServiceCloudNativeType result = OracleServiceCloudTypeFactory.INSTANCE.getTypeByExternalNativeName(nativeName);
    if (result == null) {
      // The unknown name becomes the exception message.
      throw new IllegalArgumentException(nativeName);
    }
    return result;
  }
}
