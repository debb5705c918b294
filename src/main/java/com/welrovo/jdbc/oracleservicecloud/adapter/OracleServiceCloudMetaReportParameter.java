/*
 * Report parameter whose name and data type are set at construction. Length and precision are
 * written afterwards through setters into the inherited fields. Like procedure parameters it
 * offers no choices: the count is 0 and getChoice returns null.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaParameter;

public class OracleServiceCloudMetaReportParameter
extends MetaParameter
{
  public OracleServiceCloudMetaReportParameter(String name, int dataType)
  {
    setName(name);
    this.dataType = dataType;
  }
  
  public void setLength(int length)
  {
    this.length = length;
  }
  
  public void setPrecision(int precision)
  {
    this.precision = precision;
  }
  
  @Override
  public int getChoiceCount()
  {
    return 0;
  }
  
  @Override
  public String getChoice(int i)
  {
    return null;
  }
}
