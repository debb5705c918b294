/*
 * Report described by its name and parameters that also carries a boxed numeric id, which stays
 * null until setId is called.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.Report;

public class OracleServiceCloudMetaReport
extends Report
{
  /**
   * Boxed so that a report without an id can be represented by null.
   */
  private Long reportId;
  
  public OracleServiceCloudMetaReport(String name, OracleServiceCloudMetaReportParameter[] parameters)
  {
    setName(name);
    setParameters(parameters);
  }
  
  public void setId(Long reportId)
  {
    this.reportId = reportId;
  }
  
  public Long getId()
  {
    return this.reportId;
  }
}
