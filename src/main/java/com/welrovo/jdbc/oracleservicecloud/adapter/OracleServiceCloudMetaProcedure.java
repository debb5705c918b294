/*
 * Report subclass that describes a procedure, with its name and parameters set once in the
 * package-private constructor.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.Report;

public class OracleServiceCloudMetaProcedure
extends Report
{
  OracleServiceCloudMetaProcedure(String name, OracleServiceCloudMetaProcedureParameter[] parameters)
  {
    setName(name);
    setParameters(parameters);
  }
}
