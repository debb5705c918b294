/*
 * Procedure parameter holding a name and an int data type code; it offers no choice list, since
 * the count is 0 and getChoice returns null for any index.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaParameter;

public class OracleServiceCloudMetaProcedureParameter
extends MetaParameter
{
  OracleServiceCloudMetaProcedureParameter(String name, int dataType)
  {
    setName(name);
    this.dataType = dataType;
  }
  
  @Override
  public String getChoice(int i)
  {
    return null;
  }
  
  @Override
  public int getChoiceCount()
  {
    return 0;
  }
}
